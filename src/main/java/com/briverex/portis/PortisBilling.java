/*
 * Bridges in-app billing to native code through static methods that take a NativeActivity and
 * report results through static fields that getters return. static_Init creates the single
 * instance on the main thread; that instance builds the client and connects, and once setup
 * finishes updatePurchaseData queries "inapp" purchases, acknowledges purchased ones and publishes
 * a comma-separated SKU list, a status text and a count. static_MakePurchase looks up one SKU and
 * launches the purchase flow on the main thread; the outcome arrives in onPurchasesUpdated, which
 * refreshes the same data. Getters return the last recorded value, so callers poll until a value
 * leaves its initial sentinel.
 */
package com.briverex.portis;

import android.app.NativeActivity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.b_2;
import com.android.billingclient.api.j;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The instance is handed to the client builder in init, and its onPurchasesUpdated feeds purchase
 * results into updatePurchaseData.
 */
public class PortisBilling implements j
{
    //Portis-specific error codes, used beside the response codes reported by Google Play.
    private static final int kPortisErrorCode_Uninitialized = -3333;  //initial value: no response code has been received yet.
    /**
     * These negative sentinels share fields with real response codes, so a caller can tell
     * "nothing received yet" or "still waiting" apart from an actual response.
     */
    private static final int kPortisErrorCode_Error         = -3334;
    private static final int kPortisErrorCode_Waiting       = -3335;  //Purchase has started, but no response (yet)
    private static final int kPortisErrorCode_JNIError      = -3336;
    private static final int kPortisErrorCode_Null          = -3337;  //Call was made, response was received, but the list that should be filled with data was null.

        /**
         * Transitions: static_Init moves Uninitialized to Initialized; connect moves Initialized
         * to Connecting and Failure to Reconnecting; setup completion sets Success and a
         * disconnect sets Failure.
         */
        private static final int kStatus_Uninitialized = 0;  //initial status
        private static final int kStatus_Initialized   = 1;
        private static final int kStatus_Connecting    = 2;
        private static final int kStatus_Success       = 3;  //set when billing setup has finished
        private static final int kStatus_Failure       = 4;  //set when the billing service was disconnected
        private static final int kStatus_Reconnecting  = 5;
    /**
     * Written from client callbacks and read by the static getters, so it is kept atomic and read
     * with get each time.
     */
    private static AtomicInteger sStatus_PortisBilling = new AtomicInteger(kStatus_Uninitialized);

    /**
     * Each field holds the latest code from its callback, or Uninitialized until one arrives; they
     * are overwritten, never reset, except that static_MakePurchase sets its field to Waiting on
     * every call.
     */
    private static int sResponseCode_MakePurchase = kPortisErrorCode_Uninitialized;
    private static int sResponseCode_GetSkuDetails = kPortisErrorCode_Uninitialized;
    private static int sResponseCode_OnPurchasesUpdated = kPortisErrorCode_Uninitialized;
    private static int sResponseCode_BillingSetupFinished = kPortisErrorCode_Uninitialized;
    private static int sResponseCode_QueryPurchase = kPortisErrorCode_Uninitialized;
    /**
     * Size of the last SKU details list, or Null when the list itself was null.
     */
    private static int sSkuListSize = kPortisErrorCode_Uninitialized;
    /**
     * getAndSet in static_Init lets only the first call with a non-null activity proceed.
     */
    private static AtomicBoolean sIsInit = new AtomicBoolean(false);
    /**
     * Created by the task posted in static_Init; static entry points that forward to it return
     * early while it is null.
     */
    private static PortisBilling sInstance = null;
    private com.android.billingclient.api.c mBillingClient = null;
    private static int sNumConnectionAttemptsSuccess = 0;
    private static int sNumConnectionAttemptsFailed = 0;
    /**
     * Stays -1 until updatePurchaseData first runs, then holds the number of distinct SKUs in
     * state 1.
     */
    private static int sNumPurchases = -1;

    /**
     * Before: purchase.d() was already true, so no request was sent. Now: the response code was 0
     * or 7. Error: any other response code.
     */
    private static final int kAcknowledgeStatus_Before = 1111;
    private static final int kAcknowledgeStatus_Now    = 1112;
    private static final int kAcknowledgeStatus_Error  = 1113;


