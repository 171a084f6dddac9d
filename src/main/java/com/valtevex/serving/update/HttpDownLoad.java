package com.valtevex.serving.update;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a small text file (the version XML) over HTTP. Call it off the main thread.
 */
public class HttpDownLoad {
	/**
	 * Tag for the log line written when a download fails.
	 */
	private static final String TAG = "HttpDownLoad";

	/** The body as UTF-8 text, or "" on any failure. useCache allows a cached response. */
	public static String download(String url, boolean useCache) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setUseCaches(useCache);
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			// Only a 2xx status is read. Any other code returns "", the same as a failure, so
			// callers cannot tell the two apart.
			if (conn.getResponseCode() / 100 != 2) {
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// The loop ends at end of stream (-1). A zero-length read cannot occur with a
			// non-empty buffer.
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "download " + url, e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
