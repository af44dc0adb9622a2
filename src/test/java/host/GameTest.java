/*
 * Gives each test a fresh start of the game against a local SDK server. The first setup starts the
 * server, points the SDK at it through a system property and keeps a snapshot of the app config it
 * serves. Every setup then restores that config, nulls the SDK's static instances by reflection,
 * empties the recorded Lua calls and tracking events, and builds MainActivity. Tests then act as
 * the Lua side through sdkCall, wait with idle, waitFor or LuaSide.await, and drive screens with
 * next, view, type and click.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galvanex.hoachi2.MainActivity;
import com.galvanex.sdk.utils.ResUtil;
import com.galvanex.server.SdkServer;
import com.game.core.GameHelper;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.function.BooleanSupplier;

/**
 * Starts the game as the host does, against the SDK server stand-in, with the process-wide state of
 * the SDK singletons cleared before each test (a test is a fresh start of the app).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected static final String APP_ID = "YOUR_APP_ID";
    /**
     * Static, so the server is started by the first setup that finds it null and reused
     * afterwards; tests change its app config, which startGame puts back before each test.
     */
    protected static SdkServer server;
    /**
     * The app config as first served, kept as JSON text so each restore parses new elements
     * instead of sharing objects that a test could change.
     */
    private static String defaultApp;
    protected MainActivity game;

    @Before
    public void startGame() throws Exception {
        if (server == null) {
            server = SdkServer.start(0);
            // The URL uses the port the server reports rather than the 0 it was started with, on
            // the loopback address.
            System.setProperty("galvanex.server", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.port());
            defaultApp = server.app(APP_ID).toString();
        }
        // Each key of the snapshot is written back onto the live config, replacing what a test
        // set, such as the settings object that PayTest.methods edits; keys a test added that the
        // snapshot lacks stay in place.
        JsonObject app = server.app(APP_ID);
        for (String key : com.google.gson.JsonParser.parseString(defaultApp).getAsJsonObject().keySet()) {
            app.add(key, com.google.gson.JsonParser.parseString(defaultApp).getAsJsonObject().get(key));
        }
        // Each instance is set to null, as at a fresh process start, so state from the previous
        // test is not reused through it.
        clearStatic("com.galvanex.sdk.manager.SdkManager", "_instance", null);
        clearStatic("com.galvanex.sdk.manager.UserDataManager", "instance", null);
        clearStatic("com.galvanex.sdk.manager.UserManager", "instance", null);
        clearStatic("com.galvanex.sdk.manager.GoogleIabManager", "instance", null);
        clearStatic("com.galvanex.sdk.ui.toast.ToastUtils", "sStrategy", null);
        clearStatic("com.game.core.AudioRecorder", "instance", null);
        // initTimes gets 0 rather than null, which Field.set would reject if the field is a
        // primitive.
        clearStatic("com.galvanex.hoachi2.MainActivity", "initTimes", 0);
        // Emptied so that await and the tracking checks see only this test's calls and events.
        LuaSide.calls.clear();
        Tracking.events.clear();
        Tracking.values.clear();
        // setup() carries the activity through create, start and resume, so the game is running
        // when the test body starts.
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void clearStatic(String className, String field, Object value) throws Exception {
        // A class or field that is not found throws, which fails setup for every test;
        // setAccessible lets private fields be written.
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** A call from the Lua side. */
    protected static int sdkCall(String name, String arg1, int arg2, String arg4) {
        // The float argument is always 0f; the int that sdkCallFunc returns is passed back
        // unchanged.
        return GameHelper.sdkCallFunc(name, arg1, arg2, 0f, arg4);
    }

    protected static String[] sdkInit() {
        sdkCall("sdkInit", "", 0, "");
        // Returned as {function, code, parameter}; code "0" is required for init to count as done.
        String[] back = LuaSide.await("sdkBackInit");
        assertEquals("0", back[1]);
        return back;
    }

    /** sdkInit, login with no saved user, quick start on the GalvaNexMv screen: the sdkBackLogin call. */
    protected String[] quickStart() {
        sdkInit();
        sdkCall("login", "", 0, "");
        // Idling lets the login flow start its screen before next looks for it.
        idle();
        Activity main = next(game, "com.galvanex.sdk.view.GalvaNexMv");
        click(main, "quickstart_button");
        return LuaSide.await("sdkBackLogin");
    }

    protected static void idle() {
        // Runs the tasks queued on Robolectric's main looper on this thread, so answers posted
        // there are handled before a check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (server answers arrive there); fails after ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        // The condition is checked before each pass, so one that is already true returns without
        // idling; otherwise it polls every 10 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The activity that from started next, checked to be of that class, created and resumed. */
    protected static Activity next(Activity from, String className) {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // started activity, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(className, intent.getComponent().getClassName());
        try {
            // Built from the intent itself so the new screen sees its extras.
            return Robolectric.buildActivity(Class.forName(className).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static View view(Activity activity, String id) {
        // When no view carries that id, findViewById gives null, and type or click then throws
        // NullPointerException.
        return activity.findViewById(ResUtil.id(id));
    }

    protected static void type(Activity activity, String id, String text) {
        ((TextView) view(activity, id)).setText(text);
    }

    protected static void click(Activity activity, String id) {
        view(activity, id).performClick();
    }

    /** The text of the last toast shown, or null. */
    protected static String lastToast() {
        // Idling first lets a toast posted by a queued task be shown before the latest one is
        // read.
        idle();
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    /** Whether the game logged this message under its tag. */
    protected static boolean gameLogged(String message) {
        // Messages must match exactly, not just by prefix.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MainActivity.TAG)) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }
}
