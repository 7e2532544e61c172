/*
 * Holds app-wide constants: the debug flag taken from the build config, and storage directories
 * built once at class load by joining the SD card path, the app folder and a subfolder with the
 * platform separator.
 */
package com.renlarex.ip;

import com.renlarex.ip.util.FileOperation;

import java.io.File;

public class DefaultConfig {
    public static boolean DEBUG_VERSION = BuildConfig.DEBUG;

    public static final String APP_RELATIVE_DIR = "YunLaiWu";
    public static final String SDCARD_PATH = FileOperation.getSDCardPath();
    public static final String APP_FULL_DIR = SDCARD_PATH + File.separator + APP_RELATIVE_DIR;
    public static final String APP_APK_DOWNLOAD_DIR = APP_FULL_DIR + File.separator + "apk_install";
    public static final String APP_DOWNLOAD_URL = "http://market.android.com/details?id=com.baidu.yunlaiwu";


}
