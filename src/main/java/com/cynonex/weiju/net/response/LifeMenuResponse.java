package com.cynonex.weiju.net.response;

import com.cynonex.weiju.net.JsonConverter;

import java.util.List;

/**
 * The life (or discovery) menu: its entries, usable when {@code status} is not 0. Cached as the raw
 * JSON of the answer and read back with {@link #parse(String)}.
 */
public class LifeMenuResponse {

    private int status;
    private int count;
    private List<LifeMenuEntry> entries;

    /** Reads back what {@link JsonConverter#toJson(Object)} wrote; null for null. */
    public static LifeMenuResponse parse(String json) {
        if (json == null) {
            return null;
        }
        return JsonConverter.getInstance().fromJson(json, LifeMenuResponse.class);
    }

    public int getStatus() {
        return status;
    }

    public int getCount() {
        return count;
    }

    public List<LifeMenuEntry> getEntries() {
        return entries;
    }
}
