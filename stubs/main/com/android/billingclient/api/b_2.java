// Stand-in for the billing client's acknowledge listener (AcknowledgePurchaseResponseListener).
package com.android.billingclient.api;

public interface b_2
{
    void onAcknowledgePurchaseResponse(g billingResult);
}
