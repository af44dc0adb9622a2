/*
 * Runs Google Play in-app billing for the SDK and chooses how a payment is routed. init binds
 * IabHelper. Once setup succeeds, it listens for the Play Store's PURCHASES_UPDATED broadcast and
 * queries owned in-app purchases, and each purchase with a non-empty developer payload is sent to
 * the server through ConfirmOrderRequest. startBuy and onSelected choose between a channel list
 * screen, a Google order registration and a server order, while buyPurchase launches the Google
 * flow whose result comes back through onActivityResult. The order and pay callback saved by
 * startBuy or buyPurchase are shared by the later requests and by onCallback, and destroy clears
 * the helper so listeners still pending return without acting.
 */
package com.galvanex.sdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.galvanex.sdk.GalvaNexCallback;
import com.galvanex.sdk.api.RequestsImpl;
import com.galvanex.sdk.data.model.GameModel;
import com.galvanex.sdk.data.model.OrderModel;
import com.galvanex.sdk.iabutils.IabBroadcastReceiver;
import com.galvanex.sdk.iabutils.IabHelper;
import com.galvanex.sdk.iabutils.IabResult;
import com.galvanex.sdk.iabutils.Inventory;
import com.galvanex.sdk.iabutils.Purchase;
import com.galvanex.sdk.ui.toast.ToastUtils;
import com.galvanex.sdk.utils.LogUtil;
import com.galvanex.sdk.utils.ResUtil;
import com.galvanex.sdk.utils.StringUtil;
import com.galvanex.sdk.view.GalvaNexCz;

public class GoogleIabManager implements IabBroadcastReceiver.IabBroadcastListener {

    /**
     * Request code handed to launchPurchaseFlow; IabHelper matches it when onActivityResult passes
     * the activity result on.
     */
    private static final int PURCHASE_REQUEST_CODE = 10001;
    private IabHelper iabHelper;
    private Activity activity;
    private IabBroadcastReceiver broadcastReceiver;

    private static volatile GoogleIabManager instance = null;
    private GalvaNexCallback.IPayCallBack payCallBack;
    private OrderModel order;
    /**
     * Becomes true only inside a successful setup callback and is reset by destroy.
     */
    public boolean iapSetupFinish;

