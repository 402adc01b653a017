/*
 * Routes the game's JSON requests to MainActivity and its platform, and sends replies and unasked
 * notices back through UnitySendMessage. onUnityMessage records each request's returnFunStr under
 * its MsgType before dispatching it. backError later looks that name up, so an error reaches the
 * function named by the latest request of that type. sendNormal instead always targets
 * RETURN_FUNCTION_NORMAL and tags its data with a ReturnMsgType. Both outgoing paths go through
 * send.
 */
package com.rallalia.ludocafe;

import com.rallalia.ludocafe.enums.MsgType;
import com.rallalia.ludocafe.enums.ReturnMsgType;
import com.unity3d.player.UnityPlayer;

import java.util.EnumMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's messages both ways. The game's C# calls onUnityMessage with
 * {"msgType", "returnFunStr", "data"}; Java answers through UnitySendMessage to receiveObjStr's
 * receiveCsharpStr, naming the return function that the game registered for that request type.
 */
public class JavaBridge {
    /**
     * The Unity object and method that every message goes to. Game in the tests rebuilds its log
     * prefix from these two, so renaming either changes what the tests can read.
     */
    public static final String receiveObjStr = "JavaBridge";
    public static final String receiveCsharpStr = "OnJavaMessage";

    /**
     * Keyed by request type, so a newer request overwrites the return function of an earlier one
     * of the same type. A missing returnFunStr is stored as "", which backError treats as no
     * listener.
     */
    private static final Map<MsgType, String> returnFunctions = new EnumMap<>(MsgType.class);

    public static void onUnityMessage(String json) throws JSONException {
        JSONObject message = new JSONObject(json);
        // getString throws JSONException when msgType is absent, and that reaches the caller;
        // optString on the next line gives "" when data is missing.
        String type = message.getString("msgType");
        String data = message.optString("data");
        // Matches the wire string exactly; an unknown type matches nothing, so nothing is
        // dispatched and no return function is recorded.
        for (MsgType msgType : MsgType.values()) {
            if (!msgType.getMsgType().equals(type)) continue;
            // Recorded before dispatch so that a reply produced inside the handler already finds
            // it; the tests read the reply right after onUnityMessage returns.
            returnFunctions.put(msgType, message.optString("returnFunStr"));
            MainActivity activity = MainActivity.getInstance();
            switch (msgType) {
                case INIT_PLATFORM: activity.postPlatformInfo(); break;
                case GOOGLE_PAY: activity.getPlatform().pay(data); break;
                case QUERY_MONEY: activity.getPlatform().querySkuDetail(data, 1); break;
                case GOOGLE_QUERY: activity.getPlatform().queryPurchaseData(); break;
                case GOOGLE_CONSUME: activity.getPlatform().consumeProduct(); break;
                case OPEN_REVIEW: activity.getPlatform().openReview(); break;
            }
        }
    }

    /** The return function that the game registered for this request type, "" when none. */
    public static String getReturnMsgType(MsgType msgType) {
        String function = returnFunctions.get(msgType);
        return function == null ? "" : function;
    }

    public static void backError(MsgType msgType, String error) {
        String funStr = getReturnMsgType(msgType);
        // With no registered function there is nowhere to deliver the error, so nothing is sent.
        if (funStr.equals("")) return;
        try {
            // Example shape: {"returnFunStr":"OnPay","data":{"error":"google sku not found"}},
            // which is what GooglePlayTest reads back.
            send(new JSONObject().put("returnFunStr", funStr).put("data", new JSONObject().put("error", error)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the game something unasked, as the deep link does: to RETURN_FUNCTION_NORMAL, with data
     * whose msgType is the given type, followed by key and value pairs (a null value is left out).
     */
    public static void sendNormal(ReturnMsgType type, Object... keysAndValues) {
        try {
            JSONObject data = new JSONObject().put("msgType", type.getMsgType());
            // Reads the pairs two at a time, so each key must be a String and the list must have
            // even length. For example, (NETWORK_STATE, "connected", true) gives data
            // {"msgType":"networkState","connected":true}.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                data.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            send(new JSONObject().put("returnFunStr", ReturnMsgType.RETURN_FUNCTION_NORMAL.getMsgType()).put("data", data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void send(JSONObject message) {
        UnityPlayer.UnitySendMessage(receiveObjStr, receiveCsharpStr, message.toString());
    }
}
