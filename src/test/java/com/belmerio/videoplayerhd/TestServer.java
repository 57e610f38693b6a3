package com.belmerio.videoplayerhd;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

/**
 * A local HTTP server for the tests: the app's service.example URLs reach it through the JVM's proxy
 * settings. Paths not set answer 404; every path asked for is recorded.
 */
public class TestServer {
	public final Map<String, String> bodies = new ConcurrentHashMap<>();
	/** Content types for paths that are not served as "text/plain; charset=utf-8". */
	public final Map<String, String> types = new ConcurrentHashMap<>();
	public final List<String> requests = new CopyOnWriteArrayList<>();
	/** The request headers last received for each path. */
	public final Map<String, Headers> headers = new ConcurrentHashMap<>();
	private final HttpServer mServer;
	private final String mProxyHost = System.getProperty("http.proxyHost");
	private final String mProxyPort = System.getProperty("http.proxyPort");

	public TestServer() throws Exception {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String query = exchange.getRequestURI().getRawQuery();
			requests.add(query == null ? path : path + "?" + query);
			headers.put(path, exchange.getRequestHeaders());
			String body = bodies.get(path);
			byte[] data = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", types.getOrDefault(path, "text/plain; charset=utf-8"));
			exchange.sendResponseHeaders(body == null ? 404 : 200, data.length == 0 ? -1 : data.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(data);
			}
		});
		mServer.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
	}

	public void stop() {
		mServer.stop(0);
		restore("http.proxyHost", mProxyHost);
		restore("http.proxyPort", mProxyPort);
	}

	private static void restore(String inKey, String inValue) {
		if (inValue == null) {
			System.clearProperty(inKey);
		} else {
			System.setProperty(inKey, inValue);
		}
	}

	/** Runs the paused main looper until the condition holds; fails after ten seconds. */
	public static void idleUntil(Callable<Boolean> inCondition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!inCondition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
