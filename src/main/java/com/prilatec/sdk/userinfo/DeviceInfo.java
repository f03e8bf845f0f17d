package com.prilatec.sdk.userinfo;

import android.content.Context;
import android.os.Build;

import com.prilatec.sdk.LogUtil;

import java.util.Locale;

/** The device facts sent with an ad request. */
public class DeviceInfo {
    private final Context mContext;
    private String country = "";

    public DeviceInfo(Context context) {
        mContext = context;
    }

    /** Reads the device's country from its locale; returns a short description for the log. */
    public String getDeviceInfo() {
        // Without a context, the JVM default locale is used.
        Locale locale = mContext != null
                ? mContext.getResources().getConfiguration().getLocales().get(0)
                : Locale.getDefault();
        // This is the only place country is set, so getCountry returns "" until this runs.
        country = locale.getCountry() == null ? "" : locale.getCountry();
        // For example: "maker model / Android 13 / KR".
        String info = Build.MANUFACTURER + " " + Build.MODEL + " / Android " + Build.VERSION.RELEASE + " / " + country;
        LogUtil.write_Log("", "DeviceInfo : " + info);
        return info;
    }

    /** ISO country code of the device, "" when unknown; never null. */
    public String getCountry() {
        return country;
    }
}
