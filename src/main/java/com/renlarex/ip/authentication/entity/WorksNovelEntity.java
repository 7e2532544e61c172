package com.renlarex.ip.authentication.entity;

/**
 * A literary work ("novel"). JSON keys: type, name, date, press (the publisher or the site it
 * first appeared on).
 */
public class WorksNovelEntity extends WorksBaseEntity {
	private String press;

	public WorksNovelEntity() {

	}

	public WorksNovelEntity(String type, String name, long date, String press) {
		super(type, name, date);
		setPress(press);
	}

	public String getPress() {
		return press;
	}

	public void setPress(String press) {
		this.press = press;
	}
}
