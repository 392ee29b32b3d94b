package com.cynonex.weiju.api.request.repair;

import com.cynonex.weiju.api.response.repair.RepairResult;
import com.cynonex.weiju.net.AsyncCallback;

import java.util.List;

/**
 * Submits a repair request of a type with the phone number to call back, a description, the
 * address and the URLs of uploaded pictures. Answered with the stored repair.
 */
public class RepairSubmitRequest extends AsyncCallback<RepairResult> {
    private int type;
    private String phone;
    private String description;
    private String address;
    private List<String> pictures;

    public RepairSubmitRequest(int type, String phone) {
        this.type = type;
        this.phone = phone;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
    }
}
