package com.cynonex.weiju.server;

import static com.cynonex.weiju.server.AccountHandlers.currentApartment;
import static com.cynonex.weiju.server.AccountHandlers.number;
import static com.cynonex.weiju.server.AccountHandlers.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The server stand-in's community content: the start-up advertisement ({@code ads}, the one whose
 * shape is nearest the screen's), the property office's phone ({@code communities}), the
 * discovery and life menus ({@code discoveryMenus}, {@code lifeMenus}), the show windows
 * ({@code windows}) and the yellow pages ({@code yellowpages}: those without a community, and
 * those of the caller's community).
 */
public final class ContentHandlers {

    static final String ADS = "ads";
    static final String COMMUNITIES = "communities";
    static final String DISCOVERY_MENUS = "discoveryMenus";
    static final String LIFE_MENUS = "lifeMenus";
    static final String WINDOWS = "windows";
    static final String YELLOWPAGES = "yellowpages";

    private ContentHandlers() {
    }

    public static void register(StubServer s) {
        s.handle("StartupAdRequest", false, ContentHandlers::startupAd);
        s.handle("UserInfoRequest", true, ContentHandlers::propertyPhone);
        s.handle("DiscoveryListRequest", false, (body, session) ->
                menu(session.getStore(), DISCOVERY_MENUS));
        s.handle("LifeMenuRequest", false, (body, session) ->
                menu(session.getStore(), LIFE_MENUS));
        s.handle("WindowListRequest", false, (body, session) -> windows(session.getStore()));
        s.handle("YellowpageListRequest", true, ContentHandlers::yellowpages);
    }

    /** The advertisement whose width to height is nearest the screen's (any for no size). */
    private static Object startupAd(JsonObject body, Session session) {
        double width = number(body, "width", 0);
        double height = number(body, "height", 0);
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JsonObject ad : session.getStore().records(ADS)) {
            double distance = width <= 0 || height <= 0 ? 0 : Math.abs(width / height
                    - (double) number(ad, "width", 1) / number(ad, "height", 1));
            if (distance < bestDistance) {
                best = ad;
                bestDistance = distance;
            }
        }
        if (best == null) {
            throw Answer.error(AccountHandlers.NO_DATA, "no advertisement");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("imageUrl", text(best, "imageUrl"));
        return answer;
    }

    /** The phone number of the current apartment's property office. */
    private static Object propertyPhone(JsonObject body, Session session) {
        Store store = session.getStore();
        JsonObject apartment = currentApartment(store, session.getAccount());
        if (apartment == null) {
            throw Answer.error(DeviceHandlers.NOT_BOUND, "no apartment is bound");
        }
        String communityId = text(apartment, "communityId");
        JsonObject community = communityId == null ? null
                : store.find(COMMUNITIES, "communityId", communityId);
        JsonObject answer = new JsonObject();
        answer.addProperty("phoneNum", text(community, "propertyPhone"));
        return answer;
    }

    /** A menu as LifeMenuResponse: status 1 (usable), count and the entries in stored order. */
    static JsonObject menu(Store store, String name) {
        JsonArray entries = new JsonArray();
        for (JsonObject entry : store.records(name)) {
            entries.add(entry.deepCopy());
        }
        JsonObject menu = new JsonObject();
        menu.addProperty("status", 1);
        menu.addProperty("count", entries.size());
        menu.add("entries", entries);
        return menu;
    }

    /** The show windows as WindowListResponse (count and list), by their order. */
    static JsonObject windows(Store store) {
        List<JsonObject> windows = new ArrayList<>(store.records(WINDOWS));
        windows.sort(Comparator.comparingLong(window -> number(window, "order", 0)));
        JsonArray list = new JsonArray();
        for (JsonObject window : windows) {
            list.add(window.deepCopy());
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("count", list.size());
        answer.add("list", list);
        return answer;
    }

    private static Object yellowpages(JsonObject body, Session session) {
        Store store = session.getStore();
        JsonObject apartment = currentApartment(store, session.getAccount());
        String communityId = text(apartment, "communityId");
        List<JsonObject> pages = new ArrayList<>();
        for (JsonObject page : store.records(YELLOWPAGES)) {
            String pageCommunity = text(page, "communityId");
            if (pageCommunity == null || pageCommunity.equals(communityId)) {
                pages.add(page);
            }
        }
        pages.sort(Comparator.comparingLong(page -> number(page, "sortIndex", 0)));
        JsonArray list = new JsonArray();
        for (JsonObject page : pages) {
            list.add(page.deepCopy());
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        return answer;
    }
}