    /**
     * updatePurchaseData replaces each string whole; the getters turn a null into "".
     */
    private static AtomicReference<String> sStatusStringPurchases = new AtomicReference<String>("");
    private static AtomicReference<String> sPurchasesString = new AtomicReference<String>("");
    /**
     * Shared by all purchases, so it reflects only the most recent acknowledgement attempt or
     * response.
     */
    private static int sAcknowledgeStatus = kPortisErrorCode_Uninitialized;
    private static int sResponseCode_Acknowledge = kPortisErrorCode_Uninitialized;


    /**
     * Private so that the only instance is the one created in static_Init.
     */
    private PortisBilling()
    {
    }


    /**
     * Called from updatePurchaseData once per distinct SKU in state 1; it builds params from
     * purchase.b() and passes them with the listener to mBillingClient.a, and the result arrives
     * asynchronously in onAcknowledgePurchaseResponse.
     */
    private void acknowledgePurchase(com.android.billingclient.api.i purchase)
    {
        if (purchase == null)
        {
            return;
        }

        // When d() is true, nothing is sent and only the status records Before.
        if (purchase.d())
        {
            sAcknowledgeStatus = kAcknowledgeStatus_Before;
            return;
        }

        com.android.billingclient.api.a_2 params = com.android.billingclient.api.a_2.b().a(purchase.b()).a();
        b_2 listener = new b_2()
        {
            public void onAcknowledgePurchaseResponse(com.android.billingclient.api.g billingResult)
            {
                int responseCode = billingResult.a();
                sResponseCode_Acknowledge = responseCode;

                // Both 0 and 7 count as success; the raw code is kept in sResponseCode_Acknowledge
                // either way.
                if ((responseCode == 0) || (responseCode == 7))
                {
                    sAcknowledgeStatus = kAcknowledgeStatus_Now;
                }
                else
                {
                    sAcknowledgeStatus = kAcknowledgeStatus_Error;
                }
            }
        };
        mBillingClient.a(params, listener);
    }


    /**
     * Starts a connection only from Initialized or Failure, so repeated calls (such as each
     * static_GetNumPurchases poll) never start a second attempt while one is pending or
     * established.
     */
    private void connect()
    {
        if (mBillingClient == null)
        {
            return;
        }

        int status = sStatus_PortisBilling.get();
        // Uninitialized is rejected too, so nothing connects before static_Init has run.
        if ((status == kStatus_Connecting) || (status == kStatus_Reconnecting) || (status == kStatus_Uninitialized) || (status == kStatus_Success))
        {
            return;
        }

        // The status is changed before the listener is handed over, so a call arriving meanwhile
        // sees Connecting or Reconnecting and returns.
        if (sStatus_PortisBilling.get() == kStatus_Failure)
        {
            sStatus_PortisBilling.set(kStatus_Reconnecting);
        }
        else
        {
            sStatus_PortisBilling.set(kStatus_Connecting);
        }

        com.android.billingclient.api.e billingClientStateListener = new com.android.billingclient.api.e()
        {
            public void onBillingServiceDisconnected()
            {
                // Setting Failure lets the next connect call retry as Reconnecting; the counter
                // grows once per disconnect.
                sStatus_PortisBilling.set(kStatus_Failure);
                ++sNumConnectionAttemptsFailed;
            }

            public void onBillingSetupFinished(com.android.billingclient.api.g billingResult)
            {
                // Counted and set to Success whatever the response code is, so the real outcome
                // must be read from static_GetResponseCode_BillingSetupFinished.
                ++sNumConnectionAttemptsSuccess;

                if (billingResult != null)
                {
                    sResponseCode_BillingSetupFinished = billingResult.a();
                }

                sStatus_PortisBilling.set(kStatus_Success);

                {
                    // An empty list means the published data comes only from the purchase query.
                    updatePurchaseData(new ArrayList<>());
                }
            }
        };

        mBillingClient.a(billingClientStateListener);
    }


    /**
     * Runs on the main thread from static_Init, where the status is already Initialized, so the
     * connect call at the end proceeds. The client is built from the application context, and only
     * once.
     */
    private void init(final NativeActivity nativeActivity)
    {
        if (nativeActivity == null)
        {
            return;
        }

        Context context = nativeActivity.getApplicationContext();
        if (context == null)
        {
            return;
        }

        if (mBillingClient == null)
        {
            com.android.billingclient.api.c.a_2 builder = com.android.billingclient.api.c.a(context);
            builder.a().a(this);
            mBillingClient = builder.b();
        }

        this.connect();
    }


