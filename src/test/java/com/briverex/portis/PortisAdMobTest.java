/*
 * Drives PortisAdMob's interstitial and rewarded paths through a started PortisNativeActivity:
 * load, check loaded, show, collect the points a showing earns, then show again after an ad object
 * that was never loaded is swapped in through PortisAdMob.the() setters. The tests count exact
 * listener messages logged under portisjava to learn which callbacks ran and how often. Every call
 * is followed by runMainLooper, so posted and delayed work has finished before each check.
 */
package com.briverex.portis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.briverex.grandmountain.PortisNativeActivity;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PortisAdMobTest
{
    private static PortisNativeActivity start()
    {
        PortisNativeActivity activity = Robolectric.buildActivity(PortisNativeActivity.class).setup().get();
        runMainLooper();
        return activity;
    }

    private static void runMainLooper()
    {
        shadowOf(Looper.getMainLooper()).idle();
        // Then the delayed tasks, such as a viewer closing a rewarded ad.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    private static long timesLogged(String msg)
    {
        // Only exact matches are counted, so one callback that ran twice gives 2 and can be told
        // apart from two different callbacks.
        return ShadowLog.getLogsForTag("portisjava").stream().filter(l -> msg.equals(l.msg)).count();
    }

    @Test
    public void interstitialLoadsShowsAndReloads()
    {
        PortisNativeActivity activity = start();
        PortisAdMob.static_InterstitialLoadNextAd(activity);
        runMainLooper();
        assertTrue(PortisAdMob.static_InterstitialIsLoaded(activity));

        PortisAdMob.static_InterstitialShow(activity);
        runMainLooper();
        assertEquals(1, timesLogged("admob-interstitial-listener ad closed"));
        // After the close the held interstitial reports loaded again, so a fresh load follows the
        // close.
        assertTrue(PortisAdMob.static_InterstitialIsLoaded(activity));
        // FetchPoints hands out the points counted since the last fetch and resets them: one
        // showing gives 1, and an immediate second fetch gives 0.
        assertEquals(1, PortisAdMob.static_InterstitialFetchPoints(activity));
        assertEquals(0, PortisAdMob.static_InterstitialFetchPoints(activity));

        // Not loaded: nothing is shown, a load is asked for, and no point is counted.
        InterstitialAd unloaded = new InterstitialAd(activity);
        unloaded.setAdUnitId("ca-app-pub-3940256099942544/1033173712");
        // Swaps in an ad object that has never been loaded, so Show takes its not-loaded branch.
        PortisAdMob.the().setInterstitiaAd(unloaded);
        PortisAdMob.static_InterstitialShow(activity);
        runMainLooper();
        // The opened count stays at 1, from the earlier showing only, so the unloaded ad was not
        // shown; isLoaded turning true shows the load request went to that same object.
        assertEquals(1, timesLogged("admob-interstitial-listener ad opened"));
        assertTrue(unloaded.isLoaded());
        assertEquals(0, PortisAdMob.static_InterstitialFetchPoints(activity));
    }

    @Test
    public void rewardedLoadsShowsAndReloads()
    {
        PortisNativeActivity activity = start();
        PortisAdMob.static_RewardedLoadNextAd(activity);
        runMainLooper();
        assertTrue(PortisAdMob.static_RewardedIsLoaded(activity));

        PortisAdMob.static_RewardedShow(activity);
        runMainLooper();
        // The next ad loaded while this one was open, so it is still reported loaded after close.
        assertEquals(1, timesLogged("admob-rewarded-adcallback closed"));
        assertTrue(PortisAdMob.static_RewardedIsLoaded(activity));
        // As with interstitials, one showing gives one point and the following fetch gives 0.
        assertEquals(1, PortisAdMob.static_RewardedFetchPoints(activity));
        assertEquals(0, PortisAdMob.static_RewardedFetchPoints(activity));

        // Not loaded: a load is asked for and no point is counted.
        RewardedAd unloaded = new RewardedAd(activity, "ca-app-pub-3940256099942544/5224354917");
        // A never-loaded rewarded ad replaces the held one, so Show must request a load instead of
        // showing.
        PortisAdMob.the().setRewardedAd(unloaded);
        PortisAdMob.static_RewardedShow(activity);
        runMainLooper();
        assertEquals(1, timesLogged("admob-rewarded-adcallback opened"));
        assertTrue(unloaded.isLoaded());
        assertEquals(0, PortisAdMob.static_RewardedFetchPoints(activity));

        // A failed load clears "loaded".
        PortisAdMob.the().setRewardedAd(new RewardedAd(activity, ""));
        // The ad built above has an empty unit id and its load is expected to fail; that failure
        // must turn IsLoaded back to false even though the previous ad was loaded.
        PortisAdMob.static_RewardedLoadNextAd(activity);
        runMainLooper();
        assertFalse(PortisAdMob.static_RewardedIsLoaded(activity));
    }
}
