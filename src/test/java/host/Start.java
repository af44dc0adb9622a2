package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvanex.hoachi2.MainActivity;
import com.galvanex.server.SdkServer;
import com.game.core.GameHelper;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the host's part. It starts the SDK server stand-in, points the SDK at it, starts
 * MainActivity under Robolectric (the Android host here) and makes the Lua side's first calls,
 * sdkInit and then login. Each call that reaches the Lua side is printed by LuaSide, then the
 * screen that shows. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        SdkServer server = SdkServer.start(0);
        System.setProperty("galvanex.server", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.port());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        GameHelper.sdkCallFunc("sdkInit", "", 0, 0, "");
        LuaSide.await("sdkBackInit");
        GameHelper.sdkCallFunc("login", "", 0, 0, "");
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            Class<?> screen;
            try {
                screen = Class.forName(next.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            View root = Robolectric.buildActivity(screen.asSubclass(android.app.Activity.class), next)
                    .setup().get().findViewById(android.R.id.content);
            StringBuilder texts = new StringBuilder();
            collectTexts(root, texts);
            System.out.println("Screen: " + screen.getSimpleName() + texts);
        }
        server.stop();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
