// Stand-in for the ads SDK's reward: the stand-in network grants one per rewarded view.
package com.google.android.gms.ads.rewarded;

/**
 * Has no type or amount, unlike the SDK's RewardItem.
 */
public class RewardItem
{
}
