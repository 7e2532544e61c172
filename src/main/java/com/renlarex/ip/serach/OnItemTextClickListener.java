/*
 * Callback through which a list of search words hands the word a user picked to its host screen.
 */
package com.renlarex.ip.serach;

public interface OnItemTextClickListener {

	void onItemTextClick(String text);

}
