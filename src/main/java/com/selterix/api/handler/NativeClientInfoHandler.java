/*
 * Answers a client-info command with the host app's version name, build number and default locale.
 * All values are read synchronously in process and returned through finish, and a failed package
 * lookup ends the command with error code 1 instead.
 */
package com.selterix.api.handler;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.JsonObject;
import com.selterix.api.ApiClient;
import com.selterix.api.util.LogUtil;

import java.util.Locale;

public class NativeClientInfoHandler extends CommandHandler
{
    private static NativeClientInfoHandler s_currentHandler;

    public NativeClientInfoHandler()
    {
        super();
    }

    public static NativeClientInfoHandler getCurrentHandler()
    {
        return s_currentHandler;
    }

    @Override
    protected void onFinished()
    {
        super.onFinished();
    }

    @Override
    protected void process()
    {
        LogUtil.i("NativeClientInfo");
        PackageInfo pkgInfo = null;
        try {
            // Looks up the running activity's own package with no flags, so only the basic version
            // fields are filled.
            pkgInfo = ApiClient.getInstance().getActivity().getPackageManager().getPackageInfo(ApiClient.getInstance().getActivity().getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e) {
            finish(1, "get package info failed.");
            return;
        }

        JsonObject joResponse = createResponse();
        joResponse.addProperty("versionName", pkgInfo.versionName);
        joResponse.addProperty("buildNo", pkgInfo.versionCode);
        // Locale.toString joins language and country, for example en_US, while getCountry alone
        // gives US.
        joResponse.addProperty("language", Locale.getDefault().toString());
        joResponse.addProperty("country", Locale.getDefault().getCountry());
        finish(joResponse);
    }
}
