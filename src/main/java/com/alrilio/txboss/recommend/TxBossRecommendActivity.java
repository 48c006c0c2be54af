/*
 * Shows recommendations in a WebView and fetches them through a background request thread. init
 * stores the server URL, app id and licence string in static fields, and the request thread reads
 * them, so init must run before the activity starts. onCreate loads the layout and WebView by
 * resource name, exposes a JavaScript bridge, hands downloads to an external viewer and starts the
 * request. When a network is up, the back key asks the page for its HTML, and the bridge decides
 * on the main thread whether to go back to the store page or close.
 */
package com.alrilio.txboss.recommend;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * <p>
 * 	推荐Activity。其中使用WebView方式来实现。
 * 1、在调用此类前，请调用init()方法，进行初始化动作。
 *
 */
public class TxBossRecommendActivity extends Activity {
	
	public static final String SERVER_ADDRESS_TYPE_TEST = "test";
	public static final String SERVER_ADDRESS_TYPE_RPODUCATION = "producation";
	
	public static final String SERVER_ADDRESS_TYPE_TEST_94 = "test_94";
	public static final String SERVER_ADDRESS_TYPE_TEST_251 = "test_251";
	public static final String SERVER_ADDRESS_TYPE_TEST_21 = "test_21";
	
	static final String logTag = TxBossRecommendActivity.class.getName();
	
	/**
	 * Used until init picks another address.
	 */
	static String serverUrl = "http://10.0.1.251:14000";
	
	static int appId = 2;
    /**
     * Replaced by init; each request hashes it with its nonce to form the sessionKey.
     */
    static String licenceVerify = "YOUR_LICENCE_VERIFY";
    
    /** HTML的显示区域 */
  	WebView webView;
    /**
     * The Handler is created with the activity on the main thread, so runnables posted to it from
     * the request thread and from the JavaScript bridge run on the main thread.
     */
    Handler handler = new Handler();
    /** 请求线程 */
    Thread requestThread;
    
    private Resources resources;
	
	/**
	 * <p>初始化 TxBossRecommendActivity <br/>
	 * @param serverAddressType 服务器地址类型
	 * @param appId appId
	 * @param licenceVerify 用于生成sessionKey的校验串
	 */
	public static void init (String serverAddressType, int appId, String licenceVerify) {
		// Both strings are required. An unknown type throws before any static field changes, so a
		// failed call leaves the earlier settings in place.
		if (serverAddressType == null || licenceVerify == null) {
			throw new NullPointerException("传入参数serverAddressType和licenceVerify为Null。");
		} else if (serverAddressType.equals(SERVER_ADDRESS_TYPE_TEST)) {
			serverUrl = "http://10.0.1.250:14000";
		} else if (serverAddressType.equals(SERVER_ADDRESS_TYPE_RPODUCATION)) {
			// The production address can be overridden through the system property
			// txboss.recommend.url.
			serverUrl = System.getProperty("txboss.recommend.url", "http://recommend.service.example:14000");
		} else if (serverAddressType.equals(SERVER_ADDRESS_TYPE_TEST_94)) {
			serverUrl = "http://10.0.0.94:14000";
		} else if (serverAddressType.equals(SERVER_ADDRESS_TYPE_TEST_251)) {
			serverUrl = "http://10.0.1.251:14000";
		} else if (serverAddressType.equals(SERVER_ADDRESS_TYPE_TEST_21)) {
			serverUrl = "http://10.0.0.21:14000";
		} else {
			throw new RuntimeException("传入的serverAddressType非TxBossRecommendActivity.TEST_URL" +
					"或者TxBossRecommendActivity.PRODUCTION_URL。");
		}
		TxBossRecommendActivity.appId = appId;
		TxBossRecommendActivity.licenceVerify = licenceVerify;
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        
        // The layout and view ids are looked up by name at runtime, so the app's own resources
        // must supply txboss_recommend_home_page and webView; getIdentifier returns 0 for a
        // missing name.
        resources = getResources();
  
        // 加载布局
        setContentView(resources.getIdentifier("txboss_recommend_home_page", "layout", getPackageName()));  
 
        //实例化WebView对象  
        webView = (WebView)findViewById(resources.getIdentifier("webView", "id", getPackageName()));  
        
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach the bridge as window.local_obj, the name onKeyDown calls.
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        
        webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Log.d(logTag, "url = " + url);
				
				Log.d(logTag, "userAgent = " + userAgent);
				Log.d(logTag, "contentDisposition = " + contentDisposition);
				Log.d(logTag, "mimetype = " + mimetype);
				Log.d(logTag, "contentLength = " + contentLength);
				
				// Nothing is downloaded here; the URL is handed to whatever app handles
				// ACTION_VIEW.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
        
        // The request starts once the view is ready, reading the static values set by init.
        requestThread = new RecommendRequestThread(this);
        requestThread.start();
    }

    final class InJavaScriptLocalObj {  
         
    	final TxBossRecommendActivity getOuterActivity() {
    		return TxBossRecommendActivity.this;
    	}
    	
        /**
         * WebView invokes bridge methods on its own thread rather than the main thread, hence the
         * post to the handler.
         */
        @JavascriptInterface
        final public void goBack(final String html) {     
        	// 需要在主线程中执行
        	handler.post(new Runnable() {
        	    @Override
        	    public void run() {
					// The page HTML decides the outcome. If it still contains the back-button
					// image, the page is told to run goToStore(); otherwise, including a null
					// argument, the activity closes.
					if (html != null
							&& html.indexOf("backBtn-normal.png") != -1) {
						getOuterActivity().webView
								.loadUrl("javascript:goToStore()");
					} else {
						getOuterActivity().finish();
					}
        	    }
        	});
        }  
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With no active connection the key falls through to default handling, which ends the
		// activity. With one, the page passes its HTML to goBack and the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 检查网络
			ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				webView.loadUrl("javascript:window.local_obj.goBack(document.getElementsByTagName('html')[0].innerHTML);");
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
}
