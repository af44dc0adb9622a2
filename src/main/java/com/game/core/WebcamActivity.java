package com.game.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Takes a photo ("TakePhoto") or picks one from the gallery ("OpenPhotoGallery"), saves it at the
 * given path as "png" or "jpg", and answers the script side: (luaFunc, 1, path) when saved,
 * (luaFunc, 0, "") on cancel or failure.
 */
public class WebcamActivity extends Activity {

	private static String TAG = "cocos2dx";

	private static final String EXTRA_ACTION = "action";
	private static final String EXTRA_PATH = "path";
	private static final String EXTRA_LUA_FUNC = "luaFunc";
	private static final String EXTRA_FORMAT = "format";

	private static final int REQUEST_TAKE_PHOTO = 1;
	private static final int REQUEST_PICK_PHOTO = 2;

	private String mPath;
	private String mLuaFunc;
	private String mFormat;

	// 启动拍照或相册选图
	public static void startService(Activity activity, String action, String path, String luaFunc, String format) {
		Intent intent = new Intent(activity, WebcamActivity.class);
		intent.putExtra(EXTRA_ACTION, action);
		intent.putExtra(EXTRA_PATH, path);
		intent.putExtra(EXTRA_LUA_FUNC, luaFunc);
		intent.putExtra(EXTRA_FORMAT, format);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String action = intent.getStringExtra(EXTRA_ACTION);
		mPath = intent.getStringExtra(EXTRA_PATH);
		mLuaFunc = intent.getStringExtra(EXTRA_LUA_FUNC);
		mFormat = intent.getStringExtra(EXTRA_FORMAT);
		// A recreated activity is still waiting for the result of the first request.
		if (savedInstanceState != null) {
			return;
		}
		try {
			if ("TakePhoto".equals(action)) {
				// Without EXTRA_OUTPUT the camera returns a thumbnail in the "data" extra.
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE_PHOTO);
			} else {
				Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				pick.setType("image/*");
				startActivityForResult(pick, REQUEST_PICK_PHOTO);
			}
		} catch (Exception e) {
			// No camera or gallery app.
			Log.i(TAG, "WebcamActivity start failed: " + e);
			finishWith(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		boolean saved = false;
		if (resultCode == RESULT_OK && data != null) {
			try {
				Bitmap bitmap = null;
				if (requestCode == REQUEST_TAKE_PHOTO) {
					bitmap = (Bitmap) data.getParcelableExtra("data");
				} else if (requestCode == REQUEST_PICK_PHOTO) {
					bitmap = readBitmap(data.getData());
				}
				if (bitmap != null) {
					saved = saveBitmap(bitmap);
				}
			} catch (Exception e) {
				Log.i(TAG, "WebcamActivity save failed: " + e);
			}
		}
		finishWith(saved);
	}

	// 从相册 Uri 读取图片
	private Bitmap readBitmap(Uri uri) throws Exception {
		InputStream in = getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	// 按 png / jpg 保存到 mPath
	private boolean saveBitmap(Bitmap bitmap) throws Exception {
		File file = new File(mPath);
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.isDirectory()) {
			parent.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			if ("jpg".equals(mFormat)) {
				return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	// 回调 Lua 并关闭
	private void finishWith(boolean saved) {
		if (saved) {
			GameHelper.callLuaFunction(mLuaFunc, 1, mPath);
		} else {
			GameHelper.callLuaFunction(mLuaFunc, 0, "");
		}
		finish();
	}
}
