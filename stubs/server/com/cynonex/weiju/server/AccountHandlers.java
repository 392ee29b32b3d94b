package com.cynonex.weiju.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

/**
 * The server stand-in's account requests: log-in by password or by a verification code issued for
 * the phone, registration, log-out, profile changes, password reset, the account's apartments and
 * the account sync that hands the app its whole configuration (profile, current apartment, menus,
 * server addresses, wave files, show windows). Accounts live in the store's {@code accounts},
 * their apartments in {@code apartments} (one record per account and door device), codes sent to
 * phones in {@code verifyCodes}.
 */
public final class AccountHandlers {

    static final String VERIFY_CODES = "verifyCodes";
    /** The API host the app is given for its other servers (SIP, storage, cloud). */
    static final String HOST = "www.server.example";
    /** Where the stand-in serves files ({@link StubServer#getFilesDir()}). */
    static final String FILES_URL = "http://" + HOST + ":" + StubServer.API_PORT + "/files/";
    static final int SIP_PORT = 5060;
    static final String PUSH_HOST = "push.service.example";
    static final int PUSH_PORT = 19966;
    static final int PUSH_TYPE = 2;

    // Server codes, as ServiceException.codeForResponse reads them.
    static final String NO_DATA = "2001";
    static final String DATA_ERROR = "2002";
    static final String PHONE_INVALID = "20200";
    static final String ACCOUNT_REGISTERED = "20201";
    static final String REGISTER_PARAM_ERROR = "20202";
    static final String NO_ACCOUNT = "20203";
    static final String WRONG_PASSWORD = "20204";
    static final String RESET_PASSWORD_ERROR = "20212";
    static final String WRONG_OLD_PASSWORD = "20213";

    private static final Random RANDOM = new Random();

    private AccountHandlers() {
    }

    public static void register(StubServer s) {
        s.handle("LoginRequest", false, AccountHandlers::login);
        s.handle("CheckPhoneRequest", false, AccountHandlers::checkPhone);
        s.handle("CheckAccountRequest", false, AccountHandlers::checkAccount);
        s.handle("RegisterRequest", false, AccountHandlers::register);
        s.handle("LogoutRequest", false, (body, session) -> {
            session.getStore().revokeToken(session.getToken());
            return null;
        });
        s.handle("UpdateAccountRequest", true, AccountHandlers::updateAccount);
        s.handle("ResetPasswordRequest", false, AccountHandlers::resetPassword);
        s.handle("AccountListRequest", true, AccountHandlers::accountInfo);
        s.handle("UserListRequest", true, AccountHandlers::userList);
        s.handle("AccountSyncRequest", false, AccountHandlers::sync);
    }

    /** By phone number (else user name) with the password, or with the code sent to the phone. */
    private static Object login(JsonObject body, Session session) {
        Store store = session.getStore();
        String phone = isEmpty(text(body, "phoneNumber")) ? text(body, "username") : text(body, "phoneNumber");
        JsonObject account = phone == null ? null : store.findAccount(phone);
        if (account == null) {
            throw Answer.error(NO_ACCOUNT, "no account for " + phone);
        }
        String code = text(body, "verifyCode");
        if (!isEmpty(code)) {
            useCode(store, phone, code);
        } else if (!matches(text(body, "password"), text(account, "password"))) {
            throw Answer.error(WRONG_PASSWORD, "wrong password");
        }
        // A log-in may bring the profile of a linked account along.
        setIfGiven(account, "nickname", text(body, "nickname"));
        setIfGiven(account, "avatar", text(body, "portrait"));
        if (body.has("sex")) {
            account.addProperty("gender", body.get("sex").getAsInt());
        }
        store.issueToken(account);
        return profile(account);
    }

    /** Issues a new 6-digit code for the phone (it replaces an earlier one) and answers it. */
    private static Object checkPhone(JsonObject body, Session session) {
        String phone = validPhone(text(body, "phone"));
        Store store = session.getStore();
        store.records(VERIFY_CODES).remove(store.find(VERIFY_CODES, "phone", phone));
        JsonObject record = new JsonObject();
        record.addProperty("phone", phone);
        record.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
        record.addProperty("time", now());
        store.addRecord(VERIFY_CODES, record);
        JsonObject answer = new JsonObject();
        answer.addProperty("key", text(record, "code"));
        return answer;
    }

    /** Whether an account is registered for the phone number (else the user name). */
    private static Object checkAccount(JsonObject body, Session session) {
        Store store = session.getStore();
        String phone = text(body, "phone");
        String username = text(body, "username");
        JsonObject account = phone != null ? store.findAccount(phone)
                : username == null ? null : store.find(Store.ACCOUNTS, "username", username);
        JsonObject answer = new JsonObject();
        answer.addProperty("finished", account != null);
        return answer;
    }

