/*
 * Callback that receives a loaded value of type T through onLoad.
 */
package com.renlarex.ip.bean;

public interface OnDataLoadListener<T> {
	
	public void onLoad(T t);

}
