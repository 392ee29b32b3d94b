/*
 * Holds one repair request as a plain bean: its worker, evaluation, comment and media details,
 * also used as a row of the repair lists. Besides the field accessors it offers a field-by-field
 * copy constructor and two row-kind helpers. getItemType falls back to the state when no item type
 * is set, and isUngrouped tests the item type field for the separator kind 7. Every field is a
 * primitive, a String, an Integer or a Long, so Java serialization covers the whole record and a
 * copy shares nothing mutable with its source.
 */
package com.cynonex.weiju.db.base;

import java.io.Serializable;

/**
 * A repair request of the apartment, as stored in the "repair_record" table. The item type is the
 * row kind of the repair lists: 1 a repair, 7 a date separator copy.
 */
public class RepairRecord implements Serializable {

    /**
     * Fixed serialization version; changing it makes records serialized under the old value fail
     * to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Primitive id, so a record whose id is never set reads 0.
     */
    private long repairId;
    private int type;
    private String typeName;
    private String description;
    private String address;
    private String phone;
    /**
     * status and state are separate boxed fields, and neither getter falls back to the other; only
     * getItemType reads state in place of another field.
     */
    private Integer status;
    private Integer state;
    /**
     * Null until set, and while it is null getItemType answers with state instead.
     */
    private Integer itemType;
    /**
     * The three timestamps start at 0L rather than null, so the getters of a fresh record return
     * 0. Their setters still accept null, which then replaces the default.
     */
    private Long submitTime = 0L;
    private Long acceptTime = 0L;
    private Long doneTime = 0L;
    private long updateTime;
    private int evalStar;
    private String evalText;
    /**
     * Starts at 0 like the timestamps, and can still be set to null.
     */
    private Integer evaluateState = 0;
    private String repairResult;
    /**
     * Description images use the slots numbered 0 to 3 and result images the slots numbered 1 to
     * 4. There are four of each, held in separate fields with no shared list.
     */
    private String descImage0;
    private String descImage1;
    private String descImage2;
    private String descImage3;
    private String resultImage1;
    private String resultImage2;
    private String resultImage3;
    private String resultImage4;
    /**
     * The worker id is kept as text, unlike the numeric ids elsewhere in the record.
     */
    private String workerId;
    private String workerName;
    private String workerPhone;
    private String workerAvatar;
    private String detail;
    private String tag;
    private String date;
    private String title;
    /**
     * detailId, subDepartmentId, companyId, evaluationId and commentId are primitive longs, so 0
     * is what an unset one reads.
     */
    private long detailId;
    private long subDepartmentId;
    private String subDepartmentName;
    private long companyId;
    /**
     * minTime and maxTime are stored as given; nothing here checks that one is below the other.
     */
    private long minTime;
    private long maxTime;
    private long efficiencyTime;
    private long evaluationId;
    private long commentId;
    private String commentContent;
    private String commenter;
    /**
     * The comment time is kept as text, not as a Long like the repair timestamps.
     */
    private String commentTime;
    private String commenterUrl;
    private String imageUrl;
    private String thumbnailUrl;
    private String audioName;
    private String videoName;

    public RepairRecord() {
    }

    /** Makes a copy of another record, for example to turn it into a date separator row. */
    public RepairRecord(RepairRecord other) {
        // Copies every field, itemType included, so a caller that wants a separator row must set
        // the item type to 7 on the copy afterwards. Doing that on the copy leaves the source
        // row's kind unchanged.
        this.repairId = other.repairId;
        this.type = other.type;
        this.typeName = other.typeName;
        this.description = other.description;
        this.address = other.address;
        this.phone = other.phone;
        this.status = other.status;
        this.state = other.state;
        this.itemType = other.itemType;
        // The boxed values are copied by reference, which is enough because Long, Integer and
        // String are immutable.
        this.submitTime = other.submitTime;
        this.acceptTime = other.acceptTime;
        this.doneTime = other.doneTime;
        this.updateTime = other.updateTime;
        this.evalStar = other.evalStar;
        this.evalText = other.evalText;
        this.evaluateState = other.evaluateState;
        this.repairResult = other.repairResult;
        this.descImage0 = other.descImage0;
        this.descImage1 = other.descImage1;
        this.descImage2 = other.descImage2;
        this.descImage3 = other.descImage3;
        this.resultImage1 = other.resultImage1;
        this.resultImage2 = other.resultImage2;
        this.resultImage3 = other.resultImage3;
        this.resultImage4 = other.resultImage4;
        this.workerId = other.workerId;
        this.workerName = other.workerName;
        this.workerPhone = other.workerPhone;
        this.workerAvatar = other.workerAvatar;
        this.detail = other.detail;
        this.tag = other.tag;
        this.date = other.date;
        this.title = other.title;
        this.detailId = other.detailId;
        this.subDepartmentId = other.subDepartmentId;
        this.subDepartmentName = other.subDepartmentName;
        this.companyId = other.companyId;
        this.minTime = other.minTime;
        this.maxTime = other.maxTime;
        this.efficiencyTime = other.efficiencyTime;
        this.evaluationId = other.evaluationId;
        this.commentId = other.commentId;
        this.commentContent = other.commentContent;
        this.commenter = other.commenter;
        this.commentTime = other.commentTime;
        this.commenterUrl = other.commenterUrl;
        this.imageUrl = other.imageUrl;
        this.thumbnailUrl = other.thumbnailUrl;
        this.audioName = other.audioName;
        this.videoName = other.videoName;
    }

