/*
 * Holds eleven string values as a mutable object: name, nickname, idnumber, email and desc, plus
 * idcardpos, idcardneg and handin, each paired with a matching type field. The getters and setters
 * read and write the fields directly with no checks, so null or empty strings are kept as given.
 */
package com.renlarex.ip.authentication.entity;

public class PersonAuthEntity {

    private String name;

    private String nickname;

    private String idnumber;

    private String idcardpostype;

    private String idcardpos;

    private String idcardnegtype;

    private String idcardneg;

    private String handintype;

    private String handin;
    
    private String email;
    
    private String desc;
    
    /**
     * Leaves every field null until a setter is called.
     */
    public PersonAuthEntity() {
    }

    /**
     * Assigns the fields directly instead of calling the setters. In the parameter list each type
     * comes before its value (idcardpostype before idcardpos), while the assignments below swap
     * that order. The order of assignments has no effect because each one sets a single field on
     * its own.
     */
    public PersonAuthEntity(String name, String nickname, String idnumber, String idcardpostype, String idcardpos,
						 String idcardnegtype, String idcardneg, String handintype, String handin,String email,String desc){
        this.name=name;
        this.nickname=nickname;
        this.idnumber=idnumber;
        this.idcardpos=idcardpos;
        this.idcardpostype=idcardpostype;
        this.idcardneg=idcardneg;
        this.idcardnegtype=idcardnegtype;
        this.handintype=handintype;
        this.handin=handin;
        this.email=email;
        this.desc=desc;
        
    }
    
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	
	public String getIdnumber() {
		return idnumber;
	}
	public void setIdnumber(String idnumber) {
		this.idnumber = idnumber;
	}
	public String getIdcardpos() {
		return idcardpos;
	}
	public void setIdcardpos(String idcardpos) {
		this.idcardpos = idcardpos;
	}
	public String getIdcardpostype() {
		return idcardpostype;
	}
	public void setIdcardpostype(String idcardpostype) {
		this.idcardpostype = idcardpostype;
	}
	public String getIdcardneg() {
		return idcardneg;
	}
	public void setIdcardneg(String idcardneg) {
		this.idcardneg = idcardneg;
	}
	public String getIdcardnegtype() {
		return idcardnegtype;
	}
	public void setIdcardnegtype(String idcardnegtype) {
		this.idcardnegtype = idcardnegtype;
	}
	public String getHandintype() {
		return handintype;
	}
	public void setHandintype(String handintype) {
		this.handintype = handintype;
	}
	public String getHandin() {
		return handin;
	}
	public void setHandin(String handin) {
		this.handin = handin;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
