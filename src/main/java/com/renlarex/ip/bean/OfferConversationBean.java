/*
 * Collects the messages of one offer conversation from a server reply, or wraps an error reply
 * instead. loadFromJSON sets mCode to 0 and fills the status, higher-price flag and messages.
 * loadFromJSONForError fills only mErrorBean and copies its errno into mCode.
 */
package com.renlarex.ip.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfferConversationBean {

	/**
	 * Values of mStatus, which is copied unchanged from the "status" key.
	 */
	public static final int CONVERSATION_STATUS_UNOPEN = 0;
	public static final int CONVERSATION_STATUS_OPEN = 1;
	public static final int CONVERSATION_STATUS_ACCEPTED = 2;
	public static final int CONVERSATION_STATUS_CONFIRMED = 3;
	public static final int CONVERSATION_STATUS_TERMINATED = 4;

	public int mCode;
	public int mStatus;
	public boolean mHigherPrice;
	public List<OfferConversationMessageBean> mOfferConversationMessages;
	public ErrorBean mErrorBean;
	public String mListRefId;
	
	public OfferConversationBean() {
		mOfferConversationMessages = new ArrayList<OfferConversationMessageBean>();
	}
	
	public static OfferConversationBean loadFromJSON(JSONObject jsonObject) {
		OfferConversationBean bean = new OfferConversationBean();
		bean.mCode = 0;
		bean.mStatus = jsonObject.optInt("status");
		bean.mHigherPrice = jsonObject.optBoolean("higher", false);
		JSONArray conversation = jsonObject.optJSONArray("data");
		// A missing "data" array leaves the list empty. Non-object entries give null from
		// optJSONObject and are dropped by the null check below.
		for (int i = 0; conversation != null && i < conversation.length(); ++i) {
			JSONObject jsonConversation = conversation.optJSONObject(i);
			OfferConversationMessageBean message = OfferConversationMessageBean.loadFromJSON(jsonConversation);
			// system messages meant for the other party are skipped
			if (message != null && !message.isOtherSystemMessage()) {
				bean.mOfferConversationMessages.add(message);
				// mListRefId ends up as the first non-empty ref among the kept messages; later
				// refs never replace it.
				if (bean.mListRefId == null || bean.mListRefId.isEmpty()) {
					bean.mListRefId = message.mRef;
				}
			}
		}
		return bean;
	}
	
	public static OfferConversationBean loadFromJSONForError(JSONObject jsonObject) {
		OfferConversationBean bean = new OfferConversationBean();
		bean.mErrorBean = ErrorBean.loadFromJSON(jsonObject);
		bean.mCode = bean.mErrorBean.errno;
		return bean;
	}
	
}
