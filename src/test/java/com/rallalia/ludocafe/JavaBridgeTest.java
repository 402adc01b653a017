/*
 * Robolectric tests of the bridge between the Android side and the game. A message string passed
 * to JavaBridge.onUnityMessage is answered through the return function named in its returnFunStr,
 * and these tests read the answers back in order through Game.messages() and Game.last(). Each
 * test starts from Game.launch() and takes message counts before and after a step. A step that
 * must send nothing is therefore checked by the count staying the same. Deep links, platform info,
 * error replies and the JF2IDNOfficial platform are covered.
 */
package com.rallalia.ludocafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.rallalia.ludocafe.enums.MsgType;
import com.rallalia.ludocafe.enums.PackageType;
import com.rallalia.ludocafe.enums.ReturnMsgType;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JavaBridgeTest {
    /**
     * Starts DeepLinkActivity with a VIEW intent for the given URI and checks only that it
     * forwards to MainActivity; the caller checks what reaches the game.
     */
    private static void openDeepLink(String uri) {
        DeepLinkActivity link = Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(link).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deepLinkReachesGameAtOnceOrAfterInit() throws Exception {
        MainActivity activity = Game.launch();
        // Before setInit(true) the link must not be sent: the count taken here stays the same
        // after the deep link opens, so the link is held back until init.
        int count = Game.messages().size();
        openDeepLink("dominocafe://open?deepLinkParams=room42");
        assertEquals(count, Game.messages().size());

        // Marking init delivers the held link as a normal return with msgType
        // HANDLE_DEEPLINK_PARAMS, and the deepLinkParams value room42 as query.
        activity.setInit(true);
        JSONObject message = Game.last();
        assertEquals(ReturnMsgType.RETURN_FUNCTION_NORMAL.getMsgType(), message.getString("returnFunStr"));
        assertEquals(ReturnMsgType.HANDLE_DEEPLINK_PARAMS.getMsgType(), message.getJSONObject("data").getString("msgType"));
        assertEquals("room42", message.getJSONObject("data").getString("query"));
        // A second setInit(true) must not resend the held link, so exactly one message was added
        // since the count was taken.
        activity.setInit(true);
        assertEquals(count + 1, Game.messages().size());

        // Once init is done, a new link goes out at once without another setInit, so the count
        // grows to count + 2.
        openDeepLink("dominocafe://open?deepLinkParams=room7");
        assertEquals("room7", Game.last().getJSONObject("data").getString("query"));
        assertEquals(count + 2, Game.messages().size());
    }

    @Test
    public void platformInfoGoesToItsReturnFunctionAndHidesSplash() throws Exception {
        MainActivity activity = Game.launch();
        // The reply goes to the function named in returnFunStr, here OnPlatform. For the default
        // platform it carries the ids 110000 and 110000003 and the channel gp.
        JavaBridge.onUnityMessage("{\"msgType\":\"initPlatform\",\"returnFunStr\":\"OnPlatform\"}");
        JSONObject message = Game.last();
        assertEquals("OnPlatform", message.getString("returnFunStr"));
        JSONObject data = message.getJSONObject("data");
        assertEquals(110000, data.getInt("platformId"));
        assertEquals(110000003, data.getInt("agentId"));
        assertEquals("gp", data.getString("secondChannel"));
        // The splash is checked only after the main looper has run its queued tasks, since its
        // hiding is expected to happen there. Child 1 of the content view is the splash image
        // above the player at child 0.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(View.INVISIBLE, content.getChildAt(1).getVisibility());
    }

    @Test
    public void repliesGoToTheFunctionRegisteredForTheirType() throws Exception {
        Game.launch();
        JavaBridge.onUnityMessage("{\"msgType\":\"initPlatform\",\"returnFunStr\":\"OnPlatform\"}");
        // queryMoney for a sku the store does not know answers OnPrice with an error text. The
        // earlier initPlatform has registered OnPlatform as the return function for INIT_PLATFORM.
        JavaBridge.onUnityMessage("{\"msgType\":\"queryMoney\",\"returnFunStr\":\"OnPrice\",\"data\":{\"sku\":\"missing\"}}");
        assertEquals("OnPrice", Game.last().getString("returnFunStr"));
        assertEquals("google sku not found", Game.last().getJSONObject("data").getString("error"));
        assertEquals("OnPlatform", JavaBridge.getReturnMsgType(MsgType.INIT_PLATFORM));

        // backError takes no function name and uses the one registered for the type, so the error
        // reaches OnPlatform.
        JavaBridge.backError(MsgType.INIT_PLATFORM, "boom");
        assertEquals("OnPlatform", Game.last().getString("returnFunStr"));
        assertEquals("boom", Game.last().getJSONObject("data").getString("error"));

        int count = Game.messages().size();
        // An unknown msgType is dropped without any reply, so the count stays the same.
        JavaBridge.onUnityMessage("{\"msgType\":\"unknown\",\"returnFunStr\":\"OnUnknown\"}");
        assertEquals(count, Game.messages().size());
    }

    @Test
    public void idnOfficialHasFixedIdsAndNoBilling() throws Exception {
        MainActivity activity = Game.launch();
        // The field is private, so a JF2IDNOfficial instance is swapped into the already launched
        // activity through reflection.
        Field platform = MainActivity.class.getDeclaredField("platform");
        platform.setAccessible(true);
        platform.set(activity, PackageType.JF2IDNOfficial.getPlatformClass().newInstance());
        // This platform reports billing as set up, yet a googlePay request produces no message and
        // leaves no order id.
        assertEquals(true, activity.getPlatform().isPaySetup());
        int count = Game.messages().size();
        JavaBridge.onUnityMessage("{\"msgType\":\"googlePay\",\"returnFunStr\":\"OnPay\",\"data\":{\"sku\":\"a\"}}");
        assertEquals(count, Game.messages().size());
        assertNull(activity.getPlatform().getLastOrderId());
        // Its initPlatform reply carries the fixed agent id 110000004 instead of the default
        // 110000003.
        JavaBridge.onUnityMessage("{\"msgType\":\"initPlatform\",\"returnFunStr\":\"OnPlatform\"}");
        assertEquals(110000004, Game.last().getJSONObject("data").getInt("agentId"));
    }
}
