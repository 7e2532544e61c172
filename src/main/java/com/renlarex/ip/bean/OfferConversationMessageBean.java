/*
 * Represents one message in an offer conversation, parsed from JSON with its sender, receiver, ref
 * id, IP id and the offer terms under "content". User action types and system message codes share
 * mType. isOtherSystemMessage lets the conversation parser drop system messages meant for another
 * user, and equals compares messages by object id.
 */
package com.renlarex.ip.bean;

import android.text.TextUtils;

import com.avos.avoscloud.AVUser;
import com.renlarex.ip.AppEngine;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfferConversationMessageBean {
	/**
	 * Action values of mType. ACTION_TYPE_ACCEPTED is the only one that makes loadFromJSON read
	 * phone numbers.
	 */
	public static final int ACTION_TYPE_SEND = 1;
	public static final int ACTION_TYPE_ACCEPTED = 4;
	public static final int ACTION_TYPE_QUERY = 2;
	public static final int ACTION_TYPE_TERMINATED = 3;
	public static final int ACTION_TYPE_CONFIRM = 5;
	public static final int ACTION_INSERT_SEPERATOR = 10000;

	/**
	 * System codes, all inside the 101 to 199 range that isSystemMessage tests; unnamed codes in
	 * that range count as system messages too.
	 */
	public static final int SYSTEM_MESSAGE_TIMEOUT = 101;
	public static final int SYSTEM_MESSAGE_CONTRACT = 102;
	public static final int SYSTEM_MESSAGE_SOLDOUT = 103;
	public static final int SYSTEM_MESSAGE_AUTOCONFIRM = 104;
	public static final int SYSTEM_MESSAGE_IP_STATUS_CHANGE = 105;

	public UserInfoBean mFromUserId;
	public UserInfoBean mToUserId;
	public int mType;
	public int mRolls;
	public long mCreatedAt;
	public long mUpdatedAt;
	public String mObjectId;
	public int mDuration;
	public int mPrice;
	public String mIpId;
	public String mAttach;
	public String mRef;
	public String[] mCopyright;
	public int mQueryExpires;

	/**
	 * These stay 0 unless the message is ACTION_TYPE_ACCEPTED and the matching content key holds a
	 * positive value.
	 */
	public long mBuyerPhoneNumber = 0;
	public long mSellerPhoneNumber = 0;

	/**
	 * Returns null only for null input. Absent ip, sender, receiver or ref leave those fields null.
	 */
	public static OfferConversationMessageBean loadFromJSON(
			JSONObject jsonObject) {
		OfferConversationMessageBean bean = null;
		if (jsonObject != null) {
			bean = new OfferConversationMessageBean();
			JSONObject ip = jsonObject.optJSONObject("ip");
			if (ip != null)
				bean.mIpId = ip.optString("objectId");
			JSONObject fr = jsonObject.optJSONObject("fr");
			if (fr != null) {
				bean.mFromUserId = UserInfoBean.loadFromJSON(fr);
			}

			JSONObject ref = jsonObject.optJSONObject("ref");
			if (ref != null)
				bean.mRef = ref.optString("objectId");

			JSONObject to = jsonObject.optJSONObject("to");
			if (to != null) {
				bean.mToUserId = UserInfoBean.loadFromJSON(to);
			}
			bean.mType = jsonObject.optInt("type");
			bean.mRolls = jsonObject.optInt("rolls");
			bean.mCreatedAt = jsonObject.optLong("createdAt");
			bean.mUpdatedAt = jsonObject.optLong("updatedAt");
			bean.mObjectId = jsonObject.optString("objectId");
			JSONObject jsonConversationContent = jsonObject.optJSONObject("content");
			if (jsonConversationContent != null) {
				bean.mDuration = jsonConversationContent.optInt("duration");
				bean.mPrice = jsonConversationContent.optInt("cost");
				bean.mAttach = jsonConversationContent.optString("attach");
				bean.mQueryExpires = jsonConversationContent.optInt("days");
				if (bean.mType == ACTION_TYPE_ACCEPTED) {
					// phone numbers arrive encoded and are decoded here
					long buyerPhoneNumber = jsonConversationContent.optLong("frpn",0);
					// A zero or negative value, including an absent key, is not decoded, so the
					// field keeps 0.
					if (buyerPhoneNumber > 0) {
						bean.mBuyerPhoneNumber = (buyerPhoneNumber / 9967) - 9949;
					}
					
					long sellPhoneNumber = jsonConversationContent.optLong("topn",0);
					if (sellPhoneNumber > 0) {
						bean.mSellerPhoneNumber = sellPhoneNumber / 9967 - 9949;
					}
					
				}
				JSONArray array = jsonConversationContent
						.optJSONArray("copyright");
				if (array != null) {
					bean.mCopyright = new String[array.length()];
					for (int i = 0; i < array.length(); ++i) {
						bean.mCopyright[i] = array.optString(i);
					}
					return bean;
				}

			}
		}
		return bean;
	}
	
	public static boolean isSystemMessage(OfferConversationMessageBean messageBean) {
		// Half-open range: 101 counts as a system message, 200 does not.
		return messageBean.mType >= 101 && messageBean.mType < 200; 
	}

	// a system message without sender that is addressed to someone other than the current user
	public boolean isOtherSystemMessage() {
		// True only when all of these hold: the type is a system code, someone is logged in, the
		// sender is absent or has an empty id, and a receiver exists whose id differs from the
		// current user's. Example: a type 101 message with no sender, addressed to user B, is true
		// for logged-in user A and false for B.
		AppEngine appEngine = AppEngine.getInstance();
		AVUser currentUser = appEngine.getCurrentUser();
		if (isSystemMessage(this) && (currentUser != null && ((mFromUserId == null || mFromUserId.mObjectId.isEmpty()) && mToUserId != null && !mToUserId.mObjectId.equals(currentUser.getObjectId())))) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof OfferConversationMessageBean) {
			// TextUtils.equals treats two null ids as equal. Objects of other types fall back to
			// Object identity.
			return TextUtils.equals(mObjectId, ((OfferConversationMessageBean) o).mObjectId);
		}
		return super.equals(o);
	}
}
