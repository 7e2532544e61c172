package com.renlarex.ip.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.renlarex.ip.DefaultConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Picking, taking and cropping a photo through other apps, and reading images back as Bitmap or
 * Base64. Results come back to the activity's onActivityResult with the request codes below.
 */
public class ImageUtils {

    public static final int REQUEST_CODE_CAMERA = 5001;
    public static final int REQUEST_CODE_GALLERY = 5002;
    public static final int REQUEST_CODE_CROP = 5003;

    private static final String IMAGE_DIR = DefaultConfig.APP_FULL_DIR + File.separator + "image";
    private static final int JPEG_QUALITY = 80;

    /**
     * Where the camera writes the photo of the last openCameraImage.
     */
    public static Uri imageUriFromCamera;

    /**
     * Where the crop of the last cropImage is written. Every crop gets a new file, so a Uri kept
     * from an earlier crop still shows that photo.
     */
    public static Uri cropImageUri;

    private static int sFileCount = 0;

    /**
     * Lets the user pick an image from the gallery; the result's data is its Uri.
     */
    public static void openLocalImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    /**
     * Lets the user take a photo, written to a new file at imageUriFromCamera.
     */
    public static void openCameraImage(Activity activity) {
        imageUriFromCamera = createImageUri("IMG_");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriFromCamera);
        activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /**
     * Lets the user crop the image at srcUri; the JPEG crop is written to a new file at
     * cropImageUri.
     */
    public static void cropImage(Activity activity, Uri srcUri) {
        cropImageUri = createImageUri("CROP_");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(srcUri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        activity.startActivityForResult(intent, REQUEST_CODE_CROP);
    }

    /**
     * The image at uri, or null if it can't be opened or decoded.
     */
    public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
        InputStream input = null;
        try {
            input = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(input);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            IOUtils.closeQuietly(input);
        }
    }

    /**
     * The bitmap compressed as JPEG, in Base64 without line breaks.
     */
    public static String Bitmap2StrByBase64(Bitmap bitmap) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, output);
        return Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * A file Uri for a new JPEG in the app's image folder, unique within this process.
     */
    private static synchronized Uri createImageUri(String prefix) {
        File dir = new File(IMAGE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        sFileCount++;
        File file = new File(dir, prefix + System.currentTimeMillis() + "_" + sFileCount + ".jpg");
        return Uri.fromFile(file);
    }
}
