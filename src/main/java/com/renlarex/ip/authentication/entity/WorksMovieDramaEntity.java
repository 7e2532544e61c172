package com.renlarex.ip.authentication.entity;

import java.util.ArrayList;

/**
 * A film/TV work ("movie") or a stage work ("drama"). JSON keys: type, name, revenue, date,
 * role. revenue is the box office or play count, 0 when unknown; role lists the user's roles
 * in the work (导演, 制片人, ...) and may be null.
 */
public class WorksMovieDramaEntity extends WorksBaseEntity {
	private Long revenue = 0L;

	private ArrayList<String> role;

	public WorksMovieDramaEntity() {

	}

	public WorksMovieDramaEntity(String type, String name, Long revenue, Long date, ArrayList<String> role) {
		super(type, name, date);
		setRevenue(revenue);
		setRole(role);
	}

	public Long getRevenue() {
		return revenue;
	}

	public void setRevenue(Long revenue) {
		this.revenue = revenue;
	}

	public ArrayList<String> getRole() {
		return role;
	}

	public void setRole(ArrayList<String> role) {
		this.role = role;
	}
}
