/*
 * Singleton that asks the server whether a newer app build exists, then downloads, verifies and
 * installs the APK, reporting progress and outcome through broadcasts whose actions come from
 * ClientUpdaterConstant. checkUpdate hands a ClientUpdateInfo to the caller only when an upgrade
 * is needed, and the caller then passes it to upgradeAndInstallApk. That method validates the
 * target path, reuses an earlier download whose MD5 matches, or starts an asynchronous OkHttp
 * download. All downloads share one OkHttpClient, whose network interceptor is replaced per
 * download to count bytes and whose request tag lets cancelAutoCheckUpdate stop the transfer.
 */
package com.renlarex.ip.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.renlarex.ip.AppEngine;
import com.renlarex.ip.DefaultConfig;
import com.renlarex.ip.common.ICallback;
import com.renlarex.ip.network.NetworkListener;
import com.renlarex.ip.network.NetworkManager;
import com.renlarex.ip.util.FileMD5;
import com.renlarex.ip.util.FileOperation;
import com.renlarex.ip.util.LogUtil;
import com.renlarex.ip.util.Utils;
import com.renlarex.ip.util.VersionUtils;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import org.json.JSONObject;

/**
 * 客户端升级的类
 * */
public final class ClientUpdater {
    private static ClientUpdater updater = null;
    private final OkHttpClient client = new OkHttpClient();
    private final String TAG = "ClientUpdater";
    private Context mContext;
    private Handler mHandler;

    private ClientUpdater(Context context) {
        this.mContext = context;
        if (mHandler == null) {
            mHandler = new Handler(context.getMainLooper());
        }
    }
    /**
     * 获取ClientUpdater单实例
     * */
    public static synchronized ClientUpdater getInstance(Context context) {
        // The first caller's context is kept for every later broadcast and activity start;
        // contexts passed afterwards are ignored.
        if (updater == null) {
            updater = new ClientUpdater(context);
        }
        return updater;
    }
    /**
     * 取消客户端下载
     * */
    public void cancelAutoCheckUpdate(){
        // Only the APK download request carries this tag, so this stops a queued or running
        // download; the version check goes through NetworkManager and is unaffected.
        client.cancel(ClientUpdaterConstant.UPGRADE_DOWNLOAD_TAG);
    }
    /**
     * 检测更新
     * */
    public void checkUpdate(final ICallback callback){
        String channel = MarketChannelHelper.getInstance(AppEngine.getAppContext()).getChannelID();
        int verCode = VersionUtils.getAppVersionCode(AppEngine.getAppContext());
        // The server decides from the current version code and distribution channel whether an
        // upgrade is offered.
        NetworkManager.getInstance().requestVersionUpgradeData(verCode, channel, new NetworkListener<JSONObject>() {
            @Override
            public void onNetworkReceived(JSONObject t) {
                // Round-trips through a string to turn the org.json object into a fastjson object.
                com.alibaba.fastjson.JSONObject dataJson = JSON.parseObject(t.toString());
                // Only code 0 with isNeedUpgrade true reaches the callback; any other response
                // produces no callback at all.
                if(dataJson.getInteger("code") == 0) {
                    ClientUpdateInfo upgradeInfo = JSON.parseObject(dataJson.get("data").toString(), ClientUpdateInfo.class);
                    if (upgradeInfo.isNeedUpgrade()) {
                        callback.onSuccess(0, upgradeInfo);
                    }
                }
            }

            @Override
            public void onNetworkError(VolleyError volleyError) {
                // Network errors are only logged and shown as a toast; the callback is never told.
                Log.e(TAG, "CheckUpdate(), error: " + volleyError.getLocalizedMessage());
                Utils.toast("网络连接失败，请检查网络设置");
            }
        });
    }
    /**
     * 下载安装客户端
     * */
    public void upgradeAndInstallApk(ClientUpdateInfo clientUpdateInfo) throws Exception{
        if (!FileOperation.isSDCardAvailable()) {
            Utils.toast("找不到SD卡");
        }else{
            // Reached only when an SD card is available; a null info returns silently.
            if(clientUpdateInfo == null) return;
            String mApkName = clientUpdateInfo.getFileName();
            if(TextUtils.isEmpty(clientUpdateInfo.getAppDownloadUrl()) ||
                    TextUtils.isEmpty(mApkName)){
                // Without a download URL or file name, the user is sent to the app store page
                // instead, and a failure to open it is only logged.
                try {
                    Intent mIntent = new Intent(Intent.ACTION_VIEW);
                    mIntent.setData(Uri.parse("http://market.android.com/details?id=com.baidu.yunlaiwu"));//需要到达应用市场
                    mContext.startActivity(mIntent);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                }
                // 没有下载地址或文件名时无法下载
                return;
            }

            String mApkMD5 = clientUpdateInfo.getMd5();
            // A file name of app_v2 yields the download directory plus /app_v2.apk.
            String mApkPath = DefaultConfig.APP_APK_DOWNLOAD_DIR + "/" + mApkName + ".apk";
            final File mFile = new File(mApkPath);
            // A file name such as ../other resolves outside the download directory, so the attempt
            // is refused with a failure broadcast before anything is written.
            if (!isInsideDir(new File(DefaultConfig.APP_APK_DOWNLOAD_DIR), mFile)) {
                Intent intent = new Intent();
                intent.setAction(ClientUpdaterConstant.UPDATE_FAILED);
                mContext.sendBroadcast(intent);
                return;
            }
            // A file already present with the expected MD5 is installed at once with a success
            // broadcast and no download.
            if (mFile.exists()) {
                if (mApkMD5.equals(FileMD5.getFileMD5String(mFile))) {
                    Intent intent = new Intent();
                    intent.setAction(ClientUpdaterConstant.UPDATE_SUCCESS);
                    mContext.sendBroadcast(intent);
                    Utils.installApk(mContext, mApkPath);
                    return;
                } else {
                    // On a mismatch the whole download directory is emptied, not just this file,
                    // before downloading again.
                    FileOperation.removeFilesInDir(DefaultConfig.APP_APK_DOWNLOAD_DIR);
                }
            }
            File mDstFileDir = new File(DefaultConfig.APP_APK_DOWNLOAD_DIR);
            if (!mDstFileDir.exists()) {
                mDstFileDir.mkdirs();    //创建目标文件所在目录
            }

            startDownload(clientUpdateInfo, mFile);
        }
    }

