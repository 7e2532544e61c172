/*
 * Section header row holding the title text shown above its group.
 */
package com.renlarex.ip.authentication.authedWorksList;

public class WorkItemCategoryTitleBean extends WorkItemBaseBean {
	public String title;
	
	public WorkItemCategoryTitleBean()
	{
		super();
		this.type = "category";
	}
}
