package com.cynonex.weiju.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * The in-memory data of the server stand-in, filled from the seed file. Everything is held as named
 * collections of JSON objects numbered by {@code id}: every array of the seed's top-level object is
 * one collection ({@code accounts}, {@code apartments}, and whatever records later features keep);
 * the seed's {@code version} object is the served version file.
 */
public class Store {

    public static final String ACCOUNTS = "accounts";
    public static final String APARTMENTS = "apartments";

    /** One page of a collection, newest first. */
    public static final class Page {
        public final JsonArray items = new JsonArray();
        /** The id the next page starts at, or -1 when there is none. */
        public long nextCursor = -1;

        public int getCount() {
            return items.size();
        }

        /** {count, &lt;listField&gt;: items, &lt;cursorField&gt;: nextCursor}. */
        public JsonObject toJson(String listField, String cursorField) {
            JsonObject answer = new JsonObject();
            answer.addProperty("count", items.size());
            answer.add(listField, items);
            answer.addProperty(cursorField, nextCursor);
            return answer;
        }
    }

    private final Map<String, List<JsonObject>> collections = new HashMap<>();
    private JsonObject version;

    /** Marks the tokens of this store, so that a token of an earlier start can be told apart. */
    private final String run = Long.toHexString(System.nanoTime()) + "-";

    /**
     * Whether the token was issued by an earlier start of the server: the request comes from a
     * run (an earlier test) that has ended.
     */
    public boolean isFromEarlierRun(String token) {
        return token != null && !token.isEmpty() && !token.startsWith(run);
    }

    Store(JsonObject seed) {
        for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
            if (entry.getValue().isJsonArray()) {
                for (JsonElement item : entry.getValue().getAsJsonArray()) {
                    addRecord(entry.getKey(), item.getAsJsonObject().deepCopy());
                }
            }
        }
        if (seed.has("version")) {
            version = seed.getAsJsonObject("version").deepCopy();
        }
    }

    /** The live list of a collection (created empty on first use), in the order stored. */
    public synchronized List<JsonObject> records(String name) {
        return collections.computeIfAbsent(name, key -> new ArrayList<>());
    }

    /** The record of a collection with the given id, or null. */
    public synchronized JsonObject find(String name, long id) {
        for (JsonObject record : records(name)) {
            if (record.get("id").getAsLong() == id) {
                return record;
            }
        }
        return null;
    }

    /** The first record of a collection whose field has the given text value, or null. */
    public synchronized JsonObject find(String name, String field, String value) {
        for (JsonObject record : records(name)) {
            JsonElement element = record.get(field);
            if (element != null && !element.isJsonNull() && element.getAsString().equals(value)) {
                return record;
            }
        }
        return null;
    }

    /** Stores a record; one without an id gets the next free number. Returns it. */
    public synchronized JsonObject addRecord(String name, JsonObject record) {
        List<JsonObject> list = records(name);
        if (!record.has("id")) {
            long max = 0;
            for (JsonObject other : list) {
                max = Math.max(max, other.get("id").getAsLong());
            }
            record.addProperty("id", max + 1);
        }
        list.add(record);
        return record;
    }

    /**
     * A page of the records that pass the filter (null for all), newest (highest id) first: those
     * with an id up to the cursor (a cursor of 0 or below starts at the newest), at most
     * {@code size}; {@link Page#nextCursor} is the id of the next older one, -1 at the end.
     * The items are copies.
     */
    public synchronized Page page(String name, long cursor, int size, Predicate<JsonObject> filter) {
        List<JsonObject> list = new ArrayList<>(records(name));
        list.sort(Comparator.comparingLong((JsonObject r) -> r.get("id").getAsLong()).reversed());
        Page page = new Page();
        for (JsonObject record : list) {
            long id = record.get("id").getAsLong();
            if ((cursor > 0 && id > cursor) || (filter != null && !filter.test(record))) {
                continue;
            }
            if (page.items.size() == size) {
                page.nextCursor = id;
                break;
            }
            page.items.add(record.deepCopy());
        }
        return page;
    }

    /** The account with that phone number, or null. */
    public synchronized JsonObject findAccount(String phone) {
        return find(ACCOUNTS, "phone", phone);
    }

    /** The account the token was issued to, or null when it is unknown or was replaced. */
    public synchronized JsonObject accountOfToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (JsonObject account : records(ACCOUNTS)) {
            if (account.has("tokens") && account.getAsJsonArray("tokens").contains(new JsonPrimitive(token))) {
                return account;
            }
        }
        return null;
    }

    /**
     * Issues a new token to the account ({@code token} names the newest); tokens issued before stay
     * valid until they are revoked, as sessions on other devices do.
     */
    public synchronized String issueToken(JsonObject account) {
        String token = run + UUID.randomUUID().toString().replace("-", "");
        account.addProperty("token", token);
        if (!account.has("tokens")) {
            account.add("tokens", new JsonArray());
        }
        account.getAsJsonArray("tokens").add(token);
        return token;
    }

    /** Makes a token invalid (logout). */
    public synchronized void revokeToken(String token) {
        JsonObject account = accountOfToken(token);
        if (account != null) {
            account.getAsJsonArray("tokens").remove(new JsonPrimitive(token));
            if (token.equals(account.has("token") ? account.get("token").getAsString() : null)) {
                account.remove("token");
            }
        }
    }

    /** Creates an account with a new account key. */
    public synchronized JsonObject addAccount(String phone, String password) {
        JsonObject account = new JsonObject();
        account.addProperty("phone", phone);
        account.addProperty("password", password);
        account.addProperty("accountKey", UUID.randomUUID().toString().replace("-", ""));
        account.addProperty("nickname", phone);
        return addRecord(ACCOUNTS, account);
    }

    /** The apartments bound to an account. */
    public synchronized List<JsonObject> apartmentsOf(String accountKey) {
        List<JsonObject> bound = new ArrayList<>();
        for (JsonObject apartment : records(APARTMENTS)) {
            if (apartment.get("accountKey").getAsString().equals(accountKey)) {
                bound.add(apartment);
            }
        }
        return bound;
    }

    /** The version file served at /APP_RELEASE/android/version.txt, or null (HTTP 404). */
    public synchronized JsonObject getVersion() {
        return version;
    }

    public synchronized void setVersion(JsonObject version) {
        this.version = version;
    }
}
