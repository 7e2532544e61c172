/*
 * Holds the six column values of one notice row, set only by the constructor and read only through
 * toString.
 */
package com.renlarex.ip.bean;

/**
 * One row of table "notice".
 */
public class NoticeBean {
    private String icon;
    private String title;
    private String content;
    /** Per-type counter, see Dao.insertNotice. */
    private int num;
    private int type;
    private int isRead;

    public NoticeBean(String icon, String title, String content, int num, int type, int isRead) {
        this.icon = icon;
        this.title = title;
        this.content = content;
        this.num = num;
        this.type = type;
        this.isRead = isRead;
    }

    @Override
    public String toString() {
        // Lists every field in constructor order for logging; values are unquoted, so a null
        // prints as null.
        return "NoticeBean{icon=" + icon + ", title=" + title + ", content=" + content
                + ", num=" + num + ", type=" + type + ", isRead=" + isRead + "}";
    }
}
