package com.torravex.ui.account

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.webkit.WebView
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mobstat.StatService
import com.quasalix.core.android.PermissionsManager
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.MobileValidator
import com.quasalix.core.util.ResultCallback
import com.torravex.AppConfig
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.StartupLoader
import com.torravex.ui.common.StatEvents
import com.torravex.ui.common.VerifyCode
import com.torravex.ui.me.ChoiceBusniessActivity

/**
 * Login screen: checks a mobile number, asks VerifyCode to send an SMS code, and on submit passes
 * the mobile, the code, an optional invite code and the last location fix to the account manager.
 * It then picks the next screen from the account status.
 */
class LoginActivity : BaseActivity() {

    /**
     * onCreate assigns verifyCode last. The click handlers only read it when tapped, and taps are
     * handled after onCreate returns, so it is set before any handler can use it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.account_login)
        this.supportActionBar!!.setTitle("")
        this.supportActionBar!!.elevation = 0f
        this.supportActionBar!!.setLogo(null)

        // Location starts only after the coarse and fine location permissions are granted. If they
        // are denied, no client is created, and login later sends 0.0 for both coordinates.
        PermissionsManager.getInstance().requestPermissions(BaseActivity.currentActivity, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), object : PermissionsManager.PermissionCallback() {
            override fun onPermissionGranted() {
                startLocation()
            }

            override fun onPermissionDenied(permission: String) {

            }
        })


        var etMobile = findViewById<AutoCompleteTextView>(R.id.etMobile)
        // Fills in the mobile number the account manager kept from the previous login.
        etMobile.setText(HsbApplication.instance.accountManager.lastLoginMobile)

        findViewById<View>(R.id.tvGetCode).setOnClickListener {
            var etMobile = findViewById<AutoCompleteTextView>(R.id.etMobile)
            // The empty check comes first and has its own message, so MobileValidator only ever
            // sees text that is not empty.
            if (TextUtils.isEmpty(etMobile!!.text)) {
                this@LoginActivity.showInputError("请输入手机号码!")
            }
            else if (!MobileValidator.isValid(findViewById<AutoCompleteTextView>(R.id.etMobile).text.toString())) {
                this@LoginActivity.showInputError("手机号码格式错误!")
            } else {
                // Passing null clears any earlier error without showing a new one.
                this@LoginActivity.showInputError(null)

                PermissionsManager.getInstance().requestPermissions(BaseActivity.currentActivity, arrayOf(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS), object : PermissionsManager.PermissionCallback() {
                    override fun onPermissionGranted() {

                    }

                    override fun onPermissionDenied(permission: String) {

                    }
                })

                // Countdown ticks, code autofill and invite display come back through the
                // VerifyCode callbacks overridden below.
                this@LoginActivity.verifyCode!!.requestCode(0, findViewById<AutoCompleteTextView>(R.id.etMobile).text.toString())
            }
        }
        findViewById<View>(R.id.btnOk).setOnClickListener { login() }
        findViewById<TextView>(R.id.btnAgreement).setOnClickListener {
            this@LoginActivity.showWebDialog("广货宝使用条款和服务协议", AppConfig.instance.useAgreementUrl)
        }
        findViewById<TextView>(R.id.btnCarAgreement).setOnClickListener {
            this@LoginActivity.showWebDialog("广货宝叫车规则", AppConfig.instance.callCarRuleUrl)
        }

        // Both fields share one watcher, so the invite block is checked again whenever either the
        // mobile or the code text changes.
        findViewById<AutoCompleteTextView>(R.id.etMobile).addTextChangedListener(this.inviteWatcher)
        findViewById<EditText>(R.id.etCode).addTextChangedListener(this.inviteWatcher)

        this.verifyCode = object: VerifyCode(BaseActivity.currentActivity) {
            // Receives the seconds left. At 0 or below, the get-code button comes back and the
            // counter hides. Otherwise the button hides and the counter shows text such as "25s".
            override fun onCountdownTick(seconds: Int) {
                if (seconds < 1) {
                    findViewById<TextView>(R.id.tvGetCode).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvSeconds).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.tvGetCode).visibility = View.GONE
                    findViewById<TextView>(R.id.tvSeconds).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvSeconds).setText(seconds.toString() + "s")
                }
            }

            // A null code leaves whatever the user has typed in place.
            override fun onCodeReceived(code: String?) {
                if (code != null) {
                    findViewById<EditText>(R.id.etCode).setText(code)
                }
            }

            // Storing the mobile that needs an invite lets inviteWatcher hide the invite block
            // when the number is edited and show it again when that same number is typed back.
            override fun onInviteShown(mobile: String, shown: Boolean) {
                if (shown) {
                    this@LoginActivity.mobile = mobile
                    findViewById<FrameLayout>(R.id.flInvite).visibility = View.VISIBLE
                } else {
                    findViewById<FrameLayout>(R.id.flInvite).visibility = View.GONE
                }
            }

        }
    }

    /**
     * Opens a translucent dialog with no title bar, sets the given title, and loads the url into
     * its WebView. The OK button closes the dialog.
     */
    private fun showWebDialog(title: String, url: String) {
        val dialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.setContentView(R.layout.account_agreement)
        dialog.findViewById<View>(R.id.btnOK).setOnClickListener {
            dialog.dismiss()
        }
        (dialog.findViewById<TextView>(R.id.tvTitle)).text = title
        val wvWebView = dialog.findViewById<WebView>(R.id.webView)
        wvWebView.loadUrl(url)
        dialog.show()
    }

