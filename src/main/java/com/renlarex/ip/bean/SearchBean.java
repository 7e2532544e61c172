package com.renlarex.ip.bean;

/**
 * One row of the search screen: a history entry (type 0, from table "search") or a hot term
 * (type 1).
 */
public class SearchBean {
    private String search_msg;
    /** When the history entry was last searched (milliseconds as text); null for hot terms. */
    private String created;
    /** 0 history, 1 hot term. */
    private int type;

    /**
     * A history entry.
     */
    public SearchBean(String search_msg, String created) {
        this.search_msg = search_msg;
        this.created = created;
        this.type = 0;
    }

    public SearchBean(String search_msg, int type) {
        this.search_msg = search_msg;
        this.type = type;
    }

    public String getSearch_msg() {
        return search_msg;
    }

    public int getType() {
        return type;
    }
}
