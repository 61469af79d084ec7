// Stand-in for the billing client's result (BillingResult): a code (0 OK, 1 user cancelled,
// 7 already owned, 8 not owned) and a message.
package com.android.billingclient.api;

public class g
{
    private final int mResponseCode;
    private final String mDebugMessage;

    g(int responseCode, String debugMessage)
    {
        mResponseCode = responseCode;
        mDebugMessage = debugMessage;
    }

    public int a()
    {
        return mResponseCode;
    }

    public String b()
    {
        return mDebugMessage;
    }
}
