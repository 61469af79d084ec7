/*
 * Starts the game's native activity and sets up the Java services around it before the native side
 * runs. onCreate asks for storage read permission on older systems, then initialises billing,
 * Firebase analytics and the ads SDK. It creates the interstitial and rewarded ad objects and
 * hands them to the PortisAdMob singleton, loads the native library, and only then calls
 * NativeActivity.onCreate. Activity results are passed on to native code, and the system bars are
 * hidden again on resume, on focus change and two seconds after they reappear.
 */
package com.briverex.grandmountain;

import android.app.Activity;
import android.app.NativeActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.briverex.portis.PortisAdMob;
import com.briverex.portis.PortisBilling;
import com.briverex.portis.PortisFirebase;

public class PortisNativeActivity extends NativeActivity implements android.view.View.OnSystemUiVisibilityChangeListener
{
    /**
     * Implemented in the portis_native_activity library loaded in onCreate; it receives each
     * activity result with this activity as context.
     */
    public static native void nativeOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    
    private FirebaseAnalytics analytics = null;
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Super runs first, so the platform sees the result before native code does. An exception
        // from the native side is logged here instead of ending the activity.
        super.onActivityResult(requestCode, resultCode, data);
        try
        {
            Log.i("portisjava", "nativeOnActivityResult before");
            nativeOnActivityResult(this, requestCode, resultCode, data);
            Log.i("portisjava", "nativeOnActivityResult after");
        } catch(Exception e) {
            Log.i("portisjava", "nativeOnActivityResult exception");
            String excMsg = e.getMessage();
            // getMessage() may return null, so "null" is substituted to give Log.e a non-null
            // message.
            if (excMsg == null) excMsg = "null";
            Log.e("portisjava", excMsg);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The check runs only up to API 24 (N); on newer systems no request is made here. Request
        // code 1 identifies the answer in the permission result.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N)
        {
            int permcheck = ContextCompat.checkSelfPermission(PortisNativeActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
            if(permcheck != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
        }
        // Each service is set up in its own try block, so an exception in one, such as billing,
        // still lets the others and the native library load.
        try { PortisBilling.static_Init(this); } catch(Exception e){ Log.w("portisjava", "Billing exception:"+ e.toString()); }
        try {
            analytics = FirebaseAnalytics.getInstance(this);
            PortisFirebase.setFirebaseAnalytics(analytics);
        } catch(Exception e){ Log.w("portisjava", "Firebase analytics exception:"+ e.toString()); }
        try {
            // Initialisation is asynchronous; the listener only logs the adapter status once it
            // completes.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    Log.d("portisjava", "Admob loaded:" + initializationStatus.toString());
                }
            });
        } catch(Exception e){ Log.w("portisjava", "admob load exception:"+ e.toString()); }
            
        try {
            interstitialAd = new InterstitialAd(this);
            String admobid;
            // Each ad format has two unit ids, and the result of MainThread.isAvailable() picks
            // one. The same test picks the rewarded id below.
            if (com.briverex.portis.MainThread.isAvailable())
                admobid = "ca-app-pub-0000000000000000/0000000001";
            else
                admobid = "ca-app-pub-3940256099942544/1033173712";
            interstitialAd.setAdUnitId(admobid);
            // The singleton stores this object and attaches its listener; no ad is requested until
            // native code asks for a load.
            PortisAdMob.the().setInterstitiaAd(interstitialAd);
        } catch(Exception e){ Log.w("portisjava", "admob load exception:"+ e.toString()); }
        
        try {
            String admobid;
            if (com.briverex.portis.MainThread.isAvailable())
                admobid = "ca-app-pub-0000000000000000/0000000002";
            else
                admobid = "ca-app-pub-3940256099942544/5224354917";
                
            rewardedAd = new RewardedAd(this, admobid);
            PortisAdMob.the().setRewardedAd(rewardedAd);
        } catch(Exception e){ Log.w("portisjava", "admob load exception:"+ e.toString()); }

        // Loaded before super.onCreate, so the library, including nativeOnActivityResult, is
        // already present when NativeActivity starts.
        try { System.loadLibrary("portis_native_activity"); } catch (Exception e) { Log.e("portisjava", "could not load native library:" + e.toString()); }
        super.onCreate(savedInstanceState);
        // Registering this activity makes onSystemUiVisibilityChange fire when the bars reappear.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
    
    @Override
    public void onPause()
    {
        Log.i("portisjava", "onPause start...");
        super.onPause();
        Log.i("portisjava", "...onPause fin.");
    }
    
    @Override
    protected void onResume()
    {
        Window w = getWindow();
        if (w == null)
        {
            Log.w("portisjava","windows was null");
            return;
        }
        // Same flag value as in hideSystemUi, onWindowFocusChanged and
        // PortisAndroidMethods.static_SetImmersiveMode; it is applied before billing resumes and
        // before super.onResume.
        w.getDecorView().setSystemUiVisibility(0x00001706);
        PortisBilling.static_OnResume();
        super.onResume();
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
    }
    
    // Hides the system bars again in immersive mode
    private final Runnable hideSystemUi = new Runnable()
    {
        @Override
        public void run()
        {
            getWindow().getDecorView().setSystemUiVisibility(0x00001706);
        }
    };
    
    @Override
    public void onSystemUiVisibilityChange(int visibility)
    {
        // Triggers when either the status bar or the navigation bar has become visible; if both
        // are still hidden, nothing is scheduled.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 ||
            (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0)
        {
            // The decor view has no handler while it is not attached to a window, and then nothing
            // is scheduled.
            Handler handler = getWindow().getDecorView().getHandler();
            if (handler != null)
            {
                // Removing first keeps at most one pending hide and restarts the delay: with
                // changes at 0 ms and 500 ms, the bars are hidden at 2500 ms, not 2000 ms.
                handler.removeCallbacks(hideSystemUi);
                handler.postDelayed(hideSystemUi, 2000);
            }
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        Log.i("portisjava", "onWindowFocusChanged start...");
        Window w = getWindow();
        if (w == null)
        {
            Log.w("portisjava","windows was null");
            return;
        }
        // Applied on both gaining and losing focus, before the event reaches NativeActivity.
        w.getDecorView().setSystemUiVisibility(0x00001706);
        super.onWindowFocusChanged(hasFocus);
        Log.i("portisjava", "... onWindowFocusChanged fin.");
    }
    
    /**
     * Both are assigned in onCreate and then held by PortisAdMob; nothing else in this class reads
     * them.
     */
    private InterstitialAd interstitialAd = null;
    private RewardedAd rewardedAd = null;
}
