package com.renlarex.ip.authentication.entity.industry;

import com.renlarex.ip.authentication.entity.WorksBaseEntity;

/**
 * A film/TV or stage work added in the agency flow. It has no roles: its JSON (type, name,
 * revenue, date) is read back as a WorksMovieDramaEntity with role left null.
 */
public class IndustryWorksMovieDramaEntity extends WorksBaseEntity {
	private Long revenue = 0L;

	public IndustryWorksMovieDramaEntity() {

	}

	public IndustryWorksMovieDramaEntity(String type, String name, Long revenue, long date) {
		super(type, name, date);
		setRevenue(revenue);
	}

	public Long getRevenue() {
		return revenue;
	}

	public void setRevenue(Long revenue) {
		this.revenue = revenue;
	}
}