    /**
     * Runs on the main thread via static_MakePurchase and requests details for exactly one "inapp"
     * SKU; the purchase flow starts only from inside the details callback.
     */
    private void makePurchase(final NativeActivity nativeActivity, final String skuString)
    {
        if (mBillingClient == null)
        {
            Log.e("portisjava", "mBillingClient was null");
            return;
        }

        List<String> skuList = new ArrayList<>();
        skuList.add(skuString);

        // builder pattern
        com.android.billingclient.api.l params = com.android.billingclient.api.l.c().a(skuList).a("inapp").a();

        com.android.billingclient.api.m skuDetailsResponseListener =
            new com.android.billingclient.api.m()
            {
                @Override
                public void onSkuDetailsResponse(
                    com.android.billingclient.api.g billingResult,
                    List<com.android.billingclient.api.k> skuDetailsList)
                {
                    sResponseCode_GetSkuDetails = billingResult.a();

                    Log.i("portisjava", "response_code:" + sResponseCode_GetSkuDetails);

                    // A null list leaves sSkuListSize at Null and an empty one at 0; neither
                    // launches anything, so sResponseCode_MakePurchase stays at Waiting.
                    if (skuDetailsList == null)
                    {
                        sSkuListSize = kPortisErrorCode_Null;
                    }
                    else
                    {
                        sSkuListSize = skuDetailsList.size();

                        if (skuDetailsList.isEmpty() == true)
                        {
                            //sku wasn't found, skip the rest of the flow.
                            Log.w("portisjava", "skuDetailsResult.getDebugMessage:" + billingResult.b());
                        }
                        else
                        {
                            // Only the first entry is used, since the request named a single SKU.
                            com.android.billingclient.api.k skuDetails = skuDetailsList.get(0);

                            com.android.billingclient.api.f billingFlowParams = com.android.billingclient.api.f.i().a(skuDetails).a();

                            class Runnable_MakePurchase implements Runnable
                            {
                                private com.android.billingclient.api.f billingFlowParams;
                                public Runnable_MakePurchase(final com.android.billingclient.api.f param)
                                {
                                    billingFlowParams = param;
                                }

                                @Override
                                public void run()
                                {
                                    //Launch the purchase flow.
                                    com.android.billingclient.api.g responseCodeObj = mBillingClient.a(nativeActivity, billingFlowParams);

                                    // This records only the code returned when the flow is
                                    // launched.
                                    sResponseCode_MakePurchase = responseCodeObj.a();
                                    //The result of the purchase itself arrives in onPurchasesUpdated.
                                }
                            }

                            Runnable myRunnable_MakePurchase = new Runnable_MakePurchase(billingFlowParams);

                            // The launch is posted back as its own main-thread task, like the
                            // other entry points.
                            MainThread.post(myRunnable_MakePurchase, "makePurchase");
                        }
                    }
                }
            };

        mBillingClient.a(params, skuDetailsResponseListener);
    }


    /**
     * The activity argument is unused; it keeps the signature uniform with the other static
     * getters.
     */
    public static int static_GetNumConnectionAttemptsFailed(final NativeActivity activity)
    {
        return sNumConnectionAttemptsFailed;
    }


    public static int static_GetNumConnectionAttemptsSuccess(final NativeActivity activity)
    {
        return sNumConnectionAttemptsSuccess;
    }


    /**
     * Each poll also nudges a reconnect, which proceeds only while the status is Initialized or
     * Failure; the return value is -1 until the first purchase update.
     */
    public static int static_GetNumPurchases(final NativeActivity activity)
    {
        if (sInstance != null)
        {
            sInstance.connect();
        }
        return sNumPurchases;
    }


    /**
     * Maps null to "" so the caller never receives null.
     */
    public static String static_GetPurchasesString(final NativeActivity activity)
    {
        String s = sPurchasesString.get();
        if (s == null)
        {
            return "";
        }
        return s;
    }


    public static int static_GetResponseCode_Acknowledge(final NativeActivity activity)
    {
        return sResponseCode_Acknowledge;
    }


