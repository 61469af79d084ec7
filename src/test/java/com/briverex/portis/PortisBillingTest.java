/*
 * Buys skus through PortisBilling against the c stub, where a launched purchase flow always ends
 * unpaid, and uses c.deliverPurchase to make a purchase arrive either purchased or pending. owns()
 * splits the comma-separated purchases string into entries. Every stub answer is posted to the
 * main looper, so each test idles it after every call before checking.
 */
package com.briverex.portis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.c;
import com.briverex.grandmountain.PortisNativeActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

// PortisBilling keeps its purchases for the process: each test buys a sku of its own.
@RunWith(RobolectricTestRunner.class)
public class PortisBillingTest
{
    private static void runMainLooper()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean owns(PortisNativeActivity activity, String sku)
    {
        // Matches whole entries only, so a sku whose name merely contains another sku's name is
        // not counted as owned.
        return Arrays.asList(PortisBilling.static_GetPurchasesString(activity).split(",")).contains(sku);
    }

    @Test
    public void buyingUnpaidThenCompleted()
    {
        PortisNativeActivity activity = Robolectric.buildActivity(PortisNativeActivity.class).setup().get();
        runMainLooper();
        // Purchases from earlier tests in the process may already be held, so the count is taken
        // first and checked later as owned + 1.
        int owned = PortisBilling.static_GetNumPurchases(activity);

        // An unknown sku launches no flow.
        PortisBilling.static_MakePurchase(activity, "");
        runMainLooper();
        // The stub returns no product details for an empty sku, so the sku list stays empty and
        // MakePurchase records -3335 without launching a flow.
        assertEquals(0, PortisBilling.static_GetSkuListSize(activity));
        assertEquals(-3335, PortisBilling.static_GetResponseCode_MakePurchase(activity));

        PortisBilling.static_MakePurchase(activity, "gold");
        runMainLooper();
        assertEquals(0, PortisBilling.static_GetResponseCode_GetSkuDetails(activity));
        assertEquals(1, PortisBilling.static_GetSkuListSize(activity));
        assertEquals(0, PortisBilling.static_GetResponseCode_MakePurchase(activity));
        assertEquals(1, PortisBilling.static_GetResponseCode_OnPurchasesUpdated(activity));
        // gold gets one product details entry and a launch answered 0, but the stub then posts
        // user cancelled, code 1, to the purchases listener, so gold is not owned yet.
        assertFalse(owns(activity, "gold"));

        // A completed purchase, state 1, arrives with code 0; PortisBilling must add it and
        // acknowledge it, which leaves acknowledge status 1112 and acknowledge code 0.
        c.deliverPurchase("gold", 1);
        runMainLooper();
        assertEquals(0, PortisBilling.static_GetResponseCode_OnPurchasesUpdated(activity));
        assertTrue(owns(activity, "gold"));
        assertEquals(owned + 1, PortisBilling.static_GetNumPurchases(activity));
        assertEquals(1112, PortisBilling.static_GetStatus_Acknowledge(activity));
        assertEquals(0, PortisBilling.static_GetResponseCode_Acknowledge(activity));

        PortisBilling.static_MakePurchase(activity, "gold");
        runMainLooper();
        // Launching an owned sku again makes the stub answer 7, and that code must be kept as the
        // MakePurchase response.
        assertEquals(7, PortisBilling.static_GetResponseCode_MakePurchase(activity));
    }

    @Test
    public void pendingPurchaseIsNotOwned()
    {
        PortisNativeActivity activity = Robolectric.buildActivity(PortisNativeActivity.class).setup().get();
        runMainLooper();
        // State 2 is pending: the purchase must appear unacknowledged in the status string but
        // must not count as owned.
        c.deliverPurchase("silver", 2);
        runMainLooper();
        assertTrue(PortisBilling.static_GetStatusString(activity).contains("silver A=false state=PENDING"));
        assertFalse(owns(activity, "silver"));
    }

    @Test
    public void resumeRefreshesThePurchases()
    {
        ActivityController<PortisNativeActivity> controller = Robolectric.buildActivity(PortisNativeActivity.class).setup();
        PortisNativeActivity activity = controller.get();
        runMainLooper();
        c.deliverPurchase("gems", 1);
        runMainLooper();
        assertTrue(PortisBilling.static_GetStatusString(activity).contains("gems A=false state=PURCHASED"));

        // Resume queries the purchases again; the stub set the acknowledged flag on this very
        // purchase when it was acknowledged after delivery, so the refreshed string reads A=true
        // where the string built at delivery read A=false.
        controller.pause().resume();
        assertTrue(PortisBilling.static_GetStatusString(activity).contains("gems A=true state=PURCHASED"));
        // Already acknowledged: not acknowledged again.
        assertEquals(1111, PortisBilling.static_GetStatus_Acknowledge(activity));
    }
}
