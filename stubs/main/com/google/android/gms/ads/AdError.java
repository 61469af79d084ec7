// Stand-in for the ads SDK's error: it carries the message that the ad callbacks report.
package com.google.android.gms.ads;

public class AdError
{
    private final String mMessage;

    public AdError(String message)
    {
        mMessage = message;
    }

    public String getMessage()
    {
        return mMessage;
    }

    @Override
    public String toString()
    {
        return mMessage;
    }
}
