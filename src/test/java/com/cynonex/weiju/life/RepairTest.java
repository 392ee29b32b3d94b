/*
 * Drives the repair screens end to end under Robolectric against StubServer. Each test signs in
 * and starts RepairListActivity or RepairActivity, either directly or from the life tab through
 * LifeTabTest.openService, then reads rows, toasts and the server's stored repairs. The server's
 * store holds three repairs: id 3 Door and lock (New), id 2 Electrical (Accepted) and id 1
 * Plumbing (Done); a submit adds id 4. A test makes a request fail by replacing its handler with
 * server.handle before the screen asks. The private helpers find a list by its adapter type,
 * flatten rows to text and click a row by its index after the list's headers.
 */
package com.cynonex.weiju.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.cynonex.weiju.AppRunner;
import com.cynonex.weiju.DeviceMedia;
import com.cynonex.weiju.R;
import com.cynonex.weiju.WeijuApplication;
import com.cynonex.weiju.db.data.RepairRecordHelper;
import com.cynonex.weiju.push.PushActions;
import com.cynonex.weiju.push.PushMessage;
import com.cynonex.weiju.push.PushProcessService;
import com.cynonex.weiju.server.Answer;
import com.cynonex.weiju.server.RepairHandlers;
import com.cynonex.weiju.server.StubServer;
import com.cynonex.weiju.ui.homepage.MainActivity;
import com.cynonex.weiju.ui.image.ImageActivity;
import com.cynonex.weiju.ui.life.repair.RepairActivity;
import com.cynonex.weiju.ui.life.repair.RepairDetailFragment;
import com.cynonex.weiju.ui.life.repair.RepairListActivity;
import com.cynonex.weiju.ui.life.repair.RepairListDoneAdapter;
import com.cynonex.weiju.ui.life.repair.RepairListSubmitAdapter;
import com.cynonex.weiju.ui.life.repair.RepairSubmitFragment;
import com.cynonex.weiju.ui.localalbum.AlbumSelectedActivity;
import com.cynonex.weiju.ui.widget.lib.pulltorefresh.PullToRefreshBase;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Repairs: the submitted and done lists, submitting one with pictures, a repair's details with
 * urge and evaluation.
 */
@RunWith(RobolectricTestRunner.class)
public class RepairTest {

    /**
     * Kept so a test can swap a request's handler and read or change the stored repairs that the
     * screens show.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // Reports external storage as mounted, since picture() writes its files into the public
        // pictures directory on it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = StubServer.start();
        // Signs in before any screen starts; the submit form's phone field is filled from this
        // account's number.
        AppRunner.signIn("13800000001", "123456");
        // The screens open from the main screen, which lets them run (LifeCycleActivity).
        WeijuApplication.setMainStarted(true);
    }

    @After
    public void tearDown() {
        // Stops the server this test started in setUp, so the next test starts its own.
        StubServer.stop();
    }

    /** From the life tab: both tabs from the server, grouped by day; a row opens its details. */
    @Test
    public void listsByDayOpenDetails() {
        Activity main = AppRunner.start(MainActivity.class);
        // Reaches the list as a user would: main screen, life tab, then position 3 of the server's
        // menu, which LifeTabTest shows is Repairs.
        Activity activity = LifeTabTest.openService(main, 3, RepairListActivity.class);
        assertTrue(AppRunner.texts(activity).containsAll(Arrays.asList("Submitted", "Done")));

        // Submitted: every repair, newest first, a date row before each day.
        ListView submitted = list(activity, RepairListSubmitAdapter.class);
        // Six rows are three repairs, each after a date row. Rows 0, 2 and 4 are dates, and rows
        // 1, 3 and 5 are repairs 3, 2 and 1, highest id first.
        assertTrue(AppRunner.waitUntil(() -> rows(submitted).size() == 6, 5000));
        List<String> rows = rows(submitted);
        // The date row's text is a yyyy-MM-dd date; the row itself is the assertion message, so a
        // failure shows what was there.
        assertTrue(rows.get(0), rows.get(0).matches("\\d{4}-\\d\\d-\\d\\d"));
        // rows() joins a row's texts with spaces, so the row ends with the repair type, its status
        // and the Urge label.
        assertTrue(rows.get(1), rows.get(1).endsWith("Door and lock New Urge"));
        assertTrue(rows.get(3), rows.get(3).endsWith("Electrical Accepted Urge"));
        assertTrue(rows.get(5), rows.get(5).endsWith("Plumbing Done Urge"));
        // Loading the list also writes the three repairs into the local RepairRecordHelper store.
        assertEquals(3, RepairRecordHelper.getInstance(activity).getAll().size());
        // A date row opens nothing; a repair row its details.
        click(submitted, 0);
        // A date row starts no activity, so nextStarted() returns null.
        assertNull(AppRunner.nextStarted());
        click(submitted, 3);
        // Row 3 is the Electrical repair, whose details open with record id 2.
        assertDetailsOpened(2);

        // Done: the done repair, to rate.
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        ListView done = list(activity, RepairListDoneAdapter.class);
        // Two rows: a date row and the single done repair.
        assertTrue(AppRunner.waitUntil(() -> rows(done).size() == 2, 5000));
        assertTrue(rows(done).get(1), rows(done).get(1).contains("Plumbing"));
        // The done repair is not rated yet, so its row ends with the Rate label.
        assertTrue(rows(done).get(1).endsWith("Rate"));
        click(done, 1);
        assertDetailsOpened(1);
    }

