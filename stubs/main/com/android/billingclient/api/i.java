// Stand-in for the billing client's purchase (Purchase) and, as i.a_2, the answer to a purchase
// query (PurchasesResult).
package com.android.billingclient.api;

import java.util.List;

public class i
{
    private final String mSku;
    private final String mPurchaseToken;
    private final int mPurchaseState;
    /**
     * Acknowledging changes this object in place here, whereas a real Purchase is fixed once
     * parsed from the store's data.
     */
    boolean mIsAcknowledged = false;

    i(String sku, String purchaseToken, int purchaseState)
    {
        mSku = sku;
        mPurchaseToken = purchaseToken;
        mPurchaseState = purchaseState;
    }

    public String a()
    {
        return mSku;
    }

    public String b()
    {
        return mPurchaseToken;
    }

    // 1 purchased, 2 pending
    public int c()
    {
        return mPurchaseState;
    }

    public boolean d()
    {
        return mIsAcknowledged;
    }

    public static class a_2
    {
        private final g mBillingResult;
        private final List<i> mPurchases;

        a_2(g billingResult, List<i> purchases)
        {
            mBillingResult = billingResult;
            mPurchases = purchases;
        }

        public g a()
        {
            return mBillingResult;
        }

        public List<i> b()
        {
            return mPurchases;
        }
    }
}
