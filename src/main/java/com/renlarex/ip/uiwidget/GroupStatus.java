package com.renlarex.ip.uiwidget;

/** 组状态封装 */
public enum GroupStatus {
	/** 默认 */
	NORMAL,
	/** 激活状态 */
	PRESSED,
	/** 通过 */
	FINISHED
}
