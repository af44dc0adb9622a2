/*
 * Exercises pay and payok as the Lua side calls them, with the pay path chosen by the czmethods
 * list and the tpOpen flag written into the server's app settings. Play billing runs against
 * Billing, a binder registered with Robolectric so that the game's bind intent reaches it; the
 * web, browser and chooser paths are followed through the activity each pay starts. Outcomes are
 * read from the game's log lines by prefix (paySuccess, payFail, payClose), the billing helper's
 * log, toasts and the purchase events that Tracking records. Log counts add up within a test, so
 * each expected count includes earlier outcomes.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TableLayout;

import com.android.vending.billing.IInAppBillingService;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.galvanex.hoachi2.MainActivity;
import com.galvanex.sdk.GalvaNexSdk;
import com.galvanex.sdk.api.Requests;
import com.galvanex.sdk.data.SdkConstant;
import com.galvanex.sdk.utils.Base64Utils;
import com.galvanex.sdk.utils.ResUtil;
import com.galvanex.sdk.view.GalvaNexCz;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.galvanex.sdk.view.GalvaNexWv;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Pay (Play billing, web pay, browser, method chooser) and payok, as the Lua side calls them. */
public class PayTest extends GameTest {
    /**
     * Fields split on '#': r1 comes back as roleId, o1 as gameOrderNo and g3 as productId in the
     * order URL, and g3, 4.99 and USD as the tracked purchase's content, revenue and currency.
     */
    private static final String PAY = "r1#s1#o1#g3#4.99#USD#x";
    /**
     * Sending this broadcast makes billing query the owned purchases again, as the second "Query
     * inventory finished" in purchaseResultRules shows.
     */
    private static final String UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";
    /**
     * Tag of the billing helper's log, whose setup, query and consume messages the tests count.
     */
    private static final String IAB = "IabHelper";

