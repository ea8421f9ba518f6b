package com.torravex

import android.content.pm.ApplicationInfo
import cn.jpush.android.api.JPushInterface
import com.quasalix.core.ui.CoreApplication
import com.torravex.api.AccountApi
import com.torravex.api.AccountRepository
import com.torravex.api.ActivityApi
import com.torravex.api.DeliveryApi
import com.torravex.api.F2fOrderApi
import com.torravex.api.FirstPayGiveStore
import com.torravex.api.LogisticsApi
import com.torravex.api.MainApi
import com.torravex.api.MapLocationService
import com.torravex.api.MessageRepository
import com.torravex.api.OrderApi
import com.torravex.api.SettingStore
import com.torravex.api.ShopApi
import com.torravex.api.StoreRepository
import com.torravex.ui.logistics.baidu.LocationClientWrapper

/**
 * The application: creates each api class once, on first use (meManager once per account), and
 * holds the app-wide state. AccountRepository and StoreRepository read the last login mobile when
 * they are built, so they come after accountManager.
 */
class HsbApplication : CoreApplication() {
    val accountManager by lazy { AccountApi() }
    private var me: AccountRepository? = null
    val meManager: AccountRepository
        get() = me?.takeIf { it.isAvailable() } ?: AccountRepository().also { me = it }
    val commonManager by lazy { MainApi() }
    val shopManager by lazy { ShopApi() }
    val storeManager by lazy { StoreRepository() }
    val logisticsManager by lazy { LogisticsApi() }
    val msgManager by lazy { MessageRepository() }
    val deliveryManager by lazy { DeliveryApi() }
    val faceGiveManager by lazy { F2fOrderApi() }
    val activityManager by lazy { ActivityApi() }
    val settingManager by lazy { SettingStore() }
    val appHelper by lazy { MapLocationService(this) }
    val orderManager by lazy { OrderApi() }
    val payGiveManager by lazy { FirstPayGiveStore() }

    val isLoggedIn: Boolean
        get() = accountManager.isLoggedIn()

    /** The push registration id, sent with login and device registration. */
    val registrationId: String
        get() = JPushInterface.getRegistrationID(this)

    /**
     * End times (epoch ms) of running countdowns by name, e.g. the SMS code countdown that
     * VerifyCode resumes on another screen. Kept for the life of the process only.
     */
    val timerStore = HashMap<String, Long>()

    /** True for a debuggable build (the about screen then shows the test-build label). */
    fun isDebugMode(): Boolean {
        return applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }

    override fun onCreate() {
        instance = this
        super.onCreate()
    }

    companion object {
        @JvmStatic
        lateinit var instance: HsbApplication
            private set

        /** The one Baidu location client, shared by every LocationHelper. */
        @JvmStatic
        val baiduLocationHelper by lazy { LocationClientWrapper(instance) }
    }
}
