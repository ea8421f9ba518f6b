package com.torravex.ui.me

import android.view.View
import android.widget.CheckBox
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.util.ResultCallback2
import com.torravex.R
import com.torravex.model.PrepaidCardOrderEntity
import de.greenrobot.event.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 5 and 6: buying a prepaid logistics card through the cashier, and the cashier's rules. */
@RunWith(RobolectricTestRunner::class)
class CashierTest : MoneyScreens() {
    /** The cashier's results, as the order screens hear them. */
    class Results {
        /**
         * Events are appended in arrival order, so index 0 is the first payment's result and index
         * 1 the second's.
         */
        val events = ArrayList<PayWayFragment.PayResultEvent>()
        fun onEvent(event: PayWayFragment.PayResultEvent) {
            events.add(event)
        }
    }

    private val results = Results()

    /**
     * The default bus outlives each test instance, so the matching unregister after the test keeps
     * this listener from collecting a later test's events.
     */
    @Before
    fun listen() = EventBus.getDefault().register(results)

    @After
    fun stopListening() = EventBus.getDefault().unregister(results)

    /**
     * Read fresh from the server's wallet for the test account on every call, so it reflects only
     * what the server has credited.
     */
    private fun cardBalance() = server.wallet(mobile).get("logisticsCardAssets").asDouble

    private fun cashier(orderId: Int, amount: Double): PayWayFragment {
        // The last argument is the sender name; it comes back as senderName in the PayResultEvent,
        // which the second test checks against OrderFragment.
        PayWayFragment.startPaymentWithSender(BaseActivity.currentActivity, orderId, "物流运费", "物流运费 $amount", "ZPT", "OrderFragment")
        // Waits until the start is recorded; follow then builds that CommonActivity so its
        // PayWayFragment exists.
        waitFor { shadowOf(BaseActivity.currentActivity).peekNextStartedActivity() != null }
        return follow().currentFragment as PayWayFragment
    }

    @Test
    fun prepaidCardIsBoughtOnlyOncePaid() {
        val buy = BuyPrepaidCarFragment()
        open(buy)
        val list = buy.view as DefaultListView
        // Three rows are expected; row 0 is the card with a face value of 100 sold for 95.
        waitFor { list.rows() == 3 }
        assertEquals(listOf("物流卡100元", "面值 ￥100", "运费抵扣，长期有效", "￥95"), texts(list.row(0)))
        list.clickRow(0)
        waitFor { shadowOf(BaseActivity.currentActivity).peekNextStartedActivity() != null }
        val payHost = follow()
        val pay = payHost.currentFragment as PayWayFragment
        assertEquals("¥95.00", pay.text(R.id.tvPrice))
        // When the card itself is being bought, the pay-by-card button is hidden and WeChat app
        // pay is preselected.
        assertEquals(View.GONE, pay.v<View>(R.id.btnPrepaidCard).visibility)
        assertTrue(pay.v<CheckBox>(R.id.cbWechatApp).isChecked)

        // WeChat pay is asked for; without its answer the order stays unpaid
        pay.click(R.id.btnOk)
        // Waits until the last request the server saw is the pay call; idle then lets its answer
        // be handled on the main looper.
        waitFor { server.requests().last() == "POST payment/pay" }
        idle()
        assertEquals(0.0, cardBalance(), 0.001)
        // Backing out without a WeChat answer finishes the cashier and posts one failed result.
        payHost.handleBackPress()
        assertTrue(payHost.isFinishing)
        assertEquals(listOf(false), results.events.map { it.isSuccess })

        val orderId = server.lastOrderId("GHB_LOGISTICS_CARD")
        // markPaid returns true only the first time. The card is credited its face value of 100,
        // not the 95 paid.
        assertTrue(server.markPaid("GHB_LOGISTICS_CARD", orderId))
        assertFalse(server.markPaid("GHB_LOGISTICS_CARD", orderId))
        assertEquals(100.0, cardBalance(), 0.001)
        // a paid order opens no cashier: success is reported at once
        PayWayFragment.startPayment(BaseActivity.currentActivity, orderId, "物流卡100元", "物流卡100元", "GHB_LOGISTICS_CARD")
        // No cashier activity is started here; the second event arrives directly and reports
        // success.
        waitFor { results.events.size == 2 }
        assertTrue(results.events[1].isSuccess)
    }

