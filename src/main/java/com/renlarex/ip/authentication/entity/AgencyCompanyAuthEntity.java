/*
 * Holds eight string values as a plain mutable object: company, nickname, email, businessid, and
 * businesslic and companycert, each paired with its own type field. It can be created empty and
 * filled through the setters, or filled at once through the full constructor. Nothing here
 * validates a value, so null or empty strings are stored and returned exactly as given.
 */
package com.renlarex.ip.authentication.entity;

public class AgencyCompanyAuthEntity {
	
	private String company;

	private String nickname;

	private String email;

	private String businessid;

	private String businesslictype;

	private String businesslic;

	private String companycerttype;
	
	private String companycert;
	
	public AgencyCompanyAuthEntity() {
		
	}
	
	/**
	 * Passes each argument through its setter, so every field equals its parameter. All eight
	 * parameters are Strings, so the compiler cannot catch two arguments passed in swapped
	 * positions.
	 */
	public AgencyCompanyAuthEntity(String company, String nickname, String email, String businessid, String businesslictype,
			String businesslic, String companycerttype, String companycert){
		setCompany(company);
		setNickname(nickname);
		setEmail(email);
		setBusinessid(businessid);
		setBusinesslictype(businesslictype);
		setBusinesslic(businesslic);
		setCompanycerttype(companycerttype);
		setCompanycert(companycert);
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getBusinesslictype() {
		return businesslictype;
	}

	public void setBusinesslictype(String businesslictype) {
		this.businesslictype = businesslictype;
	}

	public String getBusinesslic() {
		return businesslic;
	}

	public void setBusinesslic(String businesslic) {
		this.businesslic = businesslic;
	}

	public String getCompanycerttype() {
		return companycerttype;
	}

	public void setCompanycerttype(String companycerttype) {
		this.companycerttype = companycerttype;
	}

	public String getCompanycert() {
		return companycert;
	}

	public void setCompanycert(String companycert) {
		this.companycert = companycert;
	}

	public String getBusinessid() {
		return businessid;
	}

	public void setBusinessid(String businessid) {
		this.businessid = businessid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