    public static int static_GetResponseCode_BillingSetupFinished(final NativeActivity activity)
    {
        return sResponseCode_BillingSetupFinished;
    }


    public static int static_GetResponseCode_GetSkuDetails(final NativeActivity activity)
    {
        return sResponseCode_GetSkuDetails;
    }


    public static int static_GetResponseCode_MakePurchase(final NativeActivity activity)
    {
        return sResponseCode_MakePurchase;
    }


    public static int static_GetResponseCode_OnPurchasesUpdated(final NativeActivity activity)
    {
        return sResponseCode_OnPurchasesUpdated;
    }


    public static int static_GetResponseCode_QueryPurchase(final NativeActivity activity)
    {
        return sResponseCode_QueryPurchase;
    }


    public static int static_GetSkuListSize(final NativeActivity activity)
    {
        return sSkuListSize;
    }


    public static String static_GetStatusString(final NativeActivity activity)
    {
        String s = sStatusStringPurchases.get();
        if (s == null)
        {
            return "";
        }
        return s;
    }


    public static int static_GetStatus_Acknowledge(final NativeActivity activity)
    {
        return sAcknowledgeStatus;
    }


    public static int static_GetStatus_PortisBilling(final NativeActivity activity)
    {
        return sStatus_PortisBilling.get();
    }


    /**
     * A null activity returns before sIsInit is set, so a later valid call can still initialize.
     * The Initialized status is set synchronously, while the instance is created in a posted
     * main-thread task.
     */
    public static void static_Init(final NativeActivity nativeActivity)
    {
        if (nativeActivity == null)
        {
            return;
        }

        boolean isAlreadyInitialized = sIsInit.getAndSet(true);
        if (isAlreadyInitialized == true)
        {
            //Billing has already been initialized.
            return;
        }

        // A status already moved past Uninitialized means setup has begun, so no second instance
        // is posted.
        int statusBilling = sStatus_PortisBilling.get();
        if (statusBilling != kStatus_Uninitialized)
        {
            return;
        }

        sStatus_PortisBilling.set(kStatus_Initialized);

        class Runnable_static_Init implements Runnable
        {
            @Override
            public void run()
            {
                // Checked again inside the task, since it runs later on the main thread.
                if (sInstance == null)
                {
                    sInstance = new PortisBilling();
                    sInstance.init(nativeActivity);
                }
            }
        }

        Runnable myRunnable = new Runnable_static_Init();

        MainThread.post(myRunnable, "PortisBilling.static_Init");
    }


    /**
     * Waiting is stored before validation, so even a rejected call leaves Waiting rather than the
     * previous purchase's code.
     */
    public static void static_MakePurchase(
        final NativeActivity nativeActivity, final String skuString)
    {
        //This will be set to something else when the response is received
        sResponseCode_MakePurchase = kPortisErrorCode_Waiting;

        if (nativeActivity == null)
        {
            return;
        }
        if (skuString == null)
        {
            return;
        }

        // Also returns when static_Init was called but its posted task has not run yet.
        if (sInstance == null)
        {
            return;
        }

        class Runnable_static_MakePurchase implements Runnable
        {
            @Override
            public void run()
            {
                sInstance.makePurchase(nativeActivity, skuString);
            }
        }

        Runnable myRunnable = new Runnable_static_MakePurchase();

        MainThread.post(myRunnable, "static_MakePurchase");
    }


    /**
     * Refreshes only once connected with Success; otherwise it logs and leaves the published data
     * as it was.
     */
    public static void static_OnResume()
    {
        if (sInstance == null)
        {
            Log.w("portisjava", "billing sInstance was null");
            return;
        }

        int statusBilling = sStatus_PortisBilling.get();
        if (statusBilling != kStatus_Success)
        {
            Log.w("portisjava", "billing status was not success");
            return;
        }

        //Refresh the purchase data.
        sInstance.updatePurchaseData(new ArrayList<>());
    }