    /** A date separator row never starts a new day group of its own. */
    public boolean isUngrouped() {
        // Reads the field, not getItemType. A record with itemType null and state 7 therefore gets
        // false here, even though getItemType returns 7. The null check also keeps a null Integer
        // from being unboxed.
        return itemType != null && itemType.intValue() == 7;
    }

    /** The row kind a repair read from the server gets: always a plain repair row. */
    public int resolveItemType() {
        // Ignores every field, so even a separator copy answers 1.
        return 1;
    }

    public long getRepairId() {
        return repairId;
    }

    public void setRepairId(long repairId) {
        this.repairId = repairId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    /**
     * The row kind. A repair a push saved (state 9) before any list load has none of its own yet:
     * it is that kind 9 row, which the lists show and open like a repair row.
     */
    public Integer getItemType() {
        // Example: itemType null and state 9 gives 9; itemType 1 gives 1 whatever the state; both
        // null gives null, and a caller that unboxes that to int throws a NullPointerException.
        return itemType != null ? itemType : state;
    }

    public void setItemType(Integer itemType) {
        this.itemType = itemType;
    }

    public Long getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(Long submitTime) {
        this.submitTime = submitTime;
    }

    public Long getAcceptTime() {
        return acceptTime;
    }

    public void setAcceptTime(Long acceptTime) {
        this.acceptTime = acceptTime;
    }

    public Long getDoneTime() {
        return doneTime;
    }

    public void setDoneTime(Long doneTime) {
        this.doneTime = doneTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getEvalStar() {
        return evalStar;
    }

    public void setEvalStar(int evalStar) {
        // No range check is made; any int is stored as the star count.
        this.evalStar = evalStar;
    }

    public String getEvalText() {
        return evalText;
    }

    public void setEvalText(String evalText) {
        this.evalText = evalText;
    }

    public Integer getEvaluateState() {
        return evaluateState;
    }

    public void setEvaluateState(Integer evaluateState) {
        this.evaluateState = evaluateState;
    }

    public String getRepairResult() {
        return repairResult;
    }

    public void setRepairResult(String repairResult) {
        this.repairResult = repairResult;
    }

    public String getDescImage0() {
        return descImage0;
    }

    public void setDescImage0(String descImage0) {
        this.descImage0 = descImage0;
    }

    public String getDescImage1() {
        return descImage1;
    }

    public void setDescImage1(String descImage1) {
        this.descImage1 = descImage1;
    }

    public String getDescImage2() {
        return descImage2;
    }

    public void setDescImage2(String descImage2) {
        this.descImage2 = descImage2;
    }

    public String getDescImage3() {
        return descImage3;
    }

    public void setDescImage3(String descImage3) {
        this.descImage3 = descImage3;
    }

    public String getResultImage1() {
        return resultImage1;
    }

    public void setResultImage1(String resultImage1) {
        this.resultImage1 = resultImage1;
    }

    public String getResultImage2() {
        return resultImage2;
    }

    public void setResultImage2(String resultImage2) {
        this.resultImage2 = resultImage2;
    }

    public String getResultImage3() {
        return resultImage3;
    }

    public void setResultImage3(String resultImage3) {
        this.resultImage3 = resultImage3;
    }

    public String getResultImage4() {
        return resultImage4;
    }

    public void setResultImage4(String resultImage4) {
        this.resultImage4 = resultImage4;
    }

    public String getWorkerId() {
        return workerId;
    }

    public void setWorkerId(String workerId) {
        this.workerId = workerId;
    }

    public String getWorkerName() {
        return workerName;
    }

    public void setWorkerName(String workerName) {
        this.workerName = workerName;
    }

    public String getWorkerPhone() {
        return workerPhone;
    }

    public void setWorkerPhone(String workerPhone) {
        this.workerPhone = workerPhone;
    }

    public String getWorkerAvatar() {
        return workerAvatar;
    }

    public void setWorkerAvatar(String workerAvatar) {
        this.workerAvatar = workerAvatar;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getDetailId() {
        return detailId;
    }

    public void setDetailId(long detailId) {
        this.detailId = detailId;
    }

    public long getSubDepartmentId() {
        return subDepartmentId;
    }

    public void setSubDepartmentId(long subDepartmentId) {
        this.subDepartmentId = subDepartmentId;
    }

    public String getSubDepartmentName() {
        return subDepartmentName;
    }

    public void setSubDepartmentName(String subDepartmentName) {
        this.subDepartmentName = subDepartmentName;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public long getMinTime() {
        return minTime;
    }

    public void setMinTime(long minTime) {
        this.minTime = minTime;
    }

    public long getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(long maxTime) {
        this.maxTime = maxTime;
    }

    public long getEfficiencyTime() {
        return efficiencyTime;
    }

    public void setEfficiencyTime(long efficiencyTime) {
        this.efficiencyTime = efficiencyTime;
    }

    public long getEvaluationId() {
        return evaluationId;
    }

    public void setEvaluationId(long evaluationId) {
        this.evaluationId = evaluationId;
    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getCommenter() {
        return commenter;
    }

    public void setCommenter(String commenter) {
        this.commenter = commenter;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public String getCommenterUrl() {
        return commenterUrl;
    }

    public void setCommenterUrl(String commenterUrl) {
        this.commenterUrl = commenterUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        // imageUrl and thumbnailUrl are independent fields; setting one leaves the other as it
        // was.
        this.imageUrl = imageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        // Only a name is stored for the audio and for the video, in plain String fields with no
        // further checks.
        this.audioName = audioName;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }
}
