/*
 * Updates a single arrived record passed in extra.object.record. Load type 258 marks it read and
 * saves it; type 257 sends a copy at state 2 through the helper's update and sets the result from
 * the state of the record returned. Callers read the outcome from result and resultRecord.
 */
package com.cynonex.weiju.task;

import android.content.Context;
import android.os.Bundle;

import com.cynonex.weiju.db.base.ArrivedRecord;
import com.cynonex.weiju.db.data.ArrivedRecordHelper;
import com.cynonex.weiju.result.ServiceException;

/**
 * 签到记录标记任务
 */
public class ArrivedReadLoader extends BaseLoader {

    /** the arrived record */
    public ArrivedRecord record;

    /**
     * The record as saved or returned by the helper's update; null when the update returns
     * nothing.
     */
    public ArrivedRecord resultRecord;

    public ArrivedReadLoader(Context pContext, Bundle pArguments) {
        super(pContext, pArguments);
    }

    @Override
    public void onLoad(int pLoadType) {
        switch (pLoadType) {
            case 258: {
                markArrivedRead();
                break;
            }
            case 257: {
                confirmArrival();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * mark the record read.
     */
    private ArrivedRecord markArrivedRead() {
        if (arguments == null) {
            // invalid arguments
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
            return null;
        }

        record = (ArrivedRecord) arguments.get("extra.object.record");
        if (record == null) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no arrived record");
            return null;
        }

        ArrivedRecordHelper vHelper = ArrivedRecordHelper.getInstance(context);

        // The instance taken from the bundle is itself changed and saved.
        record.setRead(true);
        vHelper.save(record);
        resultRecord = record;
        result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        return resultRecord;
    }

    /**
     * confirm arrival
     */
    private ArrivedRecord confirmArrival() {
        if (arguments == null) {
            // invalid arguments
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
            return null;
        }

        record = (ArrivedRecord) arguments.get("extra.object.record");
        if (record == null) {
            result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no arrived record");
            return null;
        }

        // The bundle record itself is left unchanged; only the copy gets state 2.
        ArrivedRecord vPending = new ArrivedRecord(record);
        vPending.setSyncState(2);

        ArrivedRecordHelper vHelper;
        vHelper = ArrivedRecordHelper.getInstance(context);

        resultRecord = vHelper.update(vPending);
        // DB_NO_DATA when the update returns nothing, SUCCESS when the returned record kept state
        // 2, FAILED for any other state.
        if (resultRecord == null) {
            result = new ServiceException(ServiceException.ResultCode.DB_NO_DATA);
        } else if (resultRecord.getSyncState() == 2) {
            result = new ServiceException(ServiceException.ResultCode.SUCCESS);
        } else {
            result = new ServiceException(ServiceException.ResultCode.FAILED);
        }
        return resultRecord;
    }

}
