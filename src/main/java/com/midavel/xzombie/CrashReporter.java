/*
 * Replaces the process-wide uncaught exception handler with one that builds a crash report e-mail
 * from the stack trace and device details. install must run first, because it stores the context
 * used for resources and startActivity and remembers the previous default handler. On a crash the
 * report goes to a mail app and the process exits. Control passes to the previous handler only
 * when no activity accepts the SENDTO intent.
 */
package com.midavel.xzombie;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Crash reporter that offers to e-mail crash information to support
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;
	private String source;
	
	public static final String CLASS_NAME = CrashReporter.class.getName();
	
	private static Uri SUPPORT_EMAIL = Uri.parse("mailto:support@examplestudio.example");
	
	/**
	 * @param source
	 * Indicate the source of the exception, used in the email subject.
	 */
	public CrashReporter(String source)
	{
		super();
		this.source = source;
	}
	
	/**
	 * Initialize CrashReporter as this application's {@link Thread.UncaughtExceptionHandler}.
	 */
	public final void install(Context ctx) 
	{
		context = ctx;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// It installs itself only when the current default is not already a CrashReporter, so a
		// second reporter does not wrap the first.
		if (!(defaultHandler instanceof CrashReporter))
			Thread.setDefaultUncaughtExceptionHandler(this);
	}


	public void uncaughtException(Thread thread, Throwable throwable) 
	{
				final String deviceName = Build.MODEL;
				final String androidVersion = Build.VERSION.RELEASE;
				final String kernel = DeviceInfo.kernelVersion();
				final String build = Build.DISPLAY;
				final int cpuFreq = DeviceInfo.maxCpuFreq();
				final int totalMem = DeviceInfo.totalMemory();
				final String resolution = DeviceInfo.screenResolution(context);
				final String market = DeviceInfo.marketVersion(context);
		
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		throwable.printStackTrace(pw);
		String stack = sw.toString();
		 
		Intent email = new Intent(Intent.ACTION_SENDTO);
		email.setData(SUPPORT_EMAIL);
		// The array becomes the varargs of format and supplies two values. The first is the app
		// name with spaces turned into underscores, joined to its version: 'My Game' at 1.2
		// becomes My_Game_1.2. The second is the source.
		Object[] args = new Object[]{String.format("%s_%s", 
				context.getString(DeviceInfo.resourceId(context, "app_name", "string")).replaceAll(" ", "_"), 
				DeviceInfo.appVersion(context)), 
				this.source};
		
		// Use app's name as email's subject line
		email.putExtra(Intent.EXTRA_SUBJECT, String.format("Error Report for %s from %s", args));
		String body = "Sorry for the crash just now." + 
				"\nPlease send us this email for fixing the problem.\n" +
				"\n" ;
		
		final String deviceInfo = String
				.format("Device: %s\nFirmware: %s\nKernel: %s\nBuild: %s\n"
						+ "CPU: %s\nMem: %s\nResolution: %s\nMarket: %s\n\n",
						deviceName, androidVersion, kernel, build, cpuFreq,
						totalMem, resolution, market);
		body += deviceInfo + stack;
		email.putExtra(Intent.EXTRA_TEXT, body);
		try 
		{
			context.startActivity(email);
			// Exiting right after the mail app is launched ends the process, so the previous
			// handler below is reached only through the catch.
			System.exit(0);
		} 
		catch (ActivityNotFoundException e) 
		{
			// Cannot find an activity to send the exception
		}
		
		defaultHandler.uncaughtException(thread, throwable);
	}
}
