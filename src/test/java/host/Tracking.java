package host;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records the events the SDK hands to AppsFlyer (its AppsFlyerLib instance) instead of sending them.
 */
@Implements(className = "com.appsflyer.internal.AFa1eSDK")
public class Tracking {
    public static final List<String> events = new ArrayList<>();
    public static final List<Map<String, Object>> values = new ArrayList<>();

    @Implementation
    public void logEvent(Context context, String name, Map<String, Object> eventValues) {
        events.add(name);
        values.add(eventValues == null ? new HashMap<String, Object>() : eventValues);
    }
}
