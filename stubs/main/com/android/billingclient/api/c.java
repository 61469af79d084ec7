// Stand-in for the Play billing client (BillingClient) under the names PortisBilling calls: a
// store that answers unpaid. No store is called and nobody pays in a launched flow; only a test's
// own call of deliverPurchase or dropConnection completes a purchase or drops the connection.
// Listeners are called on the main looper, as the real client calls them.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class c
{
    private static c sLastBuilt = null;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final j mPurchasesListener;
    private final List<i> mPurchases = new ArrayList<>();
    private e mStateListener = null;

    private c(j purchasesListener)
    {
        mPurchasesListener = purchasesListener;
    }

    public static a_2 a(Context context)
    {
        // The context is ignored here; the real client binds to the Play Store service through it.
        return new a_2();
    }

    public static class a_2
    {
        private j mPurchasesListener = null;

        // Pending purchases are always supported by the stand-in store.
        public a_2 a()
        {
            return this;
        }

        public a_2 a(j purchasesListener)
        {
            mPurchasesListener = purchasesListener;
            return this;
        }

        public c b()
        {
            // Nothing is checked here; the Play Billing Library's build throws without a purchases
            // listener or without pending purchases enabled.
            sLastBuilt = new c(mPurchasesListener);
            return sLastBuilt;
        }
    }

    // Connects.
    public void a(e stateListener)
    {
        mStateListener = stateListener;
        // Setup always succeeds with code 0 here, with nothing bound; the real client can report
        // failures such as an unavailable service.
        mHandler.post(() -> stateListener.onBillingSetupFinished(new g(0, "")));
    }

    // Product details: one for each non-empty sku asked for.
    public void a(l params, m listener)
    {
        List<k> skuDetailsList = new ArrayList<>();
        for (String sku : params.mSkus)
        {
            if (!sku.isEmpty())
            {
                skuDetailsList.add(new k(sku));
            }
        }
        mHandler.post(() -> listener.onSkuDetailsResponse(new g(0, ""), skuDetailsList));
    }

    // Launches the purchase flow, which the user leaves without paying.
    public g a(Activity activity, f params)
    {
        for (i purchase : mPurchases)
        {
            if (purchase.c() == 1 && purchase.a().equals(params.mSkuDetails.mSku))
            {
                return new g(7, "item already owned");
            }
        }
        mHandler.post(() -> mPurchasesListener.onPurchasesUpdated(new g(1, "user cancelled"), null));
        return new g(0, "");
    }

    // The purchases held.
    public i.a_2 a(String skuType)
    {
        return new i.a_2(new g(0, ""), new ArrayList<>(mPurchases));
    }

    public void a(com.android.billingclient.api.a_2 params, b_2 listener)
    {
        g result = new g(8, "item not owned");
        for (i purchase : mPurchases)
        {
            if (purchase.b().equals(params.mPurchaseToken))
            {
                purchase.mIsAcknowledged = true;
                result = new g(0, "");
            }
        }
        final g billingResult = result;
        mHandler.post(() -> listener.onAcknowledgePurchaseResponse(billingResult));
    }

    // Test hook: a purchase of sku in the given state (1 purchased, 2 pending) is made with the
    // store and reported to the purchases listener of the last client built.
    public static void deliverPurchase(String sku, int purchaseState)
    {
        c client = sLastBuilt;
        i purchase = new i(sku, UUID.randomUUID().toString(), purchaseState);
        client.mPurchases.add(purchase);
        client.mHandler.post(() -> client.mPurchasesListener.onPurchasesUpdated(new g(0, ""), Collections.singletonList(purchase)));
    }

    // Test hook: the last client built loses its connection to the store.
    public static void dropConnection()
    {
        c client = sLastBuilt;
        client.mHandler.post(() -> client.mStateListener.onBillingServiceDisconnected());
    }
}
