package com.cynonex.weiju.net.request.album;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.response.photo.PhotoInfo;

/**
 * Submits an uploaded album record: the JSON of its media (with their remote URLs), its text,
 * place, shooting time and privacy. The answer is the record as the server stored it.
 */
public class AlbumRequest extends AsyncCallback<PhotoInfo> {

    private String mediaJson;
    private String text;
    private String location;
    private long shootTime;
    private int privacy;

    public AlbumRequest(String mediaJson, String text, String location, long shootTime,
            int privacy) {
        this.mediaJson = mediaJson;
        this.text = text;
        this.location = location;
        this.shootTime = shootTime;
        this.privacy = privacy;
    }
}
