/*
 * Checks the game activity's bridge for the Lua side: call goes through GameHelper.callFunc for
 * string answers, sdkCall for int-returning calls, and later results are read from LuaSide, the
 * tracking recorder or Robolectric shadows. Each test first sets device state through a shadow
 * (telephony, wifi, battery broadcast, disk stats, media recorder, activity results) and then
 * reads it back through the bridge. The last group pins the parsing rules under the jobs:
 * "#"-separated field counts, dropped empty trailing fields, and which calls do nothing before
 * sdkInit or login.
 */
package host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.galvanex.sdk.GalvaNexLog;
import com.galvanex.sdk.GalvaNexSdk;
import com.galvanex.sdk.data.SdkConstant;
import com.galvanex.sdk.manager.SdkManager;
import com.galvanex.sdk.utils.DeviceUtil;
import com.galvanex.sdk.utils.ResUtil;
import com.game.core.AudioRecorder;
import com.game.core.GameHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * MainActivity's jobs for the Lua side through GameHelper (queries, audio, webcam, role data, logs, urls,
 * BACK), the SDK calls it doesn't make, and the rules under them.
 */
public class BridgeTest extends GameTest {

    /**
     * String queries pass empty and zero values for the unused arguments.
     */
    private static String call(String name) {
        return GameHelper.callFunc(name, "", 0, 0f, "");
    }

    /**
     * Shorthand for int-returning SDK calls that need only the first string argument.
     */
    private static int sdkCall(String name, String arg1) {
        return sdkCall(name, arg1, 0, "");
    }

    private TelephonyManager phone() {
        return (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private WifiManager wifi() {
        return (WifiManager) game.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** The log lines under this tag as "level:message". */
    private static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.type + ":" + item.msg);
        }
        return lines;
    }

    @Test
    public void deviceQueriesAnswerTheLuaSide() {
        // The device id and the wifi address are set through shadows so that idfa and ip answer
        // with these values.
        shadowOf(phone()).setDeviceId("356938035643809");
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(wifi()).setConnectionInfo(info);
        assertEquals("356938035643809", call("idfa"));
        assertEquals(Build.BRAND + "_" + Build.DEVICE + "(" + Build.MODEL + ")", call("getDeviceName"));
        assertEquals("NindoPeak", call("app_name"));
        assertEquals("com.galvanex.hoachi2", call("package_name"));
        assertEquals("1.0.0", call("package_version"));
        assertEquals("android_" + Build.VERSION.RELEASE, call("system_version"));
        assertEquals("001", call("channel"));
        assertEquals(DeviceUtil.getUserAgent(game), call("getSdkUserAgent"));
        assertEquals("en-US", call("device_language"));
        assertEquals(InetAddress.getLoopbackAddress().getHostAddress(), call("ip"));
        // An unknown string query answers "", while an unknown SDK call answers -1.
        assertEquals("", call("noSuchQuery"));
        assertEquals(1, sdkCall("isSwitchAccount", ""));
        assertEquals(0, sdkCall("isShowAccountCenter", ""));
        assertEquals(-1, sdkCall("noSuchCall", ""));
    }

