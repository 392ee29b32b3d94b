package com.cynonex.weiju.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static com.cynonex.weiju.server.RecordHandlers.answerPage;
import static com.cynonex.weiju.server.RecordHandlers.apartment;
import static com.cynonex.weiju.server.RecordHandlers.copy;
import static com.cynonex.weiju.server.RecordHandlers.findOwn;
import static com.cynonex.weiju.server.RecordHandlers.inTime;
import static com.cynonex.weiju.server.RecordHandlers.num;
import static com.cynonex.weiju.server.RecordHandlers.ofApartment;
import static com.cynonex.weiju.server.RecordHandlers.page;
import static com.cynonex.weiju.server.RecordHandlers.text;

/**
 * The server stand-in's handlers of the alarm system: the alarm records of the caller's apartment
 * (pages, sync, the record a push names) and its mode, 0 disarmed, 1 at home, 2 away, 3 night.
 * The mode of an apartment is its record of {@code alarmModes} (0 without one); disarming takes
 * the account's {@code alarmPassword} (its login password when it has none).
 */
public class AlarmHandlers {

    public static final String ALARMS = "alarms";
    public static final String ALARM_MODES = "alarmModes";
    private static final int HIGHEST_MODE = 3;

    public static void register(StubServer s) {
        s.handle("RecordRequest", true, (body, session) -> recordPage(session,
                num(body, "cursor"), num(body, "since"), num(body, "begin"), num(body, "end")));
        s.handle("SyncRequest", true, (body, session) -> recordPage(session, 0, 0, 0, 0));
        s.handle("PageQueryAlarmRecordForwordRequest", true, (body, session) -> recordInfo(session,
                num(body, "alarmId")));
        s.handle("ModeRequest", true, (body, session) -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("mode", num(modeOf(session), "mode"));
            return answer;
        });
        s.handle("PasswordRequest", true, (body, session) -> setMode(session,
                (int) num(body, "modeKey"), text(body, "password")));
    }

    private static JsonObject recordPage(Session session, long cursor, long since, long begin,
            long end) {
        Store.Page page = page(session, ALARMS, cursor,
                ofApartment(session).and(inTime(since, begin, end)));
        JsonArray items = new JsonArray();
        for (JsonElement element : page.items) {
            items.add(copy(element.getAsJsonObject(), "id", "deviceId", "deviceName", "zoneId",
                    "zoneName", "sensorId", "sensorName", "time"));
        }
        return answerPage(page, "items", items, "nextCursor");
    }

    /** The alarm record a push names, as the push saver reads it. */
    private static JsonObject recordInfo(Session session, long id) {
        JsonObject alarm = findOwn(session, ALARMS, id, ofApartment(session));
        JsonObject info = copy(alarm, "id", "address", "description", "time", "level");
        info.addProperty("count", 1);
        info.addProperty("type", num(alarm, "sensorId"));
        info.addProperty("zone", num(alarm, "zoneId"));
        info.addProperty("device", text(alarm, "deviceName"));
        return info;
    }

    /** Sets the apartment's mode; disarming needs the alarm password. Answers {code, message}. */
    private static JsonObject setMode(Session session, int mode, String password) {
        JsonObject answer = new JsonObject();
        JsonObject account = session.getAccount();
        String expected = account.has("alarmPassword") ? text(account, "alarmPassword")
                : text(account, "password");
        if (mode < 0 || mode > HIGHEST_MODE) {
            answer.addProperty("code", 2);
            answer.addProperty("message", "unknown alarm mode " + mode);
        } else if (mode == 0 && !expected.equals(password)) {
            answer.addProperty("code", 1);
            answer.addProperty("message", "wrong alarm password");
        } else {
            modeOf(session).addProperty("mode", mode);
            answer.addProperty("code", 0);
            answer.addProperty("message", "");
        }
        return answer;
    }

    /** The alarm mode record of the caller's apartment, made (disarmed) when it has none. */
    private static JsonObject modeOf(Session session) {
        String apartmentId = text(apartment(session), "apartmentId");
        JsonObject record = session.getStore().find(ALARM_MODES, "apartmentId", apartmentId);
        if (record == null) {
            record = new JsonObject();
            record.addProperty("apartmentId", apartmentId);
            record.addProperty("mode", 0);
            session.getStore().addRecord(ALARM_MODES, record);
        }
        return record;
    }
}
