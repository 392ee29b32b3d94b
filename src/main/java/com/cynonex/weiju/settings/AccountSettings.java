package com.cynonex.weiju.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynonex.weiju.db.base.Account;
import com.cynonex.weiju.db.base.ApartmentInfo;
import com.cynonex.weiju.net.JsonConverter;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's settings, kept in one SharedPreferences file: the signed-in account and its current
 * apartment (as JSON), the phone number of the last sign-in, and values stored under "key.*"
 * names (server configuration JSON, flags, versions). A value keeps the type it was put with. A
 * key that was never written answers the default its readers expect, so that a Boolean or number
 * read can be unboxed.
 */
public final class AccountSettings {

    private static final String PREFS_NAME = "weiju_settings";

    private static final String KEY_ACCOUNT = "key.account";
    private static final String KEY_APARTMENT = "key.apartment";
    private static final String KEY_PHONE_NUMBER = "key.phone.number";

    /** Default of each key that is read before anything is written to it. */
    private static final Map<String, Object> DEFAULTS = new HashMap<String, Object>();
    /** Default of the keys made of this prefix and an apartment or account id. */
    private static final Map<String, Object> PREFIX_DEFAULTS = new HashMap<String, Object>();

    /** Keys of the state of the current apartment's devices, reset when the apartment changes. */
    private static final String[] APARTMENT_STATE_KEYS = {
            "key.alarm.mode", "key.monitor.device.id", "key.dvp.status", "key.elevator.called",
            "key.refresh.sync"
    };

    /** Keys of the configuration the account sync stores for the signed-in account. */
    private static final String[] USER_CONFIG_KEYS = {
            "key.app.misc", "key.discovery.list", "key.life.list", "key.server.info.sip",
            "key.server.info.storage", "key.server.info.cloud", "key.server.info.push", "key.waves"
    };

    static {
        DEFAULTS.put("key.dnd.switch", Boolean.FALSE);
        DEFAULTS.put("key.refresh.sync", Boolean.FALSE);
        DEFAULTS.put("key.elevator.called", Boolean.FALSE);
        DEFAULTS.put("key.server.connectable", Boolean.FALSE);
        DEFAULTS.put("key.dvp.status", Boolean.FALSE);
        DEFAULTS.put("key.ui.upload.album", Boolean.FALSE);
        DEFAULTS.put("key.monitor.device.id", Long.valueOf(0L));
        DEFAULTS.put("key.ui.setting.call.autoAnswer", Integer.valueOf(0));
        DEFAULTS.put("key.application.version", Integer.valueOf(-1));
        DEFAULTS.put("key.reg.face.url", "");
        DEFAULTS.put("key.one.key.url", "");
        PREFIX_DEFAULTS.put("key.album.sync.res.id.", Long.valueOf(0L));
    }

    private AccountSettings() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // ---- values under "key.*" names

    /** The value stored under the key, else the key's default, else null. */
    public static Object get(Context context, String key) {
        Object value = prefs(context).getAll().get(key);
        if (value != null) {
            return value;
        }
        if (DEFAULTS.containsKey(key)) {
            return DEFAULTS.get(key);
        }
        for (Map.Entry<String, Object> entry : PREFIX_DEFAULTS.entrySet()) {
            if (key.startsWith(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    /** The value under the key as text, or null. */
    public static String getString(Context context, String key) {
        Object value = get(context, key);
        return value == null ? null : value.toString();
    }

    /**
     * Stores the value under the key with its type (Boolean, Integer, Long, Float, else its text).
     * A null value removes the key.
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /** Stores a value of one account, under the prefix followed by the account key. */
    public static void saveForAccount(Context context, String prefix, String accountKey, Object value) {
        put(context, prefix + accountKey, value);
    }

    /** Writes what was stored so far to disk before returning. */
    public static void commit(Context context) {
        prefs(context).edit().commit();
    }

    // ---- account

    /** The signed-in account, or null. */
    public static Account getAccount(Context context) {
        return fromJson(prefs(context).getString(KEY_ACCOUNT, null), Account.class);
    }

    public static void saveAccount(Context context, Account account) {
        put(context, KEY_ACCOUNT, account == null ? null : JsonConverter.getInstance().toJson(account));
    }

    /** The session token of the signed-in account, or null. */
    public static String getSessionToken(Context context) {
        Account account = getAccount(context);
        return account == null ? null : account.getToken();
    }

    /** Keeps the phone number the user signed in with; the password is not stored. */
    public static void saveCredentials(Context context, String phoneNumber, String password) {
        prefs(context).edit().putString(KEY_PHONE_NUMBER, phoneNumber).apply();
    }

    /** The phone number of the last sign-in; it stays after clear, to fill in the next one. */
    public static String getPhoneNumber(Context context) {
        return prefs(context).getString(KEY_PHONE_NUMBER, null);
    }

    // ---- current apartment

    /** The apartment the account currently uses, or null. */
    public static ApartmentInfo getCurrentApartment(Context context) {
        return fromJson(prefs(context).getString(KEY_APARTMENT, null), ApartmentInfo.class);
    }

    public static void saveApartment(Context context, ApartmentInfo apartment) {
        put(context, KEY_APARTMENT, apartment == null ? null : JsonConverter.getInstance().toJson(apartment));
    }

    public static void clearApartment(Context context) {
        put(context, KEY_APARTMENT, null);
    }

    /** Resets the stored state of the current apartment's devices to the defaults. */
    public static void clearApartmentState(Context context) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String key : APARTMENT_STATE_KEYS) {
            editor.remove(key);
        }
        editor.apply();
    }

    // ---- whole store

    /** Signs out: removes everything but the phone number of the signed-in account. */
    public static void clear(Context context) {
        SharedPreferences prefs = prefs(context);
        Account account = getAccount(context);
        String phoneNumber = account != null && account.getPhoneNumber() != null
                ? account.getPhoneNumber() : prefs.getString(KEY_PHONE_NUMBER, null);
        prefs.edit().clear().putString(KEY_PHONE_NUMBER, phoneNumber).commit();
    }

    /**
     * Removes the configuration the account sync stores (server addresses, menus, misc links,
     * wave files); the account, its apartment and the phone number stay.
     */
    public static void clearUserConfig(Context context) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String key : USER_CONFIG_KEYS) {
            editor.remove(key);
        }
        editor.apply();
    }

    /**
     * Reads the account anew from the file, for a process (the push service) that did not write
     * it; loadApartmentData does the same for the apartment.
     */
    public static void loadUserData(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
    }

    public static void loadApartmentData(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
    }

    private static <T> T fromJson(String json, Class<T> type) {
        return json == null ? null : JsonConverter.getInstance().<T>fromJson(json, type);
    }
}
