package com.renlarex.ip.authentication;

import android.support.v4.app.Fragment;

/**
 * Base of the pages of the personal and agency auth screens (AuthPersonalActivity,
 * AuthAgencyActivity). The pages sit in a support FragmentPagerAdapter, so this is a support
 * Fragment.
 */
public abstract class AuthFragmentBase extends Fragment {

	/**
	 * Keeps the auth type ("personauth" or "agencyauth") that the page sends with its data.
	 */
	public abstract void setArguments(String authType);

	/**
	 * Sends this page's data to the server.
	 */
	public abstract void sendAuthDataToServer();
}
