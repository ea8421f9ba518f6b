package com.quasalix.core.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.widget.Toast

object MarketLauncher {

    /**
     * Opens the store page of appPackage through a market://details link. With marketPackage
     * empty the system lets the user pick a store; otherwise only that store app is asked.
     */
    fun openMarket(context: Context, appPackage: String, marketPackage: String) {
        if (TextUtils.isEmpty(appPackage))
            return

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackage"))
        if (!TextUtils.isEmpty(marketPackage)) {
            intent.setPackage(marketPackage)
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "未找到应用市场", Toast.LENGTH_SHORT).show()
        }
    }
}
