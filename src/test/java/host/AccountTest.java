/*
 * Drives the SDK's account flows end to end under Robolectric. Each test calls sdkInit and login
 * through the game's bridge, taps through the SDK screens by view id, and checks the callback the
 * Lua side receives, the saved preferences and the last toast. The helpers build on each other:
 * open walks from the first account screen through button/screen pairs, fillAndClick types fields
 * and waits for sdkBackLogin, and signUp, confirmCode and resetPassword chain these. Accounts
 * persist in the SDK's preferences file, so tests that log in "on another device" call reinstall
 * between steps to clear it and restart the game.
 */
package host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.galvanex.hoachi2.MainActivity;
import com.galvanex.sdk.api.RequestsImpl;
import com.galvanex.sdk.ui.toast.ToastUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** sdkInit and login: quick login of the saved user, else the GalvaNexMv screen and the screens behind it. */
public class AccountTest extends GameTest {
    /**
     * Class-name prefix of the SDK's screens; open and confirmCode append a suffix such as "Mv",
     * "Su", "Li", "Fp" or "Rp" to name the activity they expect to be started next.
     */
    private static final String VIEW = "com.galvanex.sdk.view.GalvaNex";
    /**
     * Toast text the stale-token test expects when quick login of a saved user is refused by the
     * server.
     */
    private static final String EXPIRED = "Your login has expired, please log in again.";

