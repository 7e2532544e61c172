/*
 * Streams the file through an MD5 digest in 8 KB chunks and turns the 16-byte result into hex
 * text. The finally block closes the stream whether reading succeeds or fails.
 */
package com.renlarex.ip.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileMD5 {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * MD5 of the file's content as 32 lower-case hex digits; null if the file can't be read.
     */
    public static String getFileMD5String(File file) {
        InputStream input = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            input = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                // Only count bytes go in, because the last read usually fills the buffer only
                // partly.
                digest.update(buffer, 0, count);
            }
            return toHex(digest.digest());
        } catch (IOException e) {
            return null;
        } catch (NoSuchAlgorithmException e) {
            return null;
        } finally {
            IOUtils.closeQuietly(input);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The high nibble goes first, so byte 0x3A gives '3' then 'a'. The mask after the
            // shift drops the sign bits of a negative byte, so 0xF0 gives 'f' then '0'.
            builder.append(HEX_DIGITS[(b >> 4) & 0x0f]);
            builder.append(HEX_DIGITS[b & 0x0f]);
        }
        return builder.toString();
    }
}
