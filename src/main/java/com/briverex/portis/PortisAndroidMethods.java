/*
 * Static helpers that native code calls with the running NativeActivity to query the device and to
 * open external screens. The queries (wifi IP address, memory, install age, language, cutout, and
 * device type) run on the calling thread. When something goes wrong they fall back to an empty
 * string, -1 or false. Work that touches the window or the task is posted to the main thread with
 * MainThread.post. The link helpers build ACTION_VIEW intents, and some first check whether a
 * given app can take them.
 */
package com.briverex.portis;

import android.app.ActivityManager;
import android.app.NativeActivity;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class PortisAndroidMethods
{
    /**
     * Scales by the real screen density over the 160 dpi baseline and rounds: 24 dp at 480 dpi
     * gives 24 × 3 = 72 px. It uses system resources, so no activity is needed.
     */
    private static int convertDpToPixel(float dp)
    {
        Resources resources = Resources.getSystem();
        float px = dp * ( ((float)resources.getDisplayMetrics().densityDpi) / DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }
    
    /**
     * The activity is not finished: its whole task is moved behind other apps on the main thread
     * and stays alive.
     */
    public static void static_FinishActivity(final NativeActivity nativeActivity)
    {
        if (nativeActivity == null) return;
        MainThread.post(new Runnable()
        {
            @Override
            public void run()
            {
                nativeActivity.moveTaskToBack(true);
            }
        }, "static_FinishActivity");
    }
    
    public static String static_GetIPv4Address(final NativeActivity nativeActivity)
    {
        String ip = "";
        try {
            // Uses the application context for the wifi service; any exception, such as from a
            // null connection info, is logged and gives an empty string.
            WifiManager wmgr = (WifiManager)(nativeActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
            if (wmgr != null)
            {
                WifiInfo wifiInfo = wmgr.getConnectionInfo();
                // formatIpAddress turns the packed int from WifiInfo into dotted text.
                ip = Formatter.formatIpAddress(wifiInfo.getIpAddress());
            }
        } catch (Exception e) {
            Log.w("portisjava", e.toString());
        }
        return ip;
    }
    
    public static String static_GetMemoryInfo(final NativeActivity nativeActivity)
    {
        Context context = nativeActivity.getApplicationContext();
        if (context == null) return "";
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return "";
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Returns four comma-separated fields: available bytes, total bytes, low-memory threshold
        // in bytes, and 1 or 0 for the low-memory flag, for example
        // "1500000000,4000000000,200000000,0". An empty string means a service was unavailable.
        return info.availMem + "," +
            info.totalMem + "," +
            info.threshold + "," +
            (info.lowMemory ? 1 : 0);
    }
    
    public static int static_GetMinutesSinceInstall(final NativeActivity nativeActivity)
    {
        // Stays -1 if the package lookup fails, so native code can tell a failure from a fresh
        // install, which gives 0.
        long minutes = -1L;
        try {
            final PackageManager pm = nativeActivity.getApplicationContext().getPackageManager();
            final PackageInfo pi = pm.getPackageInfo(nativeActivity.getApplicationContext().getPackageName(), PackageManager.GET_PERMISSIONS);
            // Whole minutes by integer division: 5,430,000 ms since install gives 90. The long is
            // cast to int on return.
            minutes = (System.currentTimeMillis() - pi.firstInstallTime) / DateUtils.MINUTE_IN_MILLIS;
        } catch(Exception e) {
            Log.w("portisjava", e.toString());
        }
        return (int) minutes;
    }
    
    public static String static_GetPackageName(final NativeActivity nativeActivity)
    {
        return nativeActivity.getApplicationContext().getPackageName();
    }
    
    public static String static_GetPhoneISO3Language(final NativeActivity nativeActivity)
    {
        String ret = "";
        try {
            Locale loc = Locale.getDefault();
            // The three-letter code of the default locale, for example "eng" for English; an
            // exception or a null result leaves the empty string.
            ret = loc.getISO3Language();
        } catch(Exception e) {
            Log.w("portisjava", e.toString());
        }
        if (ret == null) ret = "";
        return ret;
    }
    
    // Treats a status bar taller than 24dp as a sign of a display cutout
    public static boolean static_HasNotch(final NativeActivity nativeActivity)
    {
        boolean hasNotch = false;
        if (nativeActivity == null) return hasNotch;
        try {
            Resources res = nativeActivity.getResources();
            if (res == null) return hasNotch;
            // getIdentifier returns 0 when the resource is missing, which leaves ht at 0 and the
            // result false.
            int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
            int ht = 0;
            if (resourceId > 0)
                ht = res.getDimensionPixelSize(resourceId);
            // Both sides are in device pixels: at 480 dpi the limit is 72 px, so a 96 px status
            // bar counts as a notch.
            if (ht > convertDpToPixel(24f))
            {
                hasNotch = true;
            }
        } catch(Exception e) {
            Log.w("portisjava", e.toString());
        }
        return hasNotch;
    }
    
    public static boolean static_IsAndroidTV(final NativeActivity nativeActivity)
    {
        boolean isTV = false;
        try {
            // Uses the activity's own context; the result is true only in television UI mode and
            // false on any exception.
            UiModeManager uiModeManager = (UiModeManager) nativeActivity.getSystemService(Context.UI_MODE_SERVICE);
            if (uiModeManager != null)
            {
                isTV = (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION);
            }
        } catch(Exception e) {
            Log.w("portisjava", e.toString());
        }
        return isTV;
    }
    
    public static boolean static_IsChromeBook(final NativeActivity nativeActivity)
    {
        boolean isChromeBook = false;
        try {
            // The answer rests on this one system feature check; any exception gives false.
            isChromeBook = nativeActivity.getApplicationContext().getPackageManager().hasSystemFeature
                         ("org.chromium.arc.device_management");
        } catch(Exception e) {
            Log.w("portisjava", e.toString());
        }
        return isChromeBook;
    }
    
    public static void static_OpenDiscord(final NativeActivity nativeActivity, String url)
    {
        // The system picks whichever app handles the url, as in static_OpenWeb.
        Uri uri = Uri.parse(url);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
        nativeActivity.startActivity(browserIntent);
    }
    
    public static void static_OpenFacebook(final NativeActivity nativeActivity, String url)
    {
        if (nativeActivity == null) return;
        Context applicationContext = nativeActivity.getApplicationContext();
        if (applicationContext == null) return;
        PackageManager pm = applicationContext.getPackageManager();
        if (pm == null) return;
        // The plain url is the default; it is replaced only when the named package is installed
        // and enabled.
        Uri uri = Uri.parse(url);
        try {
            android.content.pm.ApplicationInfo fbinfo = pm.getApplicationInfo("com.facebook.katana", 0);
            if (fbinfo.enabled)
            {
                // The url becomes the href parameter of that app's own link scheme, so the page
                // opens inside the app.
                uri = Uri.parse("fb://facewebmodal/f?href=" + url);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only logged, and the intent uses the plain url.
            Log.w("portisjava", "Facebook app not installed");
        }
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
        nativeActivity.startActivity(browserIntent);
    }
    
    // Opens the link in the Instagram app if installed, otherwise in the browser
    public static void static_OpenInstagram(final NativeActivity nativeActivity, String url)
    {
        Uri uri = Uri.parse(url);
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

        // Limiting the intent to one package lets the query below find out whether that app can
        // open the url.
        likeIng.setPackage("com.instagram.android");

        // Only activities that match with the default category count; with zero matches, an intent
        // with no package limit is sent instead.
        boolean isIntentSafe = nativeActivity.getApplicationContext().getPackageManager().queryIntentActivities(likeIng, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
        if (isIntentSafe)
        {
            nativeActivity.startActivity(likeIng);
        }
        else
        {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            nativeActivity.startActivity(browserIntent);
        }
    }
    
    // Opens the store page, falling back to the web store
    public static void static_OpenRateUs(final NativeActivity nativeActivity)
    {
        // The package name is fixed here, not read from the context, so the store page is always
        // this game's.
        String packageName = "com.briverex.grandmountain";
        Uri uri = Uri.parse("market://details?id=" + packageName);
        if (uri == null) return;
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store out of the back stack; NEW_DOCUMENT with MULTIPLE_TASK opens
        // it as a task of its own.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            nativeActivity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e1) {
            // If no app handles the market scheme, the web store page is tried next; a second
            // failure is only logged.
            Log.w("portisjava", e1.toString());
            try {
                nativeActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException e2) {
                Log.w("portisjava", e2.toString());
            }
        }
    }
    
    public static void static_OpenWeb(final NativeActivity nativeActivity, String url)
    {
        // The system picks whichever app handles the url.
        Uri uri = Uri.parse(url);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
        nativeActivity.startActivity(browserIntent);
    }
    
    public static String static_ReadURL(final NativeActivity nativeActivity, String url)
    {
        HttpURLConnection con = null;
        try {
            // This call blocks, and Android throws NetworkOnMainThreadException on the main
            // thread, so callers must run it on another thread.
            con = (HttpURLConnection)(new URL(url).openConnection());
            // Only the connect timeout is set, at 60 seconds.
            con.setConnectTimeout(60000);
            java.io.InputStreamReader isr = new java.io.InputStreamReader(con.getInputStream());
            java.io.BufferedReader br = new java.io.BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            // Every line, the last one included, gets "\n" appended: a body "a\r\nb" becomes
            // "a\nb\n".
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            br.close();
            return sb.toString();
        } catch (Exception e) {
            Log.w("portisjava", e.toString());
            if (con != null) con.disconnect();
        }
        // Any exception returns an empty string, which cannot be told apart from an empty body.
        return "";
    }
    
    public static void static_SetImmersiveMode(final NativeActivity nativeActivity)
    {
        if (nativeActivity == null) return;
        MainThread.post(new Runnable()
        {
            @Override
            public void run()
            {
                Window w = nativeActivity.getWindow();
                if (w == null) return;
                View v = w.getDecorView();
                if (v == null) return;
                // The same flag value the activity applies on resume and on focus change.
                v.setSystemUiVisibility(0x00001706);
            }
        }, "static_SetImmersiveMode");
    }
    
    public static void static_Vibrate(final NativeActivity nativeActivity, int ms)
    {
        if (nativeActivity == null) return;
        try {
            Context ctx = nativeActivity.getApplicationContext();
            if (ctx == null) return;
            // getSystemService(Class) needs API 23. ms is the vibration length in milliseconds,
            // and exceptions are ignored without a log.
            Vibrator vibrator = ctx.getSystemService(Vibrator.class);
            if (vibrator == null) return;
            vibrator.vibrate(ms);
        } catch(Exception e) {
        }
    }
}
