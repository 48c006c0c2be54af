package com.velvalia.selfupdate;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network helpers of the update check.
 */
public class NetworkTool {

	/**
	 * Opens an HTTP GET to url.
	 * 
	 * @return the answer's body, or null when the server did not answer OK
	 */
	public static InputStream getStreamFromNetConnection(String url, int timeout) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			connection.disconnect();
			return null;
		}
		return connection.getInputStream();
	}
}
