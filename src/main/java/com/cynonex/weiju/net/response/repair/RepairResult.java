package com.cynonex.weiju.net.response.repair;

import java.util.List;

/**
 * A repair record as the push fetch gives it. {@code comments} holds, by position, the content,
 * commenter, time and commenter URL; {@code attachments} the image URL, thumbnail URL, audio and
 * video.
 */
public class RepairResult {

    private long id;
    private String detail;
    private String tag;
    private String phone;
    private int status;
    private String date;
    private String title;
    private long detailId;
    private long subDepartmentId;
    private long companyId;
    private String subDepartmentName;
    private long minTime;
    private long maxTime;
    private long efficiencyTime;
    private long evaluationId;
    private long commentId;
    private List<String> comments;
    private List<String> attachments;

    public long getId() {
        return id;
    }

    public String getDetail() {
        return detail;
    }

    public String getTag() {
        return tag;
    }

    public String getPhone() {
        return phone;
    }

    public int getStatus() {
        return status;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public long getDetailId() {
        return detailId;
    }

    public long getSubDepartmentId() {
        return subDepartmentId;
    }

    public long getCompanyId() {
        return companyId;
    }

    public String getSubDepartmentName() {
        return subDepartmentName;
    }

    public long getMinTime() {
        return minTime;
    }

    public long getMaxTime() {
        return maxTime;
    }

    public long getEfficiencyTime() {
        return efficiencyTime;
    }

    public long getEvaluationId() {
        return evaluationId;
    }

    public long getCommentId() {
        return commentId;
    }

    public List<String> getComments() {
        return comments;
    }

    public List<String> getAttachments() {
        return attachments;
    }
}
