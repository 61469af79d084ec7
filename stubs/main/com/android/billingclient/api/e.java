// Stand-in for the billing client's connection listener (BillingClientStateListener).
package com.android.billingclient.api;

public interface e
{
    void onBillingServiceDisconnected();

    void onBillingSetupFinished(g billingResult);
}
