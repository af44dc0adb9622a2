/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity, which is not part of this project. The real
 * engine loads its native libraries and runs the game's renderer; here onCreate only calls
 * onLoadNativeLibraries, which loads nothing.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	protected static final String TAG = "Cocos2dxActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onLoadNativeLibraries();
	}

	protected void onLoadNativeLibraries() {
	}
}