    private static Object register(JsonObject body, Session session) {
        Store store = session.getStore();
        String phone = validPhone(text(body, "phone"));
        if (isEmpty(text(body, "password"))) {
            throw Answer.error(REGISTER_PARAM_ERROR, "no password");
        }
        if (store.findAccount(phone) != null) {
            throw Answer.error(ACCOUNT_REGISTERED, phone + " is registered");
        }
        JsonObject account = store.addAccount(phone, text(body, "password"));
        account.addProperty("createTime", now());
        account.addProperty("updateTime", now());
        // Registration is one step, done.
        JsonObject answer = new JsonObject();
        answer.addProperty("total", 1);
        answer.addProperty("uploaded", 1);
        return answer;
    }

    /** Changes what the request names; an empty wx/qq value unlinks that account. */
    private static Object updateAccount(JsonObject body, Session session) {
        Store store = session.getStore();
        JsonObject account = session.getAccount();
        String phone = text(body, "phoneNumber");
        if (phone != null && !phone.equals(text(account, "phone"))) {
            validPhone(phone);
            if (store.findAccount(phone) != null) {
                throw Answer.error(ACCOUNT_REGISTERED, phone + " is registered");
            }
            account.addProperty("phone", phone);
        }
        setIfGiven(account, "password", text(body, "password"));
        setIfGiven(account, "nickname", text(body, "nickname"));
        if (body.has("portrait")) {
            account.addProperty("avatar", text(body, "portrait"));
        }
        if (body.has("sex")) {
            account.addProperty("gender", body.get("sex").getAsInt());
        }
        for (String field : new String[] {"wxGuid", "wxNickname", "wxPortrait", "qqGuid",
                "qqNickname", "qqPortrait"}) {
            if (body.has(field)) {
                account.addProperty(field, text(body, field));
            }
        }
        account.addProperty("updateTime", now());
        return null;
    }

    /** A new password, allowed by the current one or by the code sent to the phone. */
    private static Object resetPassword(JsonObject body, Session session) {
        Store store = session.getStore();
        String phone = text(body, "phone");
        JsonObject account = phone == null ? session.getAccount() : store.findAccount(phone);
        if (account == null) {
            throw Answer.error(NO_ACCOUNT, "no account for " + phone);
        }
        if (isEmpty(text(body, "password"))) {
            throw Answer.error(RESET_PASSWORD_ERROR, "no new password");
        }
        String code = text(body, "verifyCode");
        if (!isEmpty(code)) {
            useCode(store, text(account, "phone"), code);
        } else if (!matches(text(body, "oldPassword"), text(account, "password"))) {
            throw Answer.error(WRONG_OLD_PASSWORD, "wrong current password");
        }
        account.addProperty("password", text(body, "password"));
        account.addProperty("updateTime", now());
        return profile(account);
    }

    /** The caller's account with its current apartment and the session token. */
    private static Object accountInfo(JsonObject body, Session session) {
        Store store = session.getStore();
        JsonObject account = session.getAccount();
        JsonObject answer = new JsonObject();
        answer.addProperty("id", text(account, "accountKey"));
        answer.addProperty("name", text(account, "realName"));
        answer.addProperty("phone", text(account, "phone"));
        answer.addProperty("nickname", text(account, "nickname"));
        answer.addProperty("avatar", text(account, "avatar"));
        answer.addProperty("email", text(account, "email"));
        answer.addProperty("gender", number(account, "gender", -1));
        answer.addProperty("birthday", text(account, "birthday"));
        JsonObject apartment = currentApartment(store, account);
        if (apartment != null) {
            JsonObject device = DeviceHandlers.deviceOf(store, apartment);
            answer.addProperty("address", text(apartment, "address"));
            answer.addProperty("community", text(apartment, "community"));
            answer.addProperty("building", device == null ? null : text(device, "building"));
            answer.addProperty("room", device == null ? text(apartment, "name") : text(device, "code"));
        }
        answer.addProperty("token", session.getToken());
        return answer;
    }

