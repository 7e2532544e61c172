package com.renlarex.ip.authentication.entity;

/**
 * Common part of a representative work. type is "novel", "movie" or "drama" (see
 * AuthManager.workToManager); date is the release date in epoch milliseconds, 0 when none.
 * The works are sent and read back as JSON through fastjson, so only bean getters and setters
 * belong here: each getter is a key.
 */
public class WorksBaseEntity {
	private String type;

	private String name;

	private long date;

	public WorksBaseEntity() {

	}

	public WorksBaseEntity(String type, String name, long date) {
		setType(type);
		setName(name);
		setDate(date);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}
}
