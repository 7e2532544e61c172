package com.renlarex.ip.upgrade;

/**
 * 升级客户端常量
 * */
public class ClientUpdaterConstant {
    /**
     * 客户端下载tag
     * */
    public static final String UPGRADE_DOWNLOAD_TAG = "yunlaiwuapkdownload";
    /**
     * 进度更新
     * */
    public static final String UPDATE_CHANGE = "com.yunlaiwu.clientupdate.download.PROGRESS_CHANGE";
    /**
     * 下载完成
     * */
    public static final String UPDATE_SUCCESS = "com.yunlaiwu.clientupdate.download.STATUS_FINISH";
    /**
     * 下载失败
     * */
    public static final String UPDATE_FAILED = "com.yunlaiwu.clientupdate.download.STATUS_FAILED";
}
