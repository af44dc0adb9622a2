/*
 * Extends the Cocos2d-x activity so that device state reaches native game code through static
 * fields and getters. onCreate registers a battery broadcast receiver and a signal-strength
 * listener whose callbacks write those static fields, and onDestroy unregisters both. Instance
 * getters expose the Wi-Fi manager, manifest meta-data, the app label and the device language. The
 * account, payment and tracking hooks are empty defaults returning nothing, false or an empty
 * string, which a subclass can override; GameHelper calls all of them by casting its stored
 * activity.
 */
package com.game.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GameActivity extends Cocos2dxActivity {
	private WifiManager m_wifiManager;
	private TelephonyManager m_tel_mgr;
	// 手机信号强度监听
	private MyPhoneStateListener m_myListener;
	private BatteryBroadcastReceiver m_batteryReceiver;
	// 手机信号强度
	private static int m_signal_strength;
	// 电池电量信号
	private static int m_battery_level;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Log.d(TAG, "===================onCreate()=======start====");
		// Stores this activity in GameHelper before the base class onCreate runs; GameHelper casts
		// that reference to GameActivity for every dispatched call.
		GameHelper.init(this);
		super.onCreate(savedInstanceState);
		AudioRecorder.getInstance().setCurrentActivity(this);
		m_batteryReceiver = new BatteryBroadcastReceiver();
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering also delivers the current
		// battery state at once instead of waiting for the next change.
		registerReceiver(m_batteryReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));

		m_myListener = new MyPhoneStateListener();
		m_tel_mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The listener keeps receiving updates until onDestroy calls listen again with
		// LISTEN_NONE.
		m_tel_mgr.listen(m_myListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		m_wifiManager = (WifiManager) getApplicationContext().getSystemService(
				WIFI_SERVICE);
		Log.d(TAG, "===================onCreate()=======end====");
	}

	@Override
	protected void onDestroy() {
		// Undoes both registrations made in onCreate before the base class tears down.
		unregisterReceiver(m_batteryReceiver);
		m_tel_mgr.listen(m_myListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	@Override
	protected void onLoadNativeLibraries() {
		super.onLoadNativeLibraries();
	}

	/**
	 * Returns null if the package lookup throws, and also when the manifest declares no meta-data.
	 */
	public Bundle getBundle() {
		Bundle bundle = null;
		try {
			String packageName = getPackageName();
			ApplicationInfo appInfo = getPackageManager()
					.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			bundle = appInfo.metaData;
		} catch (Exception e) {
		}

		return bundle;
	}

	/**
	 * 获取当前手机的信号强度
	 * 
	 * @return
	 */
	public static int getSignalStrength() {
		return m_signal_strength;
	}

	public WifiManager getWifiManager() {
		return m_wifiManager;
	}

	/**
	 * 获取电池电量。
	 * 
	 * @return
	 */
	public static int getBatteryLevel() {
		return m_battery_level;
	}

	/**
	 * 电池电量改变
	 */
	class BatteryBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
				// Stores the raw "level" extra without dividing by the "scale" extra, so the value
				// is in the device's own units; a missing extra gives 0.
				m_battery_level = intent.getIntExtra("level", 0);
			}
		}
	};

	private class MyPhoneStateListener extends PhoneStateListener {

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.telephony.PhoneStateListener#onSignalStrengthsChanged(android
		 * .telephony.SignalStrength)
		 */
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			// Overwrites the shared value with the GSM reading on every callback, so
			// getSignalStrength returns only the latest one.
			m_signal_strength = signalStrength.getGsmSignalStrength();
		}
	}

	/**
	 * Returns the label from the package manager, or an empty string if the lookup or the String
	 * cast throws.
	 */
	public String getApplicationName() {
		ApplicationInfo applicationInfo = null;
		String applicationName = "";
		try {
			PackageManager packageManager = getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
			applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
		} catch (Exception e) {
			applicationName = "";
		}

		return applicationName;
	}
	
	/**
	 * Empty defaults reached through GameHelper.sdkCallFunc and GameHelper.callFunc.
	 */
	public void sdkInit(){};
	
	/**
	 * 登录
	 */
	public void login(){}; 

	/**
	 * 切换账号
	 */
	public void switchAccount(){};
	
	/**
	 * 是否切换了账号
	 */
	public boolean isSwitchAccount(){
		return false;
	};
	
	/**
	 * 是否显示账号中心
	 */
	public boolean isShowAccountCenter(){
		return false;
	};
	
	/**
	 * 获取当前渠道
	 */
	public String getChannel(){
		return "";
	}
	
	/**
	 * 显示账号中心
	 */
	public void showAccountCenter(){};
	/**
	 * 提交设备中扩展数据
	 */
	public void submitExtraData(String data){};
	/**
	 * 支付
	 */
	public void pay(String payRequest){};
	
	/**
	 * 支付回调===ok之后调用
	 */
	public void payok(String payRequest){};
	
	/**
	 * 退出游戏
	 */
	public void exit(){};
	
	/**
	 * 退出Sdk
	 */
	public void sdkexit(){};
	
	/**
	 * TrackingIO跟踪事件
	 * @param event 事件
	 * @param paramString 参数 json字符串
	 */
	public void trackingIOEvent(String event,String paramString){};
	
	public void bindPhone(String phoneNumber,String key){};
	public String getBindPhone(){return "";};
	
	/**
	 * 扩展调用，默认返回空字符串
	 * @param funname 方法名
	 * @param arg1 string参数1
	 * @param arg2 int参数2
	 * @param arg3 float参数3
	 * @param arg4 string参数4
	 */
	public String callFunc(String funname, String arg1,int arg2,float arg3,String arg4){
		// Default result for any name GameHelper.callFunc does not recognize.
		return "";
	}
	
	/**
	 * sdkLog日志输出
	 * @param str 日志字符串
	 */
	public void sdklog(String str){
		Log.d(TAG, "sdklog:"+str);
	}
	
	/**
	 * 获取sdk的userAgent
	 * @return the userAgent
	 */
	public String getSdkUserAgent(){
		return "";
	}
	
	/**
	 * 
	 * @return 返回系统语言"en-CA"
	 */
	public String getDeviceLanguage(){
		Locale locale = Locale.getDefault();
		// Joins language and country with a hyphen, e.g. "en" and "CA" give "en-CA"; a locale
		// without a country gives "en-".
		return String.format("%s-%s", locale.getLanguage(),locale.getCountry());
		
	}

}
