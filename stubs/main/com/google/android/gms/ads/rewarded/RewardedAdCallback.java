// Stand-in for the ads SDK's rewarded show callback.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdError;

/**
 * In the SDK, only onUserEarnedReward is abstract.
 */
public abstract class RewardedAdCallback
{
    public abstract void onRewardedAdClosed();

    public abstract void onRewardedAdFailedToShow(AdError adError);

    public abstract void onRewardedAdOpened();

    public abstract void onUserEarnedReward(RewardItem rewardItem);
}
