/*
 * Robolectric tests of the Google Play platform through the same JSON path the game uses. Each
 * test starts with a reset billing store holding one USD coupon and a fresh server on loopback,
 * whose address goes into interfaceUrl; tearDown stops the server and restores the earlier
 * property. ask sends one request, checks that the last message received used the same return
 * function, and returns that message's data.
 */
package com.rallalia.ludocafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.android.billingclient.api.BillingClient;
import com.rallalia.ludocafe.utils.Tools;

import gameserver.GameServer;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayTest {
    private static final String COUPON = "com.rallalia.ludocafe.coupon10000";
    private GameServer server;
    /**
     * Read once per test instance, before setUp overrides the property, so that tearDown can put
     * it back.
     */
    private final String defaultUrl = System.getProperty("interfaceUrl");

    @Before
    public void setUp() throws Exception {
        BillingClient.reset();
        // 990000 micros is a price of 0.99, as priceComesFromMicros checks.
        BillingClient.addProduct(COUPON, 990000, "USD");
        server = new GameServer(Map.of("USD", new int[]{120000, 120000007}));
        System.setProperty("interfaceUrl", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
        System.setProperty("interfaceUrl", defaultUrl);
    }

    private static JSONObject ask(String msgType, String returnFunStr, String data) throws Exception {
        JavaBridge.onUnityMessage(new JSONObject().put("msgType", msgType).put("returnFunStr", returnFunStr).put("data", data).toString());
        JSONObject last = Game.last();
        // Assumes the reply was sent during onUnityMessage. If none came, last is null or an older
        // message, and this line or the next fails.
        assertEquals(returnFunStr, last.getString("returnFunStr"));
        return last.getJSONObject("data");
    }

    @Test
    public void platformIdsComeFromTheServerByCurrencyAndAreCached() throws Exception {
        MainActivity activity = Game.launch();
        Game.await(() -> activity.getPlatform().getPlatformId() == 120000);
        assertEquals(120000007, activity.getPlatform().getAgentId());
        // Waits until the ids have been cached in EgPlatform.txt; an exception from readSdcard
        // counts as not there yet.
        Game.await(() -> {
            try {
                return Tools.readSdcard("EgPlatform.txt") != null;
            } catch (Exception e) {
                return false;
            }
        });

        // With the server stopped and interfaceUrl restored, the second launch can take 120000
        // only from the cached file, and the server counted just one answered request.
        server.stop();
        System.setProperty("interfaceUrl", defaultUrl);
        MainActivity again = Game.launch();
        assertEquals(120000, again.getPlatform().getPlatformId());
        assertEquals(1, server.answered.get());
    }

    @Test
    public void unknownCurrencyOrFailedAnswerKeepsDefaultIds() throws Exception {
        // With no product in the store, the awaited log line shows the server replying {"ret":1},
        // and the platform id stays at the default 110000.
        BillingClient.reset();
        MainActivity activity = Game.launch();
        Game.await(() -> Game.log("ludocafe").contains("resp: {\"ret\":1}\n"));
        assertEquals(110000, activity.getPlatform().getPlatformId());

        // A stopped server gives no response, which is logged as "resp: null"; the ids again stay
        // at their defaults, 110000 and 110000003.
        server.stop();
        BillingClient.addProduct(COUPON, 990000, "USD");
        MainActivity again = Game.launch();
        Game.await(() -> Game.log("ludocafe").contains("resp: null\n"));
        assertEquals(110000, again.getPlatform().getPlatformId());
        assertEquals(110000003, again.getPlatform().getAgentId());
    }

    @Test
    public void payUnpaidPaidAndConsume() throws Exception {
        Game.launch();
        String order = "{\"sku\":\"" + COUPON + "\",\"centerOrderId\":\"order-1\",\"price\":\"99\"}";
        // Before setPaying(true) the billing store fails the purchase, and the code 1 is appended
        // to the purchasing-failed prefix.
        assertEquals("google purchasing failed: 1", ask("googlePay", "OnPay", order).getString("error"));

        BillingClient.setPaying(true);
        JSONObject bought = ask("googlePay", "OnPay", order);
        // A successful pay replies with the game's order id as centerOrderNo and the purchase JSON
        // as a string in purchaseData.
        assertEquals("order-1", bought.getString("centerOrderNo"));
        assertTrue(new JSONObject(bought.getString("purchaseData")).getString("productIds").contains(COUPON));

        // Consuming replies with code 0, after which a query finds no held purchase and reports
        // "0".
        assertEquals(0, ask("googleConsume", "OnConsume", "").getInt("code"));
        assertEquals("0", ask("googleQuery", "OnQuery", "").getString("isHaveData"));

        String unknown = "{\"sku\":\"unknown\",\"centerOrderId\":\"order-2\",\"price\":\"99\"}";
        // A sku missing from the store gives the fixed not-found text. An order without
        // centerOrderId or price fails with the pay-failed prefix plus a detail.
        assertEquals("google sku not found", ask("googlePay", "OnPay", unknown).getString("error"));
        assertTrue(ask("googlePay", "OnPay", "{\"sku\":\"" + COUPON + "\"}").getString("error").startsWith("google pay failed: "));
    }

    @Test
    public void priceComesFromMicros() throws Exception {
        Game.launch();
        JSONObject price = ask("queryMoney", "OnPrice", "{\"sku\":\"" + COUPON + "\"}");
        assertEquals(0.99, price.getDouble("price"), 1e-9);
        assertEquals("USD", price.getString("currencyCode"));
    }

    @Test
    public void pendingPurchaseIsReportedAndKeptForConsume() throws Exception {
        MainActivity activity = Game.launch();
        assertEquals("0", ask("googleQuery", "OnQuery", "").getString("isHaveData"));

        BillingClient.setPaying(true);
        // Called on the platform directly; the reply checked is the later query's, which reports
        // the held purchase and its order id until it is consumed.
        activity.getPlatform().pay("{\"sku\":\"" + COUPON + "\",\"centerOrderId\":\"order-3\",\"price\":\"99\"}");
        JSONObject pending = ask("googleQuery", "OnQuery", "");
        assertEquals("1", pending.getString("isHaveData"));
        assertEquals("order-3", pending.getString("centerOrderNo"));
        assertEquals(0, ask("googleConsume", "OnConsume", "").getInt("code"));
        assertEquals("0", ask("googleQuery", "OnQuery", "").getString("isHaveData"));
    }

    @Test
    public void reviewRepliesOrOpensTheStorePage() throws Exception {
        MainActivity activity = Game.launch();
        // With no store app installed, the review request opens the app's market page.
        JavaBridge.onUnityMessage("{\"msgType\":\"openReview\",\"returnFunStr\":\"OnReview\"}");
        assertEquals("market://details?id=com.rallalia.dominocafe", shadowOf(activity).getNextStartedActivity().getDataString());

        // Once a package named com.android.vending is installed, the same request replies with
        // code 0.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(activity.getPackageManager()).installPackage(store);
        assertEquals(0, ask("openReview", "OnReview", "").getInt("code"));
    }
}
