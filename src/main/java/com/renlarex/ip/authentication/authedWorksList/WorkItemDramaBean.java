/*
 * Drama row bean holding preformatted name, box office, role and date strings.
 */
package com.renlarex.ip.authentication.authedWorksList;

public class WorkItemDramaBean extends WorkItemBaseBean {
	public String name;

	public String revenue;

	public String role;

	public String date;
	
	public WorkItemDramaBean()
	{
		super();
		this.type = "drama";
	}
}
