/*
 * Bridges native game code to Android by dispatching calls by name. init stores the activity
 * first, and the dispatchers then cast it to GameActivity. sdkCallFunc answers with ints: 1 or 0
 * for booleans, raw values for storage, network, battery and audio queries, and -1 for actions,
 * unknown names and failures. callFunc answers with strings such as device, package and carrier
 * data, forwards unknown names to the activity's callFunc, and returns "error" if anything throws.
 * callLuaFunction passes results back out through the native method.
 */
package com.game.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;

public class GameHelper {

	/**
	 * Created lazily on the first getInstance call; the dispatch methods are static and do not use
	 * it.
	 */
	private static GameHelper instance = null;
	/**
	 * Must be set through init before any dispatch; a null value makes each cast call throw, which
	 * the dispatchers catch.
	 */
	private static Activity sActivity = null;
	private static String TAG = "cocos2dx";

	public static GameHelper getInstance() {
		if (instance == null) {
			instance = new GameHelper();
		}
		return instance;
	}

	public static void init(Activity act) {
		sActivity = act;
	}

	// 调用 Lua 函数
	public static void callLuaFunction(String func, int code, String param) {
		nativeCallLuaFunc(func, code, param);
	}

	/**
	 * 根据方法名分发调用；有结果时返回 int 结果，否则返回 -1
	 * @param funname
	 * @param arg1
	 * @param arg2
	 * @param arg3
	 * @param arg4
	 * @return
	 */
	public static int sdkCallFunc(String funname, String arg1, int arg2, float arg3, String arg4) {
		Log.d(TAG,"== sdkCallFunc ==" + funname + ",arg1:" + arg1 + ",arg2:" + String.valueOf(arg2) + ",arg3:"
				+ String.valueOf(arg3) + ",arg4:" + arg4);
		try {
			// Names are matched by exact, case-sensitive comparison in order; a null name throws
			// here and the catch returns -1.
			if (funname.equals("login")) {
				((GameActivity) sActivity).login();
			} else if(funname.equals("sdkInit")){
				((GameActivity) sActivity).sdkInit();
			} else if (funname.equals("switchAccount")) {
				((GameActivity) sActivity).switchAccount();
			} 
			//是否切换了账号
			else if (funname.equals("isSwitchAccount")) {
				// Booleans are encoded as 1 for true and 0 for false.
				return ((GameActivity) sActivity).isSwitchAccount()?1:0;
			} 
			else if (funname.equals("isShowAccountCenter")) {
				return ((GameActivity) sActivity).isShowAccountCenter()?1:0;
			} 
			else if (funname.equals("showAccountCenter")) {
				((GameActivity) sActivity).showAccountCenter();
			}else if (funname.equals("exit")) {
				((GameActivity) sActivity).exit();
			} else if (funname.equals("sdkexit")) {
				((GameActivity) sActivity).sdkexit();
			} else if(funname.equals("submitExtraData")){
				((GameActivity) sActivity).submitExtraData(arg1);
			} else if (funname.equals("pay")) {
				((GameActivity) sActivity).pay(arg1);
			} 
			
			else if (funname.equals("payok")) {
				((GameActivity) sActivity).payok(arg1);
			} 
			
			else if(funname.equals("TrackingIO_event")){
				((GameActivity) sActivity).trackingIOEvent(arg1, arg4);
			}
			// 文件系统空间
			// -----------------------------------------------------------------
			else if (funname.equals("freeSpace")) {
				// The long result is cast to int, which keeps only the low 32 bits, so values
				// above Integer.MAX_VALUE come out wrapped.
				return (int) ApiForCocos2d.getInstance().freeSpace();
			} else if (funname.equals("totalSpace")) {
				return (int) ApiForCocos2d.getInstance().totalSpace();
			}
			// 网络连接状态
			// -----------------------------------------------------------------
			else if (funname.equals("wifiState")) {
				// Returns the WifiManager state constant as is, not a 1/0 flag.
				return ((GameActivity) sActivity).getWifiManager().getWifiState();
			} else if (funname.equals("signalStrength")) {
				return GameActivity.getSignalStrength();
			}
			// 电池状态
			// -----------------------------------------------------------------
			else if (funname.equals("batteryLevel")) {
				return GameActivity.getBatteryLevel();
			}
			// 音频处理
			// -------------------------------------------------
			else if (funname.equals("audioInit")) {
				// Note the argument order: the int argument goes first and the string second.
				return AudioRecorder.getInstance().init(arg2, arg1) ? 1 : 0;

			} else if (funname.equals("audioStart")) {
				return AudioRecorder.getInstance().start() ? 1 : 0;

			} else if (funname.equals("audioStop")) {
				// Void actions fall through to the final return, so -1 also means the action ran.
				AudioRecorder.getInstance().stop();

			} else if (funname.equals("audioSetVolume")) {
				AudioRecorder.getInstance().setVolume(arg2);

			} else if (funname.equals("audioGetVolume")) {
				return AudioRecorder.getInstance().getVolume();

			} else if (funname.equals("audioIsRecording")) {
				return AudioRecorder.getInstance().isRecording() ? 1 : 0;
			}
			// 开启照相机或者打开相册
			else if (arg2 == 1 && funname.equals("webcam")) {
				WebcamActivity.startService(sActivity, "TakePhoto", arg1, arg4, "png");
			} else if (arg2 == 2 && funname.equals("webcam")) {
				WebcamActivity.startService(sActivity, "OpenPhotoGallery", arg1, arg4, "png");
			} else if (arg2 == 3 && funname.equals("webcam")) {
				WebcamActivity.startService(sActivity, "TakePhoto", arg1, arg4, "jpg");
			} else if (arg2 == 4 && funname.equals("webcam")) {
				WebcamActivity.startService(sActivity, "OpenPhotoGallery", arg1, arg4, "jpg");
			}
			//打开url
			else if(funname.equals("openUrl")){
				// arg1 must be a URI that some activity can view; if none can, startActivity
				// throws and -1 is returned.
				Intent intent=new Intent(Intent.ACTION_VIEW); 
				intent.setData(Uri.parse(arg1)); 
				sActivity.startActivity(intent); 
			}
			//sdklog
			else if(funname.equals("sdklog")){
				((GameActivity) sActivity).sdklog(arg1);
			}
			// ----------------------------------------------------------------------------------------------
			else {
				// Unknown names are only logged and return -1.
				Log.i(TAG, "sdkCallFunc_todo==" + funname);
			}

		} catch (Exception e) {
			Log.i(TAG, "Exception===" + funname);
		}
		return -1;
	}