    public static GoogleIabManager getInstance() {
        if (instance == null) {
            synchronized (GoogleIabManager.class) {
                if (instance == null) {
                    instance = new GoogleIabManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void receivedBroadcast() {
        // Re-queries owned purchases on each broadcast so each one is confirmed with the server;
        // while another async operation runs, the query is skipped.
        if (iabHelper != null) {
            try {
                iabHelper.queryInventoryAsync(queryInventoryFinishedListener);
            } catch (IabHelper.IabAsyncInProgressException e) {

            }
        }
    }

    public void init(final Context context) {
        // The context must be an Activity or the cast throws; it is kept for the purchase flow,
        // the requests, the channel screen and unregistering in destroy.
        activity = (Activity) context;
        iabHelper = new IabHelper(context, "");
        iabHelper.enableDebugLogging(LogUtil.isLogEnable());
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // The null check covers destroy having run before the asynchronous setup finished.
                if (result.isSuccess() && iabHelper != null) {
                    iapSetupFinish = true;
                    // The receiver calls back into the singleton, so broadcasts land in
                    // receivedBroadcast.
                    broadcastReceiver = new IabBroadcastReceiver(instance);
                    IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    context.registerReceiver(broadcastReceiver, broadcastFilter);
                    try {
                        // First query at startup, so purchases still owned from earlier sessions
                        // also get confirmed.
                        iabHelper.queryInventoryAsync(queryInventoryFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {

                    }
                }
            }
        });
    }

    public void destroy() {
        if (iabHelper != null) {
            // The receiver exists only if setup succeeded. Dispose also unbinds a setup that failed
            // or is pending. Setting iabHelper to null makes every pending listener return early.
            if (broadcastReceiver != null)
                activity.unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
            iapSetupFinish = false;
            iabHelper.disposeWhenFinished();
            iabHelper = null;
        }
    }

    public void startBuy(Context context, OrderModel payParams, GalvaNexCallback.IPayCallBack callBack) {
        // Saved before routing so buyPurchase, registerOrder, registerServerOrder and onCallback
        // use this order and callback later.
        order = payParams;
        payCallBack = callBack;
        GameModel sdkInfo = SdkManager.getInstance().getSdkInfo();
        int[] list = sdkInfo.getFuQianList();
        // With no channel ids only a toast is shown and no pay callback runs.
        if (list == null || list.length == 0) {
            ToastUtils.show(ResUtil.string(context, "qm_txt_product_id_is_empty"));
        } else {
            // The list screen needs an enabled flag plus at least two ids. Example: tpOpen 1 with
            // {18, 5} opens the list, while {5} alone sends a server order for 5 whatever the
            // flags. Because of short-circuiting, the current user is not read when the game flag
            // is already 1.
            if ((sdkInfo.getTpOpen() == 1 || UserDataManager.getInstance().getCurUser().getTpOpen() == 1) && list.length > 1) {
                showOrder();
            } else {
                int pId = list[0];
                // Id 18 registers an order by Google goods id; every other id goes to a server
                // order carrying that id.
                if (pId == 18) {
                    registerOrder();
                } else {
                    registerServerOrder(pId);
                }
            }
        }
    }

    private void showOrder() { //展示商户列表
        // Started from the Activity saved by init rather than the context passed to startBuy.
        Intent intent = new Intent(activity, GalvaNexCz.class);
        activity.startActivity(intent);
    }

    public void buyPurchase(OrderModel payParams) {
        order = payParams;
        if (iabHelper != null) {
            try {
                // The order id travels as developer payload, which confirmOrderToServer needs to
                // be non-empty. With no helper the call does nothing and no callback runs.
                iabHelper.launchPurchaseFlow(activity, payParams.getGoogleGoodsId(), PURCHASE_REQUEST_CODE, purchaseFinishedListener, payParams.getOrderId());
            } catch (IabHelper.IabAsyncInProgressException | IllegalStateException | NullPointerException e) {
                // Errors thrown before the flow starts are reported as payFail with the exception
                // message.
                onCallback(false, e.getLocalizedMessage());
            }
        }
    }

    public void consumePurchase(Purchase purchase) {
        if (iabHelper != null) {
            try {
                // Only a busy helper is reported here; a successful consume triggers no callback
                // in this class.
                iabHelper.consumeAsync(purchase, consumeFinishedListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                onCallback(false, e.getLocalizedMessage());
            }
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false when billing was never set up or was destroyed, so the caller may handle
        // the result itself.
        return iabHelper == null ? false : iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            // Skips work after destroy or when the query failed.
            if (iabHelper == null || result.isFailure()) {
                return;
            }
            // Only purchases of type "inapp" are confirmed.
            for (Purchase purchase : inv.getAllPurchase("inapp")) {
                confirmOrderToServer(purchase);
            }
        }
    };

    // Callback when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            if (iabHelper == null) {
                return;
            }

            if (result.isFailure()) {
                onCallback(false, result.getMessage());
            } else {
                // Success is not reported here; the confirm request receives the pay callback
                // instead.
                confirmOrderToServer(info);
            }
        }
    };

    IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (iabHelper == null) {
                return;
            }

            // Only failures are reported; a successful consume is silent.
            if (result.isFailure()) {//失败
                onCallback(false, result.getMessage());
            }

        }
    };

    private void confirmOrderToServer(Purchase purchase) {

        // Purchases with an empty payload are neither confirmed nor reported.
        if (!TextUtils.isEmpty(purchase.getDeveloperPayload())) {
            // Passes the current pay callback, which stays null until startBuy has run.
            new RequestsImpl.ConfirmOrderRequest(activity, purchase, getCallback()).execute();
        }
    }

    public GalvaNexCallback.IPayCallBack getCallback() {
        return payCallBack;
    }

    private void onCallback(boolean isSuccess, String msg) {
        // Without a saved callback the result is dropped.
        if (null != payCallBack) {
            if (isSuccess) {
                payCallBack.paySuccess(msg);
            } else {
                payCallBack.payFail(msg);
            }
        }
    }

    //根据支付方式选择
    public void onSelected(int id) {
        // Same routing as the single-id branch of startBuy, applied to an id picked from the list.
        if (id == 18) {
            registerOrder();
        } else {
            registerServerOrder(id);
        }
    }

    private void registerOrder() {
        // Without an order or a Google goods id it returns and no callback runs.
        if (order == null || StringUtil.isEmpty(order.getGoogleGoodsId()))
            return;
        new RequestsImpl.RegisterOrderRequest(activity, order, payCallBack).execute();
    }

    private void registerServerOrder(int pc) { //上传服务器
        // The channel id is sent as a decimal string, e.g. 5 becomes "5".
        new RequestsImpl.RegisterServerOrderRequest(activity, order, payCallBack).execute(pc + "");
    }
}
