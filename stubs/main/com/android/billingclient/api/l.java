// Stand-in for the billing client's product details query (SkuDetailsParams) and its builder.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class l
{
    final List<String> mSkus;

    private l(List<String> skus)
    {
        mSkus = skus;
    }

    public static a_2 c()
    {
        return new a_2();
    }

    public static class a_2
    {
        private List<String> mSkus = new ArrayList<>();

        public a_2 a(List<String> skus)
        {
            mSkus = new ArrayList<>(skus);
            return this;
        }

        // The stand-in store sells in-app products only, whatever the type asked for.
        public a_2 a(String skuType)
        {
            return this;
        }

        public l a()
        {
            return new l(mSkus);
        }
    }
}
