// Stand-in for the billing client's product details (SkuDetails): the sku that the store knows.
package com.android.billingclient.api;

public class k
{
    final String mSku;

    k(String sku)
    {
        mSku = sku;
    }
}
