package com.velvalia.util.debug;

/**
 * Assertions that can be switched on; a failed one throws a RuntimeException, which the decoders
 * catch as any other error.
 */
public class JTAssert {
	private static boolean enabled;

	public static void config(boolean enabled) {
		JTAssert.enabled = enabled;
	}

	public static void assertTrue(String msg, boolean cond) {
		if (enabled && !cond) {
			throw new RuntimeException("Assertion failed: " + msg);
		}
	}
}
