/*
 * Holds app-wide state in a lazily created singleton. initialize stores the context, sets up the
 * LeanCloud SDK, restores the current user and configures the image loader. The current user and
 * their mobile number live in instance fields. setCurrentUser updates both and writes the user's
 * string form to private storage. loadCurrentUser reads that string back only when the SDK has no
 * session, and then recovers just the phone number. initialize must run before saving or loading,
 * since both use the stored context.
 */
package com.renlarex.ip;

import android.content.Context;
import android.util.Log;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.renlarex.ip.user.CurrentUserEntity;
import com.renlarex.ip.util.IOUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AppEngine {    
    private static final String LC_APP_ID = "YOUR_LEANCLOUD_APP_ID";
    private static final String LC_APP_KEY = "YOUR_LEANCLOUD_APP_KEY";
    
    private static final String USER_FILE = ".user";
    private static final boolean PUSH_SWITCH = false;

    private static AppEngine sInstance = null;
    private static Context sAppContext = null;

    private String mUserMobileNumber;

    private AVUser mCurrentUser = null;

    private AppEngine() {

    }

    /**
     * Synchronized so that concurrent first calls share one instance; the constructor is private,
     * so this is the only way to get one.
     */
    public synchronized static AppEngine getInstance() {
        if (null == sInstance) {
            sInstance = new AppEngine();
        }

        return sInstance;
    }

    /**
     * Returns null until initialize has run.
     */
    public static Context getAppContext() {
        return sAppContext;
    }

    public static String getLCAppId() {
        return LC_APP_ID;
    }

    public static String getLCAppKey() {
        return LC_APP_KEY;
    }

    /**
     * The context is stored first because loadCurrentUser needs it, and the SDK is initialized
     * before AVUser.getCurrentUser is asked for a session.
     */
    public void initialize(Context context) {
        sAppContext = context;

        // 初始化LeanCloud
        AVOSCloud.initialize(context, LC_APP_ID, LC_APP_KEY);
        AVOSCloud.setLastModifyEnabled(true);
        // Verbose SDK logging is turned on only in debug builds.
        if (DefaultConfig.DEBUG_VERSION) {
            AVOSCloud.setDebugLogEnabled(true);
        }
        AVAnalytics.enableCrashReport(context, true);

        // 获取当前的 user
        loadCurrentUser();

        // universal image loader
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // Images are cached in memory and on disk by default. Loader threads run two steps below
        // normal priority, disk cache names are MD5 hashes of the image key, and LIFO order loads
        // the most recent requests first.
        ImageLoaderConfiguration universalImageLoaderConfiguration
                = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(defaultOptions)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // ImageLoader must be initialized before any display call.
        ImageLoader.getInstance().init(universalImageLoaderConfiguration);

    }

    // 获取本地保存的用户电话
    public String getUserMobileNumber() {
        // The last user's number: set in loadCurrentUser and by setCurrentUser; null when there is
        // no session and no readable saved user.
        return mUserMobileNumber;
    }

    public AVUser getCurrentUser() {
        return mCurrentUser;
    }

    /**
     * A null user clears mCurrentUser but keeps the previous number. saveCurrentUser then returns
     * early, so whatever was saved before is left as it is.
     */
    public void setCurrentUser(AVUser currentUser) {
        mCurrentUser = currentUser;
        if (currentUser != null) {
            mUserMobileNumber = currentUser.getMobilePhoneNumber();
        }
        saveCurrentUser();
    }

    /**
     * IO errors are swallowed, so callers never learn that a save failed.
     */
    private void saveCurrentUser() {
        if (null == mCurrentUser) {
            return;
        }

        try {
            String userStr = mCurrentUser.toString();
            File appFile = sAppContext.getDir(USER_FILE, Context.MODE_PRIVATE);
            // Any existing entry is removed before a new file is created, so the write starts from
            // an empty file.
            if (appFile.exists()) {
                appFile.delete();
            }

            appFile.createNewFile();
            OutputStream outputStream = new FileOutputStream(appFile);
            try {
                IOUtils.write(userStr, outputStream);
            } finally {
                IOUtils.closeQuietly(outputStream);
            }
        } catch (IOException e) {

        }
    }

    /**
     * With an SDK session, that user becomes current and the shared CurrentUserEntity is marked as
     * logged in. Without one, mCurrentUser stays null and only the phone number of the last saved
     * user is recovered.
     */
    private void loadCurrentUser() {
        AVUser user = AVUser.getCurrentUser();
        if (null != user) {
            Log.d("AppEngine", "current user: " + user.getUsername());
            mCurrentUser = user;
            mUserMobileNumber = user.getMobilePhoneNumber();
            CurrentUserEntity.getInstance().isLogin = true;
        } else {
            Log.d("AppEngine", "no current user");
            mCurrentUser = null;
            try {
                File appFile = sAppContext.getDir(USER_FILE, Context.MODE_PRIVATE);
                if (null != appFile && appFile.exists()) {
                    InputStream inputStream = new FileInputStream(appFile);
                    String userStr;
                    try {
                        userStr = IOUtils.toString(inputStream);
                    } finally {
                        IOUtils.closeQuietly(inputStream);
                    }
                    // parseAVObject rebuilds the object from the string that saveCurrentUser
                    // wrote. The cast assumes a user was stored there.
                    AVUser lastUser = (AVUser) AVObject.parseAVObject(userStr);
                    if (null != lastUser) {
                        mUserMobileNumber = lastUser.getMobilePhoneNumber();
                    }
                }
            } catch (FileNotFoundException fnfe) {
                fnfe.printStackTrace();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
