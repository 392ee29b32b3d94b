package com.cynonex.weiju.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.cynonex.weiju.server.RecordHandlers.NOT_FOUND;
import static com.cynonex.weiju.server.RecordHandlers.REFUSED;
import static com.cynonex.weiju.server.RecordHandlers.apartment;
import static com.cynonex.weiju.server.RecordHandlers.copy;
import static com.cynonex.weiju.server.RecordHandlers.findOwn;
import static com.cynonex.weiju.server.RecordHandlers.now;
import static com.cynonex.weiju.server.RecordHandlers.num;
import static com.cynonex.weiju.server.RecordHandlers.ofApartment;
import static com.cynonex.weiju.server.RecordHandlers.page;
import static com.cynonex.weiju.server.RecordHandlers.records;
import static com.cynonex.weiju.server.RecordHandlers.text;
import static com.cynonex.weiju.server.RecordHandlers.url;
import static com.cynonex.weiju.server.RecordHandlers.urls;

/**
 * The server stand-in's handlers of repairs of the caller's apartment: the repair types, submit
 * (numbers the repair, status 0 submitted; 1 accepted, 2 in progress and 3 done follow), list,
 * query by id or serial ({@code R} and the id in six digits), urge (before it is done) and
 * evaluation (once done). A query answers the repairs both as the repair screens read them
 * ({@code repairs}) and as the push saver reads them ({@code items}).
 */
public class RepairHandlers {

    public static final String REPAIRS = "repairs";
    public static final String REPAIR_TYPES = "repairTypes";
    private static final int DONE = 3;

    public static void register(StubServer s) {
        s.handle("RepairTypesRequest", true, (body, session) -> {
            JsonArray types = new JsonArray();
            for (JsonObject type : records(session, REPAIR_TYPES)) {
                types.add(copy(type, "id", "name"));
            }
            JsonObject answer = new JsonObject();
            answer.add("types", types);
            return answer;
        });
        s.handle("RepairSubmitRequest", true, (body, session) -> submit(session, body));
        s.handle("RepairListRequest", true, (body, session) -> {
            long startTime = num(body, "startTime");
            Store.Page page = page(session, REPAIRS, num(body, "cursor"), ofApartment(session)
                    .and(r -> startTime <= 0 || num(r, "updateTime") >= startTime));
            JsonArray repairs = new JsonArray();
            for (JsonElement repair : page.items) {
                repairs.add(toResult(session, repair.getAsJsonObject()));
            }
            JsonObject answer = new JsonObject();
            answer.add("repairs", repairs);
            return answer;
        });
        s.handle("RepairQueryRequest", true, (body, session) -> query(session,
                body.has("serial") ? find(session, text(body, "serial"))
                        : findOwn(session, REPAIRS, num(body, "repairId"), ofApartment(session))));
        s.handle("RepairUrgeRequest", true, (body, session) -> {
            JsonObject repair = findOwn(session, REPAIRS, num(body, "repairId"),
                    ofApartment(session));
            if (num(repair, "status") >= DONE) {
                throw Answer.error(REFUSED, "the repair is done");
            }
            repair.addProperty("urgeCount", num(repair, "urgeCount") + 1);
            repair.addProperty("updateTime", now());
            return toResult(session, repair);
        });
        s.handle("RepairEvalRequest", true, (body, session) -> {
            JsonObject repair = findOwn(session, REPAIRS, num(body, "repairId"),
                    ofApartment(session));
            long star = num(body, "star");
            if (num(repair, "status") != DONE) {
                throw Answer.error(REFUSED, "the repair is not done yet");
            }
            if (star < 1 || star > 5) {
                throw Answer.error(REFUSED, "a star from 1 to 5 is needed");
            }
            repair.addProperty("star", star);
            repair.addProperty("comment", text(body, "comment"));
            repair.addProperty("evaluation", 1);
            repair.addProperty("updateTime", now());
            return toResult(session, repair);
        });
    }

