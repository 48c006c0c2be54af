package com.velvalia.selfupdate;

import android.util.Log;

import java.util.HashMap;

/**
 * 更新信息
 */
public class ServiceReturnInfo
{
	// 程序版本
	protected static final String KEY_PRODUCT_VERSION = "product_version";

	// 下载地址
	protected static final String KEY_DOWNLOAD_URL = "download_url";

	// 最小的强制更新版本
	protected static final String KEY_PRODUCT_FORCE_UPDATE = "product_force_update";

	// 产品描述
	protected static final String KEY_DESCRIPTION = "desc";

	// 产品名称
	protected static final String KEY_PRODUCT = "product";

	// 更新状态返回码
	protected static final String KEY_CODE = "code";

	// 错误信息
	protected static final String KEY_MESSAGE = "message";

	/**
	 * One map is reused across parses; call reset() between them.
	 */
	private HashMap<String, String> xmlHashMap = new HashMap<String, String>();

	/**
	 * reset the xmlHashMap
	 */
	public void reset()
	{
		xmlHashMap.clear();
	}

	/**
	 * put the parsed key and value to xmlHashMap
	 * 
	 * @param key
	 *            的名称
	 * @param value
	 *            对应key的值
	 */
	public void put(String key, String value)
	{
		Log.e("ServiceReturn", "put: key -> " + key + " value -> " + value);
		// A repeated key overwrites the earlier value.
		xmlHashMap.put(key, value);
	}

	/**
	 * put the parsed key and value to xmlHashMap 当标签层次化时，将子标签与父标签的名称进行拼接使用 同一层级的标签之间以 "_" 分隔
	 * 
	 * @param key
	 *            的名称，标签层次化时为一个字符串数组
	 * @param value
	 *            对应key的值
	 */
	public void put(String[] key, String value)
	{
		// Joins the nested tag names with "_", e.g. {"product","version"} becomes
		// "product_version", matching KEY_PRODUCT_VERSION.
		String keyFinal = "";
		for (String s : key)
		{
			keyFinal += s + "_";
		}

		// This check runs only with assertions enabled. Otherwise an empty array makes
		// substring(0, -1) throw.
		assert keyFinal.length() != 0;

		keyFinal = keyFinal.substring(0, keyFinal.length() - 1);

		Log.e("ServiceReturn", "put: key -> " + keyFinal + " value -> " + value);
		xmlHashMap.put(keyFinal, value);
	}

	/**
	 * 根据指定key获取对应value
	 * 
	 * @param key
	 * @return value
	 */
	public String get(String key)
	{
		// Returns null for a key that was never put.
		return xmlHashMap.get(key);
	}
}
