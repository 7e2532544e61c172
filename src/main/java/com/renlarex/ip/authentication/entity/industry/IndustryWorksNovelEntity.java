package com.renlarex.ip.authentication.entity.industry;

import com.renlarex.ip.authentication.entity.WorksBaseEntity;

/**
 * A literary work added in the agency flow. It has no publisher: its JSON (type, name, date)
 * is read back as a WorksNovelEntity with press left null.
 */
public class IndustryWorksNovelEntity extends WorksBaseEntity {

	public IndustryWorksNovelEntity() {

	}

	public IndustryWorksNovelEntity(String type, String name, long date) {
		super(type, name, date);
	}
}
