package com.cynonex.weiju.server;

import static com.cynonex.weiju.server.AccountHandlers.currentApartment;
import static com.cynonex.weiju.server.AccountHandlers.now;
import static com.cynonex.weiju.server.AccountHandlers.number;
import static com.cynonex.weiju.server.AccountHandlers.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The server stand-in's apartment, door and elevator requests. Each apartment's door device is a
 * record of {@code devices} (device id, apartment, community, building, floor, online); an account
 * is bound to it by a record of {@code apartments}. Door stations ({@code doors}) open for the
 * apartments of their building, or of their community when they name no building; QR codes open
 * with a code of {@code unlockCodes} for the apartment; every opening is kept in {@code unlocks}.
 * Elevators ({@code elevators}) serve a building; a call ({@code elevatorCalls}) sends the nearest
 * one toward the caller's floor, one floor each time the elevator list is asked for.
 */
public final class DeviceHandlers {

    static final String DEVICES = "devices";
    static final String DOORS = "doors";
    static final String UNLOCK_CODES = "unlockCodes";
    static final String UNLOCKS = "unlocks";
    static final String ELEVATORS = "elevators";
    static final String ELEVATOR_CALLS = "elevatorCalls";

    static final String QR_PREFIX_DEVICE = "weiju://device/";
    static final String QR_PREFIX_UNLOCK = "weiju://unlock/";

    // Bind statuses, as DeviceTask.CODE_* names them.
    static final int BIND_ACCEPTED = 1;
    static final int BIND_FAILED = -1;
    static final int BIND_NOT_READY = -6;

    // Server codes, as ServiceException.codeForResponse reads them.
    static final String DEVICE_OFFLINE = "10010";
    static final String NOT_BOUND = "20103";
    static final String UNBIND_ERROR = "20313";
    static final String DEVICE_INVALID = "20314";
    static final String NO_PERMIT = "20401";
    static final String ELEVATOR_PARAM_FAIL = "80005";
    static final String ELEVATOR_NO_SUPPORT = "80006";

    /** ElevatorDetailRequest's type that calls the elevator. */
    static final int CALL = 2;

    private DeviceHandlers() {
    }

    public static void register(StubServer s) {
        s.handle("DeviceInfoRequest", true, DeviceHandlers::deviceInfo);
        s.handle("BindPhoneRequest", true, DeviceHandlers::bindPhone);
        s.handle("DeviceStatusRequest", true, DeviceHandlers::deviceStatus);
        s.handle("ApartmentListRequest", true, DeviceHandlers::apartmentList);
        s.handle("UnbindDeviceRequest", true, DeviceHandlers::unbind);
        s.handle("QrCodeUnlockRequest", true, DeviceHandlers::unlockByCode);
        s.handle("SipUnlockRequest", true, (body, session) -> {
            String sipNumber = text(body, "sipNum");
            recordUnlock(session, doorApartment(session, sipNumber), "door", sipNumber);
            return null;
        });
        s.handle("UnlockInfoRequest", true, DeviceHandlers::unlockInfo);
        s.handle("UnlockRequest", true, (body, session) -> {
            String sipNumber = text(body, "sipNumber");
            JsonObject apartment = doorApartment(session, sipNumber);
            elevatorsOf(session.getStore(), apartment);
            recordUnlock(session, apartment, "elevator", sipNumber);
            return null;
        });
        s.handle("ElevatorListRequest", true, DeviceHandlers::elevatorList);
        s.handle("ElevatorDetailRequest", true, DeviceHandlers::callElevator);
        s.handle("ElevatorStatusRequest", true, DeviceHandlers::elevatorStatus);
        // The app's heartbeat: any answer means the server is reachable.
        s.handle("ElevatorConfigRequest", false, (body, session) -> null);
    }

    /** The device's QR code (scanning it invites to the apartment) and an invitation text. */
    private static Object deviceInfo(JsonObject body, Session session) {
        JsonObject device = requireDevice(session.getStore(), text(body, "deviceId"));
        JsonObject answer = new JsonObject();
        answer.addProperty("qrCode", QR_PREFIX_DEVICE + text(device, "deviceId"));
        answer.addProperty("qrContent", "Join " + text(device, "name") + " of "
                + text(device, "community") + " on Weiju: scan the apartment's code or enter the"
                + " device code " + text(device, "deviceId") + ".");
        return answer;
    }

