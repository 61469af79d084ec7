/*
 * Follows PortisBilling's connection through the c stub: the first setup, a drop sent by
 * c.dropConnection, and the reconnect that a later purchase query sets off, reading the status and
 * the attempt counters after each step.
 */
package com.briverex.portis;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.c;
import com.briverex.grandmountain.PortisNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// In a class of its own: it counts connections from the process's first start.
@RunWith(RobolectricTestRunner.class)
public class PortisBillingConnectionTest
{
    @Test
    public void connectsAndReconnectsAfterADrop()
    {
        PortisNativeActivity activity = Robolectric.buildActivity(PortisNativeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Right after setup the test expects status 3, one successful attempt, both response codes
        // 0 and no purchases, so both sizes in the status string are 0 and the purchases string is
        // empty.
        assertEquals(3, PortisBilling.static_GetStatus_PortisBilling(activity));
        assertEquals(1, PortisBilling.static_GetNumConnectionAttemptsSuccess(activity));
        assertEquals(0, PortisBilling.static_GetResponseCode_BillingSetupFinished(activity));
        assertEquals(0, PortisBilling.static_GetResponseCode_QueryPurchase(activity));
        assertEquals("ArgSz=0 QuerySz=0\n", PortisBilling.static_GetStatusString(activity));
        assertEquals("", PortisBilling.static_GetPurchasesString(activity));
        assertEquals(0, PortisBilling.static_GetNumPurchases(activity));

        c.dropConnection();
        shadowOf(Looper.getMainLooper()).idle();
        // The disconnect runs on the looper and must set status 4 and count one failed attempt.
        assertEquals(4, PortisBilling.static_GetStatus_PortisBilling(activity));
        assertEquals(1, PortisBilling.static_GetNumConnectionAttemptsFailed(activity));

        // A query made while disconnected starts a reconnect: the status reads 5 at once, before
        // the looper runs, then 3 once it has run, with two successful attempts now counted.
        PortisBilling.static_GetNumPurchases(activity);
        assertEquals(5, PortisBilling.static_GetStatus_PortisBilling(activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, PortisBilling.static_GetStatus_PortisBilling(activity));
        assertEquals(2, PortisBilling.static_GetNumConnectionAttemptsSuccess(activity));
    }
}
