/*
 * Stand-in for the publisher's servers (app switch, recommend page, update check), not rebuilt here:
 * a small HTTP server on the loopback interface. The game reaches it when the settings
 * junhun.appswitch.url, txboss.recommend.url and selfupdate.url (system properties) point at it;
 * urlProperties() gives them. Run alone it prints them: java ... com.alrilio.server.PublisherServer [port]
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
	/** The app-switch bits the server answers with. */
	public volatile int switchState = 1;
	/** Whether the recommend server answers with its page (else with a JSON error). */
	public volatile boolean recommendPage = true;
	/** The version the update check offers; null offers none. */
	public volatile String newVersion;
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
				String body = version == null ? "<response><code>0</code></response>"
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
