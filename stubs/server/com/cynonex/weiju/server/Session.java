package com.cynonex.weiju.server;

import com.google.gson.JsonObject;

/**
 * What a handler of the server stand-in knows of its caller: the token sent in the header
 * {@code token}, the account it belongs to (null when the token is missing or no longer valid) and
 * the store.
 */
public class Session {

    private final String token;
    private final JsonObject account;
    private final Store store;

    Session(String token, JsonObject account, Store store) {
        this.token = token;
        this.account = account;
        this.store = store;
    }

    public String getToken() {
        return token;
    }

    /** The caller's account; never null in a handler registered as needing a token. */
    public JsonObject getAccount() {
        return account;
    }

    /** The caller's account key, or null. */
    public String getAccountKey() {
        return account == null ? null : account.get("accountKey").getAsString();
    }

    public Store getStore() {
        return store;
    }
}
