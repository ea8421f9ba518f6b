package com.torravex.ui.payGive

import android.view.View
import com.quasalix.core.ui.webView.WebViewActivity
import com.torravex.AppConfig

/** Shows the pay-and-give service agreement the order button refers to. */
class AgreementClickListener(private val fragment: CreateFrament) : View.OnClickListener {
    override fun onClick(v: View?) {
        WebViewActivity.launcher.launch(fragment.context!!, AppConfig.instance.getUserAgreementUrl(), title = "付即送服务协议")
    }
}
