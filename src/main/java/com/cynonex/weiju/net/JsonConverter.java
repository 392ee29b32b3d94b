package com.cynonex.weiju.net;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Holds the address of the community server and converts objects to and from JSON (Gson).
 */
public class JsonConverter {

    /** Receives the lines the request framework logs. */
    public interface LogListener {
        void log(String tag, String message);
    }

    private static final JsonConverter INSTANCE = new JsonConverter();

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private String host = "localhost";
    private int port = 80;
    private Context context;
    private LogListener logListener;

    public static JsonConverter getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setServer(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getServerUrl() {
        return "http://" + host + ":" + port + "/";
    }

    public void setLogger(Application application, boolean enabled, LogListener listener) {
        // Passing enabled as false stores null, so log() then drops every line.
        this.logListener = enabled ? listener : null;
    }

    void log(String tag, String message) {
        // The field is read once into a local, so a concurrent setLogger cannot null it between
        // the check and the call.
        LogListener listener = logListener;
        if (listener != null) {
            listener.log(tag, message);
        }
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public <T> T fromJson(String json, Type type) {
        // T is inferred at the call site and not checked against type, so a mismatch shows up as a
        // ClassCastException where the result is assigned.
        return gson.fromJson(json, type);
    }

    public <T> T fromJson(JsonElement json, Type type) {
        return gson.fromJson(json, type);
    }
}
