/*
 * Reads the app's own package details from PackageManager: the version code and name, and manifest
 * meta-data values.
 */
package com.quasalix.core.util

import android.content.Context
import android.content.pm.PackageManager

object AppInfo {
    fun getVersionCode(context: Context): Int {
        return context.packageManager.getPackageInfo(context.packageName, 0).versionCode
    }

    fun getVersionName(context: Context): String {
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }

    /** The application meta-data value under key, or "" when the manifest has none. */
    fun getMetaData(context: Context, key: String): String {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // Any meta-data type is turned into text by toString, so an integer value 5 comes back as
        // "5".
        return info.metaData?.get(key)?.toString() ?: ""
    }
}
