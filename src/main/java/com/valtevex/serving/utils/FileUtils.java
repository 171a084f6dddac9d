package com.valtevex.serving.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.util.UUID;

public class FileUtils {
	private static final String TAG = "FileUtils";

	/**
	 * The folder subDir under the app's external storage (internal storage when there is none),
	 * created if needed and ending with a separator. isCache picks the cache directory instead of
	 * the files directory. Null without an application context.
	 */
	public static String getLocalFilePath(String subDir, boolean isCache) {
		Context ctx = Utils.applicationContext;
		// The context is set by GPApplication; before that no path can be built.
		if (ctx == null) {
			return null;
		}
		File root = isCache ? ctx.getExternalCacheDir() : ctx.getExternalFilesDir(null);
		// The external directories are null when external storage is not mounted, so internal
		// storage is used instead.
		if (root == null) {
			root = isCache ? ctx.getCacheDir() : ctx.getFilesDir();
		}
		File dir = new File(root, subDir);
		// The mkdirs result is not checked. The path is returned even if the folder could not be
		// created.
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	public static File creatSDDir(String parentDir, String name) {
		File dir = new File(parentDir, name);
		dir.mkdirs();
		return dir;
	}

	public static String genRandFileName(String ext) {
		// ext is appended as given, so it must carry its own dot.
		return UUID.randomUUID().toString().replace("-", "") + ext;
	}

	/** StatFs of the filesystem holding path (the file itself need not exist yet). */
	public static StatFs getStatFs(String path) {
		File f = new File(path);
		// StatFs needs an existing path, so this walks up to the nearest existing ancestor.
		while (!f.exists() && f.getParentFile() != null) {
			f = f.getParentFile();
		}
		return new StatFs(f.getAbsolutePath());
	}

	/** Available space in MB. */
	public static long calculateSize(StatFs stat) {
		// The cast to long comes before the multiplication: 1,000,000 blocks of 4096 bytes is
		// 4,096,000,000 bytes, beyond int, which gives 3906 MB.
		return (long) stat.getAvailableBlocks() * stat.getBlockSize() / (1024 * 1024);
	}

	public static void openFile(Context context, String path, String mimeType) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(path)), mimeType);
			// Needed to start an activity from a non-activity context. A missing viewer app is
			// caught and logged.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, "openFile " + path, e);
		}
	}
}
