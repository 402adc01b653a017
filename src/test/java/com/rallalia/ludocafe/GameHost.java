/*
 * Runs as a JUnit test so that Robolectric supplies the Android runtime, but acts as a scripted
 * driver. It launches MainActivity and waits for the platform ids. It then replays the calls file,
 * printing each line and every message the game received since the last print. Blank lines and
 * lines starting with # are skipped.
 */
package com.rallalia.ludocafe;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import gameserver.GameServer;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches MainActivity as the launcher does, with the game's server stand-in on
 * loopback and one product in the billing stand-in's store, then plays the game's part. It makes
 * each call of the file named by -Dcalls in turn, one a line: a JSON message to JavaBridge's entry,
 * or a public MainActivity method and its arguments, and prints what the game received.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {
    /**
     * Index of the next message not yet printed. Messages pile up for the whole run, so this
     * limits each batch to the new ones.
     */
    private int shown = 0;

    private void printReceived() throws Exception {
        List<JSONObject> messages = Game.messages();
        for (; shown < messages.size(); shown++) System.out.println("  game received " + messages.get(shown));
    }

    /**
     * Parses only int, long, float and boolean parameters; every other type gets the raw string. A
     * method taking, say, a double then fails inside invoke with IllegalArgumentException.
     */
    private static Object argument(Class<?> type, String text) {
        if (type == int.class) return Integer.parseInt(text);
        if (type == long.class) return Long.parseLong(text);
        if (type == float.class) return Float.parseFloat(text);
        if (type == boolean.class) return Boolean.parseBoolean(text);
        return text;
    }

    private static void call(MainActivity activity, String[] words) throws Exception {
        for (Method method : MainActivity.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            // A method is chosen by name and argument count only. Among overloads with the same
            // count, the first one getMethods returns wins, and that order is not specified.
            if (!method.getName().equals(words[0]) || types.length != words.length - 1) continue;
            Object[] args = new Object[types.length];
            // Example: a line "foo 3 true" against foo(int, boolean) passes 3 and true; a line
            // holding just "postPlatformInfo" calls that method with no arguments.
            for (int i = 0; i < types.length; i++) args[i] = argument(types[i], words[i + 1]);
            Object result = method.invoke(activity, args);
            if (method.getReturnType() != void.class) System.out.println("  returned " + result);
            return;
        }
        System.out.println("  no public MainActivity method " + words[0] + " with " + (words.length - 1) + " arguments");
    }

    @Test
    public void play() throws Exception {
        BillingClient.addProduct("com.rallalia.ludocafe.coupon10000", 990000, "USD");
        // The server answers USD with platform id 120000 and agent id 120000007. Per
        // GooglePlayTest, the app needs a USD product in the billing store to get these ids, and
        // keeps its defaults otherwise.
        GameServer server = new GameServer(Map.of("USD", new int[]{120000, 120000007}));
        System.setProperty("interfaceUrl", server.url());
        MainActivity activity = Game.launch();
        // The launch returns before the id arrives from the background fetch, so this waits for
        // it.
        Game.await(() -> activity.getPlatform().getPlatformId() == 120000);
        System.out.println("launched; platform ids from the server: " + activity.getPlatform().getPlatformId());
        printReceived();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            // A line starting with { goes to the bridge as raw JSON. Any other line is split on
            // whitespace into a method name and its arguments, so no argument can contain a space.
            if (line.startsWith("{")) JavaBridge.onUnityMessage(line);
            else call(activity, line.split("\\s+"));
            // Runs the work posted to the main looper before printing, so that replies posted
            // there are shown with this line.
            shadowOf(Looper.getMainLooper()).idle();
            printReceived();
        }
        server.stop();
    }
}