    private val inviteWatcher = object: TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun afterTextChanged(s: Editable) {
            val etMobile = findViewById<AutoCompleteTextView>(R.id.etMobile)
            // The trim removes characters up to and including the space, so trailing or leading
            // blanks do not hide the invite block for the same number.
            val mobile = etMobile.text.toString().trim { it <= ' ' }

            // The invite field stays visible only for the mobile number that required it
            if (!TextUtils.isEmpty(mobile) && mobile == this@LoginActivity.mobile) {
                findViewById<FrameLayout>(R.id.flInvite).visibility = View.VISIBLE
            } else {
                findViewById<FrameLayout>(R.id.flInvite).visibility = View.GONE
            }
        }

    }

    /**
     * Created at the end of onCreate. Both finish and onDestroy stop its timer.
     */
    private var verifyCode: VerifyCode? = null
    private var countdownSeconds = 30
    /**
     * The number for which VerifyCode reported that an invite is needed. It stays null until that
     * callback fires with shown set to true.
     */
    private var mobile: String? = null

    /**
     * Stops the countdown and then finishes. The slide-to-bottom transition is set after
     * super.finish so that it applies to this exit.
     */
    override fun finish() {
        this.verifyCode!!.stopTimer()
        super.finish()
        this.overridePendingTransition(R.anim.common_slide_in_bottom, R.anim.common_slide_out_bottom)
    }

    /**
     * Clears the errors on both the code and invite layouts. A non-empty message then goes to the
     * invite layout if the invite block is visible, and to the code layout otherwise, so mobile
     * errors also appear under one of these two fields.
     */
    private fun showInputError(error: String?) {
        findViewById<TextInputLayout>(R.id.tlCode).setErrorEnabled(false)
        findViewById<TextInputLayout>(R.id.tlInvite).setErrorEnabled(false)
        if (!TextUtils.isEmpty(error)) {
            if (findViewById<FrameLayout>(R.id.flInvite).visibility == View.VISIBLE) {
                findViewById<TextInputLayout>(R.id.tlInvite).error = error
            } else {
                findViewById<TextInputLayout>(R.id.tlCode).error = error
            }
        }
    }

    /**
     * Checks in order: mobile present, mobile format, code present, and, only while the invite
     * block is visible, invite present. It stops at the first failure. When the invite block is
     * hidden, invite is sent as an empty string.
     */
    private fun login() {
        StatService.onEvent(this, StatEvents.instance.loginEvent, "登录")
        if (TextUtils.isEmpty(findViewById<AutoCompleteTextView>(R.id.etMobile).text)) {
            this.showInputError("请输入手机号码!")
        } else if (!MobileValidator.isValid(findViewById<AutoCompleteTextView>(R.id.etMobile).text.toString())) {
            this.showInputError("手机号码格式错误!")
        } else if (TextUtils.isEmpty(findViewById<EditText>(R.id.etCode).text)) {
            this.showInputError("请输入验证码!")
        } else {
            var invite = ""
            if (findViewById<FrameLayout>(R.id.flInvite).visibility == View.VISIBLE) {
                if (TextUtils.isEmpty(findViewById<AutoCompleteTextView>(R.id.etInvite).text)) {
                    this.showInputError("请输入邀请码!")
                    return
                }
                invite = findViewById<AutoCompleteTextView>(R.id.etInvite).text.toString()
            }

            this.showInputError(null)

            ProgressDialog.show(BaseActivity.currentActivity)

            // With no fix yet, for example after a denied permission or before the first callback,
            // both coordinates are sent as 0.0.
            var longitude = 0.0
            var latitude = 0.0
            if (this.location != null) {
                longitude = this.location!!.longitude
                latitude = this.location!!.latitude
            }

            HsbApplication.instance.accountManager.login(findViewById<AutoCompleteTextView>(R.id.etMobile).text.toString(),
                    findViewById<EditText>(R.id.etCode).text.toString(),
                    invite,
                    longitude,
                    latitude, object : ResultCallback {
                override fun onResult(error: String?) {
                    // Sets the shared extras entry under timerTag to 0L on both success and
                    // failure.
                    HsbApplication.instance.extras[LoginActivity.timerTag] = 0L
                    if (!TextUtils.isEmpty(error)) {
                        ProgressDialog.dismiss()

                        StatService.onEvent(this@LoginActivity, StatEvents.instance.loginFailureEvent, "登录失败")
                        Toast.makeText(BaseActivity.currentActivity, error, Toast.LENGTH_SHORT).show()
                    } else {
                        // On success, all startup data is loaded before the progress dialog closes
                        // and the next screen is chosen.
                        StartupLoader().loadAll(Runnable {
                            HsbApplication.instance.extras["login401"] = false

                            ProgressDialog.dismiss()
                            // Routing: an account with no industry selected goes to business
                            // choice with isFrom set to 1. An audited account, or one whose info
                            // is not filled, opens its fragment only when meManager is available.
                            // Any other account opens the status fragment. Every branch then
                            // finishes this screen.
                            val accountStatus = HsbApplication.instance.accountManager.accountStatus!!
                            if (!accountStatus.isSelectedIndustry){
                                val intent = Intent(BaseActivity.currentActivity, ChoiceBusniessActivity::class.java)
                                 intent.putExtra("isFrom", 1)
                                startActivity(intent)
                            }else if (accountStatus.isAudited){
                                if(HsbApplication.instance.meManager.isAvailable()){
                                    CommonActivity.showFragment(RegisterStatusFragment())
                                }

                            }else if (!accountStatus.isInfoFilled){
                                if(HsbApplication.instance.meManager.isAvailable()){
                                    CommonActivity.showFragment(RegisterFragment())
                                }

                            }else{
                                CommonActivity.showFragment(RegisterStatusFragment())
                            }

                            this@LoginActivity.finish()

                        }, false)

                    }
                }
            })
        }
    }

    /**
     * Keeps the first non-null fix, then unregisters the listener and stops the client. So only
     * one location is used, even though scanSpan asks for repeated updates.
     */
    private var locationListener: BDAbstractLocationListener = object : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation?) {
            if (location != null) {
                this@LoginActivity.location = location

                if (locationClient != null) {
                    locationClient!!.unRegisterLocationListener(this)
                }

                if (locationClient != null) {
                    locationClient!!.stop()
                }

            }
        }
    }


    /**
     * Stops the countdown and the location client, in case the screen is destroyed before a fix
     * arrived.
     */
    override fun onDestroy() {
        super.onDestroy()
        this.verifyCode?.stopTimer()

        if (this.locationClient != null) {
            this.locationClient!!.stop()
        }
    }

    /**
     * Other classes can read the client, but only startLocation sets it.
     */
    var locationClient: LocationClient? = null
        private set
    private var location: BDLocation? = null

    /**
     * Asks for high accuracy with GPS on, bd09ll coordinates, a 2000 ms scan interval, and
     * address, description and POI details. The bd09ll longitude and latitude are the values login
     * later sends.
     */
    private fun startLocation() {
        val option = LocationClientOption()
        option.locationMode = LocationClientOption.LocationMode.Hight_Accuracy
        option.coorType = "bd09ll"
        option.scanSpan = 2000
        option.setIsNeedAddress(true)
        option.isOpenGps = true
        option.isLocationNotify = true
        option.setIsNeedLocationDescribe(true)
        option.setIsNeedLocationPoiList(true)
        option.setIgnoreKillProcess(false)
        option.isIgnoreCacheException = false
        option.setEnableSimulateGps(false)
        this.locationClient = LocationClient(applicationContext)
        this.locationClient?.registerLocationListener(this.locationListener)
        this.locationClient?.setLocOption(option)
        this.locationClient?.start()
    }


    companion object {
        /**
         * Key into HsbApplication.extras for the timer value that the login result resets to 0L.
         */
        private var timerTag = "LoginTimer"
    }
}
