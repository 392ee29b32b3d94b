package com.cynonex.weiju.api.response.arrived;

/**
 * One arrival (visitor) record: its id, time (Unix seconds), title, content, sender and receiver,
 * the attachment (a picture) and the source (the door station) it came from.
 */
public class ArrivedItem {
    private long id;
    private long time;
    private String title;
    private String content;
    private String sender;
    private String receiver;
    private Attachment attachment;
    private Source source;

    /** A file that goes with a record. */
    public static class Attachment {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    /** Where a record came from. */
    public static class Source {
        private String name;

        public String getName() {
            return name;
        }
    }

    public long getId() {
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

    public String getSender() {
        return sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public Source getSource() {
        return source;
    }
}
