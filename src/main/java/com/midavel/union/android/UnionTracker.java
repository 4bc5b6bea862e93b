/*
 * Holds tracking state filled in by UnionManager.init and sends fire-and-forget HTTP pings.
 * sendTrackingPing builds a URL from a caller-supplied format and opens it on a new background
 * thread. isMarketReceiverSet reads a boolean flag from a separate preferences file of the stored
 * activity.
 */
package com.midavel.union.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.net.URL;

public final class UnionTracker {
  public static int runCount;
  static SharedPreferences prefs;
  static String packageName;
  static String appVersion;

  public static boolean isMarketReceiverSet() {
    boolean result = false;
    try {
      String key = String.format("market.receiver_",
          UnionManager.activity.getPackageName());
      SharedPreferences prefs = UnionManager.activity
          .getSharedPreferences(key, Context.MODE_PRIVATE);
      // Any failure, including a null activity, leaves the result false.
      result = prefs.getBoolean("is_market", false);
    } catch (Throwable e) {
      e.printStackTrace(System.err);
    }
    return result;
  }

  static void sendTrackingPing(final String tag, final String uniqueId,
      final boolean isExited, String format) {
    if (Config.isTestDialog(uniqueId)) {
      String evt = (isExited) ? "exit" : "start";
      // The format receives five arguments in order: package name, app version, tag, unique id,
      // then exit or start.
      final String url = String.format(format, packageName, appVersion,
          tag, uniqueId, evt);
      new Thread() {
        @Override
        public void run() {
          try {
            URL pingUrl = new URL(url);
            // Opening and closing the stream sends the request; the response body is ignored.
            pingUrl.openStream().close();
          } catch (IOException e) {
            e.printStackTrace(System.err);
          }
        }
      }.start();
    }
  }
}
