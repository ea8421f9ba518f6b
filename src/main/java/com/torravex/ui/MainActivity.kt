package com.torravex.ui

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.View
import android.widget.RadioButton
import android.widget.Toast

import cn.jpush.android.api.JPushInterface

import com.quasalix.core.util.AppInfo
import com.quasalix.core.util.ResultCallback2
import com.quasalix.core.util.VersionUpdater
import com.quasalix.core.ui.BaseActivity
import com.torravex.AppConfig
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.MsgCountEntity
import com.torravex.model.PosterEntity
import com.torravex.model.VersionEntity
import com.torravex.ui.common.Permission
import com.torravex.ui.common.PermissionClickListener
import com.torravex.ui.common.PosterDialog
import com.torravex.ui.main.HomeFragment
import com.torravex.ui.main.MeFragment
import com.torravex.ui.main.MoneyFragment
import com.torravex.ui.main.OrderFragment
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.main_activity.*

class MainActivity : BaseActivity() {
    private var lastBackPressTime: Long = 0
    private var currentTab: Int = 0
    private lateinit var tabButtons: Array<RadioButton>
    private var posterShowing: Boolean = false
    private var pointShown = false

    // getItem always hands back these same four instances, which is what lets the tab listener
    // cast index 2 to MoneyFragment and call refreshData on the page it shows.
    private val pagerAdapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
        private val fragments = arrayOf(
                HomeFragment(),
                OrderFragment(),
                MoneyFragment(),
                MeFragment()
        )

        override fun getItem(i: Int): Fragment? {
            return if (i < fragments.size) {
                fragments[i]
            } else {
                null
            }
        }

        override fun getCount(): Int {
            return fragments.size
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSwipeBackEnabled(false)

        setContentView(R.layout.main_activity)

        supportActionBar!!.hide()

        initTabs()

        checkVersion()

        EventBus.getDefault().register(this)

        // With only four pages, a limit of 4 keeps every page alive while the user switches tabs.
        vPager.offscreenPageLimit = 4
    }

