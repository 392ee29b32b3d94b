/*
 * Turns a failed album request into a ServiceException on its PhotoUploadTask. Server-side errors
 * are decoded from the cause and other kinds from the error kind. Setting failed and clearing
 * uploading lets submitToServer see the failure.
 */
package com.cynonex.weiju.album;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.NetworkError;
import com.cynonex.weiju.result.ServiceException;

class PhotoErrorListener implements AsyncCallback.ErrorListener {

    final PhotoUploadTask owner;

    PhotoErrorListener(PhotoUploadTask owner) {
        this.owner = owner;
    }

    @Override
    public void onError(NetworkError.ErrorKind error, Object cause) {
        if(error == NetworkError.ErrorKind.SYSERROR_ERROR) {
            owner.result = new ServiceException(ServiceException.codeForResponse(cause));
        } else {
            owner.result = new ServiceException(ServiceException.codeForError(error));
        }
        owner.failed = true;
        owner.uploading = false;
    }
}
