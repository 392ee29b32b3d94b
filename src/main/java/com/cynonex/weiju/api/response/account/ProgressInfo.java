package com.cynonex.weiju.api.response.account;

/**
 * The answer of RegisterRequest: a total and how much of it is uploaded, which AccountTask hands
 * out as getTotalCount() and getUploadedCount().
 */
public class ProgressInfo {
    private int total;
    private int uploaded;

    public int getTotal() {
        return total;
    }

    public int getUploaded() {
        return uploaded;
    }
}
