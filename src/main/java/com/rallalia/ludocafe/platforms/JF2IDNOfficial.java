/*
 * Implements the platform interface with fixed values: payment always counts as set up, the ids
 * are constants, it uses the same index page as JF2GooglePlay, and every action method does
 * nothing.
 */
package com.rallalia.ludocafe.platforms;

import com.rallalia.ludocafe.MainActivity;

public class JF2IDNOfficial implements IPlatform
{
    @Override
    public boolean isPaySetup() { return true; }
    /**
     * Returns null, not an empty string, because this class never places an order.
     */
    @Override
    public String getLastOrderId() { return null; }
    @Override
    public float getLastAmountNum() { return 0f; }
    @Override
    public int getPlatformId() { return 110000; }
    @Override
    public int getAgentId() { return 110000004; }

    @Override
    public String getPlatformIndexPath() {
        return "static/platform/gp/index.html";
    }

    @Override
    public void initPlatform(MainActivity activity)
    {
    }

    @Override
    public void pay(String jsonData)
    {
    }

    @Override
    public void openReview()
    {
    }

    @Override
    public void querySkuDetail(String jsonData, int queryType)
    {
    }

    @Override
    public void queryPurchaseData()
    {
    }

    @Override
    public void consumeProduct()
    {
    }

}
