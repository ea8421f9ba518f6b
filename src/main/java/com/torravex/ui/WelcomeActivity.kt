/*
 * Splash screen that decides where the app goes after launch. Once the banner fetch answers, it
 * starts StartupLoader and a minimum-display timer; each of these lowers countdown and calls
 * navigateNext. Navigation proceeds only when both are done and the activity is resumed. A changed
 * version code sends the user to WelcomeFirstActivity. Otherwise storage permissions are
 * requested: a grant opens MainActivity, and a denial just closes the splash.
 */
package com.torravex.ui

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import com.quasalix.core.android.PermissionsManager
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.webView.WebViewActivity
import com.quasalix.core.util.AppInfo
import com.quasalix.core.util.ResultCallback2
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.StartupLoader
import com.torravex.model.BannerEntity
import com.torravex.ui.account.LoginActivity
import com.torravex.ui.welcome.WelcomeFirstActivity
import com.nostra13.universalimageloader.core.ImageLoader

class WelcomeActivity : BaseActivity() {
    //启动图最短显示时间(ms)
    private val splashDelay = 2000

    //启动时要等待的线程数量
    private var countdown = 2

    /**
     * Navigation waits while paused; onResume runs the check once more.
     */
    private var resumed = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //被带到前台时直接关闭
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            // Set when the system brings this activity forward in an existing task; returning here
            // skips the layout and every callback below.
            finish()
            return
        }

        setSwipeBackEnabled(false)
        setContentView(R.layout.activity_welcome)

        supportActionBar!!.hide()

        //体验按钮事件
        findViewById<TextView>(R.id.btnOk).setOnClickListener { _ ->
            requestPermissions(null)
        }
        //登录按钮事件
        findViewById<TextView>(R.id.btnLogin).setOnClickListener { _ ->
            requestPermissions(Runnable {
                // On grant, MainActivity is launched and this activity finished before this
                // runnable runs, so LoginActivity starts after MainActivity.
                launch(LoginActivity::class.java)
            })
        }

        //加载启动图片
        HsbApplication.instance.commonManager.fetchBanners(intArrayOf(1), object : ResultCallback2<HashMap<Int, List<BannerEntity>>>() {
            override fun onResult(error: String?, data: HashMap<Int, List<BannerEntity>>?) {
                // The loader and timer both start only once the fetch answers, error or not, so
                // the 2000 ms minimum counts from the banner response.
                StartupLoader().loadAll(Runnable {
                    countdown--
                    navigateNext()
                })
                //启动定时器
                startCountdown()

                // An error only skips the image; the loader and timer are already running, so
                // navigation still happens.
                if (!TextUtils.isEmpty(error)) return
                // An empty error is taken to mean data is non-null.
                if (data!!.containsKey(1)) {
                    val selectedBanners = data[1]
                    if(selectedBanners == null || selectedBanners.isEmpty()) return
                    //显示第一张
                    val ivSplash = findViewById<ImageView>(R.id.ivSplash)
                    // Only the first type-1 banner is shown and made clickable.
                    ImageLoader.getInstance().displayImage(selectedBanners[0].image, ivSplash)
                    //绑定事件
                    findViewById<ImageView>(R.id.ivSplash).setOnClickListener { _ ->
                        if (selectedBanners[0].targetType == 1) {
                            //打开网页
                            WebViewActivity.launcher.launch(this@WelcomeActivity, selectedBanners[0].targetValue!!, token = HsbApplication.instance.accountManager.getToken())
                        }
                    }
                }
            }
        })
    }

    override fun onBackPressed() {
        handleBackPress()
    }

    override fun onPause() {
        super.onPause()
        // While this is false, navigateNext returns early, so a finished countdown waits for
        // onResume.
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        // Example: the timer fires while the activity is paused and countdown reaches 0, but
        // navigateNext bails out; this call then completes the navigation. On the first resume,
        // countdown is still 2, so it returns.
        navigateNext()
    }

    /**
     * 开始等待倒数
     */
    private fun startCountdown() {
        Handler().postDelayed({
            countdown--
            navigateNext()
        }, splashDelay.toLong())
    }

    /**
     * 倒数完成并尝试跳转界面
     */
    private fun navigateNext() {
        // countdown starts at 2. The loader callback and the timer started after the banners take
        // off one each, so this runs on once both are done.
        if (countdown >= 1 || isFinishing || !resumed) return
        //读取已记录的最后版本
        val lastVersion = HsbApplication.instance.settingManager.readLastAppCode()
        val currentVersion = AppInfo.getVersionCode(this)
        //进行界面跳转
        if (lastVersion != currentVersion) {
            // The version is saved only on this path, so WelcomeFirstActivity appears once per new
            // version code. For example, a stored 5 against a current 6 shows it and stores 6.
            launch(WelcomeFirstActivity::class.java)
            //保存当前版本号
            HsbApplication.instance.settingManager.saveLastAppCode(currentVersion)
            finish()
        } else {
            // With the same version, the user goes straight to the permission request.
            requestPermissions(null)
        }
    }

    private fun requestPermissions(next: Runnable?) {
        PermissionsManager.getInstance().requestPermissions(BaseActivity.currentActivity, arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ), object : PermissionsManager.PermissionCallback() {
            override fun onPermissionGranted() {
                launch(MainActivity::class.java)
                finish()
                next?.run()
            }

            override fun onPermissionDenied(permission: String) {
                // Denial of the request finishes the splash without opening any other screen.
                finish()
            }
        })
    }
}
