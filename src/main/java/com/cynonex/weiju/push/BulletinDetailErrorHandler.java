/*
 * Converts a failed bulletin-detail request into a ServiceException and, only when demo mode is
 * on, toasts the exception's user message followed by its detail using the service's application
 * context.
 */
package com.cynonex.weiju.push;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.NetworkError.ErrorKind;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.utils.AppConfig;
import com.cynonex.weiju.utils.ToastUtils;

class BulletinDetailErrorHandler implements AsyncCallback.ErrorListener {
    final PushProcessService service;

    BulletinDetailErrorHandler(PushProcessService svr) {
        service = svr;
    }

    @Override
    public void onError(ErrorKind errorKind, Object errorData) {
        ServiceException ex;
        // For SYSERROR_ERROR the response payload decides the code and is attached to the
        // exception; every other error kind is mapped by codeForError with no payload.
        if (errorKind == ErrorKind.SYSERROR_ERROR) {
            ex = new ServiceException(ServiceException.codeForResponse(errorData), errorData,
                    "get bulletin detail data failed");
        } else {
            ex = new ServiceException(ServiceException.codeForError(errorKind), "get bulletin detail data failed");
        }
        if (AppConfig.isDemoMode()) {
            String msg = ex.getUserMessage() + "\n error : " + ex.getDetail();
            ToastUtils.show(service.appContext, msg);
        }
    }

}
