/*
 * Sends JSON POST requests and builds the nonce and MD5 strings that go with them. post reports
 * every failure, a non-200 status included, as null instead of throwing, and disconnects in every
 * case.
 */
package com.alrilio.txboss.account.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;

/**
 * HTTP and string helpers of the TxBoss requests.
 */
public class Util {
	/**
	 * Milliseconds, used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 15000;
	private static final String NONCE_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final SecureRandom random = new SecureRandom();

	/**
	 * Posts body to url with the given headers.
	 * 
	 * @return the answer's text, or null when the request failed
	 */
	public static String post(String url, String body, Map<String, String> headers) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// Any status other than 200 counts as failure, and that answer's body is not read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// Reads in 4096-byte chunks until end of stream and decodes all the bytes as UTF-8
			// once, so a multi-byte character split across two chunks stays whole.
			while ((n = in.read(buffer)) != -1) {
				text.write(buffer, 0, n);
			}
			in.close();
			return text.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/** A random nonce of 16 letters and digits. */
	public static String randomString() {
		StringBuilder nonce = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			// Each of the 16 characters is drawn uniformly from the 62 letters and digits.
			nonce.append(NONCE_CHARS.charAt(random.nextInt(NONCE_CHARS.length())));
		}
		return nonce.toString();
	}

	/** Lower-case hex MD5 digest of the UTF-8 bytes of text. */
	public static String MD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from printing as sign-extended values, so
				// each byte gives exactly two hex digits, 32 in all.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
