package com.cynonex.weiju.net.response.bulletin;

/**
 * One bulletin of a {@link BulletinListResponse}, with its attachment and sender.
 */
public class BulletinItem {

    private int id;
    private long time;
    private String title;
    private String content;
    private String summary;
    private int type;
    private Attachment attachment;
    private Sender sender;

    public int getId() {
        return id;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getSummary() {
        return summary;
    }

    public int getType() {
        return type;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public Sender getSender() {
        return sender;
    }

    /** The file attached to a bulletin. */
    public static class Attachment {

        private String url;

        public String getUrl() {
            return url;
        }
    }

    /** Who sent a bulletin, and in which role. */
    public static class Sender {

        private String name;
        private int role;

        public String getName() {
            return name;
        }

        public int getRole() {
            return role;
        }
    }
}
