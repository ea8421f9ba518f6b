package com.torravex.ui.me

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.ui.widget.DefaultViewPager
import com.quasalix.core.util.ResultCallback
import com.torravex.R
import com.torravex.model.PosterEntity
import com.torravex.ui.common.PosterDialog
import com.torravex.ui.ScreenDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Job 7: the three coupon lists with their rules, and giving coupons away. */
@RunWith(RobolectricTestRunner::class)
class CouponsTest : MoneyScreens() {

    @Test
    fun couponsAreListedByStateAndGivenOrTakenBack() {
        // the gift is shared under the shop's name
        var registered = false
        // The shop must exist before the coupons are added; waitFor polls until the callback
        // reports no error.
        app.shopManager.createShop(1, 0, "小王服装店", "小王服饰有限公司", "白马服装市场A座", "13800138001", "", "小王", 101, "",
                object : ResultCallback {
                    override fun onResult(error: String?) {
                        registered = error == null
                    }
                })
        waitFor { registered }
        // The expiry assertion below expects today plus 30 days, so 30 here is days until expiry;
        // -1 makes the third coupon already expired.
        val gift = server.addCoupon(mobile, "满100减10", 10.0, 100.0, 30, true)
        server.addCoupon(mobile, "无门槛5元", 5.0, 0.0, 30, false)
        server.addCoupon(mobile, "过期券", 8.0, 50.0, -1, true)
        server.useCoupon(mobile, server.addCoupon(mobile, "已用券", 3.0, 0.0, 30, false))

        val tickets = TicketsFragment()
        val host = open(tickets)
        val pager = tickets.v<DefaultViewPager>(R.id.viewPager)
        fun page(i: Int) = pager.views[i] as DefaultListView
        // Two unused coupons, the 10 and the 5; the expired and used ones go to their own tabs.
        waitFor { tickets.text(R.id.tvUnuser) == "未使用(2)" }
        assertEquals(listOf("￥10", "满100元可用", "满100减10", "全场通用"), texts(page(0).row(0)).take(4))
        assertEquals("无最低金额限制", texts(page(0).row(1))[1])
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, page(0).row(0).layoutParams.width)
        val expiry = page(0).row(0).findViewById<TextView>(R.id.tvDate)
        // 30 × 86400000 ms is 30 days from now, formatted the way the row shows it.
        assertEquals(java.text.SimpleDateFormat("yyyy.MM.dd").format(java.util.Date(System.currentTimeMillis() + 30 * 86400000L)) + "到期", expiry.text.toString())
        // The height is non-zero only because row() has measured and laid out the list at
        // 1080×4000.
        assertTrue(expiry.height > 0)
        page(0).row(0).findViewById<View>(R.id.tvRule).performClick()
        val rule = ShadowDialog.getLatestDialog()
        assertEquals("满100元可用，不与其他优惠同享", rule.findViewById<TextView>(R.id.tvIntroduction).text.toString())
        rule.findViewById<View>(R.id.btnOK).performClick()
        assertFalse(rule.isShowing)
        // Switching pages loads that tab; its label count is what the test waits on.
        pager.currentItem = 1
        waitFor { tickets.text(R.id.tvExpired) == "已过期(1)" }
        assertTrue(texts(page(1).row(0)).last { it.endsWith("已过期") }.isNotEmpty())
        pager.currentItem = 2
        waitFor { tickets.text(R.id.tvUsed) == "已使用(1)" }

        // only unused, giftable coupons can be given; the share link holds them
        clickMenu(host, "转赠")
        val give = host.currentFragment as TicketGiveFragment
        val list = give.v<DefaultListView>(R.id.lvLoad)
        // Only one row can be given: the 100-minus-10 coupon.
        waitFor { list.rows() == 1 }
        // Confirming with nothing ticked only shows the choose-a-coupon toast.
        clickMenu(host, "确认")
        assertEquals("请选择优惠券", toast())
        list.clickRow(0)
        assertTrue(list.row(0).findViewById<CheckBox>(R.id.rbItem).isChecked)
        clickMenu(host, "确认")
        // Confirming takes the coupon off the account on the server.
        waitFor { !server.couponHeld(mobile, gift) }
        settle()
        assertEquals("请选择优惠券", toast()) // no error came back

        // back from the completed share: the gift stays given
        leaveAndReturn(host)
        waitFor { list.rows() == 0 }
        assertEquals("请选择优惠券", toast())
        assertFalse(server.couponHeld(mobile, gift))
    }

    @Test
    fun theFilteredCouponChoiceKeepsItsFiltersWhenRecreated() {
        // Opened through a controller so the activity can be re-created; the constructor arguments
        // are passed as they stand.
        val controller = ScreenDriver.openController(TicketSelectFragment(1, 2, 10.0, 100.0, 3.0, 0.5, null))
        settle()
        fun couponLoads() = server.requests().filter { it.contains("coupon", ignoreCase = true) }
        // Counts every request mentioning coupon; the first load makes exactly one.
        assertEquals(listOf("POST logistics/coupons"), couponLoads())
        controller.recreate()
        settle()
        // re-created (rotation): the filtered list loads again, not the plain coupon codes
        assertEquals(listOf("POST logistics/coupons", "POST logistics/coupons"), couponLoads())
        ScreenDriver.closeAll(server)
    }

    @Test
    fun aCouponPosterOpensTheCoupons() {
        val poster = PosterEntity()
        // With type set to 1, tapping the image closes the dialog and starts TicketsFragment in a
        // new activity.
        poster.type = 1
        val dialog = PosterDialog(BaseActivity.currentActivity, poster)
        dialog.show()
        dialog.findViewById<View>(R.id.imageView).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(follow().currentFragment is TicketsFragment)
    }
}
