// Stand-in for the ads SDK's load error: the AdError that a failed load reports.
package com.google.android.gms.ads;

public class LoadAdError extends AdError
{
    public LoadAdError(String message)
    {
        super(message);
    }
}
