/*
 * Walks a face-to-face collection from FaceCreateFragment through the cashier in receiving mode to
 * FacePayFragment. That screen polls the server until the order is paid, then moves on to
 * FaceSuccessFragment. The wallet's available assets stay at 0 while the order is unpaid. They
 * rise to the amount once the test marks the F2F order paid on the server. The second test builds
 * the QR, detail and success screens directly and checks each still shows its data after
 * re-creation.
 */
package com.torravex.ui.me

import android.graphics.drawable.BitmapDrawable
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.util.ResultCallback2
import com.torravex.R
import com.torravex.model.F2fPayStatusEntity
import com.torravex.ui.ScreenDriver
import com.torravex.ui.faceGive.FaceCreateFragment
import com.torravex.ui.faceGive.FacePayFragment
import com.torravex.ui.faceGive.FaceSuccessFragment
import com.torravex.ui.faceGive.OrderF2fDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 9: a face-to-face collection from the amount to the QR code, paid only once the customer pays. */
@RunWith(RobolectricTestRunner::class)
class FaceToFaceTest : MoneyScreens() {

    @Test
    fun collectionWaitsOnTheCustomersPayment() {
        val create = FaceCreateFragment()
        val createHost = open(create)
        assertEquals("出货单(≤3张)", create.text(R.id.tvImagesLabel))
        val submit = create.v<Button>(R.id.btnSubmit)
        // Submit stays disabled for 0 and becomes enabled for 20.5.
        create.type(R.id.etTotal, "0")
        assertFalse(submit.isEnabled)
        create.type(R.id.etTotal, "20.5")
        assertTrue(submit.isEnabled)
        create.type(R.id.etNote, "两箱苹果")
        create.click(R.id.btnSubmit)
        // Submitting starts the cashier activity; one second later the create screen's activity is
        // finishing.
        waitFor { shadowOf(createHost).peekNextStartedActivity() != null }
        val payHost = follow()
        later(1)
        assertTrue(createHost.isFinishing)

        // the cashier in receiving mode: the customer scans what the chosen method gives
        val pay = payHost.currentFragment as PayWayFragment
        // The cashier formats the amount with two decimals (20.5 → ¥20.50), while the QR screen
        // shows the raw 20.5.
        assertEquals("¥20.50", pay.text(R.id.tvPrice))
        assertEquals(listOf("微信收款", "银联收款"), listOf(pay.text(R.id.tvWechatNative), pay.text(R.id.tvCard)))
        assertTrue(pay.v<CheckBox>(R.id.cbWechatNative).isChecked)
        // With WeChat native collection chosen, OK swaps the cashier for FacePayFragment in the
        // same host.
        pay.click(R.id.btnOk)
        waitFor { payHost.currentFragment is FacePayFragment }
        val qr = payHost.currentFragment as FacePayFragment
        assertEquals("20.5", qr.text(R.id.tvAmount))
        assertNotNull((qr.v<ImageView>(R.id.ivCode).drawable as BitmapDrawable).bitmap)

        // polled every 5 s: unpaid stays unpaid
        val polls = { server.requests().count { it == "GET order/f2f/p/polling" } }
        // Each round advances 5 s and waits for round it+1's polling request, so two rounds show
        // one poll per 5 s and the screen stays open while unpaid.
        repeat(2) {
            later(5)
            waitFor { polls() == it + 1 }
            settle()
        }
        assertFalse(payHost.isFinishing)
        assertEquals(0.0, server.wallet(mobile).get("availableAssets").asDouble, 0.001)

        // Once the order is marked paid, the next poll 5 s later finishes the QR host and starts
        // the success screen.
        assertTrue(server.markPaid("F2F", server.lastOrderId("F2F")))
        later(5)
        waitFor { payHost.isFinishing }
        waitFor { shadowOf(BaseActivity.currentActivity).peekNextStartedActivity() != null }
        val done = follow().currentFragment as FaceSuccessFragment
        assertEquals(listOf("¥ 20.5", "微信支付"), listOf(done.text(R.id.tvTotal), done.text(R.id.tvPayMethod)))
        assertTrue(done.text(R.id.tvNum).isNotEmpty())
        assertEquals(20.5, server.wallet(mobile).get("availableAssets").asDouble, 0.001)
        // Pushed through fragmentHelper, which starts a new CommonActivity; follow builds it.
        val detail = OrderF2fDetailFragment(server.lastOrderId("F2F"))
        CommonActivity.fragmentHelper.pushFragment(detail)
        follow()
        waitFor { detail.text(R.id.tvAmount) == "¥20.5" }
        assertEquals("两箱苹果", detail.text(R.id.tvDescription))
    }

    @Test
    fun screensKeepTheirDataWhenRecreated() {
        var id: String? = null
        // The order is created directly for 20. The detail screen shows the server's ¥20.0,
        // whereas FacePayFragment shows the 20.5 passed to it.
        app.faceGiveManager.createF2fOrder(20f, "两箱苹果", emptyList(), object : ResultCallback2<String>() {
            override fun onResult(error: String?, data: String?) {
                id = data
            }
        })
        waitFor { id != null }
        // recreated opens the fragment, re-creates its activity and checks the predicate on the
        // fragment then shown.
        recreated(FacePayFragment(id!!.toInt(), "weixin://wxpay/1", 20.5)) {
            it.text(R.id.tvAmount) == "20.5" && it.v<ImageView>(R.id.ivCode).drawable != null
        }
        assertTrue(server.markPaid("F2F", id!!.toInt()))
        recreated(OrderF2fDetailFragment(id!!.toInt())) { it.text(R.id.tvAmount) == "¥20.0" && it.text(R.id.tvDescription) == "两箱苹果" }
        // Built locally with no server order; the success screen must show its amount and method
        // after re-creation.
        val paid = F2fPayStatusEntity().apply { amount = 20.5f; paymentNumber = "P1"; paymentDate = 1700000000000; payMethodName = "微信支付" }
        recreated(FaceSuccessFragment(paid)) { it.text(R.id.tvTotal) == "¥ 20.5" && it.text(R.id.tvPayMethod) == "微信支付" }
        ScreenDriver.closeAll(server)
    }
}
