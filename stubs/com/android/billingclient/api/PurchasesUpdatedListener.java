package com.android.billingclient.api;

import java.util.List;

/** Stand-in for the Play Billing listener of the same name. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
