/*
 * Robolectric tests that drive the SDK through its Lua-facing calls (sdkCall, quickStart,
 * LuaSide.await) and through screen controls found by resource name, against the inherited server
 * and game activity. They cover switching accounts, binding an email while watching the ball's red
 * dot, and changing the password. They also check the floating ball's menu items and their
 * intents, the ball across pause and resume, an empty support mail, and storeStatus 2. The helpers
 * open the account centre, sign up, find the ball's views among the decor view's children, map
 * menu titles back to string names and count the red dots drawn on a canvas.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvanex.sdk.data.model.UserModel;
import com.galvanex.sdk.manager.UserDataManager;
import com.galvanex.sdk.ui.floatmenu.FloatMenuView;
import com.galvanex.sdk.utils.ResUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The account centre GalvaNexAl (account list and switch, bind email, change password, log out)
 * and the floating ball over MainActivity with its menu.
 */
public class AccountCentreTest extends GameTest {

    @Test
    public void switchAccountLogsOutToANewAccountThenPicksTheGuestFromTheList() {
        // The third value quickStart gives back splits on '#' with the uid first; the guest's uid
        // is kept so it can be found in the list later.
        String guest = quickStart()[2].split("#")[0];
        Activity al = accountCentre();
        click(al, "logout_button");
        signUp(next(al, "com.galvanex.sdk.view.GalvaNexMv"), "centre.switch@example.com");
        // Logging out and signing up is reported through sdkBackSwitchAccount with "2" as its
        // second value, and its uid must differ from the guest's.
        String[] back = LuaSide.await("sdkBackSwitchAccount");
        assertEquals("2", back[1]);
        assertNotEquals(guest, back[2].split("#")[0]);

        al = accountCentre();
        click(al, "account_layout");
        ListView list = (ListView) popup().getContentView().findViewById(ResUtil.id("account_list_view"));
        // Two rows, the guest and the new account; row 0 is the guest, since clicking it makes the
        // guest current.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        // Picking a row closes the popup and switches the current user; the second
        // sdkBackSwitchAccount is awaited only after play_button finishes the centre.
        assertFalse(popup().isShowing());
        assertEquals(guest, UserDataManager.getInstance().getCurUid());
        assertEquals(UserDataManager.getInstance().getCurUser().getShowName(), ((TextView) view(al, "user_name")).getText().toString());
        click(al, "play_button");
        assertTrue(al.isFinishing());
        back = LuaSide.await("sdkBackSwitchAccount");
        assertEquals("2", back[1]);
        assertTrue(back[2].startsWith(guest + "#"));
    }

    @Test
    public void bindEmailInTheAccountCentreAndTheBallsRedDotFollowsTheBindStatus() {
        // Gives this test's quickStart its own device id.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "centre-bind");
        quickStart();
        // No dot right after login; one appears only after a second of main-looper time.
        assertEquals(0, dotsDrawn());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, dotsDrawn());

        Activity al = accountCentre();
        // Before binding, reset_pwd_button is hidden; after the bind it is checked to be visible.
        assertEquals(View.GONE, view(al, "reset_pwd_button").getVisibility());
        click(al, "bind_button");
        Activity cea = next(al, "com.galvanex.sdk.view.GalvaNexCea");
        type(cea, "email_txt", "centre.bind@example.com");
        type(cea, "new_pwd_txt", "secret1");
        type(cea, "confirm_new_pwd_txt", "secret1");
        click(cea, "bind_button");
        waitFor(cea::isFinishing);
        UserModel user = UserDataManager.getInstance().getCurUser();
        assertEquals("centre.bind@example.com", user.getEmail());
        assertEquals(2, user.getBindStatus());
        assertEquals(View.VISIBLE, view(accountCentre(), "reset_pwd_button").getVisibility());