    /** Stores and numbers a repair of the caller's apartment. */
    private static JsonObject submit(Session session, JsonObject body) {
        if (typeName(session, num(body, "type")) == null) {
            throw Answer.error(REFUSED, "unknown repair type " + num(body, "type"));
        }
        if (text(body, "phone").isEmpty()) {
            throw Answer.error(REFUSED, "a phone number is needed");
        }
        long now = now();
        JsonObject repair = new JsonObject();
        repair.addProperty("apartmentId", text(apartment(session), "apartmentId"));
        repair.addProperty("accountKey", session.getAccountKey());
        repair.addProperty("type", num(body, "type"));
        repair.addProperty("description", text(body, "description"));
        repair.addProperty("address", text(body, "address"));
        repair.add("pictures", body.has("pictures") && body.get("pictures").isJsonArray()
                ? body.getAsJsonArray("pictures") : new JsonArray());
        repair.addProperty("submitPhone", text(body, "phone"));
        repair.addProperty("status", 0);
        repair.addProperty("submitTime", now);
        repair.addProperty("updateTime", now);
        records(session, REPAIRS);
        return toResult(session, session.getStore().addRecord(REPAIRS, repair));
    }

    private static JsonObject find(Session session, String serial) {
        for (JsonObject repair : records(session, REPAIRS)) {
            if (serial(repair).equals(serial) && ofApartment(session).test(repair)) {
                return repair;
            }
        }
        throw Answer.error(NOT_FOUND, "no repair with serial " + serial);
    }

    private static JsonObject query(Session session, JsonObject repair) {
        JsonArray repairs = new JsonArray();
        repairs.add(toResult(session, repair));
        JsonArray items = new JsonArray();
        items.add(toPushItem(session, repair));
        JsonObject answer = new JsonObject();
        answer.add("repairs", repairs);
        answer.add("items", items);
        return answer;
    }

    private static String serial(JsonObject repair) {
        return String.format("R%06d", num(repair, "id"));
    }

    private static String typeName(Session session, long type) {
        for (JsonObject record : records(session, REPAIR_TYPES)) {
            if (num(record, "id") == type) {
                return text(record, "name");
            }
        }
        return null;
    }

    /** A repair as the repair screens read it (api RepairResult), with its type's name. */
    private static JsonObject toResult(Session session, JsonObject repair) {
        JsonObject result = copy(repair, "type", "description", "address", "submitPhone",
                "status", "submitTime", "assignTime", "handleTime", "updateTime", "workerId",
                "workerName", "workerPhone", "star", "evaluation", "comment");
        result.addProperty("typeName", typeName(session, num(repair, "type")));
        result.addProperty("repairId", num(repair, "id"));
        result.add("pictures", urls(repair, "pictures"));
        result.add("resultImages", urls(repair, "resultImages"));
        result.addProperty("workerAvatar", url(text(repair, "workerAvatar")));
        return result;
    }

    /** A repair as the push saver reads it (net RepairResult). */
    private static JsonObject toPushItem(Session session, JsonObject repair) {
        String typeName = typeName(session, num(repair, "type"));
        JsonObject item = new JsonObject();
        item.addProperty("id", num(repair, "id"));
        item.addProperty("detail", text(repair, "description"));
        item.addProperty("tag", typeName);
        item.addProperty("title", typeName);
        item.addProperty("detailId", num(repair, "type"));
        item.addProperty("phone", text(repair, "submitPhone"));
        item.addProperty("status", num(repair, "status"));
        item.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm")
                .format(new Date(num(repair, "submitTime") * 1000)));
        item.addProperty("subDepartmentName", text(repair, "workerName"));
        JsonArray pictures = urls(repair, "pictures");
        if (pictures.size() > 0) {
            JsonArray attachments = new JsonArray();
            attachments.add(pictures.get(0));
            attachments.add(pictures.get(0));
            item.add("attachments", attachments);
        }
        if (num(repair, "evaluation") != 0) {
            JsonArray comments = new JsonArray();
            comments.add(text(repair, "comment"));
            comments.add(text(session.getAccount(), "nickname"));
            comments.add(new SimpleDateFormat("yyyy-MM-dd HH:mm")
                    .format(new Date(num(repair, "updateTime") * 1000)));
            item.add("comments", comments);
        }
        return item;
    }
}
