/*
 * Wraps the in-app billing service into a setup, purchase, query and consume cycle. startSetup
 * binds the service and sets mSetupDone only when isBillingSupported answers OK; every later
 * operation checks that flag first. launchPurchaseFlow, queryInventoryAsync and consumeAsync each
 * claim the single async slot through flagStartAsync. Query and consume release the slot on the
 * main thread just before their listener runs. A launched purchase keeps the slot until
 * handleActivityResult matches its request code. disposeWhenFinished unbinds and sets mDisposed,
 * which keeps a late connection and late query or consume results away from their listeners.
 */
package com.galvanex.sdk.iabutils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * In-app billing over the store's billing service (API v3). Setup binds the service; query and
 * consume run on a background thread and answer on the main thread; a purchase answers through
 * handleActivityResult. Only one async operation runs at a time. The public key is not used and no
 * signature is checked here: the signature goes to the server with the purchase.
 */
public class IabHelper {
    /**
     * Codes 0 and 3 are the service's own response codes. The negative IABHELPER_ codes are set
     * only by this helper, for failures that happen on the device side.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;

    /**
     * Bundle keys and the item type string of billing API v3. getResponseCode,
     * handleActivityResult and the inventory loop read the service's answers by these keys.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    /**
     * Passed as the version argument to every service call.
     */
    private static final int API_VERSION = 3;

    private final Context mContext;
    /**
     * Worker threads post their results through this handler, so flagEndAsync and the listeners
     * run on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    private final String mDebugTag = "IabHelper";

    /**
     * mSetupDone is set only by a successful support check and cleared by dispose. mDisposed is
     * never cleared, so a disposed helper stays inert.
     */
    private boolean mSetupDone = false;
    private boolean mDisposed = false;
    /**
     * Guarded by the synchronized flag methods. handleActivityResult also matches the name
     * "launchPurchaseFlow" stored in mAsyncOperation.
     */
    private boolean mAsyncInProgress = false;
    private String mAsyncOperation = "";

    /**
     * mService is null until the service connects, and again after a disconnect or dispose. Query
     * and consume copy it into a local before their thread starts.
     */
    private IInAppBillingService mService;
    /**
     * Set only after bindService succeeded, so dispose unbinds only a connection that was bound.
     */
    private ServiceConnection mServiceConn;

    // The pending purchase: its request code, listener and item type.
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;
    private String mPurchasingItemType;

