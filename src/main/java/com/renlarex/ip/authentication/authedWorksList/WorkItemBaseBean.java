/*
 * Base row bean; each subclass sets the type string that picks its layout.
 */
package com.renlarex.ip.authentication.authedWorksList;

public class WorkItemBaseBean {
	protected String type = "unknown";
	
	public String getType()
	{
		return type;
	}
}
