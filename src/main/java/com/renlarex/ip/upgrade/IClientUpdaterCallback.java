package com.renlarex.ip.upgrade;

import org.json.JSONObject;

// 客户端Updater回调接口
public interface IClientUpdaterCallback {
	// 获取到了版本信息
	public void onFetched(JSONObject jsonObject);

	// 完成了升级操作，返回了升级信息
	public void onCompleted(ClientUpdateInfo updateInfo);

	// 出错
	public void onError(JSONObject jsonObject);

	// 抛出了异常
	public void onException(JSONObject jsonObject);
}
