// Stand-in for the billing client's product details listener (SkuDetailsResponseListener).
package com.android.billingclient.api;

import java.util.List;

public interface m
{
    void onSkuDetailsResponse(g billingResult, List<k> skuDetailsList);
}
