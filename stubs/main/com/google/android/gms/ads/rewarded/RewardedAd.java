// Stand-in for the ads SDK's rewarded ad, on an ad network that always fills: no network is
// called, and the viewer earns the reward as soon as it opens and closes it a few seconds later.
// Callbacks run on the main looper.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public class RewardedAd
{
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mAdUnitId;
    private boolean mIsLoaded = false;

    public RewardedAd(Context context, String adUnitId)
    {
        mAdUnitId = adUnitId;
    }

    public boolean isLoaded()
    {
        return mIsLoaded;
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback)
    {
        if (mAdUnitId == null || mAdUnitId.isEmpty())
        {
            mHandler.post(() -> callback.onRewardedAdFailedToLoad(new LoadAdError("no ad unit id")));
            return;
        }
        mIsLoaded = true;
        mHandler.post(() -> callback.onRewardedAdLoaded());
    }

    /**
     * The activity is ignored, so no ad screen starts, unlike the SDK.
     */
    public void show(Activity activity, RewardedAdCallback callback)
    {
        if (!mIsLoaded)
        {
            mHandler.post(() -> callback.onRewardedAdFailedToShow(new AdError("ad not loaded")));
            return;
        }
        mIsLoaded = false;
        mHandler.post(() -> {
            callback.onRewardedAdOpened();
            callback.onUserEarnedReward(new RewardItem());
        });
        // The close fires after a fixed 5000 ms, not on user action.
        mHandler.postDelayed(() -> callback.onRewardedAdClosed(), 5000);
    }
}
