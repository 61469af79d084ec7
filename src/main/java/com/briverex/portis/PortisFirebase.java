/*
 * The setter overwrites any earlier instance, null included, and the field stays null until the
 * setter is first called.
 */
package com.briverex.portis;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Process-wide holder of the analytics instance that PortisNativeActivity creates on start.
 */
public class PortisFirebase
{
    private static FirebaseAnalytics sFirebaseAnalytics = null;

    public static void setFirebaseAnalytics(FirebaseAnalytics firebaseAnalytics)
    {
        sFirebaseAnalytics = firebaseAnalytics;
    }
}
