/*
 * Built with the repair's id and then given its stars and comment through the setters before it is
 * sent. The answer is a RepairResult.
 */
package com.cynonex.weiju.api.request.repair;

import com.cynonex.weiju.api.response.repair.RepairResult;
import com.cynonex.weiju.net.AsyncCallback;

/**
 * Rates a finished repair with stars and a comment.
 */
public class RepairEvalRequest extends AsyncCallback<RepairResult> {
    private long repairId;
    /**
     * Stays 0 until setStar runs.
     */
    private int star;
    private String comment;

    public RepairEvalRequest(long repairId) {
        this.repairId = repairId;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
