package com.drarivik.export_jar.manager;

import android.os.Environment;

/**
 * 在涉及路径转换的地方引入该类，用于统一处理！
 */
public final class StoragePathUtils {

	/** 获取外置存储器挂载点 */
	public static final String EXTERNAL_STORAGE_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * 把'storage/sdcard0'路径转换为与Environment挂载点一致的路径。<br>
	 * 挂载点为'storage/emulated/0'或'storage/emulated/legacy'时替换为对应路径
	 * 
	 * @param path
	 *            原始路径
	 * @return 转换后的路径
	 */
	public static String toEmulatedPath(final String path) {
		String retPath = path;
		if (retPath != null) {
			if (EXTERNAL_STORAGE_ROOT.contains("storage/emulated/0") && retPath.contains("storage/sdcard0")) {
				retPath = retPath.replace("storage/sdcard0", "storage/emulated/0");
			}
			// After the first rewrite no "storage/sdcard0" is left, so at most one branch changes
			// the path.
			if (EXTERNAL_STORAGE_ROOT.contains("storage/emulated/legacy") && retPath.contains("storage/sdcard0")) {
				retPath = retPath.replace("storage/sdcard0", "storage/emulated/legacy");
			}
		}
		return retPath;
	}

	/**
	 * 把与Environment挂载点一致的路径转换回'storage/sdcard0'路径
	 * 
	 * @param path
	 *            原始路径
	 * @return 转换后的路径
	 */
	public static String toSdcard0Path(final String path) {
		String retPath = path;
		if (retPath != null) {
			// Only rewrites when the mount root uses that form; a path on some other root is
			// returned unchanged.
			if (EXTERNAL_STORAGE_ROOT.contains("storage/emulated/0") && retPath.contains("storage/emulated/0")) {
				retPath = retPath.replace("storage/emulated/0", "storage/sdcard0");
			}
			if (EXTERNAL_STORAGE_ROOT.contains("storage/emulated/legacy") && retPath.contains("storage/emulated/legacy")) {
				retPath = retPath.replace("storage/emulated/legacy", "storage/sdcard0");
			}
		}
		return retPath;
	}
}
