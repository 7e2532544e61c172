/*
 * Holds eight string values as a mutable object: company, shortname, businessid, role, and
 * businesslic and companycert, each with a type field. It has the same simple name as the
 * CompanyAuthEntity in the parent entity package but a different set of fields, so the import
 * decides which class a caller gets. Nothing is validated, so null and empty strings are kept as
 * given.
 */
package com.renlarex.ip.authentication.entity.industry;

public class CompanyAuthEntity {
    private String company;

    private String shortname;

    private String businessid;

    private String businesslictype;

    private String businesslic;

    private String companycerttype;

    private String companycert;

    private String role;

    public CompanyAuthEntity() {

    }

    /**
     * The parameter order (businessid before role) differs from the order of the setter calls
     * below. The call order doesn't matter because each setter only assigns one field. Callers
     * must still pass arguments in parameter order, which the compiler cannot check among eight
     * Strings.
     */
    public CompanyAuthEntity(String company, String shortname, String businessid, String role, String businesslictype,
                             String businesslic, String companycerttype, String companycert) {
        setCompany(company);
        setShortname(shortname);
        setRole(role);
        setBusinessid(businessid);
        setBusinesslictype(businesslictype);
        setBusinesslic(businesslic);
        setCompanycerttype(companycerttype);
        setCompanycert(companycert);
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

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getBusinessid() {
        return businessid;
    }

    public void setBusinessid(String businessid) {
        this.businessid = businessid;
    }
}
