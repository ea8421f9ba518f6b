/*
 * The login check runs first and returns, so a logged-out tap on a login-only promotion stops at
 * the login screen and has to be repeated afterwards. Any targetType other than 1, or an empty
 * targetValue, makes the tap do nothing.
 */
package com.torravex.ui.main

import android.text.TextUtils
import android.view.View
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.webView.WebViewActivity
import com.torravex.HsbApplication
import com.torravex.model.PromotionEntity
import com.torravex.ui.account.LoginActivity

/**
 * 推广图、焦点图的点击：需要登录的先去登录；目标类型 1 打开网页 targetValue（带登录令牌）。
 */
open class PromotionClickListener(private val promotion: PromotionEntity.ListOfPromotionImageEntity) : View.OnClickListener {

    override fun onClick(v: View) {
        if (promotion.needLogin && !HsbApplication.instance.isLoggedIn) {
            // Launches from whichever activity is current rather than from the tapped view's
            // context.
            BaseActivity.currentActivity.launch(LoginActivity::class.java)
            return
        }
        if (promotion.targetType == 1 && !TextUtils.isEmpty(promotion.targetValue)) {
            WebViewActivity.launcher.launch(v.context, promotion.targetValue,
                    token = HsbApplication.instance.accountManager.getToken())
        }
    }
}
