package com.cynonex.weiju.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import osa.jni.vsp.vtd.DtvUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/**
 * The server stand-in's handlers of the records an apartment keeps: visitors (arrived), calls,
 * bills (amounts summed from their fees), invitations with their usages, the door stations to
 * monitor (DeviceHandlers' {@code doors}) and the push registration id;
 * {@link #register} also registers the other record features (alarm, bulletin, repair, photo).
 * Holds the helpers they share: the caller's apartment, paging with time bounds, and seed times.
 * <p>
 * Seed times: a field {@code <name>Ago} of a record (seconds before now) becomes {@code <name>}
 * (Unix seconds) the first time a handler reads the collection, e.g. {@code "timeAgo": 3600} an
 * hour ago; a negative value lies in the future.
 */
public class RecordHandlers {

    /** The errorCode of a request naming a record that is not there (or not the caller's). */
    public static final String NOT_FOUND = "404";
    /** The errorCode of a request the record's state or the fields forbid. */
    public static final String REFUSED = "400";
    /** Records a page holds at most. */
    public static final int PAGE_SIZE = 20;

    public static final String VISITORS = "visitors";
    public static final String CALLS = "calls";
    public static final String BILLS = "bills";
    public static final String INVITATIONS = "invitations";
    public static final String INVITATION_USAGES = "invitationUsages";
    /** The picture a door station shows before it is monitored, unless it names its own. */
    public static final String DOOR_SNAPSHOT = "monitors/door.png";
    public static final String REGISTRATIONS = "registrations";

    public static void register(StubServer s) {
        AlarmHandlers.register(s);
        BulletinHandlers.register(s);
        RepairHandlers.register(s);
        PhotoHandlers.register(s);
        s.handle("ArrivedListRequest", true, (body, session) -> visitorPage(session,
                num(body, "cursor"), num(body, "since"), num(body, "begin"), num(body, "end")));
        s.handle("ArrivedSyncRequest", true, (body, session) -> visitorPage(session, 0, 0, 0, 0));
        s.handle("ArrivedRecordRequest", true, (body, session) -> visitorInfo(session,
                num(body, "recordId")));
        s.handle("ServerRecordRequest", true, (body, session) -> callPage(session, 0, 0, 0));
        s.handle("ServerRecordPageRequest", true, (body, session) -> callPage(session,
                num(body, "cursor"), num(body, "begin"), num(body, "end")));
        s.handle("BillListRequest", true, (body, session) -> bills(session, num(body, "cursor"),
                num(body, "since")));
        s.handle("InvitationListRequest", true, (body, session) -> invitations(session));
        s.handle("InvitationUsageRequest", true, (body, session) -> usages(session,
                num(body, "invitationId"), num(body, "cursor"), num(body, "since")));
        s.handle("InvitationRequest", true, (body, session) -> deleteInvitation(session,
                num(body, "invitationId")));
        s.handle("MonitorRequest", true, (body, session) -> monitors(session));
        s.handle("RegistrationIdRequest", true, (body, session) -> registerPush(session,
                text(body, "registrationId")));
    }

    // ---- visitors ----

    private static JsonObject visitorPage(Session session, long cursor, long since, long begin,
            long end) {
        Store.Page page = page(session, VISITORS, cursor,
                ofApartment(session).and(inTime(since, begin, end)));
        JsonArray items = new JsonArray();
        for (JsonElement element : page.items) {
            JsonObject visitor = element.getAsJsonObject();
            JsonObject item = copy(visitor, "id", "time", "title");
            item.addProperty("content", text(visitor, "doorName"));
            item.addProperty("sender", text(visitor, "visitor"));
            item.addProperty("receiver", text(visitor, "room"));
            item.add("attachment", named("url", url(text(visitor, "picture"))));
            item.add("source", named("name", text(visitor, "doorName")));
            items.add(item);
        }
        return answerPage(page, "items", items, "nextCursor");
    }

    /** The visitor record a push names, as the push saver reads it. */
    private static JsonObject visitorInfo(Session session, long id) {
        JsonObject visitor = findOwn(session, VISITORS, id, ofApartment(session));
        JsonObject info = copy(visitor, "id", "time", "visitor", "room", "doorName");
        info.addProperty("count", 1);
        info.add("owner", named("name", text(visitor, "title")));
        info.addProperty("picture", url(text(visitor, "picture")));
        info.add("device", named("name", text(visitor, "doorName")));
        return info;
    }

    // ---- calls ----

    private static JsonObject callPage(Session session, long cursor, long begin, long end) {
        Store.Page page = page(session, CALLS, cursor,
                ofApartment(session).and(inTime(0, begin, end)));
        JsonArray items = new JsonArray();
        for (JsonElement element : page.items) {
            JsonObject call = element.getAsJsonObject();
            JsonObject item = copy(call, "id", "deviceName", "duration", "answered", "video",
                    "time", "caller");
            item.addProperty("snapshot", url(text(call, "snapshot")));
            items.add(item);
        }
        return answerPage(page, "items", items, "nextCursor");
    }

    // ---- bills ----