    @Test
    public void deviceStateFollowsWifiSignalBatteryAndDisk() {
        for (int state : new int[]{WifiManager.WIFI_STATE_DISABLED, WifiManager.WIFI_STATE_ENABLED}) {
            shadowOf(wifi()).setWifiState(state);
            // The WifiManager state constant is returned unchanged.
            assertEquals(state, sdkCall("wifiState", ""));
        }

        for (int rssi : new int[]{-73, -101}) {
            // A GSM reading is mapped as (rssi + 113) / 2 with integer division: -73 gives 20 and
            // -101 gives 6; idling delivers the update to the listener first.
            shadowOf(phone()).setSignalStrength(SignalStrengthBuilder.newBuilder()
                    .setCellSignalStrengths(Collections.singletonList(new CellSignalStrengthGsm(rssi, 0, 0))).build());
            idle();
            assertEquals((rssi + 113) / 2, sdkCall("signalStrength", ""));
        }

        for (int level : new int[]{64, 15}) {
            // With scale 100 the level comes back as the percentage itself, 64 then 15.
            game.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100));
            idle();
            assertEquals(level, sdkCall("batteryLevel", ""));
        }

        // The arguments are total, free and available blocks: totalSpace is 1000 blocks and
        // freeSpace counts the 250 available blocks, not the 300 free ones, each times
        // ShadowStatFs.BLOCK_SIZE.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 250);
        assertEquals(1000 * ShadowStatFs.BLOCK_SIZE, sdkCall("totalSpace", ""));
        assertEquals(250 * ShadowStatFs.BLOCK_SIZE, sdkCall("freeSpace", ""));
    }

    @Test
    public void audioAsksForTheMicThenRecordsToThePathAndSetsTheMusicVolume() throws Exception {
        String path = new File(game.getFilesDir(), "voice/v1.aac").getPath();
        // audioInit stores the output path and the 16000 Hz sampling rate used by the later start.
        assertEquals(1, GameHelper.sdkCallFunc("audioInit", path, 16000, 0f, ""));
        // Without RECORD_AUDIO the first start answers 0 and requests the permission; once
        // granted, the next start records.
        assertEquals(0, sdkCall("audioStart", ""));
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(game).getLastRequestedPermission().requestedPermissions);
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(1, sdkCall("audioStart", ""));
        assertEquals(1, sdkCall("audioIsRecording", ""));
        // Reflection reads the singleton's private recorder so its shadow can show the path, rate,
        // source and state it was given.
        Field f = AudioRecorder.class.getDeclaredField("mRecorder");
        f.setAccessible(true);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) f.get(AudioRecorder.getInstance()));
        assertEquals(path, recorder.getOutputPath());
        assertEquals(16000, recorder.getAudioSamplingRate());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        sdkCall("audioStop", "");
        assertEquals(0, sdkCall("audioIsRecording", ""));
        // Stopping releases the recorder, not just stops it.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());

        AudioManager audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
        // The volume travels in the int argument and is applied to the music stream, which the
        // getter reads back.
        sdkCall("audioSetVolume", "", 7, "");
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(7, sdkCall("audioGetVolume", ""));
    }

    @Test
    public void webcamSavesPhotoOrPickAndCallsTheLuaFunction() throws Exception {
        // The same bitmap serves as the camera's "data" extra and, as PNG bytes, as the content
        // behind the picked URI.
        Bitmap photo = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Modes 1-4, then mode 4 cancelled.
        for (int mode = 1; mode <= 5; mode++) {
            String path = new File(game.getFilesDir(), "photo" + mode).getPath();
            // Mode 5 reruns mode 4, so arg stays in 1 to 4: odd modes ask the camera, even ones
            // the picker.
            int arg = Math.min(mode, 4);
            sdkCall("webcam", path, arg, "onPhoto");
            Activity webcam = next(game, "com.game.core.WebcamActivity");
            ShadowActivity.IntentForResult asked = shadowOf(webcam).getNextStartedActivityForResult();
            Intent result = new Intent().putExtra("data", photo).setData(picked);
            // Registering the stream before the result lets the pick modes read the picked image.
            shadowOf(webcam.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
            assertEquals(arg % 2 == 1 ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, asked.intent.getAction());
            shadowOf(webcam).receiveResult(asked.intent, mode == 5 ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
            String[] back = LuaSide.await("onPhoto");
            assertTrue(webcam.isFinishing());
            if (mode == 5) {
                assertArrayEquals(new String[]{"onPhoto", "0", ""}, back);
                assertFalse(new File(path).exists());
            } else {
                assertArrayEquals(new String[]{"onPhoto", "1", path}, back);
                String head = new String(Files.readAllBytes(new File(path).toPath()), 0, 4, StandardCharsets.ISO_8859_1);
                // The file is read as ISO-8859-1 so each byte becomes one char: modes 1 and 2
                // write PNG, modes 3 and 4 JPEG.
                assertTrue(head, head.startsWith(mode <= 2 ? "\u0089PNG" : "\u00ff\u00d8"));
            }
        }
    }

    @Test
    public void submitExtraDataSendsTheRoleAndTracksEvents() {
        String userId = quickStart()[2].split("#")[0];
        Tracking.events.clear();
        Tracking.values.clear();
        // Fields: type, zone id, zone name, role id, role name, unread field, level, unread field,
        // VIP level.
        sdkCall("submitExtraData", "2#s7#Server Seven#r9#Hero#x#12#y#3");
        Map<String, String> role = Map.of("roleId", "r9", "roleName", "Hero", "zoneId", "s7", "zoneName", "Server Seven",
                "level", "12", "vipLevel", "3");
        // The role reaches the test server asynchronously, so the test polls for it.
        waitFor(() -> role.equals(server.role(userId)));
        sdkCall("submitExtraData", "3#s7#Server Seven#r9#Hero#x#12#y#4");
        waitFor(() -> "4".equals(server.role(userId).get("vipLevel")));
        sdkCall("submitExtraData", "4#s7#Server Seven#r9#Hero#x#13#y#4");
        waitFor(() -> "13".equals(server.role(userId).get("level")));
        // Types 2, 3 and 4 track registration, login and level-achieved events in that order; the
        // login event already carries level 12 and the level event 13.
        assertEquals(Arrays.asList(AFInAppEventType.COMPLETE_REGISTRATION, AFInAppEventType.LOGIN,
                AFInAppEventType.LEVEL_ACHIEVED), Tracking.events);
        assertEquals("12", Tracking.values.get(1).get(AFInAppEventParameterName.LEVEL));
        assertEquals("13", Tracking.values.get(2).get(AFInAppEventParameterName.LEVEL));
    }

    @Test
    public void sdklogLogsAtTheGivenLevel() {
        sdkInit();
        for (String level : new String[]{"info", "error", "warn", "debug"}) {
            // The level word chooses the Log priority, and the text is logged under the SDK tag
            // with a "GameLog:" prefix.
            sdkCall("sdklog", level + "#at " + level);
        }
        assertEquals(Arrays.asList(Log.INFO + ":GameLog:at info", Log.ERROR + ":GameLog:at error",
                Log.WARN + ":GameLog:at warn", Log.DEBUG + ":GameLog:at debug"), logs(SdkConstant.TAG));
    }

    @Test
    public void openUrlStartsAViewIntent() {
        sdkCall("openUrl", "https://www.example.com/news?id=3");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://www.example.com/news?id=3"), intent.getData());
    }

    @Test
    public void backReachesLuaAndHeldBackOpensTheExitDialog() {
        quickStart();
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        int withBall = decor.getChildCount();
        long now = SystemClock.uptimeMillis();
        // A plain BACK press is consumed and sent to the Lua side as sdkBackGamePopExitDialog with
        // "0" and a text, without a dialog.
        assertTrue(game.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0)));
        assertArrayEquals(new String[]{"sdkBackGamePopExitDialog", "0", "退出游戏"},
                LuaSide.await("sdkBackGamePopExitDialog"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A repeat count of 1 marks the key as held, which opens the exit dialog instead.
        game.dispatchKeyEvent(new KeyEvent(now, now + 500, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1));
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(ResUtil.string("qm_txt_exit_game_tip"), shadowOf(dialog).getMessage().toString());
        // The decor view loses one child while the dialog shows and gets it back after cancelling.
        assertEquals(withBall - 1, decor.getChildCount());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // Cancelling is logged and leaves the game running.
        assertTrue(gameLogged("exitCancel: "));
        assertFalse(game.isFinishing());
        assertEquals(withBall, decor.getChildCount());
    }

    @Test
    public void heldBackBeforeSdkInitOpensTheExitDialog() {
        long now = SystemClock.uptimeMillis();
        game.dispatchKeyEvent(new KeyEvent(now, now + 500, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1));
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Before sdkInit the message is read from the app's own string resource, and the dialog
        // still works.
        assertEquals(game.getString(com.galvanex.hoachi2.R.string.qm_txt_exit_game_tip), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());
    }

    @Test
    public void sdkCallsTheGameDoesNotMakeRun() {
        assertEquals(SdkConstant.SDK_BUILD, GalvaNexSdk.getInstance().getSdkVersion());
        // Each tracking helper records its event type with the given id under the matching
        // parameter.
        GalvaNexLog.trackFinishAchievement(game, "a5");
        GalvaNexLog.trackFinishGuide(game, "g2");
        Map<String, Object> values = Map.of("stage", "3");
        GalvaNexLog.trackEvent(game, "boss_defeated", values);
        assertEquals(Arrays.asList(AFInAppEventType.ACHIEVEMENT_UNLOCKED, AFInAppEventType.TUTORIAL_COMPLETION,
                "boss_defeated"), Tracking.events);
        assertEquals("a5", Tracking.values.get(0).get(AFInAppEventParameterName.ACHIEVEMENT_ID));
        assertEquals("g2", Tracking.values.get(1).get(AFInAppEventParameterName.TUTORIAL_ID));
        // A custom event records its values map as given.
        assertEquals(values, Tracking.values.get(2));
        GalvaNexLog.setInstallData(values);
        assertEquals(values, GalvaNexLog.getInstallData());
        // onDestroy must run without throwing.
        GalvaNexSdk.getInstance().onDestroy();
    }

    // Rules the jobs rest on

    @Test
    public void submitExtraDataReadsNineFieldsAndSendsOnlyAfterLogin() {
        sdkInit();
        // Before login the role is ignored: nothing is stored in the manager.
        sdkCall("submitExtraData", "3#s1#One#early#Early#x#5#x#0");
        assertNull(SdkManager.getInstance().getRoleModel());
        String userId = quickStart()[2].split("#")[0];
        Tracking.events.clear();
        // An empty last field is dropped by split: the call throws before anything is sent.
        sdkCall("submitExtraData", "3#s1#One#r1#Ann#x#5#x#");
        // The exception is caught and logged under the "cocos2dx" tag.
        assertTrue(logs("cocos2dx").contains(Log.INFO + ":Exception===submitExtraData"));
        // Type 1 and an unknown type send the role without a tracking event; fields 5 and 7 are not read.
        sdkCall("submitExtraData", "1#s1#One#r1#Ann#x#5#x#0");
        waitFor(() -> server.role(userId) != null && "r1".equals(server.role(userId).get("roleId")));
        // Empty unread fields are fine, while level and VIP still come from fields 6 and 8.
        sdkCall("submitExtraData", "9#s1#One#r2#Bob##6##1");
        waitFor(() -> "r2".equals(server.role(userId).get("roleId")));
        assertEquals(Arrays.asList("6", "1"), Arrays.asList(server.role(userId).get("level"), server.role(userId).get("vipLevel")));
        assertEquals(Collections.emptyList(), Tracking.events);
        // No role is ever stored under an empty user id.
        assertNull(server.role(""));
    }

    @Test
    public void payReadsSevenFields() {
        // Only the first call parses: the second loses its empty seventh field to split, and the
        // third has "free" where a number is read, so exactly two exceptions are logged.
        sdkCall("pay", "r1#s1#o9#g3#4.99#USD#x");
        sdkCall("pay", "r1#s1#o9#g3#4.99#USD#");
        sdkCall("pay", "r1#s1#o9#g3#free#USD#x");
        idle();
        assertEquals(2, Collections.frequency(logs("cocos2dx"), Log.INFO + ":Exception===pay"));
    }

    @Test
    public void sdklogSplitsLevelAndTextAndStaysSilentUntilSdkInit() {
        // Log lines sent before sdkInit are not shown; after sdkInit they are, even though debug
        // logging was switched off here.
        GalvaNexSdk.getInstance().enableDebugLog(false);
        sdkCall("sdklog", "error#hidden");
        sdkInit();
        // Only the second field is logged ("a"); an unknown level such as "verbose" and a line
        // without "#" both log at DEBUG, the latter with the whole text.
        sdkCall("sdklog", "warn#a#b");
        sdkCall("sdklog", "verbose#v");
        sdkCall("sdklog", "plain");
        assertEquals(Arrays.asList(Log.WARN + ":GameLog:a", Log.DEBUG + ":GameLog:v", Log.DEBUG + ":GameLog:plain"),
                logs(SdkConstant.TAG));
    }

    @Test
    public void carrierIsClassifiedBySubscriberPrefix() {
        // The label is picked by the subscriber id's first five digits: null and empty share one
        // label, 46000 and 46002 map to the same label, 46001 and 46003 to their own, and any
        // other prefix to the fallback.
        String[][] cases = {{null, "无卡"}, {"", "无卡"}, {"460001234567890", "中国移动"}, {"460021234567890", "中国移动"},
                {"460011234567890", "中国联通"}, {"460031234567890", "中国电信"}, {"310260000000000", "其它"}};
        for (String[] c : cases) {
            shadowOf(phone()).setSubscriberId(c[0]);
            assertEquals(c[0], c[1], call("carrier_name"));
        }
    }
}
