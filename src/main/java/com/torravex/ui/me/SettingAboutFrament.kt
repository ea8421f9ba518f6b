/*
 * About screen showing the app version, a test-build label in debug mode, links to the agreements
 * and the FAQ, a dial button and the update status. Views are looked up once into nullable fields
 * by bindViews, which onViewCreated calls before any listener is attached. On open, checkUpdate
 * asks for the latest version and, depending on the answer, replaces the update row's click
 * listener with either an update dialog or a manual re-check. Agreement documents open from a
 * bottom menu that is built once and reused, each in a new full-screen dialog holding a WebView.
 */
package com.torravex.ui.me

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.baidu.mobstat.StatService
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.dialog.BottomSelectDialog
import com.quasalix.core.ui.webView.WebViewActivity
import com.quasalix.core.util.AppInfo
import com.quasalix.core.util.ResultCallback2
import com.quasalix.core.util.VersionUpdater
import com.torravex.AppConfig
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.VersionEntity
import com.torravex.ui.common.StatEvents

/**
 * 系统设置-关于
 */

@SuppressLint("ValidFragment")
class SettingAboutFrament : CommonFragment() {

    /**
     * Filled by bindViews; the update row's click listener is replaced by checkUpdate once a
     * version result arrives without error.
     */
    private var updateLayout: RelativeLayout? = null
    private var versionText: TextView? = null
    private var betaText: TextView? = null
    private var updateText: TextView? = null
    private var agreementLayout: FrameLayout? = null
    private var problemLayout: FrameLayout? = null
    private var callButton: View? = null
    /**
     * Created lazily on the first agreement tap and kept for later taps.
     */
    private var agreementMenu: BottomSelectDialog? = null

    /**
     * 初始化函数
     */
    private fun bindViews() {
        // Needs view to exist, so this works only from onViewCreated onward; each cast throws if
        // the layout holds a different view type under that id.
        updateLayout = view!!.findViewById<View>(R.id.flUpdate) as RelativeLayout
        versionText = view!!.findViewById<View>(R.id.tvVersion) as TextView
        betaText = view!!.findViewById<View>(R.id.tvBeta) as TextView
        updateText = view!!.findViewById<View>(R.id.tvVersionUpdate) as TextView
        agreementLayout = view!!.findViewById<View>(R.id.flAgreement) as FrameLayout
        problemLayout = view!!.findViewById<View>(R.id.flProblem) as FrameLayout
        callButton = view!!.findViewById<View>(R.id.btnCall)
    }

    /**
     * 关联布局
     */
    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so the root's layout params are not resolved against a
        // container.
        return inflater.inflate(R.layout.me_setting_about, null)
    }

    /**
     * 1.初始化函数。2.事件绑定
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = "关于我们"

        bindViews()

        // This first listener only records a statistics event; it stays in place if the version
        // fetch returns an error.
        updateLayout!!.setOnClickListener {
            // 统计>>检查升级
            StatService.onEvent(context, StatEvents.instance.updateVersionEvent, "检查更新")
        }
        agreementLayout!!.setOnClickListener {
            // 使用协议

            showAgreementMenu()
        }
        problemLayout!!.setOnClickListener {
            // 常见问题
            WebViewActivity.launcher.launch(context!!, AppConfig.instance.getFaqUrl())
        }

        // 检查升级
        checkUpdate()
        // 显示版本号
        versionText!!.text = "广货宝V${AppInfo.getVersionName(context!!)}"

        // 是否是测试版
        if (HsbApplication.instance.isDebugMode()) {
            betaText!!.visibility = View.VISIBLE
            betaText!!.text = "内部测试 2018/06/29 17:17"
        } else {
            betaText!!.visibility = View.GONE
        }

        // ACTION_DIAL only opens the dialer with the number filled in; the call itself is not
        // placed.
        callButton!!.setOnClickListener {
            // 拨打客服电话
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:020-12345678"))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }

    private fun checkUpdate() {
        // The same callback object is reused for manual re-checks, so the results of both the
        // automatic and the manual fetch pass through this onResult.
        HsbApplication.instance.commonManager.fetchAppVersion(true, object : ResultCallback2<VersionEntity>() {
            override fun onResult(error: String?, value: VersionEntity?) {
                // A non-empty error is dropped without feedback and leaves the current click
                // listener unchanged.
                if (TextUtils.isEmpty(error)) {
                    // Returns quietly when the fragment no longer has a context, for example when
                    // the result arrives after it was detached.
                    val version = AppInfo.getVersionCode(context ?: return)
                    // Compared by integer version code: remote 13 against local 12 marks a new
                    // version, while 12 against 12 or lower falls to the re-check branch.
                    if (value!!.versionCode > version) {
                        updateText!!.text = "有新版本"
                        updateText!!.setTextColor(0xffff5555.toInt())
                        updateLayout!!.setOnClickListener {
                            VersionUpdater.showUpdateDialog(context!!, value.link!!, value.changeLog!!)
                        }
                    } else {
                        // Tapping starts a fresh fetch with false as the first argument and marks
                        // the row through its tag.
                        updateLayout!!.setOnClickListener {
                            HsbApplication.instance.commonManager.fetchAppVersion(false, this)
                            updateLayout!!.tag = true
                        }
                        // The tag is null after the automatic check on opening, so no toast
                        // appears then; after a manual tap it is set and never cleared, so each
                        // later up-to-date result shows the toast.
                        if (updateLayout!!.tag != null) {
                            Toast.makeText(context, "已是最新版", Toast.LENGTH_SHORT).show()
                        }

                    }
                }
            }
        })
    }

    private fun showAgreementMenu() {
        if (agreementMenu == null) {
            agreementMenu = BottomSelectDialog(context!!)
            agreementMenu!!.apply {
                addButton("使用条款及服务协议", View.OnClickListener {
                    showDocumentDialog("广货宝使用条款和服务协议", AppConfig.instance.useAgreementUrl)
                })
                addButton("广货宝叫车规则", View.OnClickListener {
                    showDocumentDialog("广货宝叫车规则", AppConfig.instance.callCarRuleUrl)
                })
                addButton("付即送服务协议", View.OnClickListener {
                    showDocumentDialog("付即送服务协议", AppConfig.instance.getUserAgreementUrl())
                })
                addButton("智能仓储物流战略合作协议", View.OnClickListener {
                    showDocumentDialog("战略合作协议", AppConfig.instance.getTeamAgreementUrl())
                })
                addButton("取消", 0xffff5555.toInt(), null)
            }
        }
        agreementMenu!!.show()
    }

    private fun showDocumentDialog(title: String, url: String) {
        // A new dialog is built on every call; its OK button closes it through
        // DismissDialogListener, and its WebView loads the given url each time.
        val dialogs = Dialog(context!!, android.R.style.Theme_Translucent_NoTitleBar)
        dialogs.setContentView(R.layout.account_agreement)

        dialogs.findViewById<View>(R.id.btnOK).setOnClickListener(DismissDialogListener(dialogs))
        (dialogs.findViewById<View>(R.id.tvTitle) as TextView).text = title
        (dialogs.findViewById<View>(R.id.webView) as WebView).loadUrl(url)
        dialogs.show()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