    /**
     * Thrown by flagStartAsync when another operation holds the slot. It is checked, so callers
     * must handle it.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Stores the application context, so the helper does not keep the creating activity alive.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
    }

    /**
     * Until this is called with true, logDebug prints nothing.
     */
    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds the billing service and checks that it supports in-app items. No service on the
     * device: the listener gets a failure at once.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the intent explicit; bindService rejects implicit service
        // intents on Android 5.0 and later.
        serviceIntent.setPackage("com.android.vending");
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The connection can arrive after disposeWhenFinished. Returning here keeps the
                // listener from hearing about a helper that is gone, and leaves mSetupDone false.
                if (mDisposed) return;
                logDebug("Billing service connected.");
                mService = IInAppBillingService.Stub.asInterface(service);
                IabResult result;
                // asInterface returns null for a null binder, which is reported as billing
                // unavailable.
                if (mService == null) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
                } else {
                    try {
                        int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                        // Only an OK answer marks setup done. Any other code, for example 3, goes
                        // to the listener unchanged.
                        if (response == BILLING_RESPONSE_RESULT_OK) {
                            mSetupDone = true;
                            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
                        } else {
                            result = new IabResult(response, "Error checking for billing v3 support.");
                        }
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                    }
                }
                logDebug("Setup finished: " + result);
                if (listener != null) listener.onIabSetupFinished(result);
            }
        };

        // First checks that some service answers the intent, then binds. If either step fails, the
        // listener hears BILLING_UNAVAILABLE before startSetup returns, and mServiceConn stays
        // null. On success the result comes later, from onServiceConnected.
        if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
                || !mContext.bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE)) {
            logDebug("Billing service unavailable on device.");
            if (listener != null) {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                        "Billing service unavailable on device."));
            }
            return;
        }
        // Kept only after a successful bind, so that dispose can unbind it.
        mServiceConn = conn;
    }

    /**
     * Unbinds the service and forgets all state; results still on their way are dropped.
     */
    public void disposeWhenFinished() {
        logDebug("Disposing.");
        // Without a successful bind there is nothing to unbind.
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mDisposed = true;
        mSetupDone = false;
        mService = null;
        mServiceConn = null;
        mPurchaseListener = null;
        // Releasing the slot here lets a new operation start at once. A worker that is still
        // running will later call flagEndAsync again, which is harmless, and mDisposed skips its
        // listener.
        mAsyncInProgress = false;
        mAsyncOperation = "";
    }

    /**
     * Asks the service for a buy intent and starts it for result; the answer comes through
     * handleActivityResult with the same request code.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        // Both checks throw to the caller before anything else happens. checkSetupDone throws an
        // unchecked IllegalStateException and flagStartAsync throws the checked exception; neither
        // failure reaches the listener.
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        // launched becomes true only after startIntentSenderForResult returns. The finally block
        // then leaves the slot held for handleActivityResult.
        boolean launched = false;
        try {
            logDebug("Constructing buy intent for " + sku);
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buyIntentBundle);
            // A null bundle already gives IABHELPER_BAD_RESPONSE in getResponseCode. The null test
            // only avoids a NullPointerException; the first branch below reports it.
            PendingIntent pendingIntent = buyIntentBundle == null ? null
                    : (PendingIntent) buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(response, "Unable to buy item");
            } else if (pendingIntent == null) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "No buy intent in the response");
            } else {
                // Stored before the activity starts so that handleActivityResult can match the
                // request code and find the listener. The item type is always inapp here.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                mPurchasingItemType = ITEM_TYPE_INAPP;
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                launched = true;
                // The finally block still runs, but because launched is true nothing is undone.
                return;
            }
        } catch (IntentSender.SendIntentException e) {
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        } finally {
            // Every path that did not launch releases the slot, including an unchecked exception
            // from the service call, which then propagates. Checked failures fall through to the
            // listener call below.
            if (!launched) {
                mPurchaseListener = null;
                flagEndAsync();
            }
        }
        logDebug("Purchase failed: " + result);
        // On failure the listener gets a null purchase.
        if (listener != null) listener.onIabPurchaseFinished(result, null);
    }

    /**
     * Hands the result of the purchase activity to the pending purchase's listener. Returns false
     * when no purchase is pending under this request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Three checks: a purchase is pending, the pending operation is a purchase, and the
        // request code matches. For example, a result for code 10002 while 10001 is pending
        // returns false and keeps 10001 pending.
        if (!mAsyncInProgress || !"launchPurchaseFlow".equals(mAsyncOperation) || requestCode != mRequestCode) {
            return false;
        }
        // The listener is taken and the slot released before parsing. This lets the listener start
        // a consume from its callback without IabAsyncInProgressException.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEndAsync();

        IabResult result;
        Purchase purchase = null;
        // The order of these checks matters: RESULT_CANCELED with null data counts as a user
        // cancel, and null data counts as a bad response before the result code is looked at.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled");
        } else if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        } else {
            // Null extras give IABHELPER_BAD_RESPONSE; extras without RESPONSE_CODE give OK.
            int responseCode = getResponseCode(data.getExtras());
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            if (responseCode != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(responseCode, "Problem purchasing item.");
            } else if (purchaseData == null || dataSignature == null) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature");
            } else {
                try {
                    // If the JSON does not parse, the result is IABHELPER_BAD_RESPONSE with a null
                    // purchase.
                    purchase = new Purchase(mPurchasingItemType, purchaseData, dataSignature);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        }
        logDebug("Purchase finished: " + result);
        if (listener != null) listener.onIabPurchaseFinished(result, purchase);
        // Returns true whenever a pending purchase was matched, even on failure, so the caller
        // knows the result was handled.
        return true;
    }

    /**
     * Reads every owned in-app purchase, page by page, on a background thread; the listener is
     * called on the main thread.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        // Captured on the caller's thread so the worker does not read mService or mContext later.
        final IInAppBillingService service = mService;
        final String packageName = mContext.getPackageName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inv = new Inventory();
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                try {
                    // A null token asks the service for the first page.
                    String continueToken = null;
                    do {
                        Bundle ownedItems = service.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, continueToken);
                        int response = getResponseCode(ownedItems);
                        if (response != BILLING_RESPONSE_RESULT_OK) {
                            result = new IabResult(response, "Error refreshing inventory (querying owned items).");
                            break;
                        }
                        ArrayList<String> dataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
                        ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
                        // Purchases are paired with signatures by index, so lists of different
                        // lengths, or a missing list, are rejected.
                        if (dataList == null || signatureList == null || dataList.size() != signatureList.size()) {
                            result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad response while querying owned items.");
                            break;
                        }
                        for (int i = 0; i < dataList.size(); i++) {
                            // Inventory stores purchases by sku, so a purchase of the same sku on
                            // a later page replaces an earlier one.
                            inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, dataList.get(i), signatureList.get(i)));
                        }
                        continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
                    } while (continueToken != null && continueToken.length() > 0);
                } catch (RemoteException e) {
                    // On any failure the result is replaced, but inv keeps the purchases from
                    // earlier pages, and the listener still receives it.
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                final IabResult finalResult = result;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Released before the listener runs, so the listener can start the next
                        // operation, for example a consume. This also runs after dispose.
                        flagEndAsync();
                        logDebug("Query inventory finished: " + finalResult);
                        // After dispose the result is dropped and the listener is not called.
                        if (!mDisposed && listener != null) listener.onQueryInventoryFinished(finalResult, inv);
                    }
                });
            }
        }).start();
    }

    /**
     * Consumes a purchase by its token on a background thread; the listener is called on the main
     * thread.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("consume");
        flagStartAsync("consume");
        final IInAppBillingService service = mService;
        final String packageName = mContext.getPackageName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                String token = purchase.getToken();
                try {
                    // A purchase whose JSON has neither token key carries an empty token. It is
                    // reported as IABHELPER_MISSING_TOKEN without calling the service.
                    if (token == null || token.length() == 0) {
                        result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
                    } else {
                        int response = service.consumePurchase(API_VERSION, packageName, token);
                        // The service's code is passed through unchanged, so any code other than 0
                        // is a failure.
                        result = response == BILLING_RESPONSE_RESULT_OK
                                ? new IabResult(response, "Successful consume of sku " + purchase.getSku())
                                : new IabResult(response, "Error consuming sku " + purchase.getSku());
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
                }
                final IabResult finalResult = result;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // As in the query path, the slot is freed before the listener runs.
                        flagEndAsync();
                        logDebug("Consume finished: " + finalResult);
                        if (!mDisposed && listener != null) listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    // RESPONSE_CODE of a service answer; absent means OK (API v3), no answer at all is a bad response.
    private static int getResponseCode(Bundle b) {
        if (b == null) return IABHELPER_BAD_RESPONSE;
        Object o = b.get(RESPONSE_CODE);
        // Any Number type is accepted: an Integer 7 or a Long 7 both give 7. A value of another
        // type is treated as if it were absent and gives OK.
        return o instanceof Number ? ((Number) o).intValue() : BILLING_RESPONSE_RESULT_OK;
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            // Unchecked, so a call made before setup finishes crashes the caller unless it is
            // caught.
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * The test and the set happen under one lock, so two threads cannot both claim the slot.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    private synchronized void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        // Clears the slot unconditionally, so calling it with nothing in progress is harmless.
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(mDebugTag, msg);
    }
}
