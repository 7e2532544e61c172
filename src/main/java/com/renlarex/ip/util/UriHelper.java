package com.renlarex.ip.util;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

public class UriHelper {

    private static final String DEFAULT_IMAGE_TYPE = "image/jpeg";

    /**
     * MIME type of the image behind a file Uri. The content is checked first, since image-cache
     * files have no extension; then the extension; else "image/jpeg".
     */
    public static String getMimeType(Uri uri) {
        String path = uri.getPath();
        if (!TextUtils.isEmpty(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (!TextUtils.isEmpty(options.outMimeType)) {
                return options.outMimeType;
            }
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        if (!TextUtils.isEmpty(extension)) {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            if (type != null) {
                return type;
            }
        }
        return DEFAULT_IMAGE_TYPE;
    }
}