    private fun initTabs() {
        val rbHome = findViewById<RadioButton>(R.id.rbHome)
        val rbOrder = findViewById<RadioButton>(R.id.rbOrder)
        val rbMoney = findViewById<RadioButton>(R.id.rbMoney)
        val rbMe = findViewById<RadioButton>(R.id.rbMe)

        tabButtons = arrayOf(rbHome, rbOrder, rbMoney, rbMe)

        //扩大点击区域
        btnHome.setOnClickListener { rbHome.isChecked = true }
        btnOrder.setOnClickListener { rbOrder.isChecked = true }
        btnMoney.setOnClickListener { rbMoney.isChecked = true }
        btnMe.setOnClickListener { rbMe.isChecked = true }

        rlTabs.setOnCheckedChangeListener { radioGroup, radioButton ->
            if (radioButton == null)
                return@setOnCheckedChangeListener

            when (radioButton.id) {
                R.id.rbHome -> {
                    tvHome.setTextColor(0xffff5555.toInt())
                    tvOrder.setTextColor(0xffc1c1c1.toInt())
                    tvMoney.setTextColor(0xffc1c1c1.toInt())
                    tvMe.setTextColor(0xffc1c1c1.toInt())
                    currentTab = 0
                }
                R.id.rbOrder -> {
                    tvHome.setTextColor(0xffc1c1c1.toInt())
                    tvOrder.setTextColor(0xffff5555.toInt())
                    tvMe.setTextColor(0xffc1c1c1.toInt())
                    tvMoney.setTextColor(0xffc1c1c1.toInt())

                    if (!PermissionClickListener.checkPermission(Permission.SellerOrder, null)) {
                        // Without the permission, re-checking the previous tab fires this listener
                        // again for that tab, which restores its text colors. Returning here
                        // leaves currentTab and the pager unchanged.
                        tabButtons[currentTab].isChecked = true
                        return@setOnCheckedChangeListener
                    }
                    currentTab = 1
                }
                R.id.rbMe -> {
                    tvHome.setTextColor(0xffc1c1c1.toInt())
                    tvOrder.setTextColor(0xffc1c1c1.toInt())
                    tvMoney.setTextColor(0xffc1c1c1.toInt())
                    tvMe.setTextColor(0xffff5555.toInt())
                    currentTab = 3
                }
                R.id.rbMoney -> {
                    tvHome.setTextColor(0xffc1c1c1.toInt())
                    tvOrder.setTextColor(0xffc1c1c1.toInt())
                    tvMe.setTextColor(0xffc1c1c1.toInt())
                    tvMoney.setTextColor(0xffff5555.toInt())

                    if (!PermissionClickListener.checkPermission(Permission.SellerFinance, null)) {
                        tabButtons[currentTab].isChecked = true
                        return@setOnCheckedChangeListener
                    }
                    currentTab = 2
                }
            }

            // Guards against a loop with onPageSelected, which checks the matching radio button
            // whenever the pager moves.
            if (vPager.currentItem != currentTab) {
                vPager.currentItem = currentTab
                // currentTab is read when the delayed block runs, 100 ms later, so the refresh is
                // skipped if the user has already moved off tab 2.
                vPager.postDelayed({
                    if (currentTab == 2)
                        (pagerAdapter.getItem(2) as MoneyFragment).refreshData()
                }, 100)
            }
        }

        vPager.adapter = pagerAdapter
        vPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                val checkedId = rlTabs.checkedButton
                // Keeps the radio group in step with swipes. The check is skipped when the button
                // already matches, so the checked-change listener is not fired twice.
                if (checkedId != tabButtons[position])
                    tabButtons[position].isChecked = true
            }

            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        })
    }

    fun selectOrderTab() {
        rbOrder.isChecked = true
    }

    private fun checkVersion() {
        HsbApplication.instance.commonManager.fetchAppVersion(
                false,
                object : ResultCallback2<VersionEntity>() {
                    override fun onResult(error: String?, entity: VersionEntity?) {
                        // An empty or null error means the request succeeded. Failures are ignored
                        // silently.
                        if (TextUtils.isEmpty(error)) {
                            val currentVersionCode = AppInfo.getVersionCode(this@MainActivity)
                            // The update dialog appears only when the server's versionCode is
                            // strictly higher than the installed one.
                            if (entity != null && entity.versionCode > currentVersionCode) {
                                VersionUpdater.showUpdateDialog(
                                        this@MainActivity,
                                        entity.link!!,
                                        entity.changeLog!!,
                                        entity.forceUpdate,
                                        null,
                                        "使用星购小程序",
                                        Runnable {
                                            val api = WXAPIFactory.createWXAPI(this@MainActivity, AppConfig.instance.appId)

                                            val req = WXLaunchMiniProgram.Req()
                                            req.userName = "YOUR_MINI_PROGRAM_ID"
                                            req.miniprogramType = 0
                                            api.sendReq(req)
                                        }
                                )
                            }
                        }
                    }
                }
        )
    }

    override fun onResume() {
        super.onResume()

        if (HsbApplication.instance.isLoggedIn) {
            HsbApplication.instance.commonManager.registerDevice(
                    JPushInterface.getRegistrationID(this),
                    null
            )

            HsbApplication.instance.msgManager.getUnreadCount(object : ResultCallback2<MsgCountEntity>() {
                override fun onResult(error: String?, entity: MsgCountEntity?) {
                    if (TextUtils.isEmpty(error)) {
                        // The dot shows if either the notice count or the user-message count is
                        // above zero.
                        if (entity!!.noticeMsgCount > 0 || entity.userMsgCount > 0) {
                            findViewById<View>(R.id.vOrderPoint4).visibility = View.VISIBLE
                            postPointState(true)
                        } else {
                            findViewById<View>(R.id.vOrderPoint4).visibility = View.GONE
                            postPointState(false)
                        }
                    }
                }
            })
        } else {
            // When logged out, both order dots are hidden and the hidden state is broadcast.
            findViewById<View>(R.id.vOrderPoint2).visibility = View.GONE
            findViewById<View>(R.id.vOrderPoint4).visibility = View.GONE
            postPointState(false)
        }

        if (HsbApplication.instance.isLoggedIn) {
            // The fetch is asynchronous, so posterShowing is tested again in the callback. This
            // stops repeated resumes from stacking several poster dialogs.
            if (!posterShowing) {

                HsbApplication.instance.commonManager.fetchPoster(object : ResultCallback2<PosterEntity>() {
                    override fun onResult(error: String?, entity: PosterEntity?) {
                        if (TextUtils.isEmpty(error) && entity != null && !posterShowing) {
                            posterShowing = true

                            val dialog = PosterDialog(this@MainActivity, entity)
                            // Clearing the flag on dismiss lets a later resume show a poster
                            // again.
                            dialog.setOnDismissListener { posterShowing = false }
                            dialog.show()
                        }
                    }
                })
            }
        }
    }

    // Posts a type 4 event. This activity's own handler reacts only to type 2, so the post does
    // not loop back here.
    private fun postPointState(pointShown: Boolean) {
        val event = OrderPointEvent()
        event.type = 4
        event.visible = pointShown
        EventBus.getDefault().post(event)

        // Cached so that getPointShown can report the last broadcast state.
        this.pointShown = pointShown;
    }

    fun getPointShown(): Boolean {
        return pointShown
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onBackPressed() {
        // The first press, or any press more than 2000 ms after the last one, only shows the hint
        // and starts a new window. For example, presses at t and t+1500 ms exit the app, while
        // presses at t and t+2500 ms show the hint twice.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis()

            Toast.makeText(this@MainActivity, "再按一次退出程序", Toast.LENGTH_SHORT).show()
        } else {
            BaseActivity.finishAll()
            System.exit(0)
        }
    }

    class OrderPointEvent {
        var type: Int = 0
        var visible: Boolean = false
    }

    // EventBus delivers to onEventMainThread on the main thread. The subscription lasts from
    // register in onCreate to unregister in onDestroy.
    fun onEventMainThread(event: OrderPointEvent) {
        if (event.type == 2) {
            findViewById<View>(R.id.vOrderPoint2).visibility = if (event.visible) View.VISIBLE else View.GONE
        }
    }
}
