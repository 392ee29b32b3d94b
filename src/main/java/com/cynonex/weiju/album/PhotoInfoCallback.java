/*
 * Stores the server's PhotoInfo reply on its PhotoUploadTask and clears uploading; submitToServer
 * then reads photoInfo to fill in the record.
 */
package com.cynonex.weiju.album;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.request.album.AlbumRequest;
import com.cynonex.weiju.net.response.photo.PhotoInfo;

class PhotoInfoCallback extends AsyncCallback<PhotoInfo>.Callback {

    final PhotoUploadTask owner;

    PhotoInfoCallback(PhotoUploadTask owner, AlbumRequest request) {
        // The request serves as the enclosing AsyncCallback instance that this inner Callback
        // class needs.
        request.super();
        this.owner = owner;
    }

    @Override
    public void onResponse(PhotoInfo photoInfo) {
        owner.photoInfo = photoInfo;
        owner.uploading = false;
    }
}
