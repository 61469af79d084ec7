// Stand-in for the ads SDK's initialisation status: the stand-in SDK is always ready.
package com.google.android.gms.ads.initialization;

public class InitializationStatus
{
    @Override
    public String toString()
    {
        return "ready";
    }
}
