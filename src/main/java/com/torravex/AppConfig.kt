package com.torravex

import com.quasalix.core.ui.ImageCacheManager

/**
 * Every address and key the app reads. The backend's root comes from the manifest meta-data
 * "AppHost" (read through ImageCacheManager); every other address is built on it.
 */
class AppConfig private constructor() {
    /** WeChat open-platform app id, used for pay and the mini-program. */
    val appId = "wx0000000000000000"

    /** Baidu place-search key. */
    val appSecret = ""

    /** Baidu trace service id. */
    val versionCode = 0L

    fun appHost(): String {
        return ImageCacheManager.instance.getAppHost()
    }

    val apiBaseUrl: String
        get() = appHost()

    val downloadUrl: String
        get() = appHost() + "download"

    fun imageUploadUrl(): String {
        return appHost() + "image/upload"
    }

    /** Place search (Baidu's place/v2/search shape), answered by the backend. */
    val placeSearchUrl: String
        get() = appHost() + "place/v2/search"

    /** The logistics fee standard page (CarFragment's menu). */
    val logisticFeeUrl: String
        get() = appHost() + "logistics/feeStandard"

    /** The cargo insurance terms page (LogisticsInsuranceFragment). */
    val insuranceInfoUrl: String
        get() = appHost() + "logistics/insuranceInfo"

    fun getProductDetailUrl(id: Int): String {
        return appHost() + "product/" + id
    }

    /** Root of the web pages (activity pages, shop pages), without the trailing slash. */
    fun getWebBaseUrl(): String {
        return appHost().trimEnd('/')
    }

    /** The cash-back (roulette) activity page. */
    val rouletteUrl: String
        get() = getWebBaseUrl() + "/ghb-web/roulette/index.html"
    /** The shop's own web page (QR code, template preview); templates append their paths to it. */
    fun getShopUrl(id: Int): String {
        return appHost() + "microshop/" + id
    }

    /** 使用条款和服务协议 (login and about screens). */
    val useAgreementUrl: String
        get() = appHost() + "agreement/use"

    /** 叫车规则 (login and about screens). */
    val callCarRuleUrl: String
        get() = appHost() + "agreement/callCarRule"

    /** 付即送服务协议. */
    fun getUserAgreementUrl(): String {
        return appHost() + "agreement/user"
    }

    /** 智能仓储物流战略合作协议. */
    fun getTeamAgreementUrl(): String {
        return appHost() + "agreement/team"
    }

    /** 常见问题. */
    fun getFaqUrl(): String {
        return appHost() + "faq"
    }

    /** The express parcel insurance terms (InsuranceFragment). */
    val insuranceUrl: String
        get() = appHost() + "expressOrder/insuranceTerms"

    fun getFileDir(): String {
        return ImageCacheManager.instance.getCacheDir()
    }

    companion object {
        @JvmStatic
        val instance = AppConfig()
    }
}
