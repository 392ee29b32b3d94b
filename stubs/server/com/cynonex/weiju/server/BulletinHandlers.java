package com.cynonex.weiju.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.function.Predicate;

import static com.cynonex.weiju.server.RecordHandlers.REFUSED;
import static com.cynonex.weiju.server.RecordHandlers.apartment;
import static com.cynonex.weiju.server.RecordHandlers.copy;
import static com.cynonex.weiju.server.RecordHandlers.findOwn;
import static com.cynonex.weiju.server.RecordHandlers.inTime;
import static com.cynonex.weiju.server.RecordHandlers.named;
import static com.cynonex.weiju.server.RecordHandlers.num;
import static com.cynonex.weiju.server.RecordHandlers.page;
import static com.cynonex.weiju.server.RecordHandlers.text;
import static com.cynonex.weiju.server.RecordHandlers.url;

/**
 * The server stand-in's handlers of the bulletins of the caller's community (field
 * {@code communityId}): pages, details (with link, attachment and vote) and likes. A bulletin's
 * {@code likedBy} lists the account keys that like it; its like count is their number.
 */
public class BulletinHandlers {

    public static final String BULLETINS = "bulletins";

    public static void register(StubServer s) {
        s.handle("BulletinRequest", true, (body, session) -> bulletinPage(session,
                num(body, "cursor"), num(body, "since")));
        s.handle("BulletinOptionRequest", true, (body, session) -> details(session,
                num(body, "bulletinId")));
        s.handle("BulletinGroupRequest", true, (body, session) -> like(session,
                body.has("items") ? body.getAsJsonArray("items") : new JsonArray()));
    }

    private static Predicate<JsonObject> ofCommunity(Session session) {
        String community = text(apartment(session), "communityId");
        return r -> community.equals(text(r, "communityId"));
    }

    private static JsonObject bulletinPage(Session session, long cursor, long since) {
        Store.Page page = page(session, BULLETINS, cursor,
                ofCommunity(session).and(inTime(since, 0, 0)));
        JsonArray bulletins = new JsonArray();
        for (JsonElement element : page.items) {
            JsonObject bulletin = element.getAsJsonObject();
            JsonObject item = copy(bulletin, "id", "time", "title", "content", "summary", "type");
            if (bulletin.has("attachment")) {
                item.add("attachment", named("url", url(text(
                        bulletin.getAsJsonObject("attachment"), "url"))));
            }
            JsonObject sender = named("name", text(bulletin, "publisher"));
            sender.addProperty("role", num(bulletin, "senderRole"));
            item.add("sender", sender);
            bulletins.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("count", bulletins.size());
        answer.add("bulletins", bulletins);
        answer.addProperty("syncId", page.nextCursor);
        return answer;
    }

    /** One bulletin in full: what the details screen and the push saver read. */
    private static JsonObject details(Session session, long id) {
        JsonObject bulletin = findOwn(session, BULLETINS, id, ofCommunity(session));
        JsonObject info = copy(bulletin, "id", "title", "content", "publisher", "voteType", "vote");
        info.addProperty("count", 1);
        info.addProperty("publishTime", num(bulletin, "time"));
        info.addProperty("likeCount", likedBy(bulletin).size());
        if (bulletin.has("link")) {
            info.add("link", named("url", text(bulletin, "link")));
        }
        if (bulletin.has("attachment")) {
            JsonObject attachment = bulletin.getAsJsonObject("attachment").deepCopy();
            attachment.addProperty("url", url(text(attachment, "url")));
            info.add("attachment", attachment);
        }
        return info;
    }

    /** Applies each {id, action} (1 like, -1 unlike) for the caller; answers the new counts. */
    private static JsonObject like(Session session, JsonArray updates) {
        JsonArray items = new JsonArray();
        for (JsonElement element : updates) {
            JsonObject update = element.getAsJsonObject();
            JsonObject bulletin = findOwn(session, BULLETINS, num(update, "id"),
                    ofCommunity(session));
            JsonArray likedBy = likedBy(bulletin);
            JsonPrimitive key = new JsonPrimitive(session.getAccountKey());
            long action = num(update, "action");
            if (action == 1) {
                if (!likedBy.contains(key)) {
                    likedBy.add(key);
                }
            } else if (action == -1) {
                likedBy.remove(key);
            } else {
                throw Answer.error(REFUSED, "unknown action " + action);
            }
            JsonObject item = copy(bulletin, "id");
            item.addProperty("likeCount", likedBy.size());
            items.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        return answer;
    }

    private static JsonArray likedBy(JsonObject bulletin) {
        if (!bulletin.has("likedBy")) {
            bulletin.add("likedBy", new JsonArray());
        }
        return bulletin.getAsJsonArray("likedBy");
    }
}
