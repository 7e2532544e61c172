/*
 * Holds five string values as a mutable object with getters and setters: company, shortname, role,
 * and businessphoto paired with businessphototype. No value is checked, so null or empty strings
 * pass through unchanged.
 */
package com.renlarex.ip.authentication.entity;

public class CompanyAuthEntity {
	private String company;

	private String shortname;
	
	private String role;

	private String businessphototype;

	private String businessphoto;
	
	public CompanyAuthEntity() {
		
	}
	
	/**
	 * Assigns each value through its setter. All five parameters are Strings, so the compiler
	 * cannot catch arguments passed in the wrong positions.
	 */
	public CompanyAuthEntity(String company, String shortname, String role, String businessphototype, String businessphoto){
		setCompany(company);
		setShortname(shortname);
		setRole(role);
		setBusinessphototype(businessphototype);
		setBusinessphoto(businessphoto);
	}

	public String getShortname() {
		return shortname;
	}

	public void setShortname(String shortname) {
		this.shortname = shortname;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getBusinessphototype() {
		return businessphototype;
	}

	public void setBusinessphototype(String businessphototype) {
		this.businessphototype = businessphototype;
	}

	public String getBusinessphoto() {
		return businessphoto;
	}

	public void setBusinessphoto(String businessphoto) {
		this.businessphoto = businessphoto;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}
}
