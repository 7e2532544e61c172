/*
 * Spacer row between sections; its text defaults to empty, leaving a blank gap.
 */
package com.renlarex.ip.authentication.authedWorksList;

public class WorkItemPlaceHolderBean extends WorkItemBaseBean {
	
	public String text = "";
	public WorkItemPlaceHolderBean()
	{
		super();
		this.type = "placeholder";
	}
}
