// Stand-in for the billing client's purchase flow parameters (BillingFlowParams) and builder.
package com.android.billingclient.api;

public class f
{
    final k mSkuDetails;

    private f(k skuDetails)
    {
        mSkuDetails = skuDetails;
    }

    public static a_2 i()
    {
        return new a_2();
    }

    public static class a_2
    {
        private k mSkuDetails = null;

        public a_2 a(k skuDetails)
        {
            mSkuDetails = skuDetails;
            return this;
        }

        public f a()
        {
            return new f(mSkuDetails);
        }
    }
}
