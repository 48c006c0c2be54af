package com.velvalia.util.debug;

import android.util.Log;

/**
 * Level-filtered front of {@link Log}: a line is written when its level is at least the configured
 * one (the levels of {@link Log}, e.g. Log.DEBUG or Log.WARN).
 */
public class JTLog {
	private static int level = Log.VERBOSE;
	private static String globalTag = "";

	public static void config(int level, boolean flag, String globalTag) {
		JTLog.level = level;
		JTLog.globalTag = globalTag == null ? "" : globalTag;
	}

	private static String tag(String tag) {
		return globalTag.length() == 0 ? tag : globalTag + "-" + tag;
	}

	public static void d(String tag, String msg) {
		if (level <= Log.DEBUG) Log.d(tag(tag), msg);
	}

	public static void i(String tag, String msg) {
		if (level <= Log.INFO) Log.i(tag(tag), msg);
	}

	public static void w(String tag, String msg) {
		if (level <= Log.WARN) Log.w(tag(tag), msg);
	}

	public static void e(String tag, String msg) {
		if (level <= Log.ERROR) Log.e(tag(tag), msg);
	}
}
