// Stand-in for the ads SDK's interstitial listener: the events that InterstitialAd reports.
package com.google.android.gms.ads;

/**
 * All methods are abstract here, so a listener must override every one. The SDK's AdListener gives
 * each an empty default.
 */
public abstract class AdListener
{
    public abstract void onAdClosed();

    public abstract void onAdFailedToLoad(LoadAdError loadError);

    public abstract void onAdImpression();

    public abstract void onAdLeftApplication();

    public abstract void onAdLoaded();

    public abstract void onAdOpened();
}
