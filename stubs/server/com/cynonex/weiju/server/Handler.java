package com.cynonex.weiju.server;

import com.google.gson.JsonObject;

/**
 * Answers one request class of the server stand-in (see {@link StubServer#handle}).
 */
public interface Handler {

    /**
     * @param body    the request's fields as sent by the app
     * @param session the caller's token, account (null without a valid token) and the store
     * @return the answer's fields: a JsonObject, or any object Gson turns into one; null for none
     * @throws Answer to answer an errorCode other than "0"
     */
    Object handle(JsonObject body, Session session) throws Answer;
}