    /**
     * Binds the account of the phone number (else the caller's) to the device: accepted when the
     * device exists and is online.
     */
    private static Object bindPhone(JsonObject body, Session session) {
        Store store = session.getStore();
        JsonObject device = device(store, text(body, "deviceId"));
        JsonObject answer = new JsonObject();
        if (device == null) {
            answer.addProperty("status", BIND_FAILED);
            answer.addProperty("resultCode", Integer.parseInt(DEVICE_INVALID));
        } else if (!online(device)) {
            answer.addProperty("status", BIND_NOT_READY);
            answer.addProperty("resultCode", Integer.parseInt(DEVICE_OFFLINE));
        } else {
            String phone = text(body, "phone");
            JsonObject account = phone == null ? null : store.findAccount(phone);
            bind(store, account != null ? account : session.getAccount(), device);
            answer.addProperty("status", BIND_ACCEPTED);
            answer.addProperty("resultCode", 0);
        }
        return answer;
    }

    /** The apartments the device serves. */
    private static Object deviceStatus(JsonObject body, Session session) {
        Store store = session.getStore();
        JsonObject device = requireDevice(store, text(body, "deviceId"));
        JsonArray apartments = new JsonArray();
        for (JsonObject each : store.records(DEVICES)) {
            if (text(device, "deviceId").equals(text(each, "deviceId"))) {
                JsonObject item = new JsonObject();
                String apartmentId = text(each, "apartmentId");
                item.addProperty("id", apartmentId != null && apartmentId.matches("\\d+")
                        ? Long.parseLong(apartmentId) : number(each, "id", 0));
                item.addProperty("name", text(each, "name"));
                item.addProperty("code", text(each, "code"));
                item.addProperty("address", text(each, "address"));
                apartments.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("apartments", apartments);
        return answer;
    }

    /** The caller's bindings: one entry per door device, with the caller's phone and avatar. */
    private static Object apartmentList(JsonObject body, Session session) {
        JsonObject account = session.getAccount();
        JsonArray users = new JsonArray();
        for (JsonObject apartment : session.getStore().apartmentsOf(session.getAccountKey())) {
            JsonObject item = new JsonObject();
            item.addProperty("id", apartment.get("id").getAsLong());
            item.addProperty("deviceId", text(apartment, "deviceId"));
            item.addProperty("name", text(apartment, "name"));
            item.addProperty("address", text(apartment, "address"));
            item.addProperty("phone", text(account, "phone"));
            item.addProperty("avatar", text(account, "avatar"));
            item.addProperty("role", number(apartment, "role", 1));
            users.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("users", users);
        return answer;
    }

    private static Object unbind(JsonObject body, Session session) {
        Store store = session.getStore();
        String deviceId = text(body, "deviceId");
        JsonObject binding = binding(store, session.getAccountKey(), deviceId);
        if (binding == null) {
            throw Answer.error(UNBIND_ERROR, "not bound to " + deviceId);
        }
        store.records(Store.APARTMENTS).remove(binding);
        JsonObject account = session.getAccount();
        if (deviceId.equals(text(account, "currentDeviceId"))) {
            account.remove("currentDeviceId");
        }
        return null;
    }

    /** Opens the door with a code (with or without its weiju://unlock/ prefix) of the apartment. */
    private static Object unlockByCode(JsonObject body, Session session) {
        Store store = session.getStore();
        String code = String.valueOf(text(body, "qrCode"));
        if (code.startsWith(QR_PREFIX_UNLOCK)) {
            code = code.substring(QR_PREFIX_UNLOCK.length());
        }
        for (JsonObject apartment : boundApartments(session)) {
            for (JsonObject record : store.records(UNLOCK_CODES)) {
                long expires = number(record, "expireTime", 0);
                if (code.equals(text(record, "code"))
                        && text(apartment, "apartmentId").equals(text(record, "apartmentId"))
                        && (expires <= 0 || expires > now())) {
                    recordUnlock(session, apartment, "qrcode", code);
                    return null;
                }
            }
        }
        throw Answer.error(NO_PERMIT, "the code opens no door of the caller's apartments");
    }

    /**
     * The caller's apartment that the door station serves (its door can be opened, or the
     * elevator for the visitor at it), else answers "20401".
     */
    private static JsonObject doorApartment(Session session, String sipNumber) {
        Store store = session.getStore();
        for (JsonObject apartment : boundApartments(session)) {
            for (JsonObject door : doorsOf(store, apartment)) {
                if (text(door, "sipNumber").equals(sipNumber)) {
                    return apartment;
                }
            }
        }
        throw Answer.error(NO_PERMIT, "door " + sipNumber + " serves none of the caller's apartments");
    }

    /** The door station of the current apartment whose visitors the elevator can be opened for. */
    private static Object unlockInfo(JsonObject body, Session session) {
        Store store = session.getStore();
        List<JsonObject> doors = doorsOf(store, requireApartment(session));
        if (doors.isEmpty()) {
            throw Answer.error(AccountHandlers.NO_DATA, "the apartment has no door station");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("sipNumber", text(doors.get(0), "sipNumber"));
        return answer;
    }

    /** The elevators of the current apartment's building, each called one a floor further on. */
    private static Object elevatorList(JsonObject body, Session session) {
        Store store = session.getStore();
        List<JsonObject> elevators = elevatorsOf(store, requireApartment(session));
        List<JsonObject> calls = store.records(ELEVATOR_CALLS);
        // An elevator serves its oldest call first.
        Set<Long> moved = new HashSet<>();
        for (JsonObject call : new ArrayList<>(calls)) {
            JsonObject elevator = store.find(ELEVATORS, call.get("elevatorId").getAsLong());
            if (elevator == null || !String.valueOf(text(elevator, "building"))
                    .equals(text(elevators.get(0), "building"))
                    || !moved.add(elevator.get("id").getAsLong())) {
                continue;
            }
            long floor = number(elevator, "floor", 1);
            long target = number(call, "floor", 1);
            if (floor != target) {
                floor += floor < target ? 1 : -1;
                elevator.addProperty("floor", floor);
            }
            elevator.addProperty("direction", floor == target ? 0 : floor < target ? 1 : 2);
            if (floor == target) {
                calls.remove(call);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject elevator : elevators) {
            JsonObject item = new JsonObject();
            item.addProperty("name", text(elevator, "name"));
            item.addProperty("direction", number(elevator, "direction", 0));
            item.addProperty("floor", String.valueOf(number(elevator, "floor", 1)));
            list.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("elevators", list);
        return answer;
    }

    /** Calls the nearest elevator of the building to the current apartment's floor. */
    private static Object callElevator(JsonObject body, Session session) {
        Store store = session.getStore();
        if (number(body, "type", 0) != CALL) {
            throw Answer.error(ELEVATOR_PARAM_FAIL, "unknown type " + text(body, "type"));
        }
        JsonObject apartment = requireApartment(session);
        List<JsonObject> elevators = elevatorsOf(store, apartment);
        if (callOf(store, apartment) != null) {
            return null;
        }
        long target = number(deviceOf(store, apartment), "floor", 1);
        JsonObject nearest = null;
        for (JsonObject elevator : elevators) {
            if (nearest == null || Math.abs(number(elevator, "floor", 1) - target)
                    < Math.abs(number(nearest, "floor", 1) - target)) {
                nearest = elevator;
            }
        }
        JsonObject call = new JsonObject();
        call.addProperty("apartmentId", text(apartment, "apartmentId"));
        call.addProperty("elevatorId", nearest.get("id").getAsLong());
        call.addProperty("floor", target);
        call.addProperty("time", now());
        store.addRecord(ELEVATOR_CALLS, call);
        return null;
    }

    /** state 1 while the apartment's elevator call is on its way; status 1 when its device is online. */
    private static Object elevatorStatus(JsonObject body, Session session) {
        Store store = session.getStore();
        JsonObject apartment = requireApartment(session);
        JsonObject device = deviceOf(store, apartment);
        JsonObject answer = new JsonObject();
        answer.addProperty("state", callOf(store, apartment) != null ? 1 : 0);
        answer.addProperty("status", device != null && online(device) ? 1 : 0);
        return answer;
    }

    /** The door device with that id, or null. */
    static JsonObject device(Store store, String deviceId) {
        return deviceId == null ? null : store.find(DEVICES, "deviceId", deviceId);
    }

    /** The door device of an apartment record, or null. */
    static JsonObject deviceOf(Store store, JsonObject apartment) {
        return device(store, text(apartment, "deviceId"));
    }

    /**
     * Binds the account to the device's apartment (its owner when it is the apartment's first
     * member) unless it is bound already; answers the binding.
     */
    static JsonObject bind(Store store, JsonObject account, JsonObject device) {
        String accountKey = text(account, "accountKey");
        String deviceId = text(device, "deviceId");
        JsonObject binding = binding(store, accountKey, deviceId);
        if (binding != null) {
            return binding;
        }
        int members = 0;
        for (JsonObject other : store.records(Store.APARTMENTS)) {
            if (deviceId.equals(text(other, "deviceId"))) {
                members++;
            }
        }
        binding = new JsonObject();
        binding.addProperty("accountKey", accountKey);
        for (String field : new String[] {"apartmentId", "deviceId", "name", "communityId",
                "community", "address"}) {
            binding.addProperty(field, text(device, field));
        }
        binding.addProperty("role", members == 0 ? 1 : 2);
        // The member's own SIP extension of the apartment.
        String user = text(device, "apartmentId") + String.format("%02d", members + 1);
        JsonObject sip = new JsonObject();
        sip.addProperty("user", user);
        sip.addProperty("password", "sip" + user);
        List<JsonObject> doors = doorsOf(store, binding);
        if (!doors.isEmpty()) {
            sip.addProperty("doorNumber", text(doors.get(0), "sipNumber"));
        }
        binding.add("sip", sip);
        return store.addRecord(Store.APARTMENTS, binding);
    }

    private static JsonObject binding(Store store, String accountKey, String deviceId) {
        for (JsonObject apartment : store.apartmentsOf(accountKey)) {
            if (deviceId != null && deviceId.equals(text(apartment, "deviceId"))) {
                return apartment;
            }
        }
        return null;
    }

    private static JsonObject requireDevice(Store store, String deviceId) {
        JsonObject device = device(store, deviceId);
        if (device == null) {
            throw Answer.error(DEVICE_INVALID, "no device " + deviceId);
        }
        return device;
    }

    /** The caller's current apartment, else answers "20103". */
    private static JsonObject requireApartment(Session session) {
        JsonObject apartment = currentApartment(session.getStore(), session.getAccount());
        if (apartment == null) {
            throw Answer.error(NOT_BOUND, "no apartment is bound");
        }
        return apartment;
    }

    /** The caller's apartments, current first; answers "20103" when there is none. */
    private static List<JsonObject> boundApartments(Session session) {
        List<JsonObject> apartments = new ArrayList<>();
        apartments.add(requireApartment(session));
        for (JsonObject apartment : session.getStore().apartmentsOf(session.getAccountKey())) {
            if (!apartments.contains(apartment)) {
                apartments.add(apartment);
            }
        }
        return apartments;
    }

    /** The door stations of the apartment's building, then those of its community's gates. */
    private static List<JsonObject> doorsOf(Store store, JsonObject apartment) {
        JsonObject device = deviceOf(store, apartment);
        String building = text(device, "building");
        List<JsonObject> doors = new ArrayList<>();
        List<JsonObject> gates = new ArrayList<>();
        for (JsonObject door : store.records(DOORS)) {
            String doorBuilding = text(door, "building");
            if (doorBuilding != null && doorBuilding.equals(building)) {
                doors.add(door);
            } else if (doorBuilding == null
                    && String.valueOf(text(door, "communityId")).equals(text(apartment, "communityId"))) {
                gates.add(door);
            }
        }
        doors.addAll(gates);
        return doors;
    }

    /** The elevators of the apartment's building; answers "80006" when it has none. */
    private static List<JsonObject> elevatorsOf(Store store, JsonObject apartment) {
        String building = text(deviceOf(store, apartment), "building");
        List<JsonObject> elevators = new ArrayList<>();
        for (JsonObject elevator : store.records(ELEVATORS)) {
            if (building != null && building.equals(text(elevator, "building"))) {
                elevators.add(elevator);
            }
        }
        if (elevators.isEmpty()) {
            throw Answer.error(ELEVATOR_NO_SUPPORT, "no elevator can be called for this apartment");
        }
        return elevators;
    }

    private static JsonObject callOf(Store store, JsonObject apartment) {
        return store.find(ELEVATOR_CALLS, "apartmentId", text(apartment, "apartmentId"));
    }

    private static boolean online(JsonObject device) {
        return !device.has("online") || device.get("online").getAsBoolean();
    }

    private static void recordUnlock(Session session, JsonObject apartment, String kind,
            String what) {
        JsonObject unlock = new JsonObject();
        unlock.addProperty("accountKey", session.getAccountKey());
        unlock.addProperty("apartmentId", text(apartment, "apartmentId"));
        unlock.addProperty("deviceId", text(apartment, "deviceId"));
        unlock.addProperty("kind", kind);
        unlock.addProperty(kind.equals("qrcode") ? "code" : "sipNumber", what);
        unlock.addProperty("time", now());
        session.getStore().addRecord(UNLOCKS, unlock);
    }
}
