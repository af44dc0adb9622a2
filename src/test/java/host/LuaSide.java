package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.game.core.GameHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's Lua side, which lives in the cocos2d-x engine's native code and is not
 * part of this project. It receives what Java hands to GameHelper.nativeCallLuaFunc, records each
 * call and prints it.
 */
public class LuaSide {
    public static final List<String[]> calls = new ArrayList<>();

    @Implements(GameHelper.class)
    public static class ShadowGameHelper {
        @Implementation
        protected static void nativeCallLuaFunc(String func, int code, String param) {
            System.out.println("Lua <- " + func + "(" + code + ", " + param + ")");
            synchronized (calls) {
                calls.add(new String[]{func, String.valueOf(code), param});
            }
        }
    }

    /** Runs the main looper until a call to func reaches the Lua side; fails after ten seconds. */
    public static String[] await(String func) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (calls) {
                for (String[] call : calls) {
                    if (call[0].equals(func)) {
                        calls.remove(call);
                        return call;
                    }
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        throw new AssertionError("no call to " + func + " reached the Lua side");
    }
}
