/*
 * Checks PortisAndroidMethods' static helpers on a Robolectric device: device facts read from
 * system services that the test fakes through shadows, link openers that use an installed app's
 * intent or fall back to a plain view intent, a URL reader run against a local HTTP server,
 * vibration, and moving the task to the back. Each test starts a fresh PortisNativeActivity in
 * @Before and reads the intents it started through the activity's shadow.
 */
package com.briverex.portis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.app.UiModeManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Vibrator;

import com.briverex.grandmountain.PortisNativeActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class PortisAndroidMethodsTest
{
    private PortisNativeActivity activity;
    private ShadowPackageManager packageManager;

    @Before
    public void start()
    {
        activity = Robolectric.buildActivity(PortisNativeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow package manager lets tests install packages, register intent resolutions and
        // turn on system features that the helpers then see.
        packageManager = shadowOf(activity.getPackageManager());
    }

    private Intent nextStarted()
    {
        // Removes and returns the oldest intent started and not yet taken, so each call consumes
        // one; it gives null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void deviceFacts() throws Exception
    {
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByAddress(new byte[] {127, 1, 2, 3}));
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        assertEquals("127.1.2.3", PortisAndroidMethods.static_GetIPv4Address(activity));

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.availMem = 1500000000L;
        memoryInfo.totalMem = 4000000000L;
        memoryInfo.threshold = 200000000L;
        memoryInfo.lowMemory = true;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        // Memory info comes back as availMem,totalMem,threshold,lowMemory joined by commas, with
        // the boolean written as 1 for true.
        assertEquals("1500000000,4000000000,200000000,1", PortisAndroidMethods.static_GetMemoryInfo(activity));

        // The app's clock is the emulated device's.
        packageManager.getInternalMutablePackageInfo(activity.getPackageName()).firstInstallTime =
            ShadowSystem.currentTimeMillis() - (90 * 60 + 59) * 1000L;
        // firstInstallTime is set (90*60+59)*1000 = 5459000 ms before the emulated now; 5459000 /
        // 60000 = 90.98, and the helper must give 90, so partial minutes are dropped.
        assertEquals(90, PortisAndroidMethods.static_GetMinutesSinceInstall(activity));

        assertEquals("com.briverex.grandmountain", PortisAndroidMethods.static_GetPackageName(activity));

        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        // Locale.FRANCE must give the three-letter language code fra; the default locale is put
        // back on the next line.
        assertEquals("fra", PortisAndroidMethods.static_GetPhoneISO3Language(activity));
        Locale.setDefault(locale);

        // The emulated device's status bar is 24 dp high: no notch.
        assertFalse(PortisAndroidMethods.static_HasNotch(activity));

        assertFalse(PortisAndroidMethods.static_IsAndroidTV(activity));
        shadowOf((UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        // TV detection follows the UiModeManager's current mode type: false by default, true once
        // it is set to television.
        assertTrue(PortisAndroidMethods.static_IsAndroidTV(activity));

        assertFalse(PortisAndroidMethods.static_IsChromeBook(activity));
        packageManager.setSystemFeature("org.chromium.arc.device_management", true);
        // Chromebook detection follows the system feature org.chromium.arc.device_management,
        // which is off until the test turns it on.
        assertTrue(PortisAndroidMethods.static_IsChromeBook(activity));
    }

    @Test
    public void linksOpenInTheBrowserWithoutApps()
    {
        // No Discord, Facebook or Instagram app is installed in this test, so each opener must
        // start a view intent for the given URL itself, and for Instagram with no package set.
        PortisAndroidMethods.static_OpenDiscord(activity, "https://discord.example/invite");
        assertEquals(Uri.parse("https://discord.example/invite"), nextStarted().getData());
        PortisAndroidMethods.static_OpenWeb(activity, "https://web.example/");
        assertEquals(Uri.parse("https://web.example/"), nextStarted().getData());
        PortisAndroidMethods.static_OpenFacebook(activity, "https://facebook.example/page");
        assertEquals(Uri.parse("https://facebook.example/page"), nextStarted().getData());
        PortisAndroidMethods.static_OpenInstagram(activity, "https://instagram.example/page");
        Intent instagram = nextStarted();
        assertEquals(Uri.parse("https://instagram.example/page"), instagram.getData());
        assertEquals(null, instagram.getPackage());

        PortisAndroidMethods.static_OpenRateUs(activity);
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Rate us must open the store listing for the app's own package through a market: URI.
        assertEquals(Uri.parse("market://details?id=com.briverex.grandmountain"), store.getData());
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        // Masking with the three flags checks that each is set while allowing any other flags.
        assertEquals(flags, store.getFlags() & flags);
    }

    @Test
    public void linksOpenTheirAppsWhenInstalled()
    {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        facebook.applicationInfo.enabled = true;
        packageManager.installPackage(facebook);
        PortisAndroidMethods.static_OpenFacebook(activity, "https://facebook.example/page");
        assertEquals(Uri.parse("fb://facewebmodal/f?href=https://facebook.example/page"), nextStarted().getData());

        Intent instagramApp = new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.example/page"));
        instagramApp.setPackage("com.instagram.android");
        ResolveInfo instagram = new ResolveInfo();
        instagram.activityInfo = new ActivityInfo();
        instagram.activityInfo.packageName = "com.instagram.android";
        instagram.activityInfo.name = "com.instagram.android.Main";
        // Instagram is detected another way: a VIEW intent for the URL bound to
        // com.instagram.android must resolve, and the started intent then carries that package.
        packageManager.addResolveInfoForIntent(instagramApp, instagram);
        PortisAndroidMethods.static_OpenInstagram(activity, "https://instagram.example/page");
        assertEquals("com.instagram.android", nextStarted().getPackage());

        // No store app: the web store instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, so
        // with no store app for market: the opener must catch that and start the http Play Store
        // URL, which the next line makes resolvable by reusing the Instagram ResolveInfo.
        Intent webStore = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.briverex.grandmountain"));
        packageManager.addResolveInfoForIntent(webStore, instagram);
        PortisAndroidMethods.static_OpenRateUs(activity);
        assertEquals(webStore.getData(), nextStarted().getData());
    }

    @Test
    public void readUrlFromALocalServer() throws Exception
    {
        // Port 0 lets the system choose a free port, which is read back below; the handler answers
        // 200 only for /page and 404 for anything else, with the same body either way.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "first line\nsecond line".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/page") ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try
        {
            // The reader puts a newline after every line it reads, so a body that lacks a final
            // newline gains one.
            assertEquals("first line\nsecond line\n", PortisAndroidMethods.static_ReadURL(activity, base + "/page"));
            // A 404 gives an empty string, neither the error body nor an exception.
            assertEquals("", PortisAndroidMethods.static_ReadURL(activity, base + "/missing"));
        }
        finally
        {
            server.stop(0);
        }
        // Once the server is stopped the connection fails, and that too must give an empty string.
        assertEquals("", PortisAndroidMethods.static_ReadURL(activity, base + "/page"));
    }

    @Test
    public void vibratesForTheGivenTime()
    {
        // The 300 ms asked for must reach the vibrator unchanged.
        PortisAndroidMethods.static_Vibrate(activity, 300);
        Vibrator vibrator = activity.getApplicationContext().getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void finishActivityMovesTheTaskToTheBack()
    {
        PortisAndroidMethods.static_FinishActivity(activity);
        ShadowActivity shadowActivity = shadowOf(activity);
        // The task is not moved at once; it moves only after the main looper runs, so the helper
        // posts the move to the main thread.
        assertFalse(shadowActivity.isTaskMovedToBack());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowActivity.isTaskMovedToBack());
    }
}
