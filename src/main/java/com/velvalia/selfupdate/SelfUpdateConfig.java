/*
 * Static helpers that report the version code and version name of one fixed package name through
 * the PackageManager. If that package is not installed, the lookup exception is logged: the code
 * then comes back as "-1" and the name as an empty string.
 */
package com.velvalia.selfupdate;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class SelfUpdateConfig
{
	private static final String TAG = "SelfUpdateConfig";
	
	// Available parameters {c_v}
	public static final String UPDATE_SERVER = "http://update.example/products/checkversion?app_no=YOUR_APP_NO&current_version={c_v}&developerkey=YOUR_DEVELOPER_KEY";
	public static final String UPDATE_PACKAGE_NAME = "com.velvalia.junhun";
	public static final String UPDATE_SAVENAME = "JunHun";
	
	/**
	 * 当前程序的版本号
	 * 
	 * @return 版本号
	 */
	public static String getVerCode(Context context)
	{
		int verCode = -1;
		try
		{
			// This looks up UPDATE_PACKAGE_NAME, not the caller's own package, so it reports that
			// app's installed version.
			verCode = context.getPackageManager().getPackageInfo(UPDATE_PACKAGE_NAME, 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e(TAG, e.getMessage());
		}

		// Concatenation turns the int into a string, so a failed lookup yields "-1".
		return verCode + "";
	}

	/**
	 * 当前程序版本的名称
	 * 
	 * @return 版本名称
	 * @param context
	 */
	public static String getVerName(Context context)
	{
		String verName = "";
		try
		{
			verName = context.getPackageManager().getPackageInfo(UPDATE_PACKAGE_NAME, 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e(TAG, e.getMessage());
		}

		return verName;
	}
}
