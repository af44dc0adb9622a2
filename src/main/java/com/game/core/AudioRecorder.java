/*
 * Records the microphone to an MPEG-4/AAC file through one MediaRecorder held by a lazily made
 * singleton, and reads or sets the music stream's volume. setCurrentActivity has to come first,
 * since start's permission check and both volume calls use mActivity. init must then accept a path
 * before start can record. mRecording links start and stop: a second start while recording returns
 * true without making a new recorder, and stop does nothing unless a recording is running.
 */
package com.game.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import java.io.File;

/**
 * Voice recording for the script side (audioInit / audioStart / audioStop / audioIsRecording) and
 * the music stream's volume (audioSetVolume / audioGetVolume).
 */
public class AudioRecorder {

	private static AudioRecorder instance = null;
	private static String TAG = "cocos2dx";

	private Activity mActivity = null;
	private MediaRecorder mRecorder = null;
	private int mSampleRate = 0;
	private String mPath = null;
	private boolean mRecording = false;

	public static AudioRecorder getInstance() {
		if (instance == null) {
			instance = new AudioRecorder();
		}
		return instance;
	}

	public void setCurrentActivity(Activity activity) {
		mActivity = activity;
	}

	// 记录采样率和输出文件；路径可用时返回 true
	public boolean init(int sampleRate, String path) {
		// The rate is stored even when the path is rejected; a rejected path leaves mPath null, so
		// start refuses to record.
		mSampleRate = sampleRate;
		mPath = path;
		if (path == null || path.equals("")) {
			mPath = null;
			return false;
		}
		File parent = new File(path).getAbsoluteFile().getParentFile();
		// Creates missing parent folders, and init fails if they can't be made.
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			mPath = null;
			return false;
		}
		return true;
	}

	// 开始录音（AAC / MPEG_4）；失败、未初始化或未获录音权限时返回 false（无权限时先向用户申请）
	public boolean start() {
		if (mRecording) {
			return true;
		}
		if (mPath == null) {
			return false;
		}
		// On Android 6 and later without RECORD_AUDIO, this raises the system prompt and returns
		// false; start has to be called again after the user answers.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& mActivity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			mActivity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 0);
			return false;
		}
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setAudioSamplingRate(mSampleRate);
			mRecorder.setOutputFile(mPath);
			mRecorder.prepare();
			mRecorder.start();
			mRecording = true;
		} catch (Exception e) {
			Log.i(TAG, "AudioRecorder start failed: " + e);
			// On any failure the recorder is released and dropped, and the state goes back to not
			// recording.
			mRecorder.release();
			mRecorder = null;
			mRecording = false;
		}
		return mRecording;
	}

	// 停止录音；文件留在 init 给出的路径
	public void stop() {
		if (!mRecording) {
			return;
		}
		// Cleared before stop, so the state reads not-recording even when stop throws.
		mRecording = false;
		try {
			mRecorder.stop();
		} catch (Exception e) {
			// stop() throws when nothing valid was recorded (e.g. stopped right after start).
			Log.i(TAG, "AudioRecorder stop failed: " + e);
		}
		mRecorder.release();
		mRecorder = null;
	}

	public boolean isRecording() {
		return mRecording;
	}

	// 设置音乐流音量
	public void setVolume(int volume) {
		AudioManager am = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
		// The volume is an index from 0 to getStreamMaxVolume(STREAM_MUSIC), and flag 0 shows no
		// volume UI.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}

	// 获取音乐流音量
	public int getVolume() {
		AudioManager am = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
		return am.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
}
