/*
 * Novel row bean holding a preformatted name and release date string.
 */
package com.renlarex.ip.authentication.authedWorksList;

public class WorkItemNovelBean extends WorkItemBaseBean {
	public String name;

	public String date;
	
	public WorkItemNovelBean()
	{
		super();
		this.type = "novel";
	}
}
