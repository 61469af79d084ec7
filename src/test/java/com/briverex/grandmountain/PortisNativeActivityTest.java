/*
 * Runs PortisNativeActivity under Robolectric and checks three of its duties: starting it connects
 * billing and lets both ad kinds load, several paths put the decor view back to the 0x1706
 * visibility flags after they are cleared, and activity results reach the engine's static
 * nativeOnActivityResult, which one test replaces with a recording shadow that can also throw.
 * Each test builds a fresh activity, and work posted to the main looper only runs when the test
 * idles it, so every check that depends on posted work comes after an idle.
 */
package com.briverex.grandmountain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.briverex.portis.PortisAdMob;
import com.briverex.portis.PortisAndroidMethods;
import com.briverex.portis.PortisBilling;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import shadows.ShadowNativeActivity;

@RunWith(RobolectricTestRunner.class)
public class PortisNativeActivityTest
{
    @Test
    public void startSetsUpBillingAndAds()
    {
        PortisNativeActivity activity = Robolectric.buildActivity(PortisNativeActivity.class).setup().get();
        // The stub billing client posts its setup answer to the main looper, so the looper must
        // run before the billing status can read 3.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, PortisBilling.static_GetStatus_PortisBilling(activity));
        PortisAdMob.static_InterstitialLoadNextAd(activity);
        PortisAdMob.static_RewardedLoadNextAd(activity);
        // The test idles the main looper again before checking, so that the two load requests made
        // above have been handled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PortisAdMob.static_InterstitialIsLoaded(activity));
        assertTrue(PortisAdMob.static_RewardedIsLoaded(activity));
        assertEquals("com.briverex.grandmountain", PortisAndroidMethods.static_GetPackageName(activity));
    }

    @Test
    public void systemBarsAreHiddenAgain()
    {
        ActivityController<PortisNativeActivity> controller = Robolectric.buildActivity(PortisNativeActivity.class).setup();
        PortisNativeActivity activity = controller.get();
        View decorView = activity.getWindow().getDecorView();
        // Setup alone must already leave the decor view with the 0x1706 flags.
        assertEquals(0x1706, decorView.getSystemUiVisibility());

        // Each check below first clears the flags to 0, so only the step under test can set them
        // back.
        decorView.setSystemUiVisibility(0);
        activity.onWindowFocusChanged(false);
        assertEquals(0x1706, decorView.getSystemUiVisibility());
        decorView.setSystemUiVisibility(0);
        // The flags are checked straight after pause and resume, with no looper run, so the resume
        // path must set them at once.
        controller.pause().resume();
        assertEquals(0x1706, decorView.getSystemUiVisibility());
        decorView.setSystemUiVisibility(0);
        // Unlike the two checks above, this one idles the main looper before asserting.
        PortisAndroidMethods.static_SetImmersiveMode(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0x1706, decorView.getSystemUiVisibility());

        // The bars come back; the window tells the decor view's listener at once, and they are
        // hidden again 2000 ms later, and not before.
        decorView.setSystemUiVisibility(0);
        shadowOf(Looper.getMainLooper()).idle();
        // idle() first delivers the visibility change at once; idleFor then moves the looper's
        // clock forward, which pins the delay exactly: after 1999 ms the flags are still 0, and
        // one more millisecond, 2000 ms in all, runs the re-hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertEquals(0, decorView.getSystemUiVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(0x1706, decorView.getSystemUiVisibility());
    }

    @Implements(PortisNativeActivity.class)
    public static class ShadowEngine extends ShadowNativeActivity
    {
        /**
         * Arguments of the latest call in the order activity, requestCode, resultCode, data; the
         * ints are boxed, so assertArrayEquals compares them by value.
         */
        static Object[] sLastCall = null;
        /**
         * When set, it is thrown after the call is recorded, so a test can see how the activity
         * copes with a failing engine.
         */
        static RuntimeException sFailure = null;

        @Implementation
        protected static void nativeOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
        {
            sLastCall = new Object[] {activity, requestCode, resultCode, data};
            if (sFailure != null)
            {
                throw sFailure;
            }
        }
    }

    @Test
    @Config(shadows = ShadowEngine.class)
    public void activityResultsGoToTheEngine()
    {
        PortisNativeActivity activity = Robolectric.buildActivity(PortisNativeActivity.class).setup().get();
        Intent data = new Intent("result");
        // The arguments must arrive unchanged and in order; Intent does not override equals, so
        // the same data object must be passed through.
        activity.onActivityResult(7, Activity.RESULT_OK, data);
        assertArrayEquals(new Object[] {activity, 7, Activity.RESULT_OK, data}, ShadowEngine.sLastCall);

        // An exception from the engine is logged and dropped.
        ShadowEngine.sFailure = new IllegalStateException("engine failed");
        // Null data is passed through as well, and the exception thrown by the shadow must not
        // escape onActivityResult, or the test stops here.
        activity.onActivityResult(8, Activity.RESULT_CANCELED, null);
        assertEquals(8, ShadowEngine.sLastCall[1]);
        // The exception's message must appear under the portisjava log tag, and the activity must
        // not be finishing afterwards.
        assertTrue(ShadowLog.getLogsForTag("portisjava").stream().anyMatch(l -> "engine failed".equals(l.msg)));
        assertFalse(activity.isFinishing());
    }
}