    private static JsonObject bills(Session session, long cursor, long since) {
        Store.Page page = page(session, BILLS, cursor,
                ofApartment(session).and(r -> since <= 0 || num(r, "createTime") > since));
        JsonArray bills = new JsonArray();
        for (JsonElement element : page.items) {
            JsonObject bill = element.getAsJsonObject();
            bill.remove("apartmentId");
            double amount = 0;
            for (JsonElement fee : bill.getAsJsonArray("fees")) {
                amount += fee.getAsJsonObject().get("amount").getAsDouble();
            }
            double paid = bill.has("paidAmount") ? bill.get("paidAmount").getAsDouble() : 0;
            double penalty = bill.has("penalty") ? bill.get("penalty").getAsDouble() : 0;
            double discount = bill.has("discount") ? bill.get("discount").getAsDouble() : 0;
            double balance = bill.has("balance") ? bill.get("balance").getAsDouble() : 0;
            double owed = Math.max(0, amount + penalty - discount - paid);
            bill.addProperty("amount", amount);
            bill.addProperty("paidAmount", paid);
            bill.addProperty("owedAmount", owed);
            bill.addProperty("payable", Math.max(0, owed - balance));
            if (!bill.has("period")) {
                bill.addProperty("period", new SimpleDateFormat("yyyy-MM")
                        .format(new Date(num(bill, "createTime") * 1000)));
            }
            bills.add(bill);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("count", bills.size());
        answer.add("bills", bills);
        return answer;
    }

    // ---- invitations ----

    /**
     * The caller's invitations, newest first, each with its sound key: a wave file of the
     * invitation's code, made by the sound-wave encoder the app uses and served from the files
     * folder.
     */
    private static JsonObject invitations(Session session) {
        Store.Page page = page(session, INVITATIONS, 0, ofAccount(session));
        JsonArray items = new JsonArray();
        for (JsonElement element : page.items) {
            JsonObject invitation = element.getAsJsonObject();
            String path = "waves/invitation" + num(invitation, "id") + ".wav";
            File wave = new File(StubServer.getFilesDir(), path);
            if (!wave.isFile()) {
                wave.getParentFile().mkdirs();
                byte[] code = ("I" + num(invitation, "id") + "-" + num(invitation, "expireTime"))
                        .getBytes(StandardCharsets.US_ASCII);
                DtvUtil.toAudio(code, code.length, wave.getPath(), false);
            }
            JsonObject item = new JsonObject();
            item.addProperty("invitationId", num(invitation, "id"));
            item.addProperty("generateTime", num(invitation, "createTime"));
            item.addProperty("expiredTime", num(invitation, "expireTime"));
            item.addProperty("audioUrl", url(path));
            item.addProperty("isValid", num(invitation, "expireTime") > now());
            items.add(item);
        }
        return answerPage(page, "items", items, "nextCursor");
    }

    private static JsonObject usages(Session session, long invitationId, long cursor, long since) {
        findOwn(session, INVITATIONS, invitationId, ofAccount(session));
        Store.Page page = page(session, INVITATION_USAGES, cursor,
                r -> num(r, "invitationId") == invitationId && inTime(since, 0, 0).test(r));
        JsonArray items = new JsonArray();
        for (JsonElement element : page.items) {
            JsonObject usage = element.getAsJsonObject();
            JsonObject item = copy(usage, "id", "title", "extra", "time");
            item.addProperty("content", url(text(usage, "content")));
            items.add(item);
        }
        return answerPage(page, "items", items, "nextId");
    }

    /** Deletes one of the caller's invitations with its usages. */
    private static JsonObject deleteInvitation(Session session, long invitationId) {
        JsonObject invitation = findOwn(session, INVITATIONS, invitationId, ofAccount(session));
        records(session, INVITATIONS).remove(invitation);
        records(session, INVITATION_USAGES).removeIf(r -> num(r, "invitationId") == invitationId);
        return null;
    }

    // ---- monitors ----

    /**
     * The door stations the caller can monitor: those of the building of the current apartment's
     * door device, then the gates of its community (doors without a building).
     */
    private static JsonObject monitors(Session session) {
        JsonObject apartment = apartment(session);
        JsonObject device = session.getStore().find(DeviceHandlers.DEVICES, "deviceId",
                text(apartment, "deviceId"));
        String building = device == null ? "" : text(device, "building");
        JsonArray doors = new JsonArray();
        JsonArray gates = new JsonArray();
        for (JsonObject door : records(session, DeviceHandlers.DOORS)) {
            String doorBuilding = text(door, "building");
            if (doorBuilding.isEmpty() ? !text(door, "communityId").equals(
                    text(apartment, "communityId")) : !doorBuilding.equals(building)) {
                continue;
            }
            JsonObject item = copy(door, "id", "name", "sipNumber");
            item.addProperty("community", text(apartment, "community"));
            item.addProperty("location", doorBuilding.isEmpty() ? "Gate" : doorBuilding);
            item.addProperty("online", !door.has("online") || door.get("online").getAsBoolean());
            item.addProperty("snapUrl", url(door.has("snapUrl") ? text(door, "snapUrl")
                    : DOOR_SNAPSHOT));
            (doorBuilding.isEmpty() ? gates : doors).add(item);
        }
        doors.addAll(gates);
        JsonObject answer = new JsonObject();
        answer.addProperty("count", doors.size());
        answer.add("items", doors);
        return answer;
    }

    // ---- push registration ----

    /** Records the push registration id of the caller's account (one per account). */
    private static JsonObject registerPush(Session session, String registrationId) {
        if (registrationId.isEmpty()) {
            throw Answer.error(REFUSED, "no registration id");
        }
        JsonObject registration = null;
        for (JsonObject record : records(session, REGISTRATIONS)) {
            if (session.getAccountKey().equals(text(record, "accountKey"))) {
                registration = record;
            }
        }
        if (registration == null) {
            registration = new JsonObject();
            registration.addProperty("accountKey", session.getAccountKey());
            session.getStore().addRecord(REGISTRATIONS, registration);
        }
        registration.addProperty("registrationId", registrationId);
        registration.addProperty("time", now());
        return null;
    }

    // ---- shared helpers ----

    /** Now in Unix seconds. */
    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * The live records of a collection, with the seed's {@code <name>Ago} fields turned into
     * times.
     */
    static List<JsonObject> records(Session session, String name) {
        List<JsonObject> records = session.getStore().records(name);
        long now = now();
        for (JsonObject record : records) {
            for (String field : new ArrayList<>(record.keySet())) {
                if (field.endsWith("Ago") && field.length() > 3) {
                    long ago = record.remove(field).getAsLong();
                    record.addProperty(field.substring(0, field.length() - 3), now - ago);
                }
            }
        }
        return records;
    }

    /** A page of the records passing the filter, newest first from the cursor (≤ 0: newest). */
    static Store.Page page(Session session, String name, long cursor,
            Predicate<JsonObject> filter) {
        records(session, name);
        return session.getStore().page(name, cursor, PAGE_SIZE, filter);
    }

    /** {count, listField: items, cursorField: the page's next cursor}. */
    static JsonObject answerPage(Store.Page page, String listField, JsonArray items,
            String cursorField) {
        JsonObject answer = new JsonObject();
        answer.addProperty("count", items.size());
        answer.add(listField, items);
        answer.addProperty(cursorField, page.nextCursor);
        return answer;
    }

    /** The record with that id that passes the owner test, else a NOT_FOUND answer. */
    static JsonObject findOwn(Session session, String name, long id, Predicate<JsonObject> owner) {
        records(session, name);
        JsonObject record = session.getStore().find(name, id);
        if (record == null || !owner.test(record)) {
            throw Answer.error(NOT_FOUND, "no such record: " + name + " " + id);
        }
        return record;
    }

    /** The apartment the caller's requests concern: the account's current one. */
    static JsonObject apartment(Session session) {
        JsonObject apartment = AccountHandlers.currentApartment(session.getStore(),
                session.getAccount());
        if (apartment == null) {
            throw Answer.error(NOT_FOUND, "no apartment is bound to the account");
        }
        return apartment;
    }

    /** Records of the caller's apartment (field apartmentId). */
    static Predicate<JsonObject> ofApartment(Session session) {
        String apartmentId = text(apartment(session), "apartmentId");
        return r -> apartmentId.equals(text(r, "apartmentId"));
    }

    /** Records of the caller's account (field accountKey). */
    static Predicate<JsonObject> ofAccount(Session session) {
        String accountKey = session.getAccountKey();
        return r -> accountKey.equals(text(r, "accountKey"));
    }

    /**
     * Records whose time is after {@code since} and within [begin, end]; a bound of 0 or below is
     * no bound.
     */
    static Predicate<JsonObject> inTime(long since, long begin, long end) {
        return r -> {
            long time = num(r, "time");
            return (since <= 0 || time > since) && (begin <= 0 || time >= begin)
                    && (end <= 0 || time <= end);
        };
    }

    /** A number field, 0 when absent or null. */
    static long num(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? 0 : element.getAsLong();
    }

    /** A text field, "" when absent or null. */
    static String text(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    /** The full URL of a served file's path; a URL or "" stays as it is. */
    static String url(String path) {
        return path.isEmpty() || path.contains("://") ? path : AccountHandlers.FILES_URL + path;
    }

    /** A new object with the named fields of the source that it has. */
    static JsonObject copy(JsonObject source, String... fields) {
        JsonObject copy = new JsonObject();
        for (String field : fields) {
            if (source.has(field)) {
                copy.add(field, source.get(field).deepCopy());
            }
        }
        return copy;
    }

    /** {field: value}. */
    static JsonObject named(String field, String value) {
        JsonObject object = new JsonObject();
        object.addProperty(field, value);
        return object;
    }

    /** The paths of an array field as full URLs (an empty array when absent). */
    static JsonArray urls(JsonObject source, String field) {
        JsonArray urls = new JsonArray();
        if (source.has(field)) {
            for (JsonElement path : source.getAsJsonArray(field)) {
                urls.add(url(path.getAsString()));
            }
        }
        return urls;
    }
}