        // Pause and resume rebuild the ball, so the dot is checked again after the same one-second
        // wait, and it is gone for the bound account.
        pauseAndResume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, dotsDrawn());
    }

    @Test
    public void changePasswordInTheAccountCentre() {
        sdkInit();
        sdkCall("login", "", 0, "");
        idle();
        signUp(next(game, "com.galvanex.sdk.view.GalvaNexMv"), "centre.password@example.com");
        assertEquals("1", LuaSide.await("sdkBackLogin")[1]);
        String token = UserDataManager.getInstance().getCurUser().getToken();

        Activity al = accountCentre();
        // An account made through sign-up shows reset_pwd_button and hides bind_button.
        assertEquals(View.GONE, view(al, "bind_button").getVisibility());
        click(al, "reset_pwd_button");
        Activity cp = next(al, "com.galvanex.sdk.view.GalvaNexCp");
        type(cp, "old_pwd_txt", "wrong1");
        type(cp, "new_pwd_txt", "newpass2");
        type(cp, "confirm_new_pwd_txt", "newpass2");
        click(cp, "ret_pwd_button");
        // A wrong old password only raises a toast and keeps the screen open; the right one,
        // secret1 from signUp, finishes it and changes the token.
        waitFor(() -> lastToast() != null);
        assertFalse(cp.isFinishing());
        type(cp, "old_pwd_txt", "secret1");
        click(cp, "ret_pwd_button");
        waitFor(cp::isFinishing);
        assertNotEquals(token, UserDataManager.getInstance().getCurUser().getToken());
    }

    @Test
    public void theBallShowsAfterLoginAndItsMenuOpensAccountSupportAndWebsite() {
        String uid = quickStart()[2].split("#")[0];
        // The menu order is account, support, website; index 2 opens the website setting.
        assertEquals(Arrays.asList("qm_txt_uc_account", "qm_txt_uc_support", "qm_txt_uc_discord"), openMenu());
        tapItem(0);
        next(game, "com.galvanex.sdk.view.GalvaNexAl");
        // Opening the account centre from the menu also closes the menu.
        assertNull(child(FloatMenuView.class));

        openMenu();
        tapItem(1);
        Intent mail = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + setting("supportMail"), mail.getDataString());
        // Support opens a mail to the supportMail setting, with the uid in the body.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("UID: " + uid));

        openMenu();
        tapItem(2);
        Intent web = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(setting("website"), web.getDataString());
    }

    @Test
    public void pauseHidesTheBallAndResumeShowsItAgain() {
        quickStart();
        openMenu();
        // Pause removes the logo and the open menu; resume brings back only the logo, with the
        // menu closed.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(game);
        assertNull(child(ImageView.class));
        assertNull(child(FloatMenuView.class));
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(game);
        assertNotNull(child(ImageView.class));
        assertNull(child(FloatMenuView.class));
    }

    @Test
    public void withoutSupportMailTheMenuHasNoSupportItemAndItsSecondItemOpensTheWebsite() {
        // An empty supportMail drops the support item, so index 1 now opens the website.
        server.app(APP_ID).getAsJsonObject("settings").addProperty("supportMail", "");
        quickStart();
        assertEquals(Arrays.asList("qm_txt_uc_account", "qm_txt_uc_discord"), openMenu());
        tapItem(1);
        Intent web = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(setting("website"), web.getDataString());
    }

    @Test
    public void storeStatus2LogsInWithoutTheLoginScreenAndShowsNoBall() {
        server.app(APP_ID).getAsJsonObject("settings").addProperty("storeStatus", 2);
        sdkInit();
        sdkCall("login", "", 0, "");
        assertEquals("1", LuaSide.await("sdkBackLogin")[1]);
        // This login starts no activity and adds no ball to the game's window.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertNull(child(ImageView.class));
    }

    /** switchAccount from the Lua side: the account centre it opens. */
    private Activity accountCentre() {
        sdkCall("switchAccount", "", 0, "");
        idle();
        return next(game, "com.galvanex.sdk.view.GalvaNexAl");
    }

    private static void signUp(Activity mv, String email) {
        click(mv, "signup_button");
        Activity su = next(mv, "com.galvanex.sdk.view.GalvaNexSu");
        type(su, "email_txt", email);
        type(su, "new_pwd_txt", "secret1");
        type(su, "confirm_new_pwd_txt", "secret1");
        click(su, "signup_button");
    }

    private static PopupWindow popup() {
        // The latest popup the application showed, which is the account list once account_layout
        // has been clicked.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String setting(String name) {
        return server.app(APP_ID).getAsJsonObject("settings").get(name).getAsString();
    }

    /** The child of the game's decor view of that type (the ball's logo, its open menu), or null. */
    private <T extends View> T child(Class<T> type) {
        // The ball and its menu are direct children of the decor view; the first child of the
        // asked type is the one returned.
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (type.isInstance(decor.getChildAt(i))) {
                return type.cast(decor.getChildAt(i));
            }
        }
        return null;
    }

    /** Taps the ball's logo; the menu's item titles, matched back to their string names. */
    private List<String> openMenu() {
        child(ImageView.class).performClick();
        ViewGroup menu = child(FloatMenuView.class);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Each item is a ViewGroup whose second child is the title TextView; a title that
            // matches none of the three names is left out of the list.
            String title = ((TextView) ((ViewGroup) menu.getChildAt(i)).getChildAt(1)).getText().toString();
            for (String name : new String[]{"qm_txt_uc_account", "qm_txt_uc_support", "qm_txt_uc_discord"}) {
                if (ResUtil.string(name).equals(title)) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    private void tapItem(int i) {
        ((ViewGroup) child(FloatMenuView.class)).getChildAt(i).performClick();
    }

    /** The red dots the open menu draws. */
    private int dotsDrawn() {
        openMenu();
        // The menu is drawn onto a 400x100 bitmap, and the shadow canvas records each circle
        // drawn, so each red dot counts once.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888));
        child(FloatMenuView.class).draw(canvas);
        child(ImageView.class).performClick();
        return shadowOf(canvas).getCirclePaintHistoryCount();
    }

    private void pauseAndResume() {
        // Runs the activity's pause and resume callbacks, which take the ball down and put it
        // back.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(game);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(game);
    }
}
