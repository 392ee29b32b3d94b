package com.cynonex.weiju.ui.image;

/**
 * One page of the album viewers (ImagePhotoFamilyActivity, ImagePhotoSquareActivity): a single
 * photo of an album record, built by PhotoFamilyTask and PhotoSquareTask. It carries the record's
 * description, time and uploader, and the photo's place in its record ("index + 1 / count").
 */
public class PhotoRecordDisplayItem {

    private String description;
    private long time;
    private String nickname;
    private int count;
    private int index;
    private String url;

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Time of the record in seconds.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Number of photos in the record.
     */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Place of this photo in its record, from 0.
     */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