    /**
     * Merges the synchronous "inapp" query result with the passed list, writes one status line per
     * entry, acknowledges purchased SKUs and publishes the three shared values at the end.
     */
    private void updatePurchaseData(List<com.android.billingclient.api.i> purchasesList)
    {
        if (mBillingClient == null)
        {
            return;
        }

        List<com.android.billingclient.api.i> foundPurchasesList = new ArrayList<>();
        // Stays -1 when the query result or its list is null, which tells that apart from an empty
        // list (0).
        int querySize = -1;

        com.android.billingclient.api.i.a_2 result = mBillingClient.a("inapp");
        if (result != null)
        {
            com.android.billingclient.api.g q_responseCodeObj = result.a();
            sResponseCode_QueryPurchase = q_responseCodeObj.a();

            List<com.android.billingclient.api.i> queriedPurchases = result.b();
            if (queriedPurchases == null)
            {
                //nothing returned by the query
            }
            else
            {
                querySize = queriedPurchases.size();
                foundPurchasesList.addAll(queriedPurchases);
            }
        }

        // Query results come first, so a SKU present in both lists is processed from the query and
        // the passed copy is tagged duplicate.
        foundPurchasesList.addAll(purchasesList);

        String status = "";

        // Example: 1 passed and 2 queried give the header "ArgSz=1 QuerySz=2" followed by lines
        // numbered "1/3" to "3/3".
        status += "ArgSz=" + Integer.toString(purchasesList.size());
        status += " QuerySz=" + Integer.toString(querySize) + "\n";

        List<String> skuFound = new ArrayList<>();


        for (int i = 0; i < foundPurchasesList.size(); ++i)
        {
            // Each line is appended to a copy that is stored back at the end of the iteration,
            // which is the same as appending directly.
            String status_Local = status;

            status_Local += Integer.toString(i + 1) + "/" + Integer.toString(foundPurchasesList.size()) + " ";

            com.android.billingclient.api.i purchase = foundPurchasesList.get(i);
            if (purchase == null)
            {
                status_Local += "purchase = null\n";
            }
            else
            {
                String skuString = purchase.a();
                if (skuString == null)
                {
                    status_Local += "skuString == null\n";
                }
                else
                {
                    if (skuString.isEmpty() == true)
                    {
                        status_Local += "skuString is empty\n";
                    }
                    else
                    {
                        status_Local += skuString + " ";

                        // skuFound holds only SKUs in state 1, so only repeats of a purchased SKU
                        // are tagged; a pending SKU listed twice is reported twice.
                        boolean isDuplicate = skuFound.contains(skuString);
                        if (isDuplicate == true)
                        {
                            status_Local += "(duplicate)\n";
                        }
                        else
                        {
                            if (purchase.d() == true) status_Local += "A=true ";
                            else status_Local += "A=false ";

                            // purchase states: 0 = unspecified, 1 = purchased, 2 = pending
                            int state = purchase.c();
                            if (state == 2) status_Local  += "state=PENDING ";
                            else if (state == 1) status_Local  += "state=PURCHASED";
                            else if (state == 0) status_Local  += "state=UNSPEC";
                            else status_Local  += Integer.toString(state);

                            // Only state 1 is acknowledged and counted; pending and other states
                            // appear in the status text only.
                            boolean isPurchased = (state == 1);
                            if (isPurchased == true)
                            {
                                acknowledgePurchase(purchase);
                                skuFound.add(skuString);
                            }
                            status_Local += "\n";
                        }
                    }
                }
            }

            status = status_Local;
        }

        String purchases_Local = "";

        // Example: skuFound [gold, gems] gives ",gold,gems", and the leading comma is removed
        // below to give "gold,gems"; an empty skuFound gives "".
        for (String skuString : skuFound)
        {
            purchases_Local += "," + skuString;
        }

        if (purchases_Local.isEmpty() == false)
        {
            if (purchases_Local.charAt(0) == ',')
            {
                purchases_Local = purchases_Local.substring(1);
            }
        }

        // All three values are replaced on every update, so SKUs the query no longer returns drop
        // out of the string and the count.
        sPurchasesString.set(purchases_Local);
        sStatusStringPurchases.set(status);
        sNumPurchases = skuFound.size();
    }


    /**
     * The response code is stored first; a null list is treated as empty, so the data is still
     * refreshed from the query.
     */
    @Override
    public void onPurchasesUpdated(
        com.android.billingclient.api.g billingResult,
        List<com.android.billingclient.api.i> purchases)
    {
        sResponseCode_OnPurchasesUpdated = billingResult.a();

        if (purchases == null)
        {
            updatePurchaseData(new ArrayList<>());
        }
        else
        {
            updatePurchaseData(purchases);
        }
    }
}
