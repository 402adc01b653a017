/*
 * addProduct, setPaying and reset exist only in this stub, not in Play Billing. Every callback
 * here also runs at once on the caller's thread, whereas the real client answers asynchronously
 * after binding to the Play service.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Play Billing client, with a store of its own: the products that a caller adds
 * and the purchases owned. A billing flow is unpaid (USER_CANCELED) unless a test's own call to
 * setPaying(true) pays it.
 */
public class BillingClient {
    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean paying = false;

    public static void addProduct(String sku, long priceAmountMicros, String currencyCode) throws JSONException {
        products.put(sku, new SkuDetails(new JSONObject().put("productId", sku).put("type", SkuType.INAPP)
                .put("price", currencyCode + " " + priceAmountMicros / 1e6)
                .put("price_amount_micros", priceAmountMicros).put("price_currency_code", currencyCode).toString()));
    }

    public static void setPaying(boolean pay) {
        paying = pay;
    }

    /** Empties the store, for a test's fresh start. */
    public static void reset() {
        products.clear();
        owned.clear();
        paying = false;
    }

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "response " + code);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            if (products.containsKey(sku)) details.add(products.get(sku));
        }
        responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), details);
    }

    /**
     * Opens no purchase screen. When not paying, it answers USER_CANCELED through the listener yet
     * returns OK. A paid purchase's signature is a Base64 SHA-256 digest of its JSON, not a Play
     * signature.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!paying) {
            listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
            return result(BillingResponseCode.OK);
        }
        List<Purchase> bought = new ArrayList<>();
        try {
            String json = new JSONObject().put("orderId", "GPA." + UUID.randomUUID())
                    .put("productIds", new JSONArray().put(params.skuDetails.getSku()))
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("obfuscatedAccountId", params.obfuscatedAccountId).toString();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            bought.add(new Purchase(json, Base64.getEncoder().encodeToString(digest)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        owned.addAll(bought);
        listener.onPurchasesUpdated(result(BillingResponseCode.OK), bought);
        return result(BillingResponseCode.OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(owned));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                owned.remove(purchase);
                responseListener.onConsumeResponse(result(BillingResponseCode.OK), params.purchaseToken);
                return;
            }
        }
        responseListener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken);
    }
}
