package com.cynonex.weiju.api.response.repair;

import java.util.ArrayList;
import java.util.List;

/**
 * One repair as the server keeps it: its id, type (and the type's name), description, address, the
 * URLs of its pictures, the callback phone, its status, when it was submitted, assigned, handled
 * and last changed (Unix seconds), the worker who has it, the URLs of the result pictures, and the
 * rating: stars, whether it was rated (evaluation, 0 = not yet) and the comment.
 */
public class RepairResult {
    private long repairId;
    private int type;
    private String typeName;
    private String description;
    private String address;
    private List<String> pictures = new ArrayList<>();
    private String submitPhone;
    private int status;
    private long submitTime;
    private long assignTime;
    private long handleTime;
    private long updateTime;
    private String workerId;
    private String workerName;
    private String workerPhone;
    private String workerAvatar;
    private List<String> resultImages = new ArrayList<>();
    private int star;
    private int evaluation;
    private String comment;

    // The fields the push fetch reads: comments holds, by position, the content, commenter,
    // time and commenter URL; attachments the image URL, thumbnail URL, audio and video.
    private long id;
    private String detail;
    private String tag;
    private String phone;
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

    public long getRepairId() {
        return repairId;
    }

    public int getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getDescription() {
        return description;
    }

    public String getAddress() {
        return address;
    }

    public List<String> getPictures() {
        return pictures;
    }

    public String getSubmitPhone() {
        return submitPhone;
    }

    public int getStatus() {
        return status;
    }

    public long getSubmitTime() {
        return submitTime;
    }

    public long getAssignTime() {
        return assignTime;
    }

    public long getHandleTime() {
        return handleTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getWorkerId() {
        return workerId;
    }

    public String getWorkerName() {
        return workerName;
    }

    public String getWorkerPhone() {
        return workerPhone;
    }

    public String getWorkerAvatar() {
        return workerAvatar;
    }

    public List<String> getResultImages() {
        return resultImages;
    }

    public int getStar() {
        return star;
    }

    public int getEvaluation() {
        return evaluation;
    }

    public String getComment() {
        return comment;
    }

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