    /** Pulling the list down fetches what the server has now; a row's urge reminds the office. */
    @Test
    public void refreshAndUrge() {
        // Opened directly, without the main screen; setUp's setMainStarted(true) lets it run.
        Activity activity = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(),
                RepairListActivity.class));
        ListView submitted = list(activity, RepairListSubmitAdapter.class);
        assertTrue(AppRunner.waitUntil(() -> rows(submitted).size() == 6, 5000));
        // Changes repair 3 on the server only; the list keeps its old row until it is refreshed.
        server.getStore().find("repairs", 3).addProperty("status", 2);

        // The pull-to-refresh widget is the list's parent, so the gesture goes to it rather than
        // to the list.
        pull((PullToRefreshBase<?>) submitted.getParent());
        // Row 1 is repair 3, which now shows its new status 2 as Repairing.
        assertTrue(AppRunner.waitUntil(() -> rows(submitted).get(1).endsWith("Repairing Urge"), 5000));

        // Adapter positions count the header views, so row 3 (repair 2) is at the header count
        // plus 3.
        int urge = submitted.getHeaderViewsCount() + 3;
        // Builds row 3's view from the adapter and clicks its urge text directly, without the row
        // being on screen.
        submitted.getAdapter().getView(urge, null, submitted).findViewById(R.id.urgeTextView).performClick();
        assertTrue(AppRunner.waitUntil(() -> "The property office has been reminded."
                .equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The server counted exactly one urge on repair 2.
        assertEquals(1, server.getStore().find("repairs", 2).get("urgeCount").getAsInt());
    }

    /** A repair a push saved before any list load is listed, without the server too, and opens. */
    @Test
    public void repairSavedByPushIsListed() {
        // A repair-type push with cursor id 2 makes PushProcessService fetch repair 2 and save it
        // locally before any list has loaded.
        PushMessage message = new PushMessage();
        message.setType(PushActions.TYPE_REPAIR);
        message.setCursorId(2);
        // The service is built and started by hand, since Robolectric does not run started
        // services on its own.
        Robolectric.buildService(PushProcessService.class, new Intent().putExtra(
                "com.cynonex.weiju.push.message", message)).create().startCommand(0, 1);
        Context app = RuntimeEnvironment.getApplication();
        // Polls the local store until repair 2 is there, for up to five seconds.
        assertTrue(AppRunner.waitUntil(() -> RepairRecordHelper.getInstance(app).findById(2) != null,
                5000));
        // From here the list request fails, so whatever the list shows can only come from the
        // local store.
        server.handle("RepairListRequest", true, (body, session) -> {
            throw Answer.error("500", "down");
        });

        ListView submitted = list(AppRunner.start(new Intent(app, RepairListActivity.class)),
                RepairListSubmitAdapter.class);
        // With the request failing, the list shows a single row: the stored repair, with no date
        // row before it.
        assertTrue(AppRunner.waitUntil(() -> rows(submitted).size() == 1, 5000));
        assertTrue(rows(submitted).get(0), rows(submitted).get(0).contains("Accepted"));
        click(submitted, 0);
        assertDetailsOpened(2);
    }

    /** From the list: a type, a description and two pictures from the device, submitted. */
    @Test
    public void submitWithPictures() throws Exception {
        // Two device pictures of 300 and 200 bytes; the sizes let the upload check tell the first
        // picture from the second.
        DeviceMedia.install().add(picture("leak.jpg", 300), picture("tap.jpg", 200));
        Activity list = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(),
                RepairListActivity.class));
        AppRunner.withTag(list, 258).performClick();
        Activity form = AppRunner.follow(RepairActivity.class, 2000);
        Spinner types = (Spinner) form.findViewById(R.id.life_repair_submit_type_spinner);
        // The types arrive from the server: five entries with Plumbing at position 1. Position 0,
        // the starting selection, counts as no choice (see submitRefused).
        assertTrue(AppRunner.waitUntil(() -> types.getCount() == 5, 5000));
        assertEquals("Plumbing", types.getItemAtPosition(1));
        // The phone field starts with the signed-in account's number.
        assertEquals("13800000001", ((EditText) form.findViewById(R.id.life_repair_submit_phone_edi))
                .getText().toString());
        // Position 1 is saved on the server as type 1.
        types.setSelection(1);
        ((EditText) form.findViewById(R.id.life_repair_submit_desc_edi)).setText("The bathroom tap drips");

        // The pictures come from the device's pictures, picked in the album screen.
        AppRunner.withTag(form, 258).performClick();
        // Peeking leaves the pick request queued so follow can still start the album screen, and
        // keeps its intent to route the album's result back.
        Intent pick = shadowOf(form).peekNextStartedActivityForResult().intent;
        Activity album = AppRunner.follow(AlbumSelectedActivity.class, 2000);
        GridView cells = (GridView) album.findViewById(R.id.gridView);
        // With two device pictures the grid has three cells; cells 1 and 2 are clicked, and both
        // pictures end up on the repair.
        assertTrue(AppRunner.waitUntil(() -> cells.getCount() == 3, 5000));
        cells.performItemClick(cells.getAdapter().getView(1, null, cells), 1, 1);
        cells.performItemClick(cells.getAdapter().getView(2, null, cells), 2, 2);
        // Confirming in the album finishes it with its result set.
        AppRunner.withTag(album, 277).performClick();
        assertTrue(album.isFinishing());
        // Robolectric does not pass results between activities by itself, so the album's result
        // code and intent are handed to the form as the answer to the pick request.
        shadowOf(form).receiveResult(pick, shadowOf(album).getResultCode(),
                shadowOf(album).getResultIntent());
        LinearLayout pics = (LinearLayout) form.findViewById(R.id.life_repair_submit_desc_pics);
        // The form's picture strip shows its second child once pictures are added.
        assertEquals(View.VISIBLE, pics.getChildAt(1).getVisibility());

        AppRunner.withTag(form, 277).performClick();
        // Allows up to ten seconds, because both pictures are uploaded as part of the submit, and
        // the form finishes only on success.
        assertTrue(AppRunner.waitUntil(form::isFinishing, 10000));
        assertTrue(AppRunner.waitUntil(() -> "Your repair order has been submitted."
                .equals(ShadowToast.getTextOfLatestToast()), 2000));
        // The three existing repairs have ids 1 to 3, so the new one is id 4.
        JsonObject repair = server.getStore().find("repairs", 4);
        assertEquals(1, repair.get("type").getAsInt());
        assertEquals("The bathroom tap drips", repair.get("description").getAsString());
        assertEquals("13800000001", repair.get("submitPhone").getAsString());
        assertEquals(2, repair.getAsJsonArray("pictures").size());
        // Each picture was uploaded and is served at the address the repair keeps.
        String url = repair.getAsJsonArray("pictures").get(0).getAsString();
        // The file key is the part of the URL after /files/, the path under the server's files
        // directory.
        String key = url.substring(url.indexOf("/files/") + "/files/".length());
        assertTrue(key, key.startsWith("repair/1001/"));
        // The first picture on the repair is the 300-byte leak.jpg, so the picking order is kept
        // and all its bytes arrived.
        assertEquals(300, new File(StubServer.getFilesDir(), key).length());
        // A successful submit also adds the new repair to the local store, four in all.
        assertEquals(4, RepairRecordHelper.getInstance(form).getAll().size());
    }

    /**
     * Types that fail to load offer a retry; a missing type or phone and a failed upload stop the
     * submit.
     */
    @Test
    public void submitRefused() throws Exception {
        // The types request fails first, so the form shows its network error view instead of its
        // content.
        server.handle("RepairTypesRequest", true, (body, session) -> {
            throw Answer.error("500", "down");
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RepairActivity.class);
        intent.putExtra("com.cynonex.weiju.repair.tag", RepairSubmitFragment.TAG);
        Activity form = AppRunner.start(intent);
        View error = form.findViewById(R.id.life_repair_submit_net_error);
        assertTrue(AppRunner.waitUntil(() -> error.getVisibility() == View.VISIBLE, 5000));
        // Registers the normal repair handlers again, replacing the failing one, so the retry can
        // load the types.
        RepairHandlers.register(server);
        AppRunner.withTag(form, 274).performClick();
        View content = form.findViewById(R.id.life_repair_submit_content);
        assertTrue(AppRunner.waitUntil(() -> content.getVisibility() == View.VISIBLE, 5000));

        // No wait is needed: with no type chosen the form refuses before any request, so the toast
        // is already set.
        AppRunner.withTag(form, 277).performClick();
        assertEquals("Please choose a repair type.", ShadowToast.getTextOfLatestToast());
        ((Spinner) form.findViewById(R.id.life_repair_submit_type_spinner)).setSelection(2);
        EditText phone = (EditText) form.findViewById(R.id.life_repair_submit_phone_edi);
        // Clears the prefilled phone so that the phone check is reached.
        phone.setText("");
        AppRunner.withTag(form, 277).performClick();
        assertEquals("Please enter a phone number.", ShadowToast.getTextOfLatestToast());

        // An empty picture cannot be uploaded: nothing is submitted.
        phone.setText("13800000001");
        // A pick result built by hand, using the same urls extra the album returns, holding one
        // zero-byte picture.
        Intent picked = new Intent().putStringArrayListExtra("com.cynonex.weiju.urls",
                new ArrayList<>(Arrays.asList(picture("empty.jpg", 0))));
        AppRunner.withTag(form, 258).performClick();
        // getNextStartedActivityForResult removes the pick request, so the album screen is never
        // started; the built result answers the request instead.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, picked);
        AppRunner.withTag(form, 277).performClick();
        // Submitting uploads the pictures first; the empty file's upload fails and the toast
        // reports it.
        assertTrue(AppRunner.waitUntil(() -> "The upload failed."
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The form stays open after the failure.
        assertFalse(form.isFinishing());
        // Nothing was added on the server: it still has the three starting repairs.
        assertEquals(3, server.getStore().records("repairs").size());
    }

    /** A done repair's details and pictures; rated with a level and a comment. */
    @Test
    public void detailsPicturesAndEvaluation() {
        // Repair 1 is the done Plumbing repair.
        Activity detail = AppRunner.start(detailIntent(1));
        assertTrue(AppRunner.waitUntil(() -> AppRunner.texts(detail)
                .contains("The kitchen tap leaks"), 5000));
        // Once the details screen has loaded from the server, it reports that the order is up to
        // date.
        assertEquals("The repair order is up to date.", ShadowToast.getTextOfLatestToast());
        assertTrue(AppRunner.texts(detail).containsAll(Arrays.asList("Order number: 1", "Plumbing",
                "Done", "1 Garden Road, Building 1, Room 101", "13800000001", "Wang", "13900000001")));
        // A done repair shows no urge button.
        assertEquals(View.GONE, detail.findViewById(R.id.life_repair_detail_urge).getVisibility());

        // The first description picture opens ImageActivity with the repair's picture URLs.
        detail.findViewById(R.id.life_repair_detail_contents_desc_img0).performClick();
        Intent image = AppRunner.nextStarted();
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(Arrays.asList("http://www.server.example:8888/files/repair/1001/1.png"),
                image.getStringArrayListExtra("com.cynonex.weiju.urls"));

        // The evaluation form shows because repair 1 is done and not rated yet.
        View form = detail.findViewById(R.id.life_repair_detail_eval_submit);
        assertEquals(View.VISIBLE, form.getVisibility());
        detail.findViewById(R.id.life_repair_detail_eval_submit_button).performClick();
        // The submit checks for a rating before sending anything.
        assertEquals("Please choose a rating.", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.life_repair_detail_eval_submit_star1).performClick();
        ((EditText) detail.findViewById(R.id.life_repair_detail_eval_submit_text)).setText("Quick and clean");
        detail.findViewById(R.id.life_repair_detail_eval_submit_button).performClick();
        // On success the evaluation form hides and the rating shows in its place: star1 appears as
        // Good and is saved as 1.
        assertTrue(AppRunner.waitUntil(() -> form.getVisibility() == View.GONE, 5000));
        assertTrue(AppRunner.texts(detail).containsAll(Arrays.asList("Good", "Quick and clean")));
        JsonObject repair = server.getStore().find("repairs", 1);
        assertEquals(1, repair.get("star").getAsInt());
        assertEquals("Quick and clean", repair.get("comment").getAsString());
    }

    /**
     * A repair in hand is urged from its details; without the server its stored copy shows, also
     * after the screen is turned.
     */
    @Test
    public void urgeAndStoredCopy() {
        // Repair 2 is Accepted, so it can be urged but not rated.
        Activity detail = AppRunner.start(detailIntent(2));
        assertTrue(AppRunner.waitUntil(() -> AppRunner.texts(detail)
                .contains("The corridor light is out"), 5000));
        assertEquals(View.GONE, detail.findViewById(R.id.life_repair_detail_eval_submit).getVisibility());
        detail.findViewById(R.id.life_repair_detail_urge).performClick();
        assertTrue(AppRunner.waitUntil(() -> "The property office has been reminded."
                .equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(1, server.getStore().find("repairs", 2).get("urgeCount").getAsInt());

        // Once the query fails, a second details screen for repair 2 can only show the locally
        // stored copy.
        server.handle("RepairQueryRequest", true, (body, session) -> {
            throw Answer.error("500", "down");
        });
        Activity again = AppRunner.start(detailIntent(2));
        assertTrue(AppRunner.waitUntil(() -> AppRunner.texts(again)
                .contains("The corridor light is out"), 5000));
        assertTrue(AppRunner.texts(again).contains("Electrical"));

        // Turned, the details screen comes back with the same repair.
        Activity turned = Robolectric.buildActivity(RepairActivity.class, detailIntent(2))
                .setup().recreate().get();
        assertTrue(AppRunner.waitUntil(() -> AppRunner.texts(turned)
                .contains("The corridor light is out"), 5000));
    }

    /**
     * Builds the intent the list uses to open a repair. The tag extra picks the details fragment,
     * and the record id goes into a nested bundle as a long.
     */
    private static Intent detailIntent(long repairId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RepairActivity.class);
        intent.putExtra("com.cynonex.weiju.repair.tag", RepairDetailFragment.TAG);
        Bundle bundle = new Bundle();
        bundle.putLong("com.cynonex.weiju.repair.record.id", repairId);
        intent.putExtra("com.cynonex.weiju.repair.bundle", bundle);
        return intent;
    }

    /**
     * Takes the next started activity, so each call consumes one start, then checks that it is the
     * details screen for repairId.
     */
    private static void assertDetailsOpened(long repairId) {
        Intent next = AppRunner.nextStarted();
        assertEquals(RepairActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(RepairDetailFragment.TAG, next.getStringExtra("com.cynonex.weiju.repair.tag"));
        assertEquals(repairId, next.getBundleExtra("com.cynonex.weiju.repair.bundle")
                .getLong("com.cynonex.weiju.repair.record.id"));
    }

    /** A finger pulling the list down past the threshold and letting go. */
    private static void pull(PullToRefreshBase<?> view) {
        // All three events share t as their down time. The move goes from y 10 to y 1000, far past
        // the pull threshold, and the release starts the refresh.
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 1000, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 1000, 0));
    }

    /** A picture file on the device with the given number of bytes. */
    private static String picture(String name, int size) throws Exception {
        // Creates the directory if needed and fills the file with size zero bytes; its absolute
        // path is what the pick result carries.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[size]);
        return file.getAbsolutePath();
    }

    /**
     * Searches every ListView in the window and returns the first whose adapter is of adapterType,
     * after unwrapping HeaderViewListAdapter when the list has headers or footers. Fails the test
     * when none matches.
     */
    private static ListView list(Activity activity, Class<?> adapterType) {
        List<View> found = new ArrayList<>();
        find(activity.getWindow().getDecorView(), found);
        for (View view : found) {
            Adapter adapter = ((ListView) view).getAdapter();
            if (adapter instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            if (adapterType.isInstance(adapter)) {
                return (ListView) view;
            }
        }
        throw new AssertionError("no list of " + adapterType.getSimpleName());
    }

    /**
     * Walks the view tree depth-first and collects every ListView, including any nested inside
     * another's children.
     */
    private static void find(View view, List<View> found) {
        if (view instanceof ListView) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /**
     * Returns the text of each data row and skips header and footer positions. For example, with
     * one header, one footer and a count of 8, positions 1 to 6 give six rows.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        int end = list.getAdapter().getCount() - list.getFooterViewsCount();
        for (int i = list.getHeaderViewsCount(); i < end; i++) {
            // Each row becomes its texts joined with single spaces, which is what the endsWith and
            // contains checks compare against.
            rows.add(String.join(" ", AppRunner.texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    private static void click(ListView list, int row) {
        // Turns a data row index into an adapter position by adding the header count; the id
        // passed is the same position.
        int position = row + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
