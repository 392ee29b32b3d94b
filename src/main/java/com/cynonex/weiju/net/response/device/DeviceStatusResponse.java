package com.cynonex.weiju.net.response.device;

import java.util.List;

/**
 * The apartments a door device serves.
 */
public class DeviceStatusResponse {

    private List<ApartmentItem> apartments;

    public List<ApartmentItem> getApartments() {
        return apartments;
    }
}
