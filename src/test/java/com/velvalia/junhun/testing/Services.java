package com.velvalia.junhun.testing;

import com.alrilio.server.PublisherServer;

/** The publisher-server stand-in shared by the tests of one JVM; the game's settings point at it. */
public final class Services {
	private static PublisherServer server;

	public static synchronized PublisherServer server() {
		if (server == null) {
			try {
				server = new PublisherServer(0).start().pointGameHere();
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
		}
		return server;
	}
}
