/*
 * Turns one row of the conversation list JSON into a summary: ids, timestamps, status, the IP,
 * both users, unread flags and the latest offer terms. The nested "ip", "fr" and "to" objects go
 * to the IPBean and UserInfoBean parsers. mHasNew picks one per-side unread flag by comparing the
 * sender with the logged-in AVUser.
 */
package com.renlarex.ip.bean;

import com.avos.avoscloud.AVUser;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfferConversationListBean {
	
	/**
	 * Codes matched by getStatusDescription; they use the same numbers as the conversation status
	 * constants in OfferConversationBean.
	 */
	private static final int conversationlist_status_unopen = 0;
	private static final int conversationlist_status_open = 1;
	private static final int conversationlist_status_accepted = 2;
	private static final int conversatoinlist_status_confirmed = 3;
	private static final int conversationlist_status_terminated = 4;
	
	public String mObjectId;
	public long mCreatedAt;
	public long mUpdatedAt;
	public int mStatus;
	public IPBean mConversationIP;
	public UserInfoBean mFromUser;
	public UserInfoBean mToUser;
	public boolean mFromNew;
	public boolean mToNew;
	public boolean mHasNew;
	public int mCount;
	public OfferConversationBean mLastOfferConversationBean;
	public int mLatestPrice;
	public int mLatestDuration;
	public String mLatestAttach;
	public String[] mLatestCopyright;

	public static OfferConversationListBean loadFromJSON(JSONObject jsonObject) {
		if (jsonObject != null) {
			OfferConversationListBean bean = new OfferConversationListBean();
			bean.mObjectId = jsonObject.optString("objectId");
			bean.mCreatedAt = jsonObject.optLong("createdAt");
			bean.mUpdatedAt = jsonObject.optLong("updatedAt");
			bean.mStatus = jsonObject.optInt("status");
			JSONObject ip = jsonObject.optJSONObject("ip");
			bean.mConversationIP = IPBean.loadFromJSONObject(ip);
			JSONObject fr = jsonObject.optJSONObject("fr");
			bean.mFromUser = UserInfoBean.loadFromJSON(fr);
			JSONObject to = jsonObject.optJSONObject("to");
			bean.mToUser = UserInfoBean.loadFromJSON(to);
			bean.mFromNew = jsonObject.optBoolean("fr_new",false);
			bean.mToNew = jsonObject.optBoolean("to_new",false);
			// the "new" flag depends on which side the current user is on
			AVUser currentUser = AVUser.getCurrentUser();
			// Example: if the logged-in user's id equals the "fr" user's id, mHasNew takes
			// "fr_new". Otherwise, or with no parsed "fr" user, it takes "to_new". With nobody
			// logged in, it is false.
			if(currentUser != null){
				if(bean.mFromUser!=null){
					if(bean.mFromUser.mObjectId.equals(currentUser.getObjectId())){
						bean.mHasNew = bean.mFromNew;
					}else{
						bean.mHasNew = bean.mToNew;
					}
				}else{
					bean.mHasNew = bean.mToNew;
				}	
			}else{
				bean.mHasNew = false;
			}	
			bean.mCount = jsonObject.optInt("count");
			JSONObject content = jsonObject.optJSONObject("latest");
			if(content!=null){
				JSONObject jsonContent = content.optJSONObject("content");
				if(jsonContent!=null){
					bean.mLatestPrice = jsonContent.optInt("cost");
					bean.mLatestDuration = jsonContent.optInt("duration");
					bean.mLatestAttach = jsonContent.optString("attach");
					JSONArray array =jsonContent.optJSONArray("copyright");
					if(array!=null) {
						int length = array.length();
						bean.mLatestCopyright = new String[length];
						for(int i=0;i<length;i++){
							bean.mLatestCopyright[i] = array.optString(i);
						}
					}
				}
			}
			return bean;
		}
		return null;
	}

	
	/**
	 * Unknown codes get the same label as status 1, so every input yields a non-null string.
	 */
	public static String getStatusDescription(int status){
		String desc = null;
		switch (status) {
		case conversationlist_status_unopen:
			desc = "未开始";
			break;
		case conversationlist_status_open:
			desc = "进行中";
			break;
		case conversationlist_status_accepted:
			desc = "已接受邀约";
			break;
		case conversatoinlist_status_confirmed:
			desc = "交易完成";
			break;
		case conversationlist_status_terminated:
			desc = "已取消";
			break;
		default:
			desc = "进行中";
			break;
		}
		return desc;
	}
}
