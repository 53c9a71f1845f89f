/*
 * Static helpers that read device and package facts from the system. The lookups that can throw
 * NameNotFoundException return an empty string instead.
 */
package com.jalletix.baselibrary.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * 应用和设备信息
 */
public class AppInfoUtil {

    public static String getDeviceId(Context context) {
        // Returns the ANDROID_ID secure setting. Tests set this to a fixed value through
        // Settings.Secure.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 渠道: AndroidManifest里的meta-data CHANNEL
     */
    public static String getChannel(Context context) {
        try {
            // Reads the CHANNEL entry from the application's manifest meta-data bundle.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
