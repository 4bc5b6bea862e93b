/*
 * Handles an install referral broadcast. It records a flag in private preferences and passes the
 * same intent on to each receiver class named in its own manifest meta-data. It then reports the
 * package, version and referrer to a remote log with one GET on a background thread. Failures are
 * printed and never rethrown.
 */
package com.midavel.xzombie;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MarketReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try 
		{
			Log.d("MarketReceiver", "receive broadcast");
			
			try 
			{
				SharedPreferences.Editor editor = context.getSharedPreferences(
						String.format("market.receiver_", context.getPackageName())
				, Context.MODE_PRIVATE).edit();
				editor.putBoolean("is_market", true);
				editor.commit();
			} 
			catch (Throwable e) 
			{
				e.printStackTrace(System.err);
			}
			
			// Resend to other broadcast receivers
			Bundle extras = context.getPackageManager().getReceiverInfo(
					new ComponentName(context, getClass().getName()),
					PackageManager.GET_META_DATA).metaData;
			if (extras != null) 
			{
				// Each meta-data value must be a BroadcastReceiver class name. The class is
				// created by reflection and called directly, and any failure skips the remaining
				// receivers and the log request.
				for (String name : extras.keySet()) {
					String cls = extras.getString(name);
					BroadcastReceiver receiver = (BroadcastReceiver) Class
							.forName(cls).newInstance();
					receiver.onReceive(context, intent);
					Log.d("MarketReceiver", "send broadcast to " + cls);
				}
			}

			// Log
			final String referrer = intent.getStringExtra("referrer");
			final String url = String
					.format("http://m.examplestudio.example/static/promo/log.jpg?f=%s&version=%s&market_referrer=%s",
							context.getPackageName(),
							DeviceInfo.appVersion(context),
							referrer == null ? null : URLEncoder.encode(referrer, "UTF-8"));
			new Thread() {

				public final void run() {
					MarketReceiver.fetchUrl(url);
				}

			}.start();
		} 
		catch (Exception e) 
		{
			e.printStackTrace(System.err);
		}
	}
	
	protected static void fetchUrl(String url) 
	{
		try 
		{
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet get = new HttpGet();
			get.setURI(new URI(url));
			httpClient.execute(get);
			// The response is never read, and the connection manager is shut down only when
			// execute returns normally.
			httpClient.getConnectionManager().shutdown();
		} 
		catch (Exception e) 
		{
			e.printStackTrace(System.err);
		}
	}
}
