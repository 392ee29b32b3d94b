package com.cynonex.weiju;

import android.app.Activity;
import android.content.Intent;

import com.cynonex.weiju.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (see the README): boots WeijuApplication under Robolectric, starts the
 * manifest's launcher activity with the server stand-in running on its seed data, follows the
 * screen the launcher opens, writes a picture of it to target/start.png and prints its texts.
 * Not a test (its name keeps it out of the test run): run it with
 * {@code mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Before
    public void setUp() {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity launched = AppRunner.start(launcher);
        Activity shown = AppRunner.followAny(5000);
        AppRunner.settle(500);
        File picture = AppRunner.render(shown, "start");
        System.out.println("Launcher: " + launched.getClass().getSimpleName()
                + " -> shows " + shown.getClass().getSimpleName());
        System.out.println("Picture: " + picture.getAbsolutePath());
        for (String text : AppRunner.texts(shown)) {
            System.out.println("  " + text);
        }
    }
}
