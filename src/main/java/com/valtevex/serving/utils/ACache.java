/*
 * Keeps one ACache per absolute folder path in a static map, so each get for the same folder
 * returns the same instance. put writes a value's UTF-8 bytes to a file named by the MD5 of its
 * key, getAsString reads the whole file back, and remove deletes it. The instance methods are
 * synchronized, so reads and writes through one instance never interleave.
 */
package com.valtevex.serving.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Persistent string cache: one file per key (named by the key's MD5) in a folder of the app cache
 * directory, so values survive restarts.
 */
public class ACache {
	/**
	 * Keyed by the folder's absolute path and only touched inside the static synchronized get.
	 */
	private static final Map<String, ACache> mInstanceMap = new HashMap<>();
	private final File mCacheDir;

	private ACache(File cacheDir) {
		mCacheDir = cacheDir;
		// The mkdirs result is ignored; put calls it again, so a folder removed later is recreated
		// before the next write.
		mCacheDir.mkdirs();
	}

	public static ACache get(Context ctx) {
		return get(ctx, "ACache");
	}

	public static synchronized ACache get(Context ctx, String cacheName) {
		File dir = new File(ctx.getCacheDir(), cacheName);
		ACache cache = mInstanceMap.get(dir.getAbsolutePath());
		if (cache == null) {
			cache = new ACache(dir);
			mInstanceMap.put(dir.getAbsolutePath(), cache);
		}
		return cache;
	}

	private File file(String key) {
		// The key never appears in the file name, so any key text, slashes included, maps to a
		// 32-hex-digit name directly inside the folder.
		return new File(mCacheDir, MD5.encrypt(key));
	}

	public synchronized void put(String key, String value) {
		FileOutputStream out = null;
		try {
			mCacheDir.mkdirs();
			// Opening without append truncates the file, so put replaces any earlier value for the
			// key.
			out = new FileOutputStream(file(key));
			out.write(value.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/** Returns null when the key is absent or unreadable. */
	public synchronized String getAsString(String key) {
		File f = file(key);
		if (!f.exists()) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(f);
			// The buffer is sized from the file length at read time; the loop stops early at end
			// of stream, and only the n bytes read are decoded.
			byte[] buf = new byte[(int) f.length()];
			int n = 0;
			while (n < buf.length) {
				int r = in.read(buf, n, buf.length - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
			return new String(buf, 0, n, "UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
	}

	public synchronized boolean remove(String key) {
		// False when the file was absent or could not be deleted.
		return file(key).delete();
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
