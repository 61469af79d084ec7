// Stand-in for the billing client's acknowledge parameters (AcknowledgePurchaseParams) and builder.
package com.android.billingclient.api;

public class a_2
{
    final String mPurchaseToken;

    private a_2(String purchaseToken)
    {
        mPurchaseToken = purchaseToken;
    }

    public static a b()
    {
        return new a();
    }

    public static class a
    {
        private String mPurchaseToken = null;

        public a a(String purchaseToken)
        {
            mPurchaseToken = purchaseToken;
            return this;
        }

        /**
         * Builds even without a token here; the real build throws then.
         */
        public a_2 a()
        {
            return new a_2(mPurchaseToken);
        }
    }
}
