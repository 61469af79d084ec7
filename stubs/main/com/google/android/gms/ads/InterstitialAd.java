// Stand-in for the ads SDK's interstitial ad, on an ad network that always fills: no network is
// called, and the viewer closes as soon as it opens. Events reach the listener on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd
{
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mAdUnitId = null;
    private AdListener mListener = null;
    private boolean mIsLoaded = false;

    public InterstitialAd(Context context)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener)
    {
        mListener = listener;
    }

    public boolean isLoaded()
    {
        return mIsLoaded;
    }

    public void loadAd(AdRequest request)
    {
        if (mAdUnitId == null || mAdUnitId.isEmpty())
        {
            // The SDK throws IllegalStateException when no ad unit id is set. This stub reports a
            // failed load instead.
            mHandler.post(() -> mListener.onAdFailedToLoad(new LoadAdError("no ad unit id")));
            return;
        }
        mIsLoaded = true;
        mHandler.post(() -> mListener.onAdLoaded());
    }

    public void show()
    {
        if (!mIsLoaded)
        {
            return;
        }
        mIsLoaded = false;
        mHandler.post(() -> {
            mListener.onAdOpened();
            mListener.onAdImpression();
            mListener.onAdClosed();
        });
    }
}
