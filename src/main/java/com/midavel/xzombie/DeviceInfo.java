/*
 * Collects device and app facts as display strings or numbers for the crash report. Each method
 * handles its own failures and returns a fallback value instead of throwing. Text facts come from
 * the package manager, window manager and resources. Kernel, CPU and memory figures are read from
 * /proc and /sys files on every call.
 */
package com.midavel.xzombie;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Various information about the Android device
 */
public final class DeviceInfo 
{

	public static final String appName(Context ctx) 
	{
		// resourceId yields 0 when no app_name string exists, and getString then throws
		// Resources.NotFoundException.
		return ctx.getString(DeviceInfo.resourceId(ctx, "app_name", "string"));
	}

	public static final String screenResolution(Context ctx) 
	{
		String res;
		try 
		{
			Display display = ((WindowManager) ctx
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			res = String.format("%s x %s", display.getWidth(), display
					.getHeight());
		} 
		catch (Exception e) 
		{
			// Any failure produces 'Unknown - ' followed by the exception message.
			res = "Unknown - " + e.getMessage();
		}
		return res;
	}

	public static final String marketVersion(Context ctx) 
	{
		String res = "None";
		try 
		{
			String packageName = "com.android.vending";
			// Reads the store app's versionName. If that package is absent the default 'None'
			// stays, and any other error yields 'Unknown'.
			res = ctx.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
		} 
		catch (Exception e) 
		{
			res = "Unknown";
		}
		return res;
	}

	public static final String appVersion(Context ctx) 
	{
		String res = "?";
		try 
		{
			String packageName = ctx.getPackageName();
			// Returns '?' only when the package manager cannot find this app's own package.
			res = ctx.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
		}
		return res;
	}

	public static final String kernelVersion() 
	{
		String procVersionStr;
		try 
		{
			// Matches the first line of /proc/version and keeps four groups: the kernel release,
			// the builder token inside the first parenthesis, the token after the second
			// parenthesis, and the rest of the line after an optional PREEMPT word.
			final String PROC_VERSION_REGEX = "\\w+\\s+\\w+\\s+([^\\s]+)\\s+\\(([^\\s@]+(?:@[^\\s.]+)?)[^)]*\\)\\s+\\([^)]+\\)\\s+([^\\s]+)\\s+(?:PREEMPT\\s+)?(.+)";
			BufferedReader reader = new BufferedReader(new FileReader(
					"/proc/version"), 256);
			try 
			{
				procVersionStr = reader.readLine();
			} 
			finally 
			{
				reader.close();
			}
			Pattern p = Pattern.compile(PROC_VERSION_REGEX);
			Matcher m = p.matcher(procVersionStr);
			if (!m.matches()) 
			{
				Log
						.e("examplestudio",
								"Regex did not match on /proc/version: "
										+ procVersionStr);
				return "Unavailable";
			} 
			else if (m.groupCount() < 4) 
			{
				Log.e("examplestudio",
						"Regex match on /proc/version only returned "
								+ m.groupCount() + " groups");
				return "Unavailable";
			} 
			else 
			{
				// The output has three lines: group 1, then groups 2 and 3 separated by a space,
				// then group 4.
				return (new StringBuilder(m.group(1)).append("\n").append(
						m.group(2)).append(" ").append(m.group(3)).append("\n")
						.append(m.group(4))).toString();
			}
		} 
		catch (IOException e) 
		{
			Log
					.e("examplestudio",
							"IO Exception when getting kernel version for Device Info screen",
							e);
			return "Unavailable";
		}
	}

	static public final int resourceId(Context ctx, String res_name,
			String res_type) 
	{
		// Looks the name up in this app's own package; the result is 0 when no resource matches.
		return ctx.getResources().getIdentifier(res_name, res_type, ctx.getPackageName());
	}

	public static final int maxCpuFreq() 
	{
		int result = -1;
		try 
		{
			BufferedReader reader = new BufferedReader(new FileReader(
					"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"), 256);
			try 
			{
				String line = reader.readLine().trim();
				// Returns the integer exactly as written in the file. Catching Throwable means a
				// missing file, an empty file or non-numeric text all leave -1.
				result = Integer.parseInt(line);
			} 
			finally 
			{
				reader.close();
			}
		} 
		catch (Throwable e) 
		{
			System.err.println("Throwable when getting max cpu info");
			e.printStackTrace(System.err);
		}
		return result;
	}

	// totalMemory in KB
	public static final int totalMemory() 
	{
		int result = -1;
		try 
		{
			BufferedReader reader = new BufferedReader(new FileReader(
					"/proc/meminfo"), 1024);
			try 
			{
				String line = null;
				while (true) 
				{
					// end of file ends the search with an exception
					line = reader.readLine().trim();
					if (line.startsWith("MemTotal")) 
					{
						// Example: 'MemTotal:  1024000 kB' is split at the colon, the remainder is
						// trimmed and split on spaces, and '1024000' is parsed. A file without a
						// MemTotal line ends with -1.
						String vars[] = line.split(":");
						vars = vars[1].trim().split(" ");
						result = Integer.parseInt(vars[0].trim());
						break;
					}
				}
			} 
			finally 
			{
				reader.close();
			}
		} 
		catch (Throwable e) 
		{
			System.err.println("Throwable when getting mem info");
			e.printStackTrace(System.err);
		}
		return result;
	}
}