    @Test
    fun logisticsCardPaysWhatItCoversAndTheRestStaysUnpaid() {
        var order: PrepaidCardOrderEntity? = null
        // Creates the card order through meManager rather than the screens. waitFor polls until
        // the callback hands back the order, and marking it paid puts 100 on the card.
        app.meManager.createPrepaidCardOrder(1, object : ResultCallback2<PrepaidCardOrderEntity>() {
            override fun onResult(error: String?, data: PrepaidCardOrderEntity?) {
                order = data
            }
        })
        waitFor { order != null }
        server.markPaid("GHB_LOGISTICS_CARD", order!!.id)

        // Here 60 is owed against 100 on the card, so the card is ticked and the other pay methods
        // are hidden.
        val pay = cashier(server.addPayable(mobile, "ZPT", 60.0, "物流运费"), 60.0)
        assertEquals("使用物流卡支付（100元）", pay.text(R.id.tvPrepaidCard))
        assertTrue(pay.v<CheckBox>(R.id.cbPrepaidCard).isChecked)
        assertEquals(View.GONE, pay.v<View>(R.id.rlMoneyPayType).visibility)
        // the card hint shows once, until it is acknowledged
        later(1)
        assertEquals(View.VISIBLE, pay.v<View>(R.id.rlHint).visibility)
        pay.click(R.id.btnHintOk)
        assertEquals(View.GONE, pay.v<View>(R.id.rlHint).visibility)
        // Acknowledging stores the used-pay-way setting. That stored flag is why the hint stays
        // hidden on the next cashier.
        assertTrue(app.settingManager.readUsedPayWay())
        // Unticking the card reveals the other methods; the second click ticks it again before
        // paying.
        pay.click(R.id.btnPrepaidCard)
        assertEquals(View.VISIBLE, pay.v<View>(R.id.rlMoneyPayType).visibility)
        pay.click(R.id.btnPrepaidCard)
        pay.click(R.id.btnOk)
        waitFor { results.events.isNotEmpty() }
        assertEquals(listOf(true to "OrderFragment"), results.events.map { it.isSuccess to it.senderName })
        assertTrue(pay.activity!!.isFinishing)
        // 100 − 60 leaves 40 on the card.
        assertEquals(40.0, cardBalance(), 0.001)

        // 80 owed, 40 on the card: the rest goes by WeChat, and nothing moves until it is paid
        val zpt = server.addPayable(mobile, "ZPT", 80.0, "物流运费")
        val rest = cashier(zpt, 80.0)
        // 80 owed − 40 on the card = 40 still to pay.
        assertEquals("还需支付40元", rest.text(R.id.tvOtherPayAmount))
        assertEquals(View.VISIBLE, rest.v<View>(R.id.rlMoneyPayType).visibility)
        later(1)
        assertEquals(View.GONE, rest.v<View>(R.id.rlHint).visibility)
        rest.click(R.id.btnOk)
        waitFor { server.requests().last() == "POST payment/pay" }
        idle()
        assertEquals(40.0, cardBalance(), 0.001)
        assertTrue(server.markPaid("ZPT", zpt))
        // Only after the ZPT order is marked paid does the card drop from 40 to 0, so the card
        // share is taken together with the rest.
        assertEquals(0.0, cardBalance(), 0.001)

        // the card alone cannot pay more than its balance
        val pay2 = cashier(server.addPayable(mobile, "ZPT", 30.0, "物流运费"), 30.0)
        // With 0 on the card and 30 owed, the card is not ticked. Tapping it keeps the cashier
        // open and starts the card-buying screen.
        assertFalse(pay2.v<CheckBox>(R.id.cbPrepaidCard).isChecked)
        pay2.click(R.id.btnPrepaidCard)
        assertTrue(pay2.activity!!.isFinishing.not())
        waitFor { shadowOf(BaseActivity.currentActivity).peekNextStartedActivity() != null }
        assertTrue(follow().currentFragment is BuyPrepaidCarFragment)
    }
}
