package com.cynonex.weiju.net.response.bulletin;

/**
 * The full content of one bulletin: publisher, link, attachment, vote and like count; {@code count}
 * is 0 when the server has no such bulletin.
 */
public class BulletinOptionInfo {

    private int count;
    private int id;
    private String title;
    private String content;
    private String publisher;
    private long publishTime;
    private int likeCount;
    private int voteType;
    private Link link;
    private Attachment attachment;
    private Vote vote;

    public int getCount() {
        return count;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPublisher() {
        return publisher;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getVoteType() {
        return voteType;
    }

    public Link getLink() {
        return link;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public Vote getVote() {
        return vote;
    }

    /** The page a bulletin links to. */
    public static class Link {

        private String url;

        public String getUrl() {
            return url;
        }
    }

    /** The files attached to a bulletin. */
    public static class Attachment {

        private String url;
        private String name;
        private int count;

        public String getUrl() {
            return url;
        }

        public String getName() {
            return name;
        }

        public int getCount() {
            return count;
        }
    }

    /** The vote a bulletin holds: its topic and how many choices one may make. */
    public static class Vote {

        private String topic;
        private int limit;

        public String getTopic() {
            return topic;
        }

        public int getLimit() {
            return limit;
        }
    }
}
