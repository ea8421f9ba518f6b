/*
 * Drives the records screen from start to finish. A paid face-to-face collection and two records
 * seeded on the server give three rows. Each pass through the filter menu must then set off a
 * fresh transaction-record request before the visible titles are compared. Type and date choices
 * carry over from one pass to the next, so each expected list depends on the choices made before
 * it. The first test ends by opening one row of each kind. The second checks that a record detail
 * survives re-creation.
 */
package com.torravex.ui.me

import android.view.View
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.util.ResultCallback2
import com.torravex.R
import com.torravex.ui.ScreenDriver
import com.torravex.ui.faceGive.OrderF2fDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 4: the records with their type and date filters, and each record's detail. */
@RunWith(RobolectricTestRunner::class)
class RecordsTest : MoneyScreens() {
    /**
     * Milliseconds in one day (24 × 60 × 60 × 1000), used to backdate the seeded records.
     */
    private val day = 86400000L

    @Test
    fun recordsFilterByTypeAndDateAndOpenTheirDetail() {
        var orderId: String? = null
        // The callback only records the id, and the wait below polls until it arrives; the order
        // must then be marked paid so that it appears as a completed collection.
        app.faceGiveManager.createF2fOrder(20f, "两箱苹果", emptyList(), object : ResultCallback2<String>() {
            override fun onResult(error: String?, data: String?) {
                orderId = data
            }
        })
        waitFor { orderId != null }
        assertTrue(server.markPaid("F2F", orderId!!.toInt()))
        val now = System.currentTimeMillis()
        // One record is one day old and one is a hundred days old, so the today, three-month and
        // six-month ranges each keep a different subset of the three rows.
        server.addRecord(mobile, 3, 2, 50.0, "提现", now - day)
        server.addRecord(mobile, 2, 1, 8.0, "运费返还", now - 100 * day)

        val records = RecordFragment()
        val host = open(records)
        val list = records.v<DefaultListView>(R.id.lvContent)
        // Takes the first text of the row at every adapter position, so the result follows what
        // the adapter currently holds rather than what is on screen.
        fun shown(): List<String> = (list.rvList.adapter as BaseListAdapter<*>).getItems().indices.map { texts(list.row(it))[0] }
        waitFor { shown().size == 3 }
        // The newest record comes first: the collection made just now, then yesterday's record,
        // then the hundred-day-old one.
        assertEquals(listOf("当面付收款", "提现", "运费返还"), shown())
        assertEquals(listOf("当面付收款", "+20.0", "已到账"), texts(list.row(0)).let { listOf(it[0], it[2], it[3]) })

        fun loads() = server.requests().count { it == "GET transactionRecord" }
        fun filter(vararg buttons: Int) {
            val before = loads()
            clickMenu(host, "筛选")
            buttons.forEach { records.click(it) }
            records.click(R.id.button)
            // Waiting for a new request, and not just for rows, keeps the previous list from
            // satisfying the check that follows.
            waitFor { loads() > before }
            settle()
        }
        filter(R.id.rbCash)
        waitFor { shown() == listOf("提现") }
        // Three months leaves out the hundred-day-old record. This type choice stays in place for
        // the next pass.
        filter(R.id.rbAllType, R.id.rbMonth3)
        waitFor { shown() == listOf("当面付收款", "提现") }
        // Type is still all from the pass before, and today drops the record dated one day back.
        filter(R.id.rbToday)
        waitFor { shown() == listOf("当面付收款") }
        filter(R.id.rbF2f, R.id.rbMonth6)
        waitFor { shown() == listOf("当面付收款") }
        // The six-month range from the previous pass still applies, and a hundred days falls
        // inside it.
        filter(R.id.rbBalance)
        waitFor { shown() == listOf("运费返还") }

        // a bookkeeping record opens the record detail, a collection the order
        list.clickRow(0)
        val detail = host.currentFragment as RecordDetailFragment
        waitFor { detail.text(R.id.tvPayTotal) == "+8.0" }
        assertEquals(listOf("记账时间", "入账类型", "收入", "交易描述"),
                listOf(detail.text(R.id.tvLabel1), detail.text(R.id.tvLabel2), detail.text(R.id.tvValue2), detail.text(R.id.tvMoneyTitle)))
        assertEquals(View.GONE, detail.v<View>(R.id.flFee).visibility)
        host.handleBackPress()
        idle()
        // Both groups are reset to all, so the newest record, the collection, is row 0 again.
        filter(R.id.rbAllType, R.id.rbAllDate)
        waitFor { shown().size == 3 }
        list.clickRow(0)
        val order = host.currentFragment as OrderF2fDetailFragment
        waitFor { order.text(R.id.tvAmount) == "¥20.0" }
        assertEquals(listOf("两箱苹果", "微信支付"), listOf(order.text(R.id.tvDescription), order.text(R.id.tvPayMethod)))
    }

    @Test
    fun screensKeepTheirDataWhenRecreated() {
        val record = server.addRecord(mobile, 2, 1, 8.0, "运费返还", System.currentTimeMillis())
        recreated(RecordDetailFragment(record)) { it.text(R.id.tvPayTotal) == "+8.0" && it.text(R.id.tvValue2) == "收入" }
        // Closes what the re-created screen left open, since this test runs without the list
        // screens.
        ScreenDriver.closeAll(server)
    }
}
