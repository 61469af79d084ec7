// Stand-in for Firebase analytics: one instance per process, and nothing is sent anywhere.
package com.google.firebase.analytics;

import android.content.Context;

public class FirebaseAnalytics
{
    private static FirebaseAnalytics sInstance = null;

    private FirebaseAnalytics()
    {
    }

    /**
     * The context is ignored, so null passes here.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context)
    {
        if (sInstance == null)
        {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }
}
