/*
 * Every page hook, whatever its name, funnels into pageStart and pageEnd, which pair up through a
 * map from page name to start time, and every event hook funnels into event, which counts by name.
 * Activity hooks key pages by simple class name, enum hooks by enum and constant name, and the
 * no-argument hooks by fixed names. The register, start, stop and unregister calls share one
 * remembered page name. All state lives in the single shared instance and is guarded by its
 * synchronized methods.
 */
package com.cynonex.weiju.stats;

import android.app.Activity;
import android.content.Context;

import com.cynonex.weiju.utils.Logger2;

import java.util.HashMap;
import java.util.Map;

/**
 * Page and event tracking. No analytics service is linked in, so it records into the log: each
 * page end with how long the page was shown, each event with how often it has happened since the
 * app started. Screens name their pages with the methods below; activities are named by class.
 */
public class PageTracker {

    private static final String TAG = "PageTracker";

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final PageTracker instance = new PageTracker();

    /**
     * A second pageStart for the same name overwrites the earlier time, so the duration counts
     * from the latest start.
     */
    private final Map<String, Long> openPages = new HashMap<String, Long>();

    private final Map<String, Integer> eventCounts = new HashMap<String, Integer>();

    /**
     * Holds one name at most; a later register replaces it without ending the earlier page.
     */
    private String registeredPage;

    public static PageTracker getInstance() {
        return instance;
    }

    public void init(Context context) {
        Logger2.info(TAG, "tracking pages of " + context.getPackageName());
    }

    public synchronized void pageStart(String page) {
        openPages.put(page, System.currentTimeMillis());
        Logger2.debug(TAG, "page start: " + page);
    }

    public synchronized void pageEnd(String page) {
        // Uses remove, not get, so a second pageEnd for the same name finds null and logs no
        // duration.
        Long start = openPages.remove(page);
        // A page started at 10000 ms and ended at 12500 ms logs "shown 2500 ms".
        Logger2.debug(TAG, "page end: " + page + (start == null ? "" : ", shown "
                + (System.currentTimeMillis() - start) + " ms"));
    }

    public synchronized void event(String name) {
        Integer count = eventCounts.get(name);
        // The first event of a name logs 1, the third logs 3.
        count = count == null ? 1 : count + 1;
        eventCounts.put(name, count);
        Logger2.info(TAG, "event: " + name + " (" + count + ")");
    }

    private static String name(Activity activity) {
        // Only the simple name is used, so same-named activities in different packages share one
        // page entry.
        return activity.getClass().getSimpleName();
    }

    private static String name(Enum<?> event) {
        // For example, RepairEvent.urge yields "RepairEvent.urge", dropping ClearTarget; it stays
        // apart from "UrgeTarget.urge" because the two enums differ.
        return event.getDeclaringClass().getSimpleName() + "." + event.name();
    }

    // activities shown and hidden

    public void onResume(Activity activity) { pageStart(name(activity)); }

    /**
     * This hook and all the activity hooks below are aliases, so any resume-style call and any
     * pause-style call on one activity still pair up.
     */
    public void onPause(Activity activity) { pageEnd(name(activity)); }

    public void onPageResume(Activity activity) { pageStart(name(activity)); }

    public void onPagePause(Activity activity) { pageEnd(name(activity)); }

    public void trackPageStart(Activity activity) { pageStart(name(activity)); }

    public void trackPageEnd(Activity activity) { pageEnd(name(activity)); }

    public void trackStart(Activity activity) { pageStart(name(activity)); }

    public void trackEnd(Activity activity) { pageEnd(name(activity)); }

    public void trackResume(Activity activity) { pageStart(name(activity)); }

    public void trackPause(Activity activity) { pageEnd(name(activity)); }

    public void onBillResume(Activity activity) { pageStart(name(activity)); }

    public void onBillPause(Activity activity) { pageEnd(name(activity)); }

    public void onBulletinResume(Activity activity) { pageStart(name(activity)); }

    public void onBulletinPause(Activity activity) { pageEnd(name(activity)); }

    public void onActivityResume(Activity activity) { pageStart(name(activity)); }

    public void onActivityPause(Activity activity) { pageEnd(name(activity)); }

    public void onSettingPageResume(Activity activity) { pageStart(name(activity)); }

    public void onSettingPagePause(Activity activity) { pageEnd(name(activity)); }

    /** register(activity) then start() shows its page; stop() then unregister(activity) hides it. */
    public synchronized void register(Activity activity) { registeredPage = name(activity); }

    public synchronized void start() {
        if (registeredPage != null) {
            pageStart(registeredPage);
        }
    }

    public synchronized void stop() {
        if (registeredPage != null) {
            pageEnd(registeredPage);
        }
    }

    public synchronized void unregister(Activity activity) {
        // Only the registered activity clears the name, and clearing does not end its page, so
        // call stop first.
        if (name(activity).equals(registeredPage)) {
            registeredPage = null;
        }
    }

    // named pages

    public void trackResume() { pageStart("RegisterVerification"); }

    public void trackPause() { pageEnd("RegisterVerification"); }

    public void onFragmentResume() { pageStart("RepairDetail"); }

    public void onFragmentPause() { pageEnd("RepairDetail"); }

    public void startRepairSubmitPage() { pageStart("RepairSubmit"); }

    public void endRepairSubmitPage() { pageEnd("RepairSubmit"); }

    public void onSecurityPageStart() { pageStart("Security"); }

    public void onSecurityPageEnd() { pageEnd("Security"); }

    public void onLifePageStart() { pageStart("Life"); }

    public void onLifePageEnd() { pageEnd("Life"); }

    public void onDiscoveryPageStart() { pageStart("Discovery"); }

    public void onDiscoveryPageEnd() { pageEnd("Discovery"); }

    // events

    public void track(Enum<?> event) { event(name(event)); }

    /**
     * A text name equal to an enum's derived name, such as "Event.delete", counts together with
     * that enum.
     */
    public void track(String event) { event(event); }

    public void onEvent(Enum<?> event) { event(name(event)); }

    public void trackEvent(Enum<?> event) { event(name(event)); }

    public void addTarget(Enum<?> event) { event(name(event)); }

    public void onModifyNickname() { event("modify_nickname"); }

    public void onModifyPortrait(Activity activity) { event("modify_portrait"); }

    public void onLogout() { event("logout"); }

    public void trackFeedback() { event("feedback"); }

    public void trackElevatorCall(Activity activity) { event("elevator_call"); }

    public void reportRegistrationFailed(String reason) { event("voip_registration_failed: " + reason); }

    public void reportP2pStatus(String status) { event("p2p_status: " + status); }

    /** The app is left: pages still open are ended. */
    public synchronized void onAppExit(Context context) {
        // The keys are copied first because pageEnd removes from openPages; iterating the live key
        // set would throw ConcurrentModificationException.
        for (String page : openPages.keySet().toArray(new String[0])) {
            pageEnd(page);
        }
        event("app_exit");
    }
}
