package com.midavel.union.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

public final class UnionUtils {

	/**
	 * 下载文本
	 */
	public static final String fetchText(String url){
		String result = null;
		try {
			URL urlObj = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) urlObj
					.openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoInput(true);
			conn.connect();
			InputStream inStream = conn.getInputStream();
			result = readStream(inStream);
			inStream.close();
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}

		return result;
	}

	/**
	 * Decodes with the platform default charset and returns whatever was read before an
	 * IOException, possibly an empty string, never null.
	 */
	private static String readStream(InputStream inputStream){
	    StringBuilder sb = new StringBuilder(512);
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(inputStream);
            char[] buffer = new char[256];
            int rc = 0;
            while ((rc = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, rc);
            }
        } catch (IOException e) {
            e.printStackTrace(System.err);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return sb.toString();
	}

	public static final InputStream openStream(String url) {
	    if (TextUtils.isEmpty(url)) {
	      return null;
	    }
	    try {
	      URL obj = new URL(url);
	      HttpURLConnection conn = (HttpURLConnection) obj
	          .openConnection();
	      conn.setConnectTimeout(15000);
	      conn.setReadTimeout(15000);
	      conn.setDoInput(true);
	      conn.connect();
	      // The caller owns the returned stream and must close it; null means an empty url or a
	      // connection failure.
	      return conn.getInputStream();
	    } catch (IOException e) {
	      e.printStackTrace(System.err);
	      return null;
	    }
	  }

	public static final boolean isPackageAvailable(String pkgName) {
	    boolean result = false;
	    try {
	      // createPackageContext throws NameNotFoundException for a package that isn't installed,
	      // so reaching the next line means it exists.
	      UnionManager.activity.createPackageContext(pkgName, 0);
	      result = true;
	    } catch (PackageManager.NameNotFoundException e) {
	    }
	    return result;
	  }

	  public static final String getJsonString(JSONObject map, String key)
	      throws JSONException {
	    // An absent key yields null instead of the JSONException getString would throw.
	    return map.has(key) ? map.getString(key) : null;
	  }

	  public static final int getJsonInt(JSONObject map, String key,
	      int defaultValue) throws JSONException {
	    // The default applies only when the key is absent; a present but non-numeric value still
	    // throws.
	    return map.has(key) ? map.getInt(key) : defaultValue;
	  }

	  public static final long getJsonLong(JSONObject map, String key,
	      long defaultValue) throws JSONException {
	    return map.has(key) ? map.getLong(key) : defaultValue;
	  }

	  public static final String md5(String s) {
	    try {
	      MessageDigest algorithm = MessageDigest.getInstance("MD5");
	      // ISO-8859-1 yields one byte per char, so s.length() spans the whole byte array.
	      algorithm.update(s.getBytes("iso-8859-1"), 0, s.length());
	      byte[] digest = algorithm.digest();

	      StringBuffer sb = new StringBuffer();
	      for (int i = 0; i < digest.length; i++) {
	        // Example: byte 0xA7 gives high nibble 10, appended as 'a', then low nibble 7,
	        // appended as '7'; each byte yields two hex digits, so the 16-byte digest becomes 32
	        // characters.
	        int r = (digest[i] >>> 4) & 0xf;
	        // high nibble first, then low nibble
	        for (int n = 0;;) {
	          if (0 <= r && r <= 9) {
	            sb.append((char) (r + '0'));
	          } else {
	            sb.append((char) (r - 10 + 'a'));
	          }
	          r = digest[i] & 0xf;
	          n++;
	          // n reaches 2 after the low nibble, ending the two-pass loop.
	          if (n > 1) {
	            break;
	          }
	        }
	      }
	      return sb.toString();
	    } catch (Exception e) {
	      e.printStackTrace(System.err);
	      return null;
	    }
	  }

	  private static boolean hasPlayStore(Context context) {
	    boolean result = false;
	    try {
	      PackageManager pm = context.getPackageManager();
	      // com.android.vending is the Play Store package; a successful lookup means it is
	      // installed.
	      pm.getPackageInfo("com.android.vending", 0);
	      result = true;
	    } catch (PackageManager.NameNotFoundException e) {
	    }
	    return result;
	  }

	  public static final void openMarketLink(String marketLink){
	    Activity context = UnionManager.activity;
	    if (!TextUtils.isEmpty(marketLink)) {
	      if (marketLink.contains("market.android.com/details")
	          && hasPlayStore(context)) {
	        String[] split = marketLink.split("market.android.com/details");
	        if (split.length == 2) {
	          marketLink = String.format("market://details%s", split[1]);
	        }
	      }
	    }
	    // Encodes the = and & around each utm_ parameter so they stay inside the referrer value;
	    // output of buildMarketUrl is already encoded and passes unchanged.
	    marketLink = marketLink
	        .replace("utm_source=", "utm_source%3D")
	        .replace("utm_medium=", "utm_medium%3D")
	        .replace("utm_campaign=", "utm_campaign%3D")
	        .replace("&utm_source", "%26utm_source")
	        .replace("&utm_medium", "%26utm_medium")
	        .replace("&utm_campaign", "%26utm_campaign");
	    Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setData(Uri.parse(marketLink));
	    try {
	      // When no app handles the URI the exception is swallowed, so nothing happens.
	      context.startActivity(intent);
	    } catch (ActivityNotFoundException e) {
	    }
	  }

	  public static final String getAppVersionName() {
	    // "?" is returned only when the own package lookup fails.
	    String versionName = "?";
	    try {
	      Context context = UnionManager.activity;
	      String pkgName = context.getPackageName();
	      PackageInfo packageInfo = context.getPackageManager()
	          .getPackageInfo(pkgName, 0);
	      versionName = packageInfo.versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	    }
	    return versionName;
	  }

	  public static final String buildMarketLink(String appId, String utmMedium) {
	    // Config.matchedPkgName becomes the utm_campaign value.
	    return buildMarketUrl(appId, utmMedium, Config.matchedPkgName);
	  }

	  public static String buildMarketUrl(String appId, String utmMedium,
	      String utmCampaign) {
	    // %% yields a literal %, e.g. appId x, medium m, campaign c give
	    // ?id=x&referrer=utm_source%3Dunion%26utm_medium%3Dm%26utm_campaign%3Dc.
	    String marketUrlFormat = "http://market.android.com/details?id=%s&referrer=utm_source%%3D%s%%26utm_medium%%3D%s%%26utm_campaign%%3D%s";
	    return String.format(marketUrlFormat, appId, "union", utmMedium, utmCampaign);
	  }
	  
	  public static String getPlayStoreVersion() {
	    // "None" means the Play Store isn't installed; "Unknown" covers any other failure, such as
	    // no stored activity.
	    String versionName = "None";
	    try {
	      PackageManager packageManager = UnionManager.activity
	          .getPackageManager();
	      String packageName = "com.android.vending";
	      PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
	      versionName = packageInfo.versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	    } catch (Exception e) {
	      versionName = "Unknown";
	    }
	    return versionName;
	  }
	  
}
