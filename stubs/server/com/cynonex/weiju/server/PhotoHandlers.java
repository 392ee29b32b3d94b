package com.cynonex.weiju.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.function.Predicate;

import static com.cynonex.weiju.server.RecordHandlers.NOT_FOUND;
import static com.cynonex.weiju.server.RecordHandlers.REFUSED;
import static com.cynonex.weiju.server.RecordHandlers.answerPage;
import static com.cynonex.weiju.server.RecordHandlers.apartment;
import static com.cynonex.weiju.server.RecordHandlers.copy;
import static com.cynonex.weiju.server.RecordHandlers.inTime;
import static com.cynonex.weiju.server.RecordHandlers.now;
import static com.cynonex.weiju.server.RecordHandlers.num;
import static com.cynonex.weiju.server.RecordHandlers.ofAccount;
import static com.cynonex.weiju.server.RecordHandlers.ofApartment;
import static com.cynonex.weiju.server.RecordHandlers.page;
import static com.cynonex.weiju.server.RecordHandlers.records;
import static com.cynonex.weiju.server.RecordHandlers.text;
import static com.cynonex.weiju.server.RecordHandlers.url;

/**
 * The server stand-in's handlers of photo posts: one collection of posts, each of an account and
 * its apartment, with its media ({url, thumbUrl, type}). The family album lists the posts of the
 * caller's apartment; the square lists the public ones (privacy 0), from any apartment. A post's
 * group key is {@code G<id>}; {@code members} lists the accounts that joined its group and
 * {@code likeCount} its supports.
 */
public class PhotoHandlers {

    public static final String PHOTOS = "photos";

    public static void register(StubServer s) {
        s.handle("PhotoFamilyRequest", true, (body, session) -> photoPage(session,
                num(body, "offset"), ofApartment(session).and(inTime(num(body, "since"), 0, 0))));
        s.handle("DeviceRequest", true, (body, session) -> photoPage(session,
                num(body, "offset"), isPublic().and(inTime(num(body, "since"), 0, 0))));
        s.handle("GroupInfoRequest", true, (body, session) -> groupInfo(session,
                text(body, "groupId")));
        s.handle("PhotoGroupRequest", true, (body, session) -> join(session,
                text(body, "groupId")));
        s.handle("AlbumRequest", true, (body, session) -> post(session, body));
    }

    private static Predicate<JsonObject> isPublic() {
        return r -> num(r, "privacy") == 0;
    }

    private static JsonObject photoPage(Session session, long offset,
            Predicate<JsonObject> filter) {
        Store.Page page = page(session, PHOTOS, offset, filter);
        JsonArray items = new JsonArray();
        for (JsonElement element : page.items) {
            items.add(toPhoto(session, element.getAsJsonObject()));
        }
        return answerPage(page, "items", items, "nextOffset");
    }

    /**
     * The public posts of an account (the caller's for an empty group id) with their totals:
     * posts, photos and supports.
     */
    private static JsonObject groupInfo(Session session, String accountKey) {
        Predicate<JsonObject> owner = accountKey.isEmpty() ? ofAccount(session)
                : r -> accountKey.equals(text(r, "accountKey"));
        JsonArray items = new JsonArray();
        long resources = 0;
        long supports = 0;
        for (JsonObject photo : records(session, PHOTOS)) {
            if (isPublic().and(owner).test(photo)) {
                JsonObject item = toPhoto(session, photo);
                resources += num(item, "resourceCount");
                supports += num(item, "supportCount");
                items.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("count", items.size());
        answer.add("items", items);
        answer.addProperty("nextOffset", -1);
        answer.addProperty("groupCount", items.size());
        answer.addProperty("resourceCount", resources);
        answer.addProperty("supportCount", supports);
        return answer;
    }

    /** The caller joins the group of a public post; answers its member count. */
    private static JsonObject join(Session session, String groupKey) {
        JsonObject photo = null;
        for (JsonObject record : records(session, PHOTOS)) {
            if (groupKey.equals("G" + num(record, "id")) && isPublic().test(record)) {
                photo = record;
            }
        }
        if (photo == null) {
            throw Answer.error(NOT_FOUND, "no group " + groupKey);
        }
        if (!photo.has("members")) {
            photo.add("members", new JsonArray());
        }
        JsonArray members = photo.getAsJsonArray("members");
        JsonPrimitive key = new JsonPrimitive(session.getAccountKey());
        if (!members.contains(key)) {
            members.add(key);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("memberCount", members.size());
        return answer;
    }

    /** Stores a post of the caller with the media it names; answers it. */
    private static JsonObject post(Session session, JsonObject body) {
        JsonArray media;
        try {
            media = JsonParser.parseString(text(body, "mediaJson")).getAsJsonArray();
        } catch (JsonParseException | IllegalStateException e) {
            throw Answer.error(REFUSED, "the media list is not a JSON array");
        }
        JsonArray stored = new JsonArray();
        for (JsonElement element : media) {
            JsonObject item = copy(element.getAsJsonObject(), "url", "thumbUrl", "type");
            if (text(item, "url").isEmpty()) {
                throw Answer.error(REFUSED, "a photo was not uploaded");
            }
            stored.add(item);
        }
        if (stored.size() == 0) {
            throw Answer.error(REFUSED, "no photo");
        }
        long now = now();
        JsonObject photo = new JsonObject();
        photo.addProperty("accountKey", session.getAccountKey());
        photo.addProperty("apartmentId", text(apartment(session), "apartmentId"));
        photo.addProperty("privacy", num(body, "privacy"));
        photo.addProperty("description", text(body, "text"));
        photo.addProperty("location", text(body, "location"));
        photo.addProperty("shootTime", num(body, "shootTime"));
        photo.addProperty("time", now);
        photo.add("media", stored);
        records(session, PHOTOS);
        return toPhoto(session, session.getStore().addRecord(PHOTOS, photo));
    }

    /** A post as the album lists and the upload read it (net.response.photo.PhotoInfo). */
    private static JsonObject toPhoto(Session session, JsonObject photo) {
        JsonObject account = session.getStore().find(Store.ACCOUNTS, "accountKey",
                text(photo, "accountKey"));
        String nickname = photo.has("nickname") || account == null ? text(photo, "nickname")
                : text(account, "nickname");
        JsonArray media = new JsonArray();
        for (JsonElement element : photo.getAsJsonArray("media")) {
            JsonObject item = element.getAsJsonObject().deepCopy();
            item.addProperty("url", url(text(item, "url")));
            item.addProperty("thumbUrl", url(text(item, "thumbUrl")));
            media.add(item);
        }
        JsonObject uploader = new JsonObject();
        uploader.addProperty("accountId", text(photo, "accountKey"));
        uploader.addProperty("nickname", nickname);
        uploader.addProperty("name", nickname);
        uploader.addProperty("avatar", account == null ? "" : url(text(account, "avatar")));
        JsonObject info = copy(photo, "id", "description", "time", "location", "likeCount",
                "updateTime");
        info.addProperty("resId", num(photo, "id"));
        info.addProperty("groupKey", "G" + num(photo, "id"));
        info.addProperty("type", num(photo, "privacy"));
        info.addProperty("supportCount", num(photo, "likeCount"));
        info.addProperty("resourceCount", media.size());
        info.add("mediaList", media);
        info.add("cover", media.size() > 0 ? media.get(0) : new JsonObject());
        info.add("uploader", uploader);
        info.addProperty("uploaderId", account == null ? 0 : num(account, "id"));
        info.addProperty("uploaderName", nickname);
        info.addProperty("createTime", num(photo, "time"));
        info.addProperty("visible", true);
        return info;
    }
}
