/*
 * Checks that a character sequence is non-empty and matches Android's built-in email address
 * pattern.
 */
package com.renlarex.ip.authentication.check;

import android.text.TextUtils;
import android.util.Patterns;

public class CheckEmailFormat {
	/**
	 * 验证邮箱格式是否正确
	 */
	public final static boolean isValidEmail(CharSequence target) {
		if (TextUtils.isEmpty(target)) {
			return false;
		} else {
			return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}
}