    @Test
    public void sdkInitTriesThreeTimesWithAWrongKeyThenSucceedsWithTheRightOne() {
        // With the server's appkey changed, every init attempt is refused; the single sdkBackInit
        // callback carries status "1" and the server's message.
        server.app(APP_ID).addProperty("appkey", "other");
        sdkCall("sdkInit", "", 0, "");
        assertArrayEquals(new String[]{"sdkBackInit", "1", "Unknown app id or app key."}, LuaSide.await("sdkBackInit"));
        // Idling lets the retries finish: the log must show the failure three times, yet only one
        // callback reached the Lua side, so LuaSide.calls is empty afterwards.
        idle();
        int fails = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MainActivity.TAG)) {
            fails += item.msg.equals("initFail: Unknown app id or app key.") ? 1 : 0;
        }
        assertEquals(3, fails);
        assertTrue(LuaSide.calls.isEmpty());
        // Restoring the expected key lets the next sdkInit succeed, which reports an empty message
        // in field 2.
        server.app(APP_ID).addProperty("appkey", "YOUR_APP_KEY");
        assertEquals("", sdkInit()[2]);
    }

    @Test
    public void quickStartIsSavedAndAfterARestartLoginQuickLogsItIn() throws Exception {
        String[] first = quickStart();
        assertEquals("1", first[1]);
        // The login payload has six "#"-separated fields: 0 is the user id and 1 the token (as
        // later tests use them), 2 a time in seconds that must lie in the future, then channel
        // "001", the app id and "android".
        String[] parts = first[2].split("#");
        assertEquals(6, parts.length);
        assertArrayEquals(new String[]{"001", APP_ID, "android"}, new String[]{parts[3], parts[4], parts[5]});
        assertTrue(Long.parseLong(parts[2]) > System.currentTimeMillis() / 1000);

        // After a restart, login with a saved user answers with the same payload and starts no
        // activity, so no account screen was shown.
        startGame();
        sdkInit();
        sdkCall("login", "", 0, "");
        assertArrayEquals(new String[]{"sdkBackLogin", "1", first[2]}, LuaSide.await("sdkBackLogin"));
        assertNull(shadowOf(game).getNextStartedActivity());

        // a configuration change recreates the activity in the same process: the new one hears the SDK too
        game = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        sdkInit();
        sdkCall("login", "", 0, "");
        assertArrayEquals(new String[]{"sdkBackLogin", "1", first[2]}, LuaSide.await("sdkBackLogin"));

        // on a new install, a quick register made without a callback saves its account all the same
        reinstall();
        sdkInit();
        new RequestsImpl.UserQuickRegisterRequest(game, null, false).execute();
        // The request runs asynchronously, so the test polls until the current user has been
        // written.
        waitFor(() -> prefs().getString("qm_curuser", null) != null);
    }

    @Test
    public void signUpLogsInTheNewAccountAndSavesIt() {
        Activity su = open("signup_button", "Su");
        String[] back = fillAndClick(su, "signup_button", "email_txt", "signup@example.com",
                "new_pwd_txt", "abc123", "confirm_new_pwd_txt", "abc123");
        assertEquals("1", back[1]);
        // A successful sign-up finishes its screen and saves the new user id (payload field 0) as
        // the current user and the email in the user list.
        assertTrue(su.isFinishing());
        assertEquals(back[2].split("#")[0], prefs().getString("qm_curuser", null));
        assertTrue(prefs().getString("qm_userlist", "").contains("signup@example.com"));
    }

    @Test
    public void emailLoginLogsInTheAccountOnAnotherDevice() throws Exception {
        // The uid is captured before reinstall clears the preferences, so the later email login
        // must get it back from the server alone.
        String uid = signUp("login@example.com", "abc123")[2].split("#")[0];
        reinstall();
        Activity li = open("login_button", "Li");
        String[] back = fillAndClick(li, "login_button", "email_txt", "login@example.com", "password_txt", "abc123");
        assertEquals("1", back[1]);
        assertEquals(uid, back[2].split("#")[0]);
        assertTrue(li.isFinishing());
    }

    @Test
    public void forgotPasswordSendsACodeAndTheResetLogsInWithANewToken() throws Exception {
        String[] signedUp = signUp("forgot@example.com", "abc123")[2].split("#");
        reinstall();
        // Resetting the password keeps the user id but issues a different token (field 1), and the
        // reset user becomes the current one.
        String[] reset = resetPassword("forgot@example.com", "xyz789")[2].split("#");
        assertEquals(signedUp[0], reset[0]);
        assertNotEquals(signedUp[1], reset[1]);
        assertEquals(reset[0], prefs().getString("qm_curuser", null));
    }

    @Test
    public void signUpChecksItsFieldsAndRefusesATakenEmail() throws Exception {
        signUp("taken@example.com", "abc123");
        reinstall();
        Activity su = open("signup_button", "Su");
        // Each assertToast taps with one field still wrong; the checks run in this order, so every
        // later one needs the earlier fields already valid.
        assertToast("Please enter your email", su, "signup_button");
        type(su, "email_txt", "taken@example");
        assertToast("Please enter a valid email", su, "signup_button");
        type(su, "email_txt", "taken@example.com");
        type(su, "new_pwd_txt", "abc");
        assertToast("The password must be 6 to 20 letters or digits", su, "signup_button");
        type(su, "new_pwd_txt", "abc123");
        type(su, "confirm_new_pwd_txt", "abc124");
        assertToast("The passwords do not match", su, "signup_button");
        // None of the failed checks may send a request: after idling for half a second no callback
        // has reached the Lua side.
        assertNoCall();

        type(su, "confirm_new_pwd_txt", "abc123");
        click(su, "signup_button");
        // A taken email fails on the server: the callback is "0"/"Login fail", the server's
        // message is toasted and the screen stays open.
        assertArrayEquals(new String[]{"sdkBackLogin", "0", "Login fail"}, LuaSide.await("sdkBackLogin"));
        assertEquals("This email is already in use.", lastToast());
        assertFalse(su.isFinishing());
    }

    @Test
    public void emailLoginChecksItsFieldsAndShowsTheServerErrors() throws Exception {
        signUp("known@example.com", "abc123");
        reinstall();
        Activity li = open("login_button", "Li");
        assertToast("Please enter your email", li, "login_button");
        // An address without "@" fails the format check.
        type(li, "email_txt", "known.example.com");
        assertToast("Please enter a valid email", li, "login_button");
        type(li, "email_txt", "known@example.com");
        assertToast("Please enter your password", li, "login_button");
        assertNoCall();

        type(li, "password_txt", "abc124");
        click(li, "login_button");
        assertEquals("0", LuaSide.await("sdkBackLogin")[1]);
        assertEquals("Wrong password.", lastToast());
        type(li, "email_txt", "unknown@example.com");
        click(li, "login_button");
        assertEquals("0", LuaSide.await("sdkBackLogin")[1]);
        assertEquals("No account uses this email.", lastToast());
        assertFalse(li.isFinishing());
        // Neither server refusal saves a current user.
        assertNull(prefs().getString("qm_curuser", null));
    }

    @Test
    public void forgotPasswordAndResetCheckTheirFieldsAndTheServerErrors() throws Exception {
        signUp("reset@example.com", "abc123");
        reinstall();
        // The forgot-password screen is reached from the email-login screen through its
        // "forgot_pwd_txt" link.
        Activity fp = open("login_button", "Li", "forgot_pwd_txt", "Fp");
        assertToast("Please enter your email", fp, "send_button");
        type(fp, "email_txt", "reset@example");
        assertToast("Please enter a valid email", fp, "send_button");
        // The confirm button asks for the code even while the email is still invalid.
        assertToast("Please enter the verification code", fp, "confirm_button");
        type(fp, "email_txt", "nobody@example.com");
        click(fp, "send_button");
        // Server errors arrive asynchronously, so the test waits for the toast instead of reading
        // it at once.
        waitFor(() -> "No account uses this email.".equals(lastToast()));

        type(fp, "email_txt", "reset@example.com");
        type(fp, "code_txt", "x");
        click(fp, "confirm_button");
        waitFor(() -> "Wrong verification code.".equals(lastToast()));
        // A wrong code must not open the reset screen.
        assertNull(shadowOf(fp).getNextStartedActivity());

        Activity rp = confirmCode(fp, "reset@example.com");
        assertToast("Please enter a new password", rp, "ret_pwd_button");
        type(rp, "new_pwd_txt", "abc");
        assertToast("The password must be 6 to 20 letters or digits", rp, "ret_pwd_button");
        type(rp, "new_pwd_txt", "xyz789");
        // The confirm field is still empty here, so a valid new password fails on the match check.
        assertToast("The passwords do not match", rp, "ret_pwd_button");
        assertNoCall();
    }

    @Test
    public void aSavedUserWhoseTokenWentStaleGetsZeroAndTheServerMessage() throws Exception {
        signUp("stale@example.com", "abc123");
        // Snapshot of the first device's preferences, holding the token issued at sign-up.
        Map<String, ?> saved = prefs().getAll();
        reinstall();
        // The reset issues a new token; restoring the snapshot afterwards leaves a saved user
        // whose token the server no longer accepts.
        resetPassword("stale@example.com", "xyz789");
        SharedPreferences.Editor editor = prefs().edit().clear();
        for (Map.Entry<String, ?> e : saved.entrySet()) {
            // The cast assumes every saved value is a String; any other type would throw here.
            editor.putString(e.getKey(), (String) e.getValue());
        }
        editor.commit();

        startGame();
        sdkInit();
        sdkCall("login", "", 0, "");
        // Quick login of the stale user fails with "0"/"Login fail", toasts EXPIRED and opens no
        // screen.
        assertArrayEquals(new String[]{"sdkBackLogin", "0", "Login fail"}, LuaSide.await("sdkBackLogin"));
        assertEquals(EXPIRED, lastToast());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void theOldKeysAreMigratedOnceAndTheirUserQuickLogsIn() throws Exception {
        String[] guest = quickStart()[2].split("#");
        // Rewrites the account under the old key set, with no qm_curuser, so login must read the
        // old keys.
        prefs().edit().clear()
                .putString("qm_lastuid", guest[0]).putString("qm_token", guest[1])
                .putString("qm_email", "").putString("qm_lastloginname", "Guest" + guest[0])
                .putInt("qm_bind", 0).putInt("qm_status", 0).putInt("qm_thirdnum", 0).commit();

        startGame();
        sdkInit();
        sdkCall("login", "", 0, "");
        String[] back = LuaSide.await("sdkBackLogin");
        assertEquals("1", back[1]);
        // The payload's first two fields are the migrated uid and token; afterwards the uid is the
        // current user and every old key has been removed.
        assertTrue(back[2].startsWith(guest[0] + "#" + guest[1] + "#"));
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(guest[0], prefs().getString("qm_curuser", null));
        for (String old : new String[]{"qm_lastuid", "qm_token", "qm_email", "qm_lastloginname", "qm_bind", "qm_status", "qm_thirdnum"}) {
            assertFalse(old, prefs().contains(old));
        }
    }

    @Test
    public void toastsShowInTheBlackStyleAndEmptyTextIsDropped() {
        Activity li = open("login_button", "Li");
        assertToast("Please enter your email", li, "login_button");
        TextView shown = (TextView) ShadowToast.getLatestToast().getView();
        // The toast's view is a TextView whose text colour is 0xeeffffff.
        assertEquals(0xeeffffff, shown.getCurrentTextColor());
        int count = ShadowToast.shownToastCount();
        ToastUtils.show("");
        ToastUtils.show(null);
        idle();
        // Empty and null text must not raise the shown-toast count.
        assertEquals(count, ShadowToast.shownToastCount());
    }

    private static SharedPreferences prefs() {
        // The same preferences file the SDK writes, opened through Robolectric's application
        // context.
        return RuntimeEnvironment.getApplication().getSharedPreferences("galvanex_sdk", Context.MODE_PRIVATE);
    }

    /** A new install: the SDK's saved data gone, the app started again. */
    private void reinstall() throws Exception {
        // commit rather than apply, so the file is already empty when the restarted game reads it.
        prefs().edit().clear().commit();
        startGame();
    }

    /** sdkInit, login with no saved user, then from GalvaNexMv through the given (button, next screen) pairs. */
    private Activity open(String... steps) {
        sdkInit();
        sdkCall("login", "", 0, "");
        idle();
        Activity screen = next(game, VIEW + "Mv");
        for (int i = 0; i < steps.length; i += 2) {
            click(screen, steps[i]);
            screen = next(screen, VIEW + steps[i + 1]);
        }
        return screen;
    }

    /** Types each (field, text) pair, taps the button and returns the sdkBackLogin call. */
    private static String[] fillAndClick(Activity screen, String button, String... fields) {
        // Fields come in (view id, text) pairs, typed in order before the tap.
        for (int i = 0; i < fields.length; i += 2) {
            type(screen, fields[i], fields[i + 1]);
        }
        click(screen, button);
        return LuaSide.await("sdkBackLogin");
    }

    private String[] signUp(String email, String password) {
        return fillAndClick(open("signup_button", "Su"), "signup_button", "email_txt", email,
                "new_pwd_txt", password, "confirm_new_pwd_txt", password);
    }

    /** Sends the code to the email and confirms it: the GalvaNexRp screen. */
    private static Activity confirmCode(Activity fp, String email) {
        type(fp, "email_txt", email);
        click(fp, "send_button");
        waitFor(() -> "The code was sent to your email".equals(lastToast()));
        // The code is read back from the test server for this email, as a user would read it from
        // their mail.
        type(fp, "code_txt", server.codeFor(email));
        click(fp, "confirm_button");
        // Confirming is asynchronous; peek waits for the started activity without consuming it, so
        // next can take it.
        waitFor(() -> shadowOf(fp).peekNextStartedActivity() != null);
        return next(fp, VIEW + "Rp");
    }

    /** Forgot password from GalvaNexMv: code, confirm, reset; the sdkBackLogin call. */
    private String[] resetPassword(String email, String password) {
        Activity rp = confirmCode(open("login_button", "Li", "forgot_pwd_txt", "Fp"), email);
        String[] back = fillAndClick(rp, "ret_pwd_button", "new_pwd_txt", password, "confirm_new_pwd_txt", password);
        // A reset that fails stops the calling test here rather than returning a failure payload.
        assertEquals("1", back[1]);
        assertTrue(rp.isFinishing());
        return back;
    }

    /** Idles half a second: no call reaches the Lua side (the checks sent no request). */
    private static void assertNoCall() throws InterruptedException {
        // Idles repeatedly for 500 ms, sleeping 10 ms between rounds, so any request a check had
        // sent would have time to answer.
        for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; Thread.sleep(10)) {
            idle();
        }
        assertTrue(LuaSide.calls.isEmpty());
    }

    private static void assertToast(String text, Activity screen, String button) {
        // Taps the button and requires the latest toast to be exactly this text.
        click(screen, button);
        assertEquals(text, lastToast());
    }
}
