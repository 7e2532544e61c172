/*
 * Single-method callback; the agency fragment's implementation re-enables its submit button.
 */
package com.renlarex.ip.authentication;

public interface IInputEnabled {
	public void onEnabled();
}
