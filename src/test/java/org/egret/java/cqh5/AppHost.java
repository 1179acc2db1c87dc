/*
 * Builds cqh5 through its full Robolectric lifecycle against a loopback HotUpdateServer, grants
 * the permission request and prints the window's view tree. The static helpers are shared with
 * JobsTest: startGame builds the activity and waits until the hot update has run the game, while
 * engine and log expose the engine object and the log lines the tests assert on.
 */
package org.egret.java.cqh5;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.*;
import android.widget.TextView;

import hotupdate.HotUpdateServer;

import java.util.stream.Collectors;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

// The app's host: opens cqh5 under Robolectric as Android would and prints what the screen shows.
// Its helpers serve the tests too.
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    /**
     * Request code 1 with these two permissions is what cqh5 asks for, as JobsTest checks; GRANTED
     * pairs with them by index.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

    @Test
    public void run() throws Exception {
        // Prints Android log output to the console, so the app's log appears before the view tree.
        ShadowLog.stream = System.out;
        HotUpdateServer server = new HotUpdateServer();
        cqh5 activity = startGame();
        activity.onRequestPermissionsResult(1, PERMISSIONS, GRANTED);
        // The server is needed only while startGame waits for the hot update.
        server.stop();
        System.out.println("The screen shows:");
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getSimpleName()
                + (view instanceof TextView ? ": " + ((TextView) view).getText() : ""));
        // Walks the tree depth first, two more spaces per level; the condition skips children of
        // any view that is not a ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }

    static cqh5 startGame() throws Exception {
        cqh5 activity = Robolectric.buildActivity(cqh5.class).setup().get();
        waitForGame(activity);
        return activity;
    }

    // lets the hot update finish: the loading screen goes once the game runs
    static void waitForGame(Activity activity) throws InterruptedException {
        // Polls up to 200 times at 25 ms, about 5 s; idle runs the UI work posted by the worker's
        // runOnUiThread, which would otherwise never run under Robolectric.
        for (int i = 0; i < 200 && activity.findViewById(R.id.bar) != null; i++) {
            Thread.sleep(25);
            shadowOf(activity.getMainLooper()).idle();
        }
    }

    static EgretGameEngine engine(cqh5 activity) {
        // Reads cqh5's private gameEngine field by reflection.
        return ReflectionHelpers.getField(activity, "gameEngine");
    }

    static String log(String tag) {
        // One line per message for the tag, in logging order, each ending in a newline, so tests
        // can use endsWith and split.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg + "\n").collect(Collectors.joining());
    }
}
