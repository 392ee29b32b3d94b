/*
 * Holds one usage entry's id, title, content, extra text and time, read-only; nothing here sets
 * them.
 */
package com.cynonex.weiju.net.response.invitation;

/**
 * One use of a visitor invitation (Unix seconds).
 */
public class InvitationUsageItem {

    private int id;
    private String title;
    private String content;
    private String extra;
    /**
     * Seconds, so multiply by 1000 for a millisecond-based Date: 1500 becomes 1500000.
     */
    private long time;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }

    public long getTime() {
        return time;
    }
}
