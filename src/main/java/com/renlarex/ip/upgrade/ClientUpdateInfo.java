package com.renlarex.ip.upgrade;

/**
 * The "data" of the upgrade/detect response, parsed by fastjson (so the JSON keys are the
 * property names: needUpgrade, force, versionName, upgradeLog, fileName, appDownloadUrl, md5).
 */
public class ClientUpdateInfo {
    /** A newer version exists for this version code and channel. */
    private boolean needUpgrade;
    /** The upgrade dialog offers no way to skip. */
    private boolean force;
    private String versionName;
    /** What the new version changes, shown in the dialog. */
    private String upgradeLog;
    /** Apk file name without ".apk". */
    private String fileName;
    private String appDownloadUrl;
    /** MD5 of the apk, lower-case hex. */
    private String md5;

    public ClientUpdateInfo() {
    }

    public boolean isNeedUpgrade() {
        return needUpgrade;
    }

    public void setNeedUpgrade(boolean needUpgrade) {
        this.needUpgrade = needUpgrade;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUpgradeLog() {
        return upgradeLog;
    }

    public void setUpgradeLog(String upgradeLog) {
        this.upgradeLog = upgradeLog;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getAppDownloadUrl() {
        return appDownloadUrl;
    }

    public void setAppDownloadUrl(String appDownloadUrl) {
        this.appDownloadUrl = appDownloadUrl;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