    /**
     * Canonical paths resolve .. and symbolic links, and the trailing separator keeps a sibling
     * like dl2 from matching a directory named dl; an IOException from path resolution propagates
     * to the caller.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.startsWith(prefix);
    }

    private void startDownload(final ClientUpdateInfo clientUpdateInfo, final File apkFile) throws Exception{
        Request request = new Request.Builder()
                .tag(ClientUpdaterConstant.UPGRADE_DOWNLOAD_TAG)
                .url(clientUpdateInfo.getAppDownloadUrl())
                .build();
        // Creates an empty target file; its directory was created by the caller.
        apkFile.createNewFile();//创建目标文件
        final ProgressListener progressListener = new ProgressListener() {
            @Override public void update(long bytesRead, long contentLength, boolean done) {
                Intent intent = new Intent();
                // Multiplying in long before dividing avoids overflow, so 512000 of 2048000 bytes
                // gives 25; an unknown length of -1, or zero, reports 0.
                int progress = contentLength > 0 ? (int)(bytesRead * 100 / contentLength) : 0;
                intent.putExtra("progress", progress);
                intent.setAction(ClientUpdaterConstant.UPDATE_CHANGE);
                mContext.sendBroadcast(intent);
            }
        };
        // The client is shared across downloads, so the list is cleared first; otherwise every
        // download would add another interceptor, and each read would fire duplicate progress
        // broadcasts.
        client.networkInterceptors().clear();    // one progress interceptor, for this download
        client.networkInterceptors().add(new Interceptor() {
            @Override public Response intercept(Chain chain) throws IOException {
                // Wrapping the body here means every read made through it while the file is
                // written reports progress.
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                        .build();
            }
        });

        Call call = client.newCall(request);

        // Callbacks run on an OkHttp worker thread, not on the main looper.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Intent intent = new Intent();
                intent.setAction(ClientUpdaterConstant.UPDATE_FAILED);
                mContext.sendBroadcast(intent);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Draining the wrapped source drives the progress broadcasts; the finally block
                // closes the file and body even if the copy throws, and that exception then leaves
                // onResponse.
                BufferedSink mBufferedSink = Okio.buffer( Okio.sink(apkFile));
                try {
                    mBufferedSink.writeAll(response.body().source());
                } finally {
                    mBufferedSink.close();
                    response.body().close();
                }
                String mApkMD5 = clientUpdateInfo.getMd5();

                // The finished file must match the server MD5, compared ignoring letter case;
                // otherwise it is deleted so a later attempt cannot reuse it, and failure is
                // broadcast.
                if (apkFile.exists() && mApkMD5.equalsIgnoreCase(FileMD5.getFileMD5String(apkFile))) {
                    Utils.installApk(mContext, apkFile.getPath());
                    Intent intent = new Intent();
                    intent.setAction(ClientUpdaterConstant.UPDATE_SUCCESS);
                    mContext.sendBroadcast(intent);
                } else {
                    apkFile.delete();
                    Intent intent = new Intent();
                    intent.setAction(ClientUpdaterConstant.UPDATE_FAILED);
                    mContext.sendBroadcast(intent);
                }

            }
        });
    }

    /**
     * Delegates type and length to the wrapped body and only adds byte counting to its source.
     */
    static class ProgressResponseBody extends ResponseBody {
        private ProgressListener progressListener;
        final ResponseBody responseBody;
        private BufferedSource bufferedSource;

        public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
            this.responseBody = responseBody;
            this.progressListener = progressListener;
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() throws IOException {
            // Built once and cached, so every read goes through the same counting wrapper and the
            // running total is never reset.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source source(Source source) {
            return new ForwardingSource(source) {
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // -1 marks the end of the stream and adds nothing to the total.
                    totalBytesRead += (bytesRead != -1) ? bytesRead : 0;
                    // Called on every read, including the final one with done true, so progress
                    // reaches its last value; the length may be -1 when unknown.
                    progressListener.update(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            };
        }
    }

    /**
     * Receives the running byte total, the expected length and whether the stream has ended.
     */
    interface ProgressListener {
        void update(long bytesRead, long contentLength, boolean done);
    }

}
