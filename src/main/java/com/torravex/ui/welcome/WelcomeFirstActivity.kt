/*
 * Runs the four-page intro and then, through the storage permission request, hands over to the
 * main screen. The pager serves the fixed fragment instances in pages. A page listener keeps the
 * bottom buttons hidden except on the last page and toggles the third page's second image. Both
 * buttons share requestPermissions; the login button only adds a Runnable that opens LoginActivity
 * after MainActivity.
 */
package com.torravex.ui.welcome

import android.Manifest
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import com.quasalix.core.android.PermissionsManager
import com.quasalix.core.ui.BaseActivity
import com.torravex.R
import com.torravex.ui.MainActivity
import com.torravex.ui.account.LoginActivity

/**
 * 首次启动的引导页：WelcomeActivity 在新版本第一次运行时打开。四页介绍，最后一页显示“体验”和“登录”，
 * 之后与 WelcomeActivity 一样申请存储权限并进入主页。
 */
class WelcomeFirstActivity : BaseActivity() {
    /**
     * The instances are created once and reused by the adapter, so the listener can reach pages[2]
     * directly; index 2 must stay a Welcome2Fragment or the cast fails.
     */
    private val pages = arrayOf(Welcome0Fragment(), Welcome1Fragment(), Welcome2Fragment(), Welcome3Fragment())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSwipeBackEnabled(false)
        setContentView(R.layout.welcome_first)
        supportActionBar!!.hide()

        val buttons = findViewById<View>(R.id.llButtons)
        // The buttons start hidden because the pager opens on page 0, and onPageSelected is not
        // called for that first page.
        buttons.visibility = View.GONE
        val pager = findViewById<ViewPager>(R.id.vPager)
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment = pages[position]

            override fun getCount(): Int = pages.size
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // 第三页到达后才显示预览图；按钮只在最后一页
                (pages[2] as Welcome2Fragment).setSecondImageVisible(position == 2)
                buttons.visibility = if (position == pages.size - 1) View.VISIBLE else View.GONE
            }
        })

        //体验按钮事件
        findViewById<View>(R.id.btnOk).setOnClickListener { requestPermissions(null) }
        //登录按钮事件
        findViewById<View>(R.id.btnLogin).setOnClickListener {
            requestPermissions(Runnable { launch(LoginActivity::class.java) })
        }
    }

    /** As WelcomeActivity: granted opens MainActivity (then next above it), denied closes the intro. */
    private fun requestPermissions(next: Runnable?) {
        PermissionsManager.getInstance().requestPermissions(this, arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ), object : PermissionsManager.PermissionCallback() {
            override fun onPermissionGranted() {
                launch(MainActivity::class.java)
                finish()
                // This runs after finish and after MainActivity is launched, so LoginActivity is
                // started last and ends up on top.
                next?.run()
            }

            override fun onPermissionDenied(permission: String) {
                finish()
            }
        })
    }
}
