package com.cynonex.weiju;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynonex.weiju.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app's screens under Robolectric the way the system would: starts an activity from an
 * intent, follows the activity it starts next, lets the main looper and the loaders' worker
 * threads run, and draws a screen into a PNG.
 */
public final class AppRunner {

    private AppRunner() {
    }

    /** Runs what the main looper has due now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and worker threads run until the condition holds (or times out). */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Lets everything run for the given time. */
    public static void settle(long millis) {
        waitUntil(() -> false, millis);
    }

    /**
     * Starts the activity of the intent (created, started, resumed and visible) and waits for the
     * account sync it starts.
     */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                    intent.getComponent().getClassName());
            final Activity activity;
            // The server answers after the screen's first frame, as a device's network would.
            StubServer.hold();
            try {
                activity = Robolectric.buildActivity(type, intent).setup().get();
            } finally {
                StubServer.release();
            }
            idle();
            // The main screen syncs the account as it starts (loader 3866): tests go on from the
            // synced screen, as a user would.
            waitUntil(() -> activity.getLoaderManager().getLoader(3866) == null, 5000);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Activity start(Class<? extends Activity> type) {
        return start(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The next activity intent started by anyone, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the next started activity, whatever its class, and starts it. */
    public static Activity followAny(long timeoutMillis) {
        Intent[] found = new Intent[1];
        waitUntil(() -> (found[0] = nextStarted()) != null, timeoutMillis);
        if (found[0] == null) {
            throw new AssertionError("no activity started");
        }
        return start(found[0]);
    }

    /** Waits for the next started activity of the given class and starts it. */
    public static Activity follow(Class<? extends Activity> type, long timeoutMillis) {
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            Intent next;
            while ((next = nextStarted()) != null) {
                if (next.getComponent() != null
                        && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        }, timeoutMillis);
        if (found[0] == null) {
            throw new AssertionError("not started: " + type.getSimpleName());
        }
        return start(found[0]);
    }

    /** Draws the activity's window into target/<name>.png. */
    public static File render(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = 720;
        int height = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The texts of the visible text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Signs in as the program does at a start with stored credentials: the app's own account
     * sync (loader 3856) with phone number and password, which stores the account, the current
     * apartment and the server config and opens the session.
     */
    public static void signIn(String phone, String password) {
        UserSession.reset();
        android.os.Bundle args = new android.os.Bundle();
        args.putString("extra.account.phonenum", phone);
        args.putString("extra.account.passwd", password);
        com.cynonex.weiju.task.AccountSyncTask task = new com.cynonex.weiju.task.AccountSyncTask(
                RuntimeEnvironment.getApplication(), args);
        task.registerListener(3856, (loader, data) -> { });
        com.cynonex.weiju.result.ServiceException result =
                (com.cynonex.weiju.result.ServiceException) task.loadInBackground();
        if (!result.isValid()) {
            throw new AssertionError("sign-in failed: " + result.getCode());
        }
    }

    /**
     * Hands the result a finished activity set to the activity that started it for a result
     * (onActivityResult), as the system does when the finished one closes.
     */
    public static void deliverResult(Activity finished, Activity caller) {
        if (!finished.isFinishing()) {
            throw new AssertionError(finished.getClass().getSimpleName() + " has not finished");
        }
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle();
    }

    /**
     * Waits for the next started intent for the live activity's class and hands it to that
     * instance (onNewIntent), as the system does for a singleTask screen or a SINGLE_TOP intent.
     */
    public static Intent deliver(Activity live, long timeoutMillis) {
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            Intent next;
            while ((next = nextStarted()) != null) {
                if (next.getComponent() != null
                        && next.getComponent().getClassName().equals(live.getClass().getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        }, timeoutMillis);
        if (found[0] == null) {
            throw new AssertionError("not started: " + live.getClass().getSimpleName());
        }
        new android.app.Instrumentation().callActivityOnNewIntent(live, found[0]);
        idle();
        return found[0];
    }

    /** What the URL answers, as the page view or media player the app hands it to would load it. */
    public static String fetch(String url) throws IOException {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.ISO_8859_1);
        }
    }

    /** The view with the given tag (the app's click tags) under the activity's window. */
    public static View withTag(Activity activity, Object tag) {
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }
}
