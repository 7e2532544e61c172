/*
 * Pairs a title read from a string resource with an offer side; getOp gives that side's JSON key,
 * "fr" for Buyer and "to" for Seller.
 */
package com.renlarex.ip.bean;

import com.renlarex.ip.AppEngine;

public class OfferType{
	public static enum OfferIdentity {
		Seller("to"),
		Buyer("fr");

		private String mOp;

		private OfferIdentity(String op) {
			mOp = op;
		}

		public String getOp() {
			return mOp;
		}

	}
	public String mTitle;
	public OfferIdentity mType;

	public OfferType(int titleRes, OfferIdentity type) {
		mTitle = AppEngine.getAppContext().getResources().getString(titleRes);
		mType = type;
	}
}
