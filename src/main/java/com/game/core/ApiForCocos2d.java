/*
 * Reports the data partition's free and total size in bytes through a lazily made singleton, each
 * call reading a fresh StatFs.
 */
package com.game.core;

import android.os.Environment;
import android.os.StatFs;

/**
 * File-system queries for the script side (freeSpace / totalSpace through GameHelper).
 */
public class ApiForCocos2d {

	private static ApiForCocos2d instance = null;

	public static ApiForCocos2d getInstance() {
		if (instance == null) {
			instance = new ApiForCocos2d();
		}
		return instance;
	}

	// 数据分区剩余空间（字节）
	public long freeSpace() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// Counts available blocks: 1000 blocks of 4096 bytes give 4,096,000 bytes.
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	// 数据分区总空间（字节）
	public long totalSpace() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return stat.getBlockCountLong() * stat.getBlockSizeLong();
	}
}
