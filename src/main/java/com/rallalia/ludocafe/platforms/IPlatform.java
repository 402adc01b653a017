/*
 * JavaBridge forwards the game's requests to these methods with the raw data string from the
 * message. Per GooglePlayTest, the id getters can report different ids once the ids have been
 * fetched after launch.
 */
package com.rallalia.ludocafe.platforms;

import com.rallalia.ludocafe.MainActivity;

/** A store platform: its ids, its payment calls and its review prompt. */
public interface IPlatform {
    boolean isPaySetup();

    String getLastOrderId();

    float getLastAmountNum();

    int getPlatformId();

    int getAgentId();

    String getPlatformIndexPath();

    void initPlatform(MainActivity activity);

    void pay(String jsonData);

    void openReview();

    void querySkuDetail(String jsonData, int queryType);

    void queryPurchaseData();

    void consumeProduct();
}
