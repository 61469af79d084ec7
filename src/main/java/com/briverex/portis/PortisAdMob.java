/*
 * Holds the app's single interstitial and rewarded ad objects and lets native code load them, show
 * them, ask whether one is loaded and collect earned points. The static_ entry points post all ad
 * SDK work to the main thread through MainThread.post, but read the shared atomic state directly,
 * so they can be called from the native thread. Ad SDK callbacks set the loaded flags and add
 * points, while native code polls static_*IsLoaded and drains the points with static_*FetchPoints.
 * setInterstitiaAd and setRewardedAd must run first, because every load and show works on the
 * stored objects.
 */
package com.briverex.portis;

import android.app.NativeActivity;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class PortisAdMob
{
    private InterstitialAd mInterstitialAd = null;
    /**
     * Set by the listener in setInterstitiaAd when an ad loads and cleared when it closes; it is
     * atomic because native code reads it from another thread.
     */
    private AtomicBoolean mInterstitialIsLoaded = new AtomicBoolean(false);
    /**
     * Counted on the main thread only; the load count appears in the log line after each request.
     */
    private int mInterstitialNumAdsLoaded = 0;
    private int mInterstitalNumAdsShown = 0;
    /**
     * One point for each interstitial shown, added at show time; emptied by
     * static_InterstitialFetchPoints.
     */
    private AtomicInteger mInterstitalCollectedRewardPoints = new AtomicInteger(0);
    
    private RewardedAd mRewardedAd = null;
    /**
     * Set and cleared by the load callback in rewardedLoadNextAd, and reset when a shown ad
     * closes.
     */
    private AtomicBoolean mRewardedIsLoaded = new AtomicBoolean(false);
    private int mRewardedNumAdsLoaded = 0;
    private int mRewardedNumAdsShown = 0;
    /**
     * One point for each onUserEarnedReward; emptied by static_RewardedFetchPoints.
     */
    private AtomicInteger mRewardedCollectedRewardPoints = new AtomicInteger(0);
    
    /**
     * Private, so the only instance is sInstance, reached through the().
     */
    private PortisAdMob()
    {
    }
    
    /**
     * Runs on the main thread through static_InterstitialLoadNextAd. It works on the(), which is
     * the same object as this. A missing ad object or an ad that is already loaded ends the call
     * with no request, so repeated calls do not stack loads.
     */
    private void interstitialLoadNextAd()
    {
        try {
            PortisAdMob admobInstance = the();
            
            Log.d("portisjava", "admob-interstitial loading ad...");
            InterstitialAd iad = admobInstance.mInterstitialAd;
            if (iad == null)
            {
                Log.d("portisjava", "admob-interstitial iad was null");
                return;
            }
            if (iad.isLoaded())
            {
                Log.d("portisjava", "admob-interstitial error ad was already loaded");
                return;
            }
            admobInstance.mInterstitialNumAdsLoaded += 1;
            // The result arrives in the AdListener attached by setInterstitiaAd, which sets
            // mInterstitialIsLoaded.
            iad.loadAd(new AdRequest.Builder().build());
            Log.d("portisjava", "admob-interstitial started load ad: " + admobInstance.mInterstitialNumAdsLoaded);
        }
        catch (Exception e)
        {
            Log.w("portisjava", "admob-interstitial load ad exception: " + e.toString());
        }
    }
    
    /**
     * Uses the same guards as interstitialLoadNextAd, but the result arrives through a callback
     * built for each request instead of a listener set once.
     */
    private void rewardedLoadNextAd()
    {
        try {
            final PortisAdMob admobInstance = the();
            RewardedAd rad = admobInstance.mRewardedAd;
            Log.d("portisjava", "admob-rewarded load next ad");
            if (rad == null)
            {
                Log.w("portisjava", "admob-rewarded rewardedAd was null");
                return;
            }
            if (rad.isLoaded())
            {
                Log.d("portisjava", "admob-rewarded ad was already loaded");
                return;
            }
            RewardedAdLoadCallback rewardedLoadCallback = new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdLoaded() {
                    admobInstance.mRewardedIsLoaded.set(true);
                    Log.d("portisjava", "admob-rewarded loaded");
                }

                @Override
                public void onRewardedAdFailedToLoad(LoadAdError loadError) {
                    // A failure leaves the flag false, and nothing retries until native code or a
                    // later ad event asks for another load.
                    admobInstance.mRewardedIsLoaded.set(false);
                    Log.w("portisjava", "admob-rewarded failed to load: " + loadError.getMessage());
                }
            };
            Log.d("portisjava", "admob-rewarded load next ad pre");
            rad.loadAd(new AdRequest.Builder().build(), rewardedLoadCallback);
            Log.d("portisjava", "admob-rewarded load next ad post");
        }
        catch (Exception e)
        {
            Log.w("portisjava", "admob-rewarded load next ad exception: " + e.toString());
        }
    }
    
    //------ STATIC ------
    
    public static int static_InterstitialFetchPoints(final NativeActivity activity)
    {
        PortisAdMob admobInstance = the();
        // When the count is zero, nothing is written. getAndSet(0) reads and clears in one step,
        // so a point added by a callback between the check and the reset is returned, not lost:
        // with 3 points the call returns 3 and the next call returns 0.
        if (admobInstance.mInterstitalCollectedRewardPoints.get() == 0)
            return 0;
        return admobInstance.mInterstitalCollectedRewardPoints.getAndSet(0);
    }
    
    public static boolean static_InterstitialIsLoaded(final NativeActivity activity)
    {
        PortisAdMob admobInstance = the();
        // Reads only the flag kept by the listener, not the ad object, so it needs no hop to the
        // main thread but can lag one callback behind the SDK.
        return admobInstance.mInterstitialIsLoaded.get();
    }
    
    public static void static_InterstitialLoadNextAd(final NativeActivity activity)
    {
        final PortisAdMob admobInstance = the();
        // The load itself runs on the main thread; the string names the task for MainThread.post.
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                admobInstance.interstitialLoadNextAd();
            }
        }, "static_InterstitialLoadNextAd");
    }
    
    public static void static_InterstitialShow(final NativeActivity activity)
    {
        final PortisAdMob admobInstance = the();
        MainThread.post(new Runnable() {
            @Override
            public void run() {

                Log.d("portisjava", "admob-interstitial showing...");
                InterstitialAd iad = admobInstance.mInterstitialAd;
                if (iad == null)
                {
                    Log.w("portisjava", "admob-interstitial iad was null");
                    return;
                }
                // When the ad is not loaded nothing is shown or counted. A load is requested
                // instead, and the caller can show again later.
                if (iad.isLoaded())
                {
                    // The point is counted as soon as show() is called, whether or not the user
                    // watches the ad to the end.
                    admobInstance.mInterstitalCollectedRewardPoints.addAndGet(1);
                    admobInstance.mInterstitalNumAdsShown += 1;
                    Log.d("portisjava", "admob-interstitial pre show");
                    iad.show();
                    Log.d("portisjava", "admob-interstitial post show");
                }
                else
                {
                    Log.w("portisjava", "admob-interstitial ad was not loaded");
                    // Calls the static method through the instance, so it posts a new load task
                    // instead of loading inline.
                    admobInstance.static_InterstitialLoadNextAd(activity);
                }
            }
        }, "static_InterstitialShow");
    }
    
    public static int static_RewardedFetchPoints(final NativeActivity activity)
    {
        PortisAdMob admobInstance = the();
        // Uses the same take-and-reset scheme as static_InterstitialFetchPoints, here for rewarded
        // points.
        if (admobInstance.mRewardedCollectedRewardPoints.get() == 0)
            return 0;
        return admobInstance.mRewardedCollectedRewardPoints.getAndSet(0);
    }
    
    public static boolean static_RewardedIsLoaded(final NativeActivity activity)
    {
        PortisAdMob admobInstance = the();
        // Set by the load callback and reset on close, as described at the fields.
        return admobInstance.mRewardedIsLoaded.get();
    }
    
    public static void static_RewardedLoadNextAd(final NativeActivity activity)
    {
        final PortisAdMob admobInstance = the();
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                admobInstance.rewardedLoadNextAd();
            }
        }, "static_RewardedLoadNextAd");
    }
    
    public static void static_RewardedShow(final NativeActivity activity)
    {
        final PortisAdMob admobInstance = the();
        MainThread.post(new Runnable() {
            @Override
            public void run() {

                // The field is read inside the posted task, so it holds whatever setRewardedAd
                // stored by the time the task runs.
                final RewardedAd rad = admobInstance.mRewardedAd;
                
                if (!rad.isLoaded())
                {
                    Log.w("portisjava", "admob-rewarded ad not loaded on show");
                    // If the ad is not loaded, nothing is shown, no count changes, and a load is
                    // posted so a later show can succeed.
                    admobInstance.static_RewardedLoadNextAd(activity);
                    return;
                }
                
                // A new callback is built for each show; its events drive the reloading and the
                // reward points.
                RewardedAdCallback rewardedCallback = new RewardedAdCallback()
                {
                    @Override
                    public void onRewardedAdClosed()
                    {
                        Log.d("portisjava", "admob-rewarded-adcallback closed");
                        // Closing clears the loaded flag, unless the next ad has already loaded,
                        // and starts the next load at once.
                        admobInstance.mRewardedIsLoaded.set(rad.isLoaded());
                        // Called directly instead of through the posted static method; its guards
                        // skip the request while the ad object still reports it is loaded.
                        admobInstance.rewardedLoadNextAd();
                    }
                    
                    @Override
                    public void onRewardedAdFailedToShow(AdError adError)
                    {
                        // Only logged: mRewardedIsLoaded keeps its value and no reload starts
                        // here.
                        Log.w("portisjava", "admob-rewarded-adcallback failed to show: " + adError.getMessage());
                    }
                    
                    @Override
                    public void onRewardedAdOpened()
                    {
                        Log.d("portisjava", "admob-rewarded-adcallback opened");
                        // Asks for the next ad as soon as this one opens; if the ad object still
                        // reports loaded, the guard in rewardedLoadNextAd drops the request, and
                        // the load on close follows.
                        admobInstance.static_RewardedLoadNextAd(activity);
                    }
                    
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem)
                    {
                        Log.d("portisjava", "admob-rewarded-adcallback earned reward");
                        // One point for each reward event, whatever the RewardItem's amount or
                        // type.
                        admobInstance.mRewardedCollectedRewardPoints.addAndGet(1);
                        admobInstance.static_RewardedLoadNextAd(activity);
                    }
                };
                
                admobInstance.mRewardedNumAdsShown += 1;
                Log.d("portisjava", "admob-rewarded pre show");
                // show needs the activity passed in by native code; the callback above receives
                // the resulting events.
                rad.show(activity, rewardedCallback);
                Log.d("portisjava", "admob-rewarded post show");

            }
        }, "static_RewardedShow");
    }
    
    //------ STATIC ------
    
    //--- SINGLETON ----
    private static PortisAdMob sInstance = new PortisAdMob();
    /**
     * The instance is created when the class loads, so the() never returns null.
     */
    public static PortisAdMob the() { return sInstance; }
    //--- SINGLETON ----
    
    public void setInterstitiaAd(InterstitialAd interstitialIAd)
    {
        // Stores the ad and installs one listener for its lifetime. A load sets
        // mInterstitialIsLoaded, a close clears it and requests the next ad at once, and a failed
        // load only logs, leaving the flag as it was. No first load is made here; native code
        // starts it with static_InterstitialLoadNextAd.
        final PortisAdMob admobInstance = the();
        
        admobInstance.mInterstitialAd = interstitialIAd;
        interstitialIAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.d("portisjava", "admob-interstitial-listener ad closed");
                admobInstance.mInterstitialIsLoaded.set(false);
                // The reload calls the ad object directly, so it skips the guards and the load
                // counter in interstitialLoadNextAd.
                interstitialIAd.loadAd(new AdRequest.Builder().build());
            }
            
            @Override
            public void onAdFailedToLoad(LoadAdError loadError) {
                Log.w("portisjava", "admob-interstitial-listener ad failed to load:" + loadError);
            }
            
            @Override
            public void onAdImpression() {
                Log.d("portisjava", "admob-interstitial-listener ad impression");
            }
            
            @Override
            public void onAdLeftApplication() {
                Log.d("portisjava", "admob-interstitial-listener left application");
            }
            
            @Override
            public void onAdLoaded() {
                admobInstance.mInterstitialIsLoaded.set(true);
                Log.d("portisjava", "admob-interstitial-listener ad loaded");
            }
            
            @Override
            public void onAdOpened() {
                Log.d("portisjava", "admob-interstitial-listener ad opened");
            }
        });
    }
    
    public void setRewardedAd(RewardedAd rewardedIAd)
    {
        // Only stores the object: no listener is attached and no ad is requested. Rewarded events
        // come through the callbacks passed in rewardedLoadNextAd and static_RewardedShow.
        final PortisAdMob admobInstance = the();
        
        admobInstance.mRewardedAd = rewardedIAd;
        
    }
}
