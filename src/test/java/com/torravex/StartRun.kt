package com.torravex

import android.view.View
import com.torravex.standin.MainTabsRoutes
import com.torravex.standin.StandInServer
import com.torravex.ui.AppDriver
import com.torravex.ui.MainActivity
import com.torravex.ui.account.LoginActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README: mvn -B -o test -Dtest=StartRun; its name keeps it out of the default
 * test run). Starts the stand-in server with some content, launches WelcomeActivity from the
 * manifest's launch intent with the real HsbApplication, and goes on as a first-time user does:
 * splash and startup chain, the intro, the storage permission, MainActivity with LoginActivity
 * above it, login, then each of the four tabs. Saves a screenshot of each under target/start/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartRun {
    @Test
    fun start() {
        val server = StandInServer.start()
        server.reset()
        server.addBanner(1, StandInServer.BASE_URL + "splash.png", 1, StandInServer.BASE_URL + "welcome")
        server.addBanner(2, StandInServer.BASE_URL + "focus1.png", 1, StandInServer.BASE_URL + "focus1")
        MainTabsRoutes.addHeadline(server, "新用户首单立减10元", "活动期间新用户首单立减10元。")
        MainTabsRoutes.addHeadline(server, "同城物流全面开通", "同城物流已开通全部区域。")
        MainTabsRoutes.addPromotion(server, 1, "同城急送", "一小时送达", StandInServer.BASE_URL + "p1.png|1|" + StandInServer.BASE_URL + "p1")
        MainTabsRoutes.addPromotion(server, 3, "仓储优惠", "", StandInServer.BASE_URL + "p3.png|1|" + StandInServer.BASE_URL + "p3")
        server.addMessage(1, "系统通知", "欢迎使用")
        val now = System.currentTimeMillis()
        MainTabsRoutes.addActivity(server, 3, true, now - 3600000, now + 3600000)
        val driver = AppDriver(server)
        // the shop behind the account that logs in: registered and audited
        val mobile = "13800138000"
        driver.openShop(mobile)
        server.addCoupon(mobile, "满100减10", 10.0, 100.0, 30, false)

        val main = driver.startToMain(login = true, shots = "01")
        val login = driver.next(LoginActivity::class.java)
        driver.shot(login, "02-login")
        driver.logIn(login, mobile)
        // an audited account is shown its audit steps; back from them to the tabs
        driver.shot(driver.next(com.quasalix.core.ui.CommonActivity::class.java), "02-audit")
        driver.backTo(main)

        val tabs = listOf(R.id.btnHome to "home", R.id.btnOrder to "orders", R.id.btnMoney to "money", R.id.btnMe to "me")
        for ((index, tab) in tabs.withIndex()) {
            main.findViewById<View>(tab.first).performClick()
            driver.advance(200)
            driver.shot(main, "03-tab$index-${tab.second}")
        }
        driver.closeAll()
    }
}
