package com.android.billingclient.api;

import java.util.List;

/** Stand-in for the Play Billing listener of the same name. */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details);
}
