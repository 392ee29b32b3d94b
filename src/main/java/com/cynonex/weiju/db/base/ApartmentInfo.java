/*
 * Mutable, serializable bean for one row of the user table, covering both apartments and bound
 * users: identifiers, names, contact and device fields, plus boolean flags. Every field has a
 * plain getter and setter without checks, and nothing here keeps the flags consistent with each
 * other, so whatever sets them decides, for example, whether current and default agree.
 */
package com.cynonex.weiju.db.base;

import java.io.Serializable;

/**
 * An apartment (a home of the community) the account belongs to, or a user bound to the home
 * device, as stored in the "user" table; the current one is also kept in AccountSettings.
 */
public class ApartmentInfo implements Serializable {

    /**
     * Kept at 1; changing it makes previously serialized instances fail to read back with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Boxed local row id, null when unset; separate from id, which is a primitive and reads 0 when
     * unset.
     */
    private Long rowId;
    private long id;
    /**
     * String ids, unlike the numeric id above; they are kept as given, with no parsing.
     */
    private String apartmentId;
    private String name;
    private String userId;
    private String communityId;
    private String communityName;
    private String address;
    private String remark;
    /**
     * Kept apart from name, so an alias can differ from the name the entry carries.
     */
    private String alias;
    /**
     * Primitive, so it reads 0 when no role was set.
     */
    private int role;
    private String phone;
    private String avatar;
    private String deviceId;
    private String sipId;
    /**
     * qrCode and qrContent are independent strings; nothing here derives one from the other.
     */
    private String qrCode;
    private String qrContent;
    /**
     * Boxed to keep three states: true, false, or null when the value is unknown, matching
     * UserItem.getShareEnabled.
     */
    private Boolean shareEnabled;
    /**
     * Named defaultApartment because default is a Java keyword; isDefault and setDefault expose
     * it.
     */
    private boolean defaultApartment;
    /**
     * These flags are primitive and start false on a new instance.
     */
    private boolean valid;
    private boolean bound;
    private boolean current;
    private boolean synced;
    private boolean apartment;
    private boolean manuallyAdded;

    /**
     * Leaves strings null, id and role 0, every boolean false and shareEnabled null.
     */
    public ApartmentInfo() {
    }

    public Long getRowId() {
        return rowId;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getApartmentId() {
        return apartmentId;
    }

    public void setApartmentId(String apartmentId) {
        this.apartmentId = apartmentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCommunityId() {
        return communityId;
    }

    public void setCommunityId(String communityId) {
        this.communityId = communityId;
    }

    public String getCommunityName() {
        return communityName;
    }

    public void setCommunityName(String communityName) {
        this.communityName = communityName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getSipId() {
        return sipId;
    }

    public void setSipId(String sipId) {
        this.sipId = sipId;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getQrContent() {
        return qrContent;
    }

    public void setQrContent(String qrContent) {
        this.qrContent = qrContent;
    }

    public Boolean getShareEnabled() {
        return shareEnabled;
    }

    public void setShareEnabled(Boolean shareEnabled) {
        this.shareEnabled = shareEnabled;
    }

    public boolean isDefault() {
        return defaultApartment;
    }

    public void setDefault(boolean defaultApartment) {
        this.defaultApartment = defaultApartment;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isBound() {
        return bound;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public boolean isApartment() {
        return apartment;
    }

    public void setApartment(boolean apartment) {
        this.apartment = apartment;
    }

    public boolean isManuallyAdded() {
        return manuallyAdded;
    }

    public void setManuallyAdded(boolean manuallyAdded) {
        this.manuallyAdded = manuallyAdded;
    }
}