    /** The apartments the caller is a member of. */
    private static Object userList(JsonObject body, Session session) {
        List<JsonObject> apartments = session.getStore().apartmentsOf(session.getAccountKey());
        JsonArray list = new JsonArray();
        for (JsonObject apartment : apartments) {
            JsonObject item = new JsonObject();
            item.addProperty("apartmentId", text(apartment, "apartmentId"));
            item.addProperty("userId", userId(apartment));
            item.addProperty("name", text(apartment, "name"));
            item.addProperty("communityName", text(apartment, "community"));
            item.addProperty("address", text(apartment, "address"));
            item.addProperty("remark", text(apartment, "remark"));
            list.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("totalCount", apartments.size());
        answer.add("list", list);
        return answer;
    }

    /**
     * Signs in by account key and token, by phone number and password or by the session token,
     * makes the apartment of the given door device the current one (binding the account to it when
     * it was not: a scanned apartment code invites), and answers the account's configuration.
     */
    private static Object sync(JsonObject body, Session session) {
        Store store = session.getStore();
        JsonObject account;
        String key = text(body, "key");
        String phone = text(body, "phoneNumber");
        if (!isEmpty(key) && !isEmpty(text(body, "token"))) {
            account = store.find(Store.ACCOUNTS, "accountKey", key);
            if (account == null || store.accountOfToken(text(body, "token")) != account) {
                throw Answer.error(Answer.INVALID_TOKEN, "token is not valid");
            }
        } else if (!isEmpty(phone) && !isEmpty(text(body, "password"))) {
            account = store.findAccount(phone);
            if (account == null) {
                throw Answer.error(NO_ACCOUNT, "no account for " + phone);
            }
            if (!matches(text(body, "password"), text(account, "password"))) {
                throw Answer.error(WRONG_PASSWORD, "wrong password");
            }
            if (text(account, "token") == null) {
                store.issueToken(account);
            }
        } else if (session.getAccount() != null) {
            account = session.getAccount();
        } else {
            throw Answer.error(Answer.INVALID_TOKEN, "no key and token, password or session");
        }
        String deviceId = text(body, "deviceId");
        if (!isEmpty(deviceId)) {
            JsonObject device = DeviceHandlers.device(store, deviceId);
            if (device == null) {
                throw Answer.error(DeviceHandlers.DEVICE_INVALID, "no device " + deviceId);
            }
            DeviceHandlers.bind(store, account, device);
            account.addProperty("currentDeviceId", deviceId);
        }
        return config(store, account);
    }

    private static JsonObject config(Store store, JsonObject account) {
        JsonObject config = new JsonObject();
        config.add("account", profile(account));
        JsonObject apartment = currentApartment(store, account);
        if (apartment != null) {
            config.add("apartment", userItem(apartment));
            // The floor of the apartment's door device, where the elevator is called to.
            config.getAsJsonObject("account").addProperty("floor", String.valueOf(
                    number(DeviceHandlers.deviceOf(store, apartment), "floor", 1)));
        }
        config.add("discoveryList", ContentHandlers.menu(store, ContentHandlers.DISCOVERY_MENUS));
        config.add("lifeList", ContentHandlers.menu(store, ContentHandlers.LIFE_MENUS));
        JsonObject misc = new JsonObject();
        misc.addProperty("url", FILES_URL + "feedback.html");
        misc.addProperty("aboutUrl", FILES_URL + "about.html");
        config.add("misc", misc);
        config.add("serverInfo", serverInfo(account, apartment));
        JsonObject waves = new JsonObject();
        waves.addProperty("version", "1");
        waves.addProperty("faceConfigUrl", FILES_URL + "waves/face.json");
        waves.addProperty("faceUrl", FILES_URL + "waves/face.wav");
        if (apartment != null) {
            // The sound key names the apartment's door device: the config its URL names says
            // which door to open.
            String deviceId = text(apartment, "deviceId");
            String oneKey = "waves/onekey-" + deviceId;
            try {
                Files.write(new File(StubServer.getFilesDir(), oneKey + ".json").toPath(),
                        ("{\"cmd\":\"unlock\",\"deviceId\":\"" + deviceId + "\"}")
                                .getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            waves.addProperty("oneKeyConfigUrl", FILES_URL + oneKey + ".json");
            waves.addProperty("oneKeyUrl", FILES_URL + oneKey + ".wav");
        }
        config.add("waves", waves);
        config.add("showWindows", ContentHandlers.windows(store));
        return config;
    }

    /** SIP (with the current apartment's SIP account), storage, cloud and push servers. */
    private static JsonObject serverInfo(JsonObject account, JsonObject apartment) {
        JsonObject info = new JsonObject();
        JsonObject sipAccount = apartment == null ? null : apartment.getAsJsonObject("sip");
        if (sipAccount != null) {
            JsonObject sip = new JsonObject();
            sip.addProperty("host", HOST);
            sip.addProperty("port", SIP_PORT);
            sip.addProperty("user", text(sipAccount, "user"));
            sip.addProperty("password", text(sipAccount, "password"));
            info.add("sip", sip);
        }
        JsonObject storage = new JsonObject();
        storage.addProperty("baseUrl", FILES_URL);
        storage.addProperty("domain", FILES_URL);
        storage.addProperty("token", "upload-" + text(account, "accountKey"));
        info.add("storage", storage);
        JsonObject cloud = new JsonObject();
        cloud.addProperty("host", HOST);
        cloud.addProperty("port", StubServer.API_PORT);
        info.add("cloud", cloud);
        // Flat for ServerInfo's PushServerInfo, nested under "server" for PushConfigInfo.
        JsonObject server = new JsonObject();
        server.addProperty("host", PUSH_HOST);
        server.addProperty("port", PUSH_PORT);
        server.addProperty("type", PUSH_TYPE);
        JsonObject push = server.deepCopy();
        push.add("server", server);
        info.add("push", push);
        return info;
    }

    /** The fields of AccountProfile, plus the account's token. */
    static JsonObject profile(JsonObject account) {
        JsonObject profile = new JsonObject();
        profile.addProperty("accountId", text(account, "accountKey"));
        profile.addProperty("name", text(account, "realName"));
        profile.addProperty("username", text(account, "username"));
        profile.addProperty("nickname", text(account, "nickname"));
        profile.addProperty("avatar", text(account, "avatar"));
        profile.addProperty("phoneNumber", text(account, "phone"));
        profile.addProperty("realName", text(account, "realName"));
        profile.addProperty("email", text(account, "email"));
        profile.addProperty("gender", number(account, "gender", -1));
        for (String field : new String[] {"birthday", "region", "signature", "qrCode", "wxGuid",
                "qqGuid", "token"}) {
            profile.addProperty(field, text(account, field));
        }
        profile.addProperty("createTime", number(account, "createTime", 0));
        profile.addProperty("updateTime", number(account, "updateTime", 0));
        return profile;
    }

    /** The fields of api.response.user.UserItem for one apartment record, plus its deviceId. */
    static JsonObject userItem(JsonObject apartment) {
        JsonObject item = new JsonObject();
        item.addProperty("apartmentId", text(apartment, "apartmentId"));
        item.addProperty("userId", userId(apartment));
        item.addProperty("apartmentName", text(apartment, "name"));
        item.addProperty("communityName", text(apartment, "community"));
        item.addProperty("communityId", text(apartment, "communityId"));
        item.addProperty("role", number(apartment, "role", 1));
        item.addProperty("address", text(apartment, "address"));
        item.addProperty("shareEnabled", !apartment.has("shareEnabled")
                || apartment.get("shareEnabled").getAsBoolean());
        item.addProperty("deviceId", text(apartment, "deviceId"));
        return item;
    }

    /**
     * The account's current apartment: the one of the door device it last synced with, else the
     * first it is bound to; null when it has none.
     */
    static JsonObject currentApartment(Store store, JsonObject account) {
        List<JsonObject> apartments = store.apartmentsOf(text(account, "accountKey"));
        String deviceId = text(account, "currentDeviceId");
        for (JsonObject apartment : apartments) {
            if (deviceId != null && deviceId.equals(text(apartment, "deviceId"))) {
                return apartment;
            }
        }
        return apartments.isEmpty() ? null : apartments.get(0);
    }

    /** The member's id in the apartment: its own userId, else the record's number. */
    static String userId(JsonObject apartment) {
        String userId = text(apartment, "userId");
        return userId != null ? userId : apartment.get("id").getAsString();
    }

    /** Uses up the code sent to the phone; a wrong or missing code answers "2002". */
    private static void useCode(Store store, String phone, String code) {
        JsonObject record = store.find(VERIFY_CODES, "phone", phone);
        if (record == null || !code.equals(text(record, "code"))) {
            throw Answer.error(DATA_ERROR, "wrong verification code");
        }
        store.records(VERIFY_CODES).remove(record);
    }

    /** The phone number when it has 11 digits, else answers "20200". */
    private static String validPhone(String phone) {
        if (phone == null || !phone.matches("\\d{11}")) {
            throw Answer.error(PHONE_INVALID, "not a phone number: " + phone);
        }
        return phone;
    }

    /** Whether a given password (not empty) is the stored one. */
    private static boolean matches(String given, String stored) {
        return !isEmpty(given) && given.equals(stored);
    }

    private static void setIfGiven(JsonObject record, String field, String value) {
        if (!isEmpty(value)) {
            record.addProperty(field, value);
        }
    }

    /** A field's text, or null when it is missing or null. */
    static String text(JsonObject object, String field) {
        JsonElement element = object == null ? null : object.get(field);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    static long number(JsonObject object, String field, long fallback) {
        JsonElement element = object == null ? null : object.get(field);
        return element == null || element.isJsonNull() ? fallback : element.getAsLong();
    }

    static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /** Unix seconds. */
    static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
