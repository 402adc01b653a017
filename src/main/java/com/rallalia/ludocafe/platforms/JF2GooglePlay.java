/*
 * Connects the game to Play Billing and the in-app review API, and reports each result to Unity as
 * a JSON message with returnFunStr and data, or through JavaBridge.backError. initPlatform first
 * applies any cached platform info, then connects billing; once connected with no cache, it
 * queries a fixed SKU (queryType 2) to get a currency code, sends that to a server on a background
 * thread and keeps the returned platformId and agentId. A purchase runs pay, querySkuDetail (type
 * 0), querySkuSuccess, confirmBuyGoogleItem, then the PurchasesUpdatedListener built in
 * googleInit, then isOkBilling. isOkBilling stores the purchase JSON and signature in static
 * fields, and consumeProduct later reads them back to consume that purchase.
 */
package com.rallalia.ludocafe.platforms;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.rallalia.ludocafe.JavaBridge;
import com.rallalia.ludocafe.MainActivity;
import com.rallalia.ludocafe.enums.ErrorMsgType;
import com.rallalia.ludocafe.enums.LogType;
import com.rallalia.ludocafe.enums.MsgType;
import com.rallalia.ludocafe.utils.HttpUtil;
import com.rallalia.ludocafe.utils.Tools;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JF2GooglePlay implements IPlatform
{
    /**
     * Shared by every instance: written by isOkBilling and queryPurchaseData, read by
     * consumeProduct, so a consume must follow one of those calls.
     */
    private static String dataSignature = "";
    private static String purchaseData = "";

    private BillingClient billingClient;
    /**
     * SKU of the latest pay call; isOkBilling accepts only purchases that contain this SKU.
     */
    private String SKU = "";
    private ReviewInfo reviewInfo;
    private String mDeveloperPayload = "";
    /**
     * Price from pay divided by 100, e.g. "499" gives 4.99.
     */
    private float mAmount = 0.0f;
    /**
     * Set true by onInitGooglePaySuccess, and set false once onBillingServiceDisconnected has
     * counted three disconnects.
     */
    private boolean isGooglePlaySetup = false;

    private String TAG = LogType.TAG.getTypeValue();
    
    /**
     * Volatile because onGetFinalPlatformId may write these from the thread started in
     * initIpLocation while the getters read them on other threads; the defaults stay when no
     * lookup succeeds.
     */
    private volatile int apkPlatformId = 110000;
    private volatile int apkAgentId = 110000003;
    
    public static String getPurchaseData() { return purchaseData; }
    public static void setPurchaseData(String pur) { purchaseData = pur; }
    public static String getDataSignature() {
        return dataSignature;
    }
    public static void setDataSignature(String dat) { dataSignature = dat; }
    
    private int tryTimes = 0;

    @Override
    public boolean isPaySetup() { return isGooglePlaySetup; }
    @Override
    public String getLastOrderId() { return mDeveloperPayload; }
    @Override
    public float getLastAmountNum() { return mAmount; }
    @Override
    public int getPlatformId() { return apkPlatformId; }
    @Override
    public int getAgentId() { return apkAgentId; }
    
    @Override
    public String getPlatformIndexPath() {
        return "static/platform/gp/index.html";
    }

    @Override
    public void initPlatform(MainActivity activity) {
        // Cached ids are applied before billing connects, so the getters return them even if
        // billing setup never succeeds.
        String platInfo = this.getLocalPlatformInfo();
        if (!platInfo.equals("")) onGetFinalPlatformId(platInfo);
        this.googleInit(activity);
    }

    //execute purchase
    @Override
    public void pay(String jsonData) {
        Log.e(TAG, "googlePay start ============ " + jsonData);
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            SKU = jsonObject.optString("sku");
            mDeveloperPayload = jsonObject.optString("centerOrderId");
            // parseFloat throws on a missing or non-numeric price; the catch below turns that into
            // a GOOGLE_PAY error, and no purchase flow is started.
            mAmount = Float.parseFloat(jsonObject.optString("price")) / 100.0f;

            Log.e(TAG, "googlePay launchPurchaseFlow: " + SKU + "|" + mDeveloperPayload);
            JSONObject skuObject = new JSONObject();
            skuObject.put("sku", SKU);
            // queryType 0 makes querySkuSuccess go on to launch the purchase flow once the details
            // arrive.
            querySkuDetail(skuObject.toString(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "googlePay Error Exception: " + e.getMessage());
            JavaBridge.backError(MsgType.GOOGLE_PAY, ErrorMsgType.ERROR_GOOGLE_PAY.getMsgType() + e.getMessage());
        }
    }

    //review
    @Override
    public void openReview() {
        // On success Unity is told code 0 right after launchReviewFlow is called, not after the
        // user finishes the review; on failure the app falls back to Tools.jumpToMarket.
        ReviewManager manager = ReviewManagerFactory.create(MainActivity.getInstance());
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                reviewInfo = task.getResult();
                manager.launchReviewFlow(MainActivity.getInstance(), reviewInfo);
                JSONObject jsonobj = new JSONObject();
                JSONObject dataobj = new JSONObject();
                String funStr = JavaBridge.getReturnMsgType(MsgType.OPEN_REVIEW);
                // As in every reply in this class, nothing is sent when no return function is
                // registered for the message type (empty funStr).
                if (!funStr.equals("")) {
                    try {
                        jsonobj.put("returnFunStr", funStr);
                        dataobj.put("code", 0);
                        jsonobj.put("data", dataobj);
                    } catch (JSONException e) { e.printStackTrace(); }
                    UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, jsonobj.toString());
                }
            } else {
                Log.e(TAG, "Review Connection Failed : JumpToMarket");
                Tools.jumpToMarket();
            }
        });
    }

    @Override
    public void querySkuDetail(String jsonData, int queryType) {
        // Exactly one SKU is queried. queryType 0 means purchase, 1 means price query, and 2 means
        // location lookup.
        final List<String> skuList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            String skuId = jsonObject.optString("sku");
            skuList.add(skuId);
            Log.e(TAG, queryType + "ID:" + skuId);

            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

            // Needs billingClient, which googleInit creates, so initPlatform must have run first.
            billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && details != null) {
                        querySkuSuccess(details, skuId, queryType);
                    } else {
                        Log.e(TAG, "googlePay Error purchasing query: " + result.getDebugMessage());
                        // A failed type 2 query still starts the location lookup, with an empty
                        // currency code. Type 0 is reported as GOOGLE_PAY, and any other type as
                        // QUERY_MONEY.
                        if (queryType == 2) onGetLocation(null);
                        else JavaBridge.backError(queryType == 0 ? MsgType.GOOGLE_PAY : MsgType.QUERY_MONEY, ErrorMsgType.ERROR_GOOGLE_QUERY.getMsgType());
                    }
                }
            });
        } catch (JSONException e) {
            // A malformed jsonData is only printed, so the caller gets no reply.
            e.printStackTrace();
        }
    }

    //query to play
    @Override
    public void queryPurchaseData() {
        try {
            // Only the first returned purchase is reported and stored; any others are left for
            // later calls.
            Purchase.PurchasesResult items = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            List<Purchase> purchases = items.getPurchasesList();
            JSONObject jsonobj = new JSONObject();
            JSONObject dataobj = new JSONObject();
            String funStr = JavaBridge.getReturnMsgType(MsgType.GOOGLE_QUERY);
            if (!funStr.equals("")) {
                jsonobj.put("returnFunStr", funStr);
                if (purchases != null && purchases.size() > 0) {
                    Log.e(TAG, "googleUpdatePurchaseData result.isSuccess = true " + purchases.size());
                    dataobj.put("isHaveData", "1");
                    dataobj.put("centerOrderNo", purchases.get(0).getAccountIdentifiers().getObfuscatedAccountId());
                    dataobj.put("purchaseData", purchases.get(0).getOriginalJson());
                    dataobj.put("dataSignature", purchases.get(0).getSignature());
                    jsonobj.put("data", dataobj);

                    // Stored so that a following consumeProduct call consumes this purchase.
                    setPurchaseData(purchases.get(0).getOriginalJson());
                    setDataSignature(purchases.get(0).getSignature());
                    UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, jsonobj.toString());
                } else {
                    dataobj.put("isHaveData", "0");
                    jsonobj.put("data", dataobj);
                    UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, jsonobj.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "googleUpdatePurchaseData Exception " + e.getMessage());
            JavaBridge.backError(MsgType.GOOGLE_QUERY,
                    ErrorMsgType.ERROR_GOOGLE_QUERY_PURCHASE_DATA.getMsgType() + e.getMessage());
        }
    }

    @Override
    public void consumeProduct() {
        try {
            // The Purchase constructor parses the stored JSON and throws JSONException if it is
            // not valid JSON, which is reported as a GOOGLE_CONSUME error below.
            Purchase purchaseItem = new Purchase(getPurchaseData(), getDataSignature());
            Log.e(TAG, "getOriginalJson consumeProduct->" + purchaseItem.getOriginalJson());
            Log.e(TAG, "getSignature consumeProduct->" + purchaseItem.getSignature());

            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseItem.getPurchaseToken()).build();
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String outToken) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        consumeProductSuccess(billingResult);
                    } else {
                        // A consume that is not OK is only logged; Unity gets no reply.
                        Log.e(TAG, billingResult.getDebugMessage() + "googleConsumeProduct Problem setting up In-app Billing Fail_" + billingResult.getResponseCode());
                    }
                }
            };
            billingClient.consumeAsync(consumeParams, listener);
        } catch (JSONException e) {
            Log.e(TAG, "googleConsumeProduct Problem setting up In-app Billing JSONException " + e.getMessage());
            e.printStackTrace();
            JavaBridge.backError(MsgType.GOOGLE_CONSUME,
                    ErrorMsgType.ERROR_GOOGLE_CONSUME_BILLING_JSON.getMsgType() + e.getMessage());
        }
    }

    //init google play
    private void googleInit(MainActivity activity) {
        Log.e(TAG, "billingClient->" + billingClient);
        // The client is built once, so reconnect attempts reuse it and keep the same purchase
        // listener.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity).setListener(new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                    String message = billingResult.getDebugMessage();
                    Log.e(TAG, "googlepay message:" + message);
                    // A non-empty list with a non-OK code reports nothing. An empty or null list
                    // is reported as a purchase error carrying the response code.
                    if (list != null && list.size() > 0) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Log.i(TAG, "购买成功，开始消耗商品");
                            isOkBilling(list);
                        }
                    } else {
                        Log.e(TAG, "googlePay Error purchasing: " + billingResult.getResponseCode());
                        JavaBridge.backError(MsgType.GOOGLE_PAY,
                                ErrorMsgType.ERROR_GOOGLE_PURCHASING.getMsgType() + billingResult.getResponseCode());
                    }
                }
            }).enablePendingPurchases().build();
        }
        // Each call, including each reconnect from onBillingServiceDisconnected, starts a new
        // connection attempt.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                Log.i(TAG, "onBillingSetupFinished: " + result.getResponseCode());
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    onInitGooglePaySuccess();
                } else {
                    // Even when setup fails, the platform ids are resolved: from the cache if one
                    // exists, otherwise by a lookup with an empty currency code.
                    String platInfo = getLocalPlatformInfo();
                    if (platInfo.equals("")) {
                        onGetLocation(null);
                    } else {
                        onGetFinalPlatformId(platInfo);
                    }
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Two reconnects are tried. The third disconnect marks billing as not set up.
                // onInitGooglePaySuccess resets the count.
                tryTimes++;
                if (tryTimes >= 3) isGooglePlaySetup = false;
                else googleInit(MainActivity.getInstance());
            }
        });
    }

    /**
     * Each purchase in the list gets its own reply: purchase data if it contains the pending SKU,
     * an ERROR_GOOGLE_NO_PURCHASE error otherwise. With several matches, the static fields keep
     * the last one.
     */
    private void isOkBilling(List<Purchase> list) {
        for (Purchase purchase : list) {
            Log.e(TAG, "PurchaseToken->" + purchase.getPurchaseToken() + "SKU->" + SKU);
            ArrayList<String> skus = purchase.getSkus();
            boolean isHaveSku = false;
            for (int i = 0; i < skus.size(); i++) {
                Log.e(TAG, "skus->" + skus.get(i));
                if (skus.get(i).equals(SKU)) { isHaveSku = true; break; }
            }
            if (isHaveSku) {
                Log.e(TAG, "GoogleCheck->" + purchase.getAccountIdentifiers().getObfuscatedAccountId() + "|" + purchase.getOriginalJson() + "|" + purchase.getSignature());
                JSONObject jsonobj = new JSONObject();
                JSONObject dataobj = new JSONObject();
                String funStr = JavaBridge.getReturnMsgType(MsgType.GOOGLE_PAY);
                if (!funStr.equals("")) {
                    try {
                        jsonobj.put("returnFunStr", funStr);
                        dataobj.put("centerOrderNo", purchase.getAccountIdentifiers().getObfuscatedAccountId());
                        dataobj.put("purchaseData", purchase.getOriginalJson());
                        dataobj.put("dataSignature", purchase.getSignature());
                        jsonobj.put("data", dataobj);
                        // Stored only when a return function is registered, so consumeProduct has
                        // data only in that case.
                        setPurchaseData(purchase.getOriginalJson());
                        setDataSignature(purchase.getSignature());
                    } catch (JSONException e) { e.printStackTrace(); }
                    UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, jsonobj.toString());
                }
            } else {
                JavaBridge.backError(MsgType.GOOGLE_PAY, ErrorMsgType.ERROR_GOOGLE_NO_PURCHASE.getMsgType());
            }
        }
    }

    /**
     * Called only for an OK consume result, so the code sent to Unity is always the OK value.
     */
    private void consumeProductSuccess(BillingResult billingResult) {
        JSONObject jsonobj = new JSONObject();
        JSONObject dataobj = new JSONObject();
        Log.e(TAG, "googleConsumeProduct Problem setting up In-app Billing: " + billingResult.getResponseCode());
        try {
            String funStr = JavaBridge.getReturnMsgType(MsgType.GOOGLE_CONSUME);
            if (!funStr.equals("")) {
                dataobj.put("code", billingResult.getResponseCode());
                jsonobj.put("data", dataobj);
                jsonobj.put("returnFunStr", funStr);
                UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, jsonobj.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            JavaBridge.backError(MsgType.GOOGLE_CONSUME, ErrorMsgType.ERROR_GOOGLE_CONSUME_JSON.getMsgType());
        }
    }

    private void querySkuSuccess(List<SkuDetails> details, String sku, int queryType) {
        Log.e("skude:", details.toString());
        JSONObject jsonobj = new JSONObject();
        JSONObject dataobj = new JSONObject();
        // Only the first detail whose SKU matches is used, and the method returns after it; an
        // unmatched list falls through to the error routing at the end.
        for (SkuDetails sd : details) {
            if (sd.getSku().equals(sku)) {
                if (queryType == 0) confirmBuyGoogleItem(sd);
                else if (queryType == 1) {
                    Log.e(TAG, "querySku|" + sd.getPrice() + "_" + sd.getPriceCurrencyCode());
                    Log.e(TAG, "SkuDetails->|" + sd.getPriceAmountMicros() + "_" + sd.getPriceCurrencyCode());
                    String funStr = JavaBridge.getReturnMsgType(MsgType.QUERY_MONEY);
                    if (!funStr.equals("")) {
                        try {
                            // Converts micros to the price, e.g. 1990000 micros gives 1.99.
                            Double value = Double.valueOf(sd.getPriceAmountMicros()) / 1000000.0D;
                            Log.e(TAG, "getPrice->" + value);
                            jsonobj.put("returnFunStr", funStr);
                            dataobj.put("price", value);
                            dataobj.put("currencyCode", sd.getPriceCurrencyCode());
                            jsonobj.put("data", dataobj);
                        } catch (JSONException e) { e.printStackTrace(); }
                        UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, jsonobj.toString());
                    }
                } else {
                    // Any queryType other than 0 or 1 passes the SKU's currency code on to the
                    // location lookup.
                    onGetLocation(sd.getPriceCurrencyCode());
                }
                return;
            }
        }
        Log.e(TAG, queryType + "googlePay Error purchasing query no such sku:" + sku);
        // Same routing as a failed query in querySkuDetail, but the error is
        // ERROR_GOOGLE_QUERY_MONEY.
        if (queryType == 2) onGetLocation(null);
        else JavaBridge.backError(queryType == 0 ? MsgType.GOOGLE_PAY : MsgType.QUERY_MONEY, ErrorMsgType.ERROR_GOOGLE_QUERY_MONEY.getMsgType());
    }

    private void confirmBuyGoogleItem(SkuDetails details) {
        // launchBillingFlow is run on the UI thread because it opens the purchase screen over the
        // activity. Its outcome arrives later through the PurchasesUpdatedListener, and only a
        // failed launch is reported here.
        MainActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("mDeveloperPayload:", mDeveloperPayload);
                BillingFlowParams param = BillingFlowParams.newBuilder()
                        .setSkuDetails(details)
                        .setObfuscatedAccountId(mDeveloperPayload)
                        .build();
                int responseCode = billingClient.launchBillingFlow(MainActivity.getInstance(), param).getResponseCode();
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    Log.e(TAG, "googlePay Error purchasing startup: " + responseCode);
                    JavaBridge.backError(MsgType.GOOGLE_PAY,
                            ErrorMsgType.ERROR_GOOGLE_PURCHASING_STARTUP.getMsgType() + responseCode);
                }
            }
        });
    }

    private void onInitGooglePaySuccess() {
        isGooglePlaySetup = true;
        // A successful setup clears the disconnect count, so later disconnects get their reconnect
        // attempts again.
        tryTimes = 0;
        String platInfo = this.getLocalPlatformInfo();
        if (platInfo.equals("")) {
           // With no cached info, the currency code of this fixed SKU is fetched (queryType 2) and
           // drives the server lookup.
           JSONObject skuObject = new JSONObject();
           try {skuObject.put("sku", "com.rallalia.ludocafe.coupon10000");} catch (JSONException e) {e.printStackTrace();}
           querySkuDetail(skuObject.toString(), 2);
        } else onGetFinalPlatformId(platInfo);
    }

    /** Reads the cached platform info; returns "" if missing or not valid JSON **/
    private String getLocalPlatformInfo(){
        try {
            String strInfo = Tools.readSdcard("EgPlatform.txt");
            // Treats a null value, or any text of two characters or fewer such as "{}", as no
            // cache.
            if(strInfo == null || strInfo.length() <= 2) return "";
            // Parsed only to reject text that is not a JSON object; the original string is
            // returned.
            new JSONObject(strInfo);
            return strInfo;
        } catch (Exception e1) {return "";}
    }
    private void setLocalPlatformInfo(String strInfo){
        // Write failures are only printed; the ids in memory are still set.
        try {Tools.writeSdcard("EgPlatform.txt", strInfo);} 
        catch (Exception e) {e.printStackTrace();}
    }
    public void initIpLocation(final String priceCurrencyCode) {
        // The HTTP request runs on a new thread because Android forbids network calls on the main
        // thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Log.i(TAG, "send checkLocation: " + priceCurrencyCode);
                    // The currency code goes through HttpUtil.getEncodeValue, and projectId is
                    // fixed at 1.
                    String param = "JQCode=" + HttpUtil.getEncodeValue(priceCurrencyCode) + "&projectId=" + "1";
                    String result = HttpUtil.httpGet("login/getRegisterPlatformInfo.do?" + param);
                    onGetFinalPlatformId(result);
                } catch (Exception e) {e.printStackTrace(); onGetFinalPlatformId(null);}
            }
        }).start();
    }
    /**
     * Handles both cached text and server responses. The ids change only when ret is 0, with
     * data.platformId and data.agentId present. The raw response is cached only when no valid
     * cache exists, so the first good response is the one stored. Any parse failure, or a missing
     * key, leaves the ids unchanged.
     */
    private void onGetFinalPlatformId(String result) {
        Log.i(TAG, "resp: " + (result == null ? "null" : result));
        try {
            JSONObject responseJSON = new JSONObject(result);
            int ret = responseJSON.getInt("ret");
            if(ret != 0) {
               Log.i(TAG, "apkPlatformId: " + apkPlatformId + "apkAgentId:" + apkAgentId);
            } else {
                apkPlatformId = responseJSON.getJSONObject("data").getInt("platformId");
                apkAgentId = responseJSON.getJSONObject("data").getInt("agentId");
                Log.i(TAG, "apkPlatformId: " + apkPlatformId + "apkAgentId:" + apkAgentId);
                if(getLocalPlatformInfo().equals("")) {
                    this.setLocalPlatformInfo(result);
                }
            }
        } catch (Exception e) {e.printStackTrace();}
    }
    private void onGetLocation(String priceCurrencyCode) {
        // Null is turned into an empty string, so the lookup is still sent without a currency
        // code.
        if (priceCurrencyCode == null) priceCurrencyCode = "";
        this.initIpLocation(priceCurrencyCode);
    }
}
