/*
 * Starts the program as the launcher would and follows it through its first screens. The app is
 * launched through the package's launch intent, which must open WelcomActivity, and what comes
 * next depends on the state set up first. With no account, the entrance screen follows. A
 * signed-in user whose server data has changed gets the main screen with that data synced. Logging
 * out returns to the entrance screen and the server drops the session. After an earlier log-in,
 * the next start shows the cached ad, and a "-2" sync answer opens a re-login dialog. NATIVE
 * graphics mode lets render save real images of the screens.
 */
package com.cynonex.weiju.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.cynonex.voip.CynonexVoipManager;
import com.cynonex.voip.core.CynonexVoipCore;
import com.cynonex.weiju.AppRunner;
import com.cynonex.weiju.R;
import com.cynonex.weiju.WeijuApplication;
import com.cynonex.weiju.server.Answer;
import com.cynonex.weiju.server.Store;
import com.cynonex.weiju.server.StubServer;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.settings.ServerConfigLoader;
import com.cynonex.weiju.ui.account.AccountDetailsActivity;
import com.cynonex.weiju.ui.account.AccountSettingsItem;
import com.cynonex.weiju.ui.account.LoginPhonenumberActivity;
import com.cynonex.weiju.ui.activity.EntranceActivity;
import com.cynonex.weiju.ui.activity.WelcomActivity;
import com.cynonex.weiju.ui.homepage.MainActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

