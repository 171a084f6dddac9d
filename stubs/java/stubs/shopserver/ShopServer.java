// Stand-in for the shop's server: an in-process HTTP server on 127.0.0.1 (free port) serving the API (Shop), the
// goods pictures, the APK version XML and the APK file. The app reaches it when the system property
// "serving.server" holds the base URL from start() before UrlUtils loads. Test hooks: smsCode, markPaid,
// markDelivered, setApkVersion, emptyReply.
package stubs.shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopServer implements HttpHandler {
	private static ShopServer sServer;
	private static int sLastPort; // a restart keeps the URL that UrlUtils may already hold

	private final HttpServer mHttp;
	private final String mBase;
	private final Shop mShop;
	private final byte[] mPng = read("goods.png");
	private final byte[] mApk = new byte[48 * 1024];
	private int mApkId;
	private String mApkVer, mApkDes;
	private String mEmptyPath; // the next reply to this path has no body

	private ShopServer() throws IOException {
		HttpServer http;
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", sLastPort), 0);
		} catch (IOException e) {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		}
		mHttp = http;
		sLastPort = http.getAddress().getPort();
		mBase = "http://127.0.0.1:" + sLastPort;
		com.alibaba.fastjson.JSONObject data = JSON.parseObject(new String(read("shop.json"), "UTF-8"));
		mShop = new Shop(data, mBase);
		mApkId = data.getJSONObject("apk").getIntValue("id");
		mApkVer = data.getJSONObject("apk").getString("ver");
		mApkDes = data.getJSONObject("apk").getString("des");
		// The APK body is 48 KiB of a generated byte pattern, not a real package: its first bytes
		// are 0 and 31, not the "PK" that opens every zip archive, so Android cannot install it,
		// unlike a real APK.
		for (int i = 0; i < mApk.length; i++) mApk[i] = (byte) (i * 31 + i / 251);
		http.createContext("/", this);
		http.start();
	}

	/** Starts the server with fresh state (or returns the running one's) and gives its base URL, e.g. http://127.0.0.1:40123. */
	public static synchronized String start() {
		try {
			if (sServer == null) sServer = new ShopServer();
			return sServer.mBase;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static synchronized void stop() {
		if (sServer != null) sServer.mHttp.stop(0);
		sServer = null;
	}

	/** The last code sms/send issued to mobile and not yet used (the SMS itself goes to no gateway). */
	public static synchronized String smsCode(String mobile) {
		return running().mShop.smsCode(mobile);
	}

	/** The billing service reports an unpaid order paid; false if there is no such unpaid order. */
	public static synchronized boolean markPaid(String orderid) {
		return running().mShop.markPaid(orderid);
	}

	/** A paid order is delivered: it becomes complete and returnable; false if there is no such paid order. */
	public static synchronized boolean markDelivered(String orderid) {
		return running().mShop.markDelivered(orderid);
	}

	/** The version the XML offers: id compared with the app's versionCode, ver its versionName (also the hint bound). */
	public static synchronized void setApkVersion(int id, String ver) {
		running().mApkId = id;
		running().mApkVer = ver;
	}

	/** The next reply to the API path is HTTP 200 with an empty body, as from a server in trouble. */
	public static synchronized void emptyReply(String path) {
		running().mEmptyPath = path;
	}

	private static ShopServer running() {
		if (sServer == null) throw new IllegalStateException("ShopServer not started");
		return sServer;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			synchronized (ShopServer.class) {
				serve(ex);
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		} finally {
			ex.close();
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String apk = "/download/android/serving-" + mApkVer + ".apk";
		if (path.startsWith("/img/")) {
			send(ex, 200, "image/png", mPng);
		} else if (path.startsWith("/html/")) {
			send(ex, 200, "text/html; charset=utf-8", ("<html><body><h1>" + path.substring(6) + "</h1></body></html>").getBytes("UTF-8"));
		} else if (path.equals("/download/android/app_apk_ver.xml") || path.equals("/download/android/app_test_apk_ver.xml")) {
			String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><update><version id=\"" + mApkId + "\"><ver>" + mApkVer
					+ "</ver><url>" + mBase + apk + "</url><des>" + mApkDes + "</des><hintver></hintver><hintchannel></hintchannel><hintmaxver>"
					+ mApkVer + "</hintmaxver><userappdownload>false</userappdownload><forceupdate>false</forceupdate></version></update>";
			send(ex, 200, "text/xml; charset=utf-8", xml.getBytes("UTF-8"));
		} else if (path.equals(apk)) {
			sendApk(ex);
		} else if (path.equals(mEmptyPath)) {
			mEmptyPath = null;
			send(ex, 200, "application/json; charset=utf-8", new byte[0]);
		} else {
			Map<String, String> p = new HashMap<>();
			String q = ex.getRequestURI().getRawQuery();
			for (String kv : q == null ? new String[0] : q.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
			Object r = mShop.api(path, p, ex.getRequestHeaders().getFirst("uk"));
			if (r == null) send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
			else send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(r, SerializerFeature.DisableCircularReferenceDetect).getBytes("UTF-8"));
		}
	}

	/** The APK, or the part a "Range: bytes=N-[M]" asks for (206 with Content-Range). */
	private void sendApk(HttpExchange ex) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = Pattern.compile("bytes=(\\d{1,9})-(\\d{0,9})").matcher(range == null ? "" : range.trim());
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (!m.matches()) {
			send(ex, 200, "application/vnd.android.package-archive", mApk);
			return;
		}
		int from = Integer.parseInt(m.group(1));
		int to = m.group(2).isEmpty() ? mApk.length - 1 : Math.min(mApk.length - 1, Integer.parseInt(m.group(2)));
		if (from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + mApk.length);
			ex.sendResponseHeaders(416, -1);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + mApk.length);
		send(ex, 206, "application/vnd.android.package-archive", Arrays.copyOfRange(mApk, from, to + 1));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}

	private static byte[] read(String name) {
		try (InputStream in = ShopServer.class.getResourceAsStream(name)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
