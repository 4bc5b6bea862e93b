/*
 * Activity that shows the remote more-games page in a full-screen WebView with JavaScript on. The
 * chrome client mirrors the page title and load progress in the window. The view client keeps
 * navigation on the union host inside the WebView, and MyJavaClient is exposed to the page's
 * script as android.
 */
package com.midavel.union.android;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class UnionList extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android rejects the feature request.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		LinearLayout layout = new LinearLayout(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		WebView web = new WebView(this);
		layout.addView(web, layoutParams);
		setContentView(layout);
		web.getSettings().setJavaScriptEnabled(true);
		web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		web.setWebViewClient(new MyViewClient());
		web.setWebChromeClient(new MyChromeClient());
		web.addJavascriptInterface(new MyJavaClient(), "android");
		web.loadUrl("http://m.exampleco.example/more?f=" + getPackageName());
	}
	
	class MyChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			setTitle(title);
		}
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// WebView reports 0 to 100 while the window progress bar runs 0 to 10000, so 50
			// becomes 5000.
			getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
			super.onProgressChanged(view, newProgress);
		}
	}
	
	class MyViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only the union server's pages load here, where their script reaches the app; other
			// links open outside.
			if ("m.exampleco.example".equals(Uri.parse(url).getHost())) {
				view.loadUrl(url);
			} else {
				UnionUtils.openMarketLink(url);
			}
			// Returning true for every URL means the WebView never navigates by itself; only the
			// explicit loadUrl above does.
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}
	
	class MyJavaClient {
		
		/**
		 * Methods need this annotation to be callable from script on newer Android versions.
		 */
		@JavascriptInterface
		public void gotoUrl(String url){
			UnionUtils.openMarketLink(url);
		}
		
		@JavascriptInterface
		public boolean isAppInstalled(String pkgName){
			return UnionUtils.isPackageAvailable(pkgName);
		}
	}
}
