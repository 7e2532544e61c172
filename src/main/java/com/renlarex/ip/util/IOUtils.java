package com.renlarex.ip.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers. Text is UTF-8. Neither toString nor write closes the stream it is given.
 */
public class IOUtils {

    private static final String UTF_8 = "UTF-8";

    /**
     * Reads the stream to its end as UTF-8 text.
     */
    public static String toString(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
        }
        return output.toString(UTF_8);
    }

    /**
     * Writes the text as UTF-8 bytes; null writes nothing.
     */
    public static void write(String data, OutputStream output) throws IOException {
        if (data != null) {
            output.write(data.getBytes(UTF_8));
        }
    }

    /**
     * Closes the stream if non-null and ignores any error.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
