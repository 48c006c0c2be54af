/*
 * Stand-in for the publisher's servers (app switch, recommend page, update check), not rebuilt here:
 * a small HTTP server on the loopback interface. The game reaches it when the settings
 * junhun.appswitch.url, txboss.recommend.url and selfupdate.url (system properties) point at it;
 * urlProperties() gives them. Run alone it prints them: java ... com.alrilio.server.PublisherServer [port]
 * What it serves is set with system properties: publisher.appswitch.state (the app-switch bits) and
 * publisher.update.versionCode / publisher.update.versionName (the package on offer).
 */
package com.alrilio.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

public class PublisherServer {
	private final HttpServer server;
	/** The app-switch bits the server answers with (setting publisher.appswitch.state, default 1). */
	public volatile int switchState = Integer.getInteger("publisher.appswitch.state", 1);
	/** Whether the recommend server answers with its page (else with a JSON error). */
	public volatile boolean recommendPage = true;
	/**
	 * The version code of the package on offer (setting publisher.update.versionCode, default 0): the
	 * update check offers it only to a game whose current_version is below it.
	 */
	public volatile int newVersionCode = Integer.getInteger("publisher.update.versionCode", 0);
	/** Its version name (setting publisher.update.versionName, default the version code). */
	public volatile String newVersion = System.getProperty("publisher.update.versionName", String.valueOf(newVersionCode));
	/** The bodies of the requests, by path, last one kept. */
	public final Map<String, String> lastRequests = new java.util.concurrent.ConcurrentHashMap<String, String>();

	public PublisherServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			lastRequests.put(path, new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			if (path.equals("/appswitch")) {
				send(exchange, 200, "application/json", "{\"data\":{\"code\":0,\"message\":\"ok\",\"switchState\":" + switchState + "}}");
			} else if (path.equals("/recommend")) {
				if (recommendPage) {
					send(exchange, 200, "text/html", "<html><body><h1>More games</h1></body></html>");
				} else {
					send(exchange, 200, "application/json", "{\"error\":{\"code\":500,\"message\":\"no recommend\"}}");
				}
			} else if (path.equals("/update")) {
				String version = newVersion;
				int current = Integer.parseInt(parameter(exchange.getRequestURI().getQuery(), "current_version"));
				String body = newVersionCode <= current ? "<response><code>0</code></response>"
						: "<response><code>1</code><download_url>" + baseUrl() + "/updatesvc/download/JunHun_" + version
								+ ".apk</download_url><product_version>" + version
								+ "</product_version><desc>version " + version + "</desc></response>";
				send(exchange, 200, "text/xml", body);
			} else if (path.startsWith("/updatesvc/download/")) {
				// The game downloads a package itself only from its update service ("updatesvc" in
				// the address); any other address is opened in the browser.
				send(exchange, 200, "application/vnd.android.package-archive", "PK stand-in package " + path);
			} else {
				send(exchange, 404, "text/plain", "not found");
			}
		});
	}

	private static String parameter(String query, String name) {
		for (String pair : query.split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return null;
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public PublisherServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The settings that point the game at this server. */
	public Map<String, String> urlProperties() {
		Map<String, String> properties = new LinkedHashMap<String, String>();
		properties.put("junhun.appswitch.url", baseUrl() + "/appswitch");
		properties.put("txboss.recommend.url", baseUrl() + "/recommend");
		properties.put("selfupdate.url", baseUrl() + "/update?current_version={c_v}");
		return properties;
	}

	/** Sets the settings in this JVM. */
	public PublisherServer pointGameHere() {
		for (Map.Entry<String, String> e : urlProperties().entrySet()) {
			System.setProperty(e.getKey(), e.getValue());
		}
		return this;
	}

	public static void main(String[] args) throws IOException {
		PublisherServer server = new PublisherServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
		for (Map.Entry<String, String> e : server.urlProperties().entrySet()) {
			System.out.println("-D" + e.getKey() + "=" + e.getValue());
		}
	}
}
