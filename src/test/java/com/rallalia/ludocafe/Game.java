/*
 * Test helpers that drive MainActivity under Robolectric and read what reached the game. Each
 * UnitySendMessage appears in the log under UnityPlayer.TAG as "object.method json", and messages
 * parses those lines back into JSON in the order they were sent. last, log and await build on this
 * so that tests can inspect results and wait for background work.
 */
package com.rallalia.ludocafe;

import static org.junit.Assert.fail;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The game's side for tests and the start: launches MainActivity and reads what the game received. */
public class Game {
    /**
     * Static, so the latest launch's controller stays reachable; each launch replaces it.
     */
    static ActivityController<MainActivity> controller;

    static Intent launcher() {
        // The launch intent for the built package, so the activity starts as it would from the
        // home screen.
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.rallalia.dominocafe");
    }

    /** Starts MainActivity as a fresh process would, with the first-instance field cleared. */
    static MainActivity launch(Intent intent) throws Exception {
        // Clears the static field by reflection before each launch, so that the new activity, and
        // not one from an earlier launch in the same process, becomes the instance.
        Field instance = MainActivity.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // setup drives the activity through create, start and resume before it is returned.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    static MainActivity launch() throws Exception {
        return launch(launcher());
    }

    /** Every message that UnitySendMessage handed the game so far. */
    static List<JSONObject> messages() throws JSONException {
        String prefix = JavaBridge.receiveObjStr + "." + JavaBridge.receiveCsharpStr + " ";
        List<JSONObject> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            // Other lines under the tag are skipped. "JavaBridge.OnJavaMessage {...}" yields the
            // object that follows the space.
            if (item.msg.startsWith(prefix)) messages.add(new JSONObject(item.msg.substring(prefix.length())));
        }
        return messages;
    }

    static JSONObject last() throws JSONException {
        List<JSONObject> messages = messages();
        // Null when nothing has been sent yet.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** The lines logged under that tag so far, each ending in a newline. */
    static String log(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) text.append(item.msg).append('\n');
        return text.toString();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 10 s and fails the test on timeout; the condition is checked
        // again before each sleep.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) fail("timed out");
        }
    }
}
