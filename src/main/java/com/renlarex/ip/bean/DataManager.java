/*
 * Process-wide singleton that loads the category list on a background HandlerThread and hands it
 * to registered listeners; it also keeps in-memory adapters and per-list refresh times. Creating
 * the instance starts the thread and posts IO_LOAD_DATA. That message reads category.json from app
 * storage, or from assets if the file is absent, parses it, stores the result, fires the load
 * event and then asks NetworkManager for categories. Listeners that register before loading
 * finishes are called on the loader thread; listeners that register later are called at once if
 * data already exists.
 */
package com.renlarex.ip.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.renlarex.ip.AppEngine;
import com.renlarex.ip.network.NetworkManager;
import com.renlarex.ip.util.Constant;
import com.renlarex.ip.util.IOUtils;
import com.renlarex.ip.view.AppendDataAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataManager {
    public static final int CategoryType = 0;

    private static DataManager sInstance;
    /**
     * Holds one listener per data type; registering again for a type replaces the earlier
     * listener.
     */
    private HashMap<Integer, OnDataLoadListener<?>> mDataLoadListenerMap = new HashMap<Integer, OnDataLoadListener<?>>();
    private HashMap<ListEnum, AppendDataAdapter<?>> mAdapterDataCache = new HashMap<DataManager.ListEnum, AppendDataAdapter<?>>();

    /**
     * Loaded data keyed by type. Only CategoryType is stored, and it holds a List<CategoryBean>.
     */
    private HashMap<Integer, Object> mDataMap = new HashMap<Integer, Object>();

    private IOHandler mIOHandler;

    private HandlerThread mDataThread = new HandlerThread("DataManager");

    public static final String CategoryFileName = "category.json";

    private DataManager() {
        mDataThread.start();
        mIOHandler = new IOHandler(mDataThread.getLooper());
        // Loading starts as soon as the singleton is first requested, not when a listener
        // registers.
        mIOHandler.sendEmptyMessage(IO_LOAD_DATA);
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances, and with them two
     * loader threads.
     */
    public static synchronized DataManager getInstance() {
        if (sInstance == null) {
            sInstance = new DataManager();
        }

        return sInstance;
    }

    /**
     * Fires with false, so a listener that registers before loading finishes is not called with
     * null; it waits for the call from loadCategory. A null listener is not stored, but the event
     * still fires for whichever listener is already registered for the type.
     */
    public synchronized void registerDataLoadListener(int type, OnDataLoadListener<?> listener) {
        if (listener != null) {
            mDataLoadListenerMap.put(type, listener);
        }

        // 每次注册都尝试触发事件
        fireDataLoadedEvent(type, false);
    }

    @SuppressWarnings("unchecked")
    public <T> T getCacheAdapter(ListEnum listType) {
        @SuppressWarnings("rawtypes")
        AppendDataAdapter adapter = mAdapterDataCache.get(listType);

        return (T) adapter;
    }

    public void cacheAdapter(ListEnum list, AppendDataAdapter<?> adapter) {
        mAdapterDataCache.put(list, adapter);
    }

    private void loadCategory() {
        Log.d("DataManager", "start to load category");
        Context context = AppEngine.getAppContext();
        File rootPath = context.getFilesDir();
        File categoryFile = new File(rootPath, CategoryFileName);
        // A file in app storage takes priority over the bundled asset of the same name.
        if (categoryFile.exists()) {
            // 文件存在，如果文件存在则读取该文件
            FileInputStream fs = null;
            try {
                fs = new FileInputStream(categoryFile);
                String text = IOUtils.toString(fs);
                // The list is stored before firing because fireDataLoadedEvent reads it from
                // mDataMap. Any parse failure, including a title without an icon in CategoryBean's
                // table, is caught here, so nothing is stored and listeners are not called.
                mDataMap.put(CategoryType, parseCategory(text));
                fireDataLoadedEvent(CategoryType);
            } catch (Exception e) {

            } finally {
                IOUtils.closeQuietly(fs);
            }
        } else {
            // 文件不存在，读取默认文件
            InputStream assetsInput = null;
            try {
                assetsInput = context.getAssets().open(CategoryFileName);
                String text = IOUtils.toString(assetsInput);
                mDataMap.put(CategoryType, parseCategory(text));
                fireDataLoadedEvent(CategoryType);
            } catch (IOException e) {

            } catch (Exception e) {

            } finally {
                IOUtils.closeQuietly(assetsInput);
            }
        }

        // 读完本地数据后，读取网络数据
        Log.d("DataManager", "load category finished, get category from server");
        // Runs after either branch, even when the local read failed.
        NetworkManager.getInstance().getCats(null);
    }

    private List<CategoryBean> parseCategory(String text) throws Exception {
        List<CategoryBean> categoryList = new ArrayList<CategoryBean>();
        // Expects a JSON array of objects, where a missing id or name becomes an empty string. For
        // example, [{"id":"101","name":"最热"}] gives one entry with the 最热 drawable.
        JSONArray array = new JSONArray(text);
        for (int i = 0, len = array.length(); i < len; i++) {
            JSONObject obj = array.optJSONObject(i);
            CategoryBean category = new CategoryBean();
            category.mCategoryId = obj.optString("id", "");
            category.mCategoryTitle = obj.optString("name", "");
            category.mCategoryDrawableId = CategoryBean.getDrawableId(category.mCategoryTitle);
            categoryList.add(category);
        }
        return categoryList;
    }

    private void fireDataLoadedEvent(int type) {
        fireDataLoadedEvent(type, true);
    }

    @SuppressWarnings("unchecked")
    private synchronized void fireDataLoadedEvent(int type, boolean fireEventIfNoData) {
        try {
            OnDataLoadListener<List<CategoryBean>> listener = (OnDataLoadListener<List<CategoryBean>>) mDataLoadListenerMap.get(type);
            if (listener != null) {
                switch (type) {
                case CategoryType:
                    List<CategoryBean> categoryList = (List<CategoryBean>) mDataMap.get(CategoryType);
                    if (categoryList != null || fireEventIfNoData) {
                        listener.onLoad(categoryList);
                    }
                    break;
                default:
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public enum ListEnum{
        IPList
    }

    private static final int IO_LOAD_DATA = 0;

    private class IOHandler extends Handler {

        public IOHandler(Looper looper) {
            super(looper);
        }

        /**
         * Runs on mDataThread, so reading and parsing the file stay off the thread that created
         * the singleton.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case IO_LOAD_DATA:
                loadCategory();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Stores the time under the enum constant's name in the UPDATE_TIME_PREF preferences, and
     * apply writes it to disk asynchronously. A null list type is ignored.
     */
    public void setRefreshTime(ListEnum listType, long lTime) {
    	if(listType!=null){
	        final Context context = AppEngine.getAppContext();
	        SharedPreferences sp = context.getSharedPreferences(Constant.UPDATE_TIME_PREF, Context.MODE_PRIVATE);
	        sp.edit().putLong(listType.name(), lTime).apply();
        }
    }

    /**
     * Returns 0 when no time was saved for the list type or the list type is null.
     */
    public long getRefreshTime(ListEnum listType) {
        long lTime = 0;
        if(listType!=null){
	        final Context context = AppEngine.getAppContext();
	        SharedPreferences sp = context.getSharedPreferences(Constant.UPDATE_TIME_PREF, Context.MODE_PRIVATE);
	        lTime = sp.getLong(listType.name(), 0);
        }
        
        return lTime;
    }
}