/** The program's start from the launcher: entrance, main screen, log-out, forced re-login. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartJobsTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private static Activity launch() {
        // Uses the launch intent the package manager resolves for this app's package, so the start
        // goes through the manifest's launcher entry, not a chosen class.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity welcome = AppRunner.start(launcher);
        // Each test must start at WelcomActivity.
        assertTrue(welcome instanceof WelcomActivity);
        return welcome;
    }

    @Test
    public void firstStartShowsEntrance() throws Exception {
        launch();
        Activity entrance = AppRunner.follow(EntranceActivity.class, 3000);
        // Saves an image of the entrance screen under the name "start-entrance".
        AppRunner.render(entrance, "start-entrance");
        List<String> texts = AppRunner.texts(entrance);
        // The text list itself is the failure message, so a failing check shows every text on the
        // screen.
        assertTrue(texts.toString(), texts.contains("Register"));
        assertTrue(texts.toString(), texts.contains("Log in"));
        assertTrue(texts.toString(), texts.contains("© Weiju, version 1.2.0"));
    }

    @Test
    public void startWhenLoggedInSyncsAndShowsMainScreen() throws Exception {
        AppRunner.signIn("13800000001", "123456");
        // Changed on the server since the last sign-in: the start's account sync brings them.
        Store store = server.getStore();
        // The apartment record is found by its "accountKey" field and edited after signIn. These
        // values can only reach the app through the sync at start, not through the sign-in.
        JsonObject apartment = store.find("apartments", "accountKey", "a13800000001");
        apartment.addProperty("name", "Room 101 renamed");
        apartment.getAsJsonObject("sip").addProperty("user", "100109");
        store.find("lifeMenus", "id", "5").addProperty("name", "Repairs renamed");
        store.find("discoveryMenus", "id", "4").addProperty("name", "Album renamed");
        store.find("alarmModes", "apartmentId", "1001").addProperty("mode", 3);
        launch();
        // Follow waits up to 3000 ms for the main screen after the welcome screen.
        Activity main = AppRunner.follow(MainActivity.class, 3000);
        View actionbar = main.findViewById(R.id.topActionbar);
        // Polls up to 8000 ms for two things: the renamed apartment in the action bar, and the
        // view tagged 600 being selected.
        assertTrue(AppRunner.waitUntil(() -> AppRunner.texts(actionbar).contains("Room 101 renamed")
                && AppRunner.withTag(main, 600).isSelected(), 8000));
        assertEquals("100109", ServerConfigLoader.getSipServerInfo(main).getUser());
        // The core is read once, from the running VoIP manager. The wait then needs its default
        // proxy to carry the synced user "100109" and reach RegistrationOk within 3000 ms.
        CynonexVoipCore core = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
        assertTrue(AppRunner.waitUntil(() -> core.getDefaultProxyConfig() != null
                && "100109".equals(core.getDefaultProxyConfig().getUserName())
                && core.getDefaultProxyConfig().getState() == CynonexVoipCore.RegistrationState.RegistrationOk,
                3000));

        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        // Clicking the view tagged 17 is expected to bring pager page 1 with the renamed life
        // menu. The view tagged 18 is expected to bring page 2 with the renamed discovery menu.
        AppRunner.withTag(main, 17).performClick();
        assertTrue(AppRunner.waitUntil(() -> page(pager, 1).contains("Repairs renamed"), 3000));
        AppRunner.withTag(main, 18).performClick();
        assertTrue(AppRunner.waitUntil(() -> page(pager, 2).contains("Album renamed"), 3000));
        AppRunner.withTag(main, 32).performClick();
        // The drawer slides while it is drawn.
        AppRunner.settle(400);
        AppRunner.render(main, "start-main-menu");
        assertTrue(AppRunner.texts(main.findViewById(R.id.menu_frame)).contains("Demo"));
    }

    /** The texts of the main screen's tab at the position. */
    private static List<String> page(ViewPager pager, int position) {
        // Takes the fragment for the position from the pager's FragmentPagerAdapter and reads its
        // texts.
        Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
        // Returns an empty list while the fragment has no view yet, so a waitUntil caller keeps
        // polling instead of failing.
        return fragment.getView() == null ? Collections.emptyList() : AppRunner.texts(fragment.getView());
    }

    @Test
    public void logOutReturnsToEntranceAndNextStartShowsIt() {
        AppRunner.signIn("13800000001", "123456");
        // The session token is saved before log-out, so the end of the test can check that the
        // server no longer knows it.
        String token = AccountSettings.getSessionToken(RuntimeEnvironment.getApplication());
        launch();
        Activity main = AppRunner.follow(MainActivity.class, 3000);
        AppRunner.settle(500);
        AppRunner.withTag(main, 32).performClick();
        AppRunner.withTag(main, 1).performClick();
        Activity details = AppRunner.follow(AccountDetailsActivity.class, 2000);
        ListView list = (ListView) details.findViewById(R.id.listview);
        // Clicks every list item whose TAG is 8. The loop does not stop at the first match.
        for (int i = 0; i < list.getCount(); i++) {
            if (((AccountSettingsItem) list.getItemAtPosition(i)).getTAG() == 8) {
                list.performItemClick(null, i, i);
            }
        }
        // The latest dialog must be the log-out confirmation, checked by its text.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(AppRunner.texts(confirm.getWindow().getDecorView()).contains("Log out of this account?"));
        // Clicking the dialog view tagged 265 confirms. Up to 5000 ms are allowed for the entrance
        // screen, since the log-out may go through the server.
        confirm.getWindow().getDecorView().findViewWithTag(265).performClick();
        AppRunner.follow(EntranceActivity.class, 5000);
        assertTrue(details.isFinishing());
        assertFalse(WeijuApplication.getInstance().isLoggedIn());
        // The server store no longer maps the old token to an account.
        assertNull(server.getStore().accountOfToken(token));

        // With no one logged in, a fresh launch leads to the entrance screen again.
        launch();
        AppRunner.follow(EntranceActivity.class, 2000);
    }

    @Test
    public void secondStartShowsTheAdThenAnExpiredSessionOpensLogInWithPhoneNumber() {
        launch();
        Activity entrance = AppRunner.follow(EntranceActivity.class, 3000);
        // Uses LoginTest's helper to log in through the screens, so the start-up ad is cached the
        // way a real log-in caches it.
        LoginTest.openLogin(entrance, "13800000001", "123456");
        AppRunner.deliver(entrance, 5000);
        AppRunner.follow(MainActivity.class, 2000);
        // The main screen caches the start-up ad, which the next start shows.
        assertTrue(AppRunner.waitUntil(() -> AccountSettings.get(RuntimeEnvironment.getApplication(),
                "key.advertisement.startup.url") != null, 5000));
        // The session has expired: the second start's sync is answered "-2".
        server.handle("AccountSyncRequest", false, (body, session) -> {
            // Installed only after the first log-in, so only the second start's sync fails.
            throw Answer.error("-2", "expired");
        });
        Activity welcome = launch();
        // The ad is read from the cache, so the welcome screen already has an image at launch.
        assertTrue(((ImageView) welcome.findViewById(R.id.adImageView)).getDrawable() != null);
        Activity main = AppRunner.follow(MainActivity.class, 5000);
        // The dialog follows the asynchronous "-2" sync reply, so the test polls up to 5000 ms for
        // it to be showing.
        assertTrue(AppRunner.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        // Unlike "-3", code "-2" ends the session.
        assertFalse(WeijuApplication.getInstance().isLoggedIn());
        Dialog auth = ShadowDialog.getLatestDialog();
        assertTrue(AppRunner.texts(auth.getWindow().getDecorView())
                .contains("Your login has expired. Please log in again."));
        // The dialog view tagged 265 leads first to the entrance screen and then to the
        // phone-number log-in screen.
        auth.getWindow().getDecorView().findViewWithTag(265).performClick();
        AppRunner.follow(EntranceActivity.class, 2000);
        Activity login = AppRunner.follow(LoginPhonenumberActivity.class, 2000);
        // The log-in screen comes back with the expired account's phone number already filled in.
        assertEquals("13800000001",
                ((EditText) login.findViewById(R.id.phoneEditText)).getText().toString());
    }
}