	// 根据方法名返回字符串结果，出错时返回"error"
	public static String callFunc(String funname, String arg1, int arg2, float arg3, String arg4) {
		// Stays empty for names that set no value and for actions such as bindPhone.
		String result = "";
		Log.d("gamecore",
				"== callFunc ==" + funname + ",arg1:" + arg1 + ",arg2:" + String.valueOf(arg2) + ",arg3:"
						+ String.valueOf(arg3) + ",arg4:" + arg4);
		try {
			if (funname.equals("idfa")) {
				// 采用TelManager获取用户设备的IMEI作为IDFA
				TelephonyManager tm = (TelephonyManager)sActivity.getSystemService(Context.TELEPHONY_SERVICE);  
		        String deviceid = tm.getDeviceId();  
		        // Falls back to the Settings ANDROID_ID when the telephony device id is null or
		        // empty.
		        if(deviceid == null || deviceid.equals("")){
		        	deviceid = Settings.Secure.getString(sActivity.getContentResolver(), Settings.Secure.ANDROID_ID); 
		        }
		        result = deviceid;
			} else if (funname.equals("getuiId")) {
				result = "";
			} else if(funname.equals("getDeviceName")){
				// Formats as BRAND_DEVICE(MODEL), e.g. brand "acme", device "x1" and model "X"
				// give "acme_x1(X)".
				result = Build.BRAND+"_"+Build.DEVICE+"("+Build.MODEL+")";
			} else if (funname.equals("ip")) {
				// Converts the int address from the current Wi-Fi connection into dotted form.
				result = Formatter.formatIpAddress(((GameActivity) sActivity).getWifiManager().getConnectionInfo()
						.getIpAddress());
			} else if (funname.equals("app_name")) {
				result = ((GameActivity) sActivity).getApplicationName();
			} else if (funname.equals("package_name")) {
				result = sActivity.getPackageName();
			} else if (funname.equals("package_version")) {
				PackageInfo pInfo = sActivity.getPackageManager().getPackageInfo(sActivity.getPackageName(), 0);
				result = pInfo.versionName;
			} else if (funname.equals("system_version")) {
				result = "android_" + Build.VERSION.RELEASE;
			}
			// 捕获运营商信息
			else if(funname.equals("carrier_name")){
				TelephonyManager tel_mgr = (TelephonyManager)sActivity.getSystemService(Context.TELEPHONY_SERVICE);
				// The subscriber id is matched by prefix in order: null or empty gives the no-card
				// label, then four known prefixes map to three labels, and anything else gives the
				// fallback label.
				String carrName = tel_mgr.getSubscriberId();
				if(carrName == null || carrName.equals("")){
					carrName = "无卡";
				}else if(carrName.startsWith("46000") || carrName.startsWith("46002")){
					//中国移动
					carrName = "中国移动";
				}else if(carrName.startsWith("46001")){
					//中国联通
					carrName = "中国联通";
				}else if(carrName.startsWith("46003")){
					//中国电信
					carrName = "中国电信";
				}else{
					carrName = "其它";
				}
				result = carrName;
			}
			// 捕获当前活动渠道标识
			else if(funname.equals("channel")){
				result = ((GameActivity) sActivity).getChannel();
			}
			else if(funname.equals("bindPhone")){
				((GameActivity) sActivity).bindPhone(arg1,arg4);
				result = "";
			}
			else if(funname.equals("getBindPhone")){
				result = ((GameActivity) sActivity).getBindPhone();
			}
			else if(funname.equals("getSdkUserAgent")){
				result = ((GameActivity) sActivity).getSdkUserAgent();
			}
			else if(funname.equals("device_language")){
				result = ((GameActivity) sActivity).getDeviceLanguage();
			}
			else {
				// Unrecognized names go to the activity's callFunc, which returns an empty string
				// unless a subclass overrides it.
				result = ((GameActivity) sActivity).callFunc(funname, arg1, arg2, arg3, arg4);
			}
		} catch (Exception e) {
			Log.i(TAG, "Exception===" + funname);
			// Any exception in a branch, including a missing activity or a failed lookup, is
			// reported to the caller as "error".
			result = "error";
		}
		return result;
	}

	// NDK-- 对返回语音的处理
	public static void speechRecognize(String str, byte[] buf, int len) {
		// Only logs the label with the buffer length and the given length; a null buffer throws
		// here.
		Log.v(TAG, str + "==" + buf.length + "===" + len);
	}

	// NDK--- 封装访问原生函数
	private static native void nativeCallLuaFunc(String func, int code, String param);
}