    /** The store's billing service: buy intents, owned purchases and consumes as the test sets them. */
    static class Billing extends IInAppBillingService.Stub {
        /**
         * Written by the game's billing calls and read by waitFor on the test thread;
         * copy-on-write lists let both sides iterate without locking.
         */
        final List<String> payloads = new CopyOnWriteArrayList<>();
        final List<String> consumed = new CopyOnWriteArrayList<>();
        /**
         * The test replaces the whole list, and volatile makes the new list visible to the billing
         * calls that read it.
         */
        volatile List<String> owned = Collections.emptyList();

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // 0 is the store's OK response, so setup always finds in-app billing supported.
            return 0;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            // The payload the game generated is kept so that a test can build a purchase the
            // server matches to the order.
            payloads.add(payload);
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            // The pending intent is never launched; Robolectric records the intent-sender request,
            // whose requestCode the tests pass back to onActivityResult.
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
            return b;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned));
            // One "sig" per purchase keeps the signature list the same length as the data list.
            b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Collections.nCopies(owned.size(), "sig")));
            return b;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String token) {
            // Every consumed token is recorded and the consume is reported as successful.
            consumed.add(token);
            return 0;
        }
    }

    /** Binds this billing service for the store's bind intent, as the device would; done before login. */
    private static Billing bindBilling() {
        // The resolve info lets the package manager find a service for the bind intent, and the
        // shadow application hands back this binder when the game binds; without both, setup logs
        // "Billing service unavailable".
        Billing billing = new Billing();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "Billing";
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"), billing);
        return billing;
    }

    private static String purchase(String sku, String payload, String token) {
        // Built by concatenation, so the arguments must not contain quotes or backslashes.
        return "{\"productId\":\"" + sku + "\",\"developerPayload\":\"" + payload + "\",\"purchaseToken\":\"" + token + "\"}";
    }

    /** The purchase screen's answer reaching MainActivity.onActivityResult. */
    private void result(int requestCode, int resultCode, String purchase) throws Exception {
        // Data is null for results without a purchase, such as a cancel or another request's
        // result.
        Intent data = purchase == null ? null : new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", purchase).putExtra("INAPP_DATA_SIGNATURE", "sig");
        // Called through reflection because onActivityResult is protected, which delivers the
        // result at once on the test thread.
        Method m = MainActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        m.setAccessible(true);
        m.invoke(game, requestCode, resultCode, data);
    }

    private static void methods(String czmethods, int tpOpen) {
        // Edits the live settings object; GameTest.startGame restores it from the snapshot before
        // the next test.
        JsonObject settings = server.app(APP_ID).getAsJsonObject("settings");
        settings.add("czmethods", JsonParser.parseString(czmethods));
        settings.addProperty("tpOpen", tpOpen);
    }

    /** Login and the role entering the game, and billing started (on its thread) after the login: what a pay needs. */
    private void enterGame() {
        // "1" is the code that a successful quick start login returns to the Lua side.
        assertEquals("1", quickStart()[1]);
        sdkCall("submitExtraData", "3#s1#Server1#r1#Hero#x#10#x#2", 0, "");
        // Exactly one of the two outcomes means setup has finished, either way; a pay before that
        // could find billing still starting.
        waitFor(() -> count(IAB, "Billing service unavailable") + count(IAB, "Query inventory finished") == 1);
    }

    /** With these methods, login, role and the Lua side's pay: what it starts. */
    private Intent pay(String czmethods, int tpOpen) {
        methods(czmethods, tpOpen);
        enterGame();
        sdkCall("pay", PAY, 0, "");
        // Paths other than Play start their screen from the pay call, and idling lets that start
        // happen before it is read.
        idle();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }

    /** Billing bound, login and role, the first inventory query done, then a pay through Play. */
    private Billing playPay() {
        Billing billing = bindBilling();
        enterGame();
        sdkCall("pay", PAY, 0, "");
        // Waiting for the buy intent request makes sure payloads.get(0) exists for the caller.
        waitFor(() -> billing.payloads.size() == 1);
        return billing;
    }

    private static int count(String tag, String start) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Prefix match, so "payFail: " counts every failure whatever its reason.
            n += item.msg.startsWith(start) ? 1 : 0;
        }
        return n;
    }

    private static int logged(String start) {
        return count(MainActivity.TAG, start);
    }

    private static void assertTracked(int times, String price, String currency, String goods) {
        assertEquals(times, Collections.frequency(Tracking.events, AFInAppEventType.PURCHASE));
        // Tracking.values runs parallel to Tracking.events, so the values of the last purchase
        // event sit at its index.
        Map<String, Object> values = Tracking.values.get(Tracking.events.lastIndexOf(AFInAppEventType.PURCHASE));
        assertEquals(price, values.get(AFInAppEventParameterName.REVENUE));
        assertEquals(currency, values.get(AFInAppEventParameterName.CURRENCY));
        assertEquals(goods, values.get(AFInAppEventParameterName.CONTENT_ID));
    }

    private static WebView webView(Activity page) {
        return (WebView) view(page, "webview_center");
    }

    private static WebViewClient client(Activity page) {
        return shadowOf(webView(page)).getWebViewClient();
    }

    private static Activity open(Class<? extends Activity> screen, Intent intent) {
        // Fails if the intent targets another screen, and otherwise builds that screen with the
        // intent through to resumed.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void playWithoutBillingEndsUnpaid() {
        // No bindBilling here, so billing setup fails before the pay.
        enterGame();
        sdkCall("pay", PAY, 0, "");
        waitFor(() -> logged("payFail: ") == 1);
        // the order was registered: the failure is billing's, not the server's
        assertEquals(1, logged("payFail: IAB helper is not set up"));
        // g9 differs from the g3 of PAY; the game fails it with "unknown goods" and also shows
        // that text as a toast.
        sdkCall("pay", "r1#s1#o2#g9#1.99#USD#x", 0, "");
        waitFor(() -> logged("payFail: ") == 2);
        assertEquals(1, logged("payFail: unknown goods"));
        assertEquals("unknown goods", lastToast());
    }

    @Test
    public void playPurchaseIsConfirmedConsumedAndTracked() throws Exception {
        Billing billing = playPay();
        String bought = purchase("g3", billing.payloads.get(0), "t1");
        // The request code of the buy intent's launch marks this result as the purchase's, and the
        // payload is the game's own, as the store would return it.
        result(shadowOf(game).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, bought);
        // Waiting on both the token and the helper's log makes sure the consume has finished
        // before the counts are read.
        waitFor(() -> billing.consumed.contains("t1") && count(IAB, "Consume finished") == 1);
        assertEquals(1, logged("paySuccess: "));
        assertTracked(1, "4.99", "USD", "g3");
        // the store reports it again: the server answers "200", it is consumed, and no second callback
        billing.owned = Arrays.asList(bought);
        game.sendBroadcast(new Intent(UPDATED));
        // The second consume shows that the repeat was handled, while paySuccess and the tracked
        // count stay at one.
        waitFor(() -> billing.consumed.size() == 2);
        assertEquals(1, logged("paySuccess: "));
        assertTracked(1, "4.99", "USD", "g3");
    }

    @Test
    public void purchaseOwnedAtStartIsConfirmed() throws Exception {
        Billing billing = playPay();
        // the game ends before the purchase screen answers; the next start finds the purchase owned
        billing.owned = Arrays.asList(purchase("g3", billing.payloads.get(0), "t1"));
        // A second startGame within the test acts as a restart: new instances and a new activity,
        // while the billing binding and the owned list stay on the same application.
        startGame();
        sdkInit();
        sdkCall("login", "", 0, "");
        LuaSide.await("sdkBackLogin");
        // Login alone is enough here: the test waits for t1 to be consumed and tracked without any
        // new pay.
        waitFor(() -> billing.consumed.contains("t1"));
        assertTracked(1, "4.99", "USD", "g3");
    }

    @Test
    public void afterAReleaseTheNextInitAndLoginStartBillingAgain() {
        bindBilling();
        enterGame();
        // Releases the SDK, billing included, so a later sdkInit and login must set billing up
        // again.
        GalvaNexSdk.getInstance().onDestroy();
        // billing gone from the device: the next start's setup fails, and a release again is safe
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeResolveInfosForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), "com.android.vending");
        sdkInit();
        sdkCall("login", "", 0, "");
        LuaSide.await("sdkBackLogin");
        waitFor(() -> count(IAB, "Billing service unavailable") == 1);
        GalvaNexSdk.getInstance().onDestroy();
        // billing back: the next start sets it up again and a pay goes through Play
        Billing billing = bindBilling();
        sdkInit();
        sdkCall("login", "", 0, "");
        LuaSide.await("sdkBackLogin");
        // Two query completions: the first login's and this one's.
        waitFor(() -> count(IAB, "Query inventory finished") == 2);
        sdkCall("pay", PAY, 0, "");
        waitFor(() -> billing.payloads.size() == 1);
    }

    @Test
    public void purchaseResultRules() throws Exception {
        Billing billing = playPay();
        // Request code of the open purchase screen, reused below for its real result.
        int code = shadowOf(game).getLastIntentSenderRequest().requestCode;
        // another request's result is not the purchase's
        result(code + 1, Activity.RESULT_OK, null);
        // No payFail: the unmatched code leaves the purchase open, which the next pay shows.
        assertEquals(0, logged("payFail: "));
        // a second pay while the purchase is open
        sdkCall("pay", PAY, 0, "");
        waitFor(() -> logged("payFail: ") == 1);
        // The open purchase keeps billing's async operation busy, so this pay is refused.
        assertEquals(1, logged("payFail: Can't start async operation"));
        // The cancel closes the purchase and frees billing for the pay below.
        result(code, Activity.RESULT_CANCELED, null);
        assertEquals(1, logged("payFail: User canceled"));
        // an owned purchase without payload is not sent for confirmation (which would end in payFail)
        billing.owned = Arrays.asList(purchase("g6", "", "t2"));
        game.sendBroadcast(new Intent(UPDATED));
        // The second query completion means the owned g6 was seen before the next pay.
        waitFor(() -> count(IAB, "Query inventory finished") == 2);
        sdkCall("pay", PAY, 0, "");
        // A second buy intent means billing was free again; payFail stays at the earlier two and
        // nothing is consumed, so g6 was left alone.
        waitFor(() -> billing.payloads.size() == 2);
        assertEquals(2, logged("payFail: "));
        assertTrue(billing.consumed.isEmpty());
    }

    @Test
    public void webPayReportsSuccessFailureAndClose() {
        // [7] with tpOpen 0 sends the pay straight to the web pay screen.
        Intent intent = pay("[7]", 0);
        Activity page = open(GalvaNexWv.class, intent);
        String orderPage = Requests.getOrderPath();
        // The screen loads the order page with the pay's fields as query parameters.
        Uri loaded = Uri.parse(shadowOf(webView(page)).getLastLoadedUrl());
        assertTrue(loaded.toString().startsWith(orderPage + "?"));
        assertEquals("7", loaded.getQueryParameter("czmethod"));
        assertEquals("g3", loaded.getQueryParameter("productId"));
        assertEquals("o1", loaded.getQueryParameter("gameOrderNo"));
        assertEquals("r1", loaded.getQueryParameter("roleId"));
        // The flag URLs are built on the order page's scheme and host.
        String site = Uri.parse(orderPage).getScheme() + "://" + Uri.parse(orderPage).getHost();
        // True means the client handled the URL itself; success is reported and tracked, and the
        // screen finishes.
        assertTrue(client(page).shouldOverrideUrlLoading(webView(page), site + Base64Utils.decodeToString(SdkConstant.SDK_PAY_FLAG_OK)));
        assertEquals(1, logged("paySuccess: "));
        assertTracked(1, "4.99", "USD", "g3");
        assertTrue(page.isFinishing());
        // Each open builds a new screen from the same intent, so the fail and close flags are
        // tried on fresh pages.
        page = open(GalvaNexWv.class, intent);
        assertTrue(client(page).shouldOverrideUrlLoading(webView(page), site + Base64Utils.decodeToString(SdkConstant.SDK_PAY_FLAG_FAIL)));
        assertEquals(1, logged("payFail: "));
        click(open(GalvaNexWv.class, intent), "close_img");
        assertEquals(1, logged("payClose: "));
    }

    @Test
    public void webPayShowsLoadingWhilePageLoads() {
        Activity page = open(GalvaNexWv.class, pay("[7]", 0));
        String url = shadowOf(webView(page)).getLastLoadedUrl();
        // The client's callbacks are called directly, as the WebView would call them around a
        // load.
        client(page).onPageStarted(webView(page), url, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        client(page).onPageFinished(webView(page), url);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void browserMethodOpensOrderPage() {
        // [17] gives a view intent for the system browser instead of a screen of the SDK.
        Intent browser = pay("[17]", 0);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith(Requests.getOrderPath() + "?"));
        assertEquals("17", browser.getData().getQueryParameter("czmethod"));
        assertEquals("g3", browser.getData().getQueryParameter("productId"));
    }

    @Test
    public void methodChooserRoutesTheTappedMethod() {
        // tpOpen 1 with two methods opens the chooser rather than a single method.
        Intent chooser = pay("[18,7]", 1);
        // The method images come from the network, which tests don't reach: their loader gets nothing.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(game).imageDownloader(new ImageDownloader() {
            @Override
            public InputStream getStream(String imageUri, Object extra) throws IOException {
                throw new IOException("no network in tests");
            }
        }).build());
        Activity cz = open(GalvaNexCz.class, chooser);
        // The header table has two children, matching the two listed methods.
        assertEquals(2, ((TableLayout) view(cz, "head_layout")).getChildCount());
        // Each method's image is found by its method number used as the view id.
        cz.findViewById(7).performClick();
        assertTrue(cz.isFinishing());
        // The web screen is started from the game's activity, not from the chooser's, and carries
        // czmethod=7 in its data extra.
        Intent web = shadowOf(game).getNextStartedActivity();
        assertEquals(GalvaNexWv.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("data").contains("czmethod=7"));
        // A fresh chooser from the same intent; tapping 18 routes to Play, which fails here
        // because no billing was bound.
        ImageView play = open(GalvaNexCz.class, chooser).findViewById(18);
        play.performClick();
        waitFor(() -> logged("payFail: ") == 1);
        assertEquals(1, logged("payFail: IAB helper is not set up"));
    }

    @Test
    public void emptyMethodListShowsToast() {
        methods("[]", 0);
        enterGame();
        sdkCall("pay", PAY, 0, "");
        // The toast text is the SDK's string resource, and no screen starts.
        assertEquals(ResUtil.string("qm_txt_product_id_is_empty"), lastToast());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void payokTracksPurchase() {
        // payok needs no login: its price#currency#goods fields go straight into one purchase
        // event.
        sdkCall("payok", "4.99#USD#g3", 0, "");
        assertTracked(1, "4.99", "USD", "g3");
    }
}
