package com.android.billingclient.api;

/** Stand-in for the Play Billing listener of the same name. */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult result, String purchaseToken);
}
