/*
 * Robolectric tests of MainActivity's life cycle: launch setup, the splash and the chosen
 * platform, event reporting, messages sent on resume and on network change, activity events passed
 * on to the UnityPlayer, recreation and restart. Assertions read what the activity left behind
 * rather than the calls it made. That includes content view children, shadow notifications,
 * started intents, log lines under a tag and the message list kept by Game. Tests that need the
 * device id wait for it with Game.await, as it may still be empty when launch returns.
 */
package com.rallalia.ludocafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rallalia.ludocafe.enums.ReturnMsgType;
import com.rallalia.ludocafe.platforms.JF2GooglePlay;
import com.rallalia.ludocafe.report.DefaultStartup;
import com.rallalia.ludocafe.report.EmptyGenerator;
import com.rallalia.ludocafe.utils.NotificationUtil;
import com.rallalia.ludocafe.utils.Tools;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.security.Permission;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launchShowsPlayerAndSplashPicksPlatformAndCleansUp() throws Exception {
        // An apk is left in the downloads folder and a notification is posted before launch, so
        // the test can show that launch deletes the file and clears every notification.
        File oldApk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "old.apk");
        assertTrue(oldApk.createNewFile());
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        notifications.notify(1, new Notification.Builder(RuntimeEnvironment.getApplication(), "old").build());
        MainActivity activity = Game.launch();
        assertEquals(0, shadowOf(notifications).size());
        // The notification channel with CHANNEL_ID must exist once launch is done.
        assertNotNull(notifications.getNotificationChannel(NotificationUtil.CHANNEL_ID));

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The player view is child 0 of the content view, and the splash ImageView lies on top at
        // child 1, filling the height.
        assertSame(activity.GetUnity(), content.getChildAt(0));
        ImageView splash = (ImageView) content.getChildAt(1);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, splash.getLayoutParams().height);
        // Only the layout-fullscreen bit of the decor view's system UI flags is checked.
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0);

        // With no other setup, the platform is JF2GooglePlay and the game URL points at its gp
        // page.
        assertTrue(activity.getPlatform() instanceof JF2GooglePlay);
        assertEquals("https://i.game-service.example/static/platform/gp/index.html", activity.GAMEURL());
        assertFalse(oldApk.exists());
        // Waiting here keeps a lookup that is still running from spilling into the next test.
        Game.await(() -> !Tools.GetDeviceID().isEmpty());
    }

    @Test
    public void eventsReachTheReporter() throws Exception {
        MainActivity activity = Game.launch();
        Game.await(() -> !Tools.GetDeviceID().isEmpty());
        // The user id set here must appear in later reports as user_id.
        activity.setUserId("u1");
        activity.onNormalEvent("login", "");
        String tag = "ludocafe";
        // A normal event is logged under the ludocafe tag as report, the platform class name, the
        // event name and a map. That map holds user_id, gaid equal to the device id, and mac,
        // among others.
        assertTrue(Game.log(tag).contains("report JF2GooglePlay login {"));
        assertTrue(Game.log(tag).contains("user_id=u1"));
        assertTrue(Game.log(tag).contains("gaid=" + Tools.GetDeviceID()));
        assertTrue(Game.log(tag).contains("mac="));

        Map<String, Object> map = new HashMap<>();
        map.put("level", 3);
        // A direct report logs exactly the map it is given, with no ids added: {level=3}.
        activity.onReportDirectly("levelUp", map);
        assertTrue(Game.log(tag).contains("report JF2GooglePlay levelUp {level=3}"));

        // The charge event logs the last order's centerOrderId o7, its price 199 divided by 100
        // (1.99), and the user id u1. The sku need not exist for this.
        activity.getPlatform().pay("{\"sku\":\"none\",\"centerOrderId\":\"o7\",\"price\":\"199\"}");
        activity.onEventChargeHandler();
        assertTrue(Game.log(tag).contains("charge JF2GooglePlay o7 1.99 u1"));

        // Without a setup of their own, startup and link generator are the shared default and
        // empty singletons.
        assertSame(DefaultStartup.getInstance(), activity.getStartup());
        assertSame(EmptyGenerator.getInstance(), activity.getLinkGenerator());
    }

    @Test
    public void resumeTellsPauseTimeNetworkAndNotification() throws Exception {
        // Launching with NotificationUtil.EXTRA_NOTIFY_DATA must send a NOTIFICATION_CLICK message
        // whose data is the extra's string unchanged.
        Intent intent = Game.launcher().putExtra(NotificationUtil.EXTRA_NOTIFY_DATA, "{\"gift\":1}");
        MainActivity activity = Game.launch(intent);
        JSONObject click = Game.last().getJSONObject("data");
        assertEquals(ReturnMsgType.NOTIFICATION_CLICK.getMsgType(), click.getString("msgType"));
        assertEquals("{\"gift\":1}", click.getString("data"));

        // Broadcast receivers run on the main looper, so it is idled before the NETWORK_STATE
        // message is read.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject network = Game.last().getJSONObject("data");
        assertEquals(ReturnMsgType.NETWORK_STATE.getMsgType(), network.getString("msgType"));
        assertTrue(network.has("connected"));

        // While paused, the same broadcast must add no message.
        Game.controller.pause();
        int count = Game.messages().size();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, Game.messages().size());

        // Sleeping 30 ms gives the pause a length. The resume message's time must be at least 30
        // and under 10000, so it is the paused span in milliseconds, not a clock time.
        Thread.sleep(30);
        Game.controller.resume();
        // The first message after the pause must be the RETURN_FUNCTION_RESUME return, and it must
        // be the only one added.
        JSONObject resume = Game.messages().get(count);
        assertEquals(ReturnMsgType.RETURN_FUNCTION_RESUME.getMsgType(), resume.getString("returnFunStr"));
        long time = resume.getJSONObject("data").getLong("time");
        assertTrue(time >= 30 && time < 10000);
        assertEquals(count + 1, Game.messages().size());
    }

    @Test
    public void playerGetsTheActivityEvents() throws Exception {
        MainActivity activity = Game.launch();
        // Each of these activity callbacks must reach the player, which is checked by the line it
        // logs under UnityPlayer.TAG.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        activity.onWindowFocusChanged(true);
        activity.onConfigurationChanged(new Configuration());
        activity.onLowMemory();
        Game.controller.newIntent(new Intent("game.open"));
        String log = Game.log(UnityPlayer.TAG);
        for (String call : new String[]{"injectEvent KeyEvent", "injectEvent MotionEvent", "windowFocusChanged true",
                "configurationChanged", "lowMemory", "newIntent game.open"}) {
            assertTrue(call, log.contains(call));
        }
        // When the player unloads, the activity must move its task to the back.
        activity.onUnityPlayerUnloaded();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void recreatedActivityBuildsItsOwnPlayer() throws Exception {
        MainActivity first = Game.launch();
        // After recreate, the new activity must be the static instance and own its own player at
        // child 0 of its content view.
        Game.controller.recreate();
        MainActivity second = Game.controller.get();
        assertNotSame(first, second);
        assertSame(second, MainActivity.getInstance());
        ViewGroup content = second.findViewById(android.R.id.content);
        assertSame(second.GetUnity(), content.getChildAt(0));
    }

    @Test
    public void restartStartsLauncherInNewTaskAndExits() throws Exception {
        MainActivity activity = Game.launch();
        // The security manager turns System.exit into a SecurityException carrying the status, so
        // restart can be watched without ending the test JVM. Allowing every permission keeps all
        // other checks passing.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        String refused = null;
        try {
            activity.restart();
        } catch (SecurityException e) {
            refused = e.getMessage();
        } finally {
            // The manager is removed in finally, so later tests run without it even if restart
            // throws something else.
            System.setSecurityManager(null);
        }
        // restart must exit with status 0. The exception stops restart there, so the launcher
        // intent checked below was started before the exit call.
        assertEquals("exit 0", refused);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        // Only the NEW_TASK and CLEAR_TASK bits are compared, so other flags may be set as well.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                started.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // Exactly one activity was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
