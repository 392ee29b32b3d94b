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
}
