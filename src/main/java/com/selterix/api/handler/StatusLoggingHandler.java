/*
 * Collects a snapshot of device and app status and posts it as string key-value pairs to a logging
 * URL. parse takes ping, frame rate, user and hero ids and the target url from the command
 * content. process then gathers build, version, locale, CPU and memory fields through the private
 * helpers, sends the map, and finishes with an empty success response whatever the request's
 * outcome. Each helper catches its own exceptions and reports unknown instead, so one unreadable
 * value does not stop the report.
 */
package com.selterix.api.handler;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.JsonObject;
import com.selterix.api.ApiClient;
import com.selterix.api.util.GsonUtil;
import com.selterix.api.util.HttpRequestUtil;
import com.selterix.api.util.LogUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class StatusLoggingHandler extends CommandHandler {
	private String m_sUrl = "http://log.example/Log/StatusLogging.ashx";

	private String m_ping = "";
	private String m_frameRate = "";
	private String m_sUserId = "";
	private String m_sHeroId = "";
	private String m_sSignalLevel = "";

	
	private static StatusLoggingHandler s_currentHandler;

	public StatusLoggingHandler() {
		super();
	}

	public static StatusLoggingHandler getCurrentHandler() {
		return s_currentHandler;
	}

	@Override
	protected void onFinished() {
		super.onFinished();
	}

	@Override
	protected void parse()
	{
		m_ping = GsonUtil.getAsString(m_jeContent, "ping");
		m_frameRate = GsonUtil.getAsString(m_jeContent, "frameRate");
		m_sUserId = GsonUtil.getAsString(m_jeContent, "userId");
		m_sHeroId = GsonUtil.getAsString(m_jeContent, "heroId");
		// This overwrites the default url field, so the report goes wherever the command's url
		// property points.
		m_sUrl = GsonUtil.getAsString(m_jeContent, "url");
	}

	@Override
	public void process() {
		LogUtil.d(" StatusLog :: ");
		
		HttpRequest();

		JsonObject joResponse = createResponse();
		finish(joResponse);
	}

	private void HttpRequest() // - map에 넣기
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("appId", ApiClient.getInstance().getActivity().getPackageName());
		// The device id, battery, network and charge fields are always sent as the fixed text
		// unknown.
		map.put("udid", "unknown");
		map.put("brand", android.os.Build.BRAND);
		map.put("model", android.os.Build.MODEL);
		map.put("osName", "Android");
		map.put("osVersion", android.os.Build.VERSION.RELEASE);
		map.put("version", getVersionName());
		map.put("versionCode", getVersionCode());
		map.put("language", getLanguage());
		map.put("country", getCountry());
		
		map.put("cpuUsage", getCpuUsage());
		map.put("freeMemory", getFreeMemoryInfo());
		map.put("ping", m_ping);
		map.put("frameRate", m_frameRate);
		
		map.put("batteryStatus", "unknown");
		map.put("networkType", "unknown");
		map.put("chargeType", "unknown");
		map.put("signalStrength", m_sSignalLevel);
		
		map.put("userId", m_sUserId); 
		map.put("heroId", m_sHeroId); 
				
		// Every value is a string, and ping, frame rate and the ids pass through exactly as
		// parsed.
		HttpRequestUtil.HttpRequest(m_sUrl, map);
	}

	private String getCpuUsage() {
		try {
			String[] cmd = { "/system/bin/sh", "-c", "cat /proc/stat" };
			Process process = Runtime.getRuntime().exec(cmd);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));

			String line = null;
			// Only the first line of /proc/stat is read, which is the aggregate cpu line. Its
			// counters are cumulative since boot, so the figure is an average over uptime rather
			// than the current load.
			line = reader.readLine();
			reader.close();
			process.destroy();
			// The aggregate line starts with cpu and two spaces, so splitting on single spaces
			// leaves an empty token at index 1 and the counters start at index 2.
			String[] temp = line.split("[ ]");

			// Example: user 200 + nice 50 + system 50 = 300, and idle 700, give total 1000 and the
			// result "30.0%".
			float user = Float.parseFloat(temp[2]) + Float.parseFloat(temp[3]) + Float.parseFloat(temp[4]);
			float idle = Float.parseFloat(temp[5]);
			float total = user + idle;

			// share of busy time among the first four cpu counters
			String result = String.valueOf(Math.floor(user / total * 100)) + "%";
			return result;
		} catch (Exception e) {
			// A null first line, a line with too few tokens, or a non-numeric token all end up
			// here.
			return "unknown";
		}
	}

	private String getFreeMemoryInfo() {
		try {
			ActivityManager activityManager = (ActivityManager) ApiClient
					.getInstance().getActivity()
					.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(memoryInfo);

			// Both figures are byte counts from MemoryInfo, for example 1500000000/4000000000.
			return memoryInfo.availMem + "/" + memoryInfo.totalMem;
		} catch (Exception e) {
			return "unknown";
		}
	}

	private String getVersionName() {
		String version = "unknown";

		try {
			PackageInfo info = getPackageInfo();
			if (info != null) {				
				version = info.versionName;
			}
		} catch (Exception e) {
		}
		return version;
	}
	
	private String getVersionCode() {
		String version = "unknown";

		try {
			PackageInfo info = getPackageInfo();
			if (info != null) {								
				version = Integer.toString(info.versionCode);
			}
		} catch (Exception e) {
		}
		return version;
	}


	private PackageInfo getPackageInfo()
	{
		PackageInfo pkgInfo = null;
		try
		{
			pkgInfo =
					ApiClient.getInstance().getActivity().getPackageManager()
							.getPackageInfo
									(
											ApiClient.getInstance().getActivity()
													.getPackageName(), 0
									);

		} catch (PackageManager.NameNotFoundException e)
		{
			// A failed lookup yields null, and the version helpers then keep their unknown
			// default.
			return pkgInfo;
		}
		return pkgInfo;
	}

	private String getLanguage()
	{
		try
		{
			// This uses the activity's resource configuration locale, so language is a bare code
			// such as en rather than the Locale.toString form.
			return ApiClient.getInstance().getActivity().getResources().getConfiguration().locale.getLanguage();
		}
		catch(Exception e)
		{
			return "unknown";
		}
	}

	private String getCountry()
	{
		try
		{
			return ApiClient.getInstance().getActivity().getResources().getConfiguration().locale.getCountry();
		}
		catch(Exception e)
		{
			return "unknown";
		}
	}
}
