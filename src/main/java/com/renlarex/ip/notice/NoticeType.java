/*
 * Pairs one notice category with the title shown for it as a pager tab.
 */
package com.renlarex.ip.notice;

public class NoticeType {
	public static enum NoticeCategory{
		NoticeFromAll, NoticeFromFriends, NoticeFromDeals;
		
	}
	
	public NoticeCategory mNoticeCategory;
	public String mTitle;
	
	public NoticeType(NoticeCategory noticeCategory, String title){
		mNoticeCategory = noticeCategory;
		mTitle = title;
	}
}
