package com.torravex.ui.me

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.util.ResultCallback2
import com.torravex.AppConfig
import com.torravex.R
import com.torravex.model.PersonBankCardEntity
import com.torravex.standin.StandInServer
import com.torravex.ui.ScreenDriver.app
import com.torravex.ui.ScreenDriver.closeAll
import com.torravex.ui.ScreenDriver.idle
import com.torravex.ui.ScreenDriver.next
import com.torravex.ui.ScreenDriver.open
import com.torravex.ui.ScreenDriver.openController
import com.torravex.ui.ScreenDriver.rowText
import com.torravex.ui.ScreenDriver.tap
import com.torravex.ui.ScreenDriver.tapRow
import com.torravex.ui.ScreenDriver.text
import com.torravex.ui.ScreenDriver.toast
import com.torravex.ui.ScreenDriver.type
import com.torravex.ui.ScreenDriver.view
import com.torravex.ui.ScreenDriver.waitFor
import com.torravex.ui.order.sellerWithShop
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/** The older personal centre and wallet, the message list, the statement and the SMS code pages. */
@RunWith(RobolectricTestRunner::class)
class OlderMeScreensTest {
    private val server = StandInServer.start()

    @Before
    fun setUp() = server.reset()

    @After
    fun tearDown() = closeAll(server)

    /** A face-to-face collection the payer has paid: it credits the wallet. */
    private fun collect(amount: Float) {
        // Filled by the create callback; the string id is parsed to Int for markPaid.
        var id: String? = null
        app.faceGiveManager.createF2fOrder(amount, "", emptyList(), object : ResultCallback2<String>() {
            override fun onResult(error: String?, data: String?) {
                id = data
            }
        })
        waitFor("the collection") { id != null }
        // Fails if the order was already marked paid, since markPaid returns false then.
        assertTrue(server.markPaid("F2F", id!!.toInt()))
    }

    /** The shown fragment's view: a hidden fragment below it may hold views of the same ids. */
    private fun CommonActivity.top(): View = currentFragment!!.view!!

    @Test
    fun personalCentreShowsTheMoneyAndLeadsToWithdrawalAndRecords() {
        sellerWithShop("13800138030")
        server.addMessage(2, "新订单", "您有一笔新订单")
        collect(88f)
        val me = Robolectric.buildActivity(MeActivity::class.java).setup().get()
        // collect(88f) shows as 88.00.
        waitFor("the wallet") { me.text(R.id.tvBalance) == "88.00" }
        // The subtitle counts the one unread type-2 message.
        waitFor("the messages") { me.supportActionBar!!.subtitle == "1条未读消息" }
        // The money panel stays hidden until the toggle is tapped.
        assertEquals(View.GONE, me.view<View>(R.id.rlMoney).visibility)
        me.tap(R.id.flToggle)
        assertEquals(View.VISIBLE, me.view<View>(R.id.rlMoney).visibility)
        assertEquals("88.00", me.text(R.id.tvAvailable))

        // With no bank card bound, withdrawing offers to bind one, and accepting opens
        // BankCardAddPersonFragment.
        me.tap(R.id.btnOk)
        waitFor("the card offer") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("尚未绑定银行卡，现在绑定?", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvTitle).text.toString())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOk).performClick()
        val binding = next(me, CommonActivity::class.java)
        assertTrue(binding.currentFragment is BankCardAddPersonFragment)
        // Finished so the next started activity checked is the one from the trade row.
        binding.finish()

        me.tap(R.id.llTrade)
        assertTrue(next(me, CommonActivity::class.java).currentFragment is RecordFragment)
        // The logo is deleted first, so its presence after sharing shows the share step writes it
        // into the app's file directory.
        val logo = File(AppConfig.instance.getFileDir(), "appLogo.png")
        logo.delete()
        me.tap(R.id.btnShare)
        assertTrue(logo.exists())
    }

    @Test
    fun walletShowsItsFiguresAndMailsTheStatement() {
        sellerWithShop("13800138031")
        val empty = open(WalletFragment())
        // Before any collection the wallet shows its empty view.
        waitFor("the empty wallet") { empty.view<View>(R.id.llNone).visibility == View.VISIBLE }
        collect(88f)
        // A fresh WalletFragment loads the wallet after the 88 collected.
        val wallet = open(WalletFragment())
        waitFor("the wallet") { wallet.text(R.id.tvTotal) == "88.00" }
        assertEquals(View.GONE, wallet.view<View>(R.id.llNone).visibility)

        wallet.tap(R.id.btnBankStatement)
        idle()
        val statement = wallet.top()
        val ok = statement.findViewById<View>(R.id.btnOk)
        // Sending with no dates chosen only shows the choose-dates toast.
        ok.performClick()
        assertEquals("请选择对账日期", toast())
        // Each date picker is accepted with its default, so both start and end become today, shown
        // as yyyy-MM-dd.
        for (id in listOf(R.id.tvStartDate, R.id.tvEndDate)) {
            statement.findViewById<View>(id).performClick()
            (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
        }
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        assertEquals(today, statement.findViewById<TextView>(R.id.tvEndDate).text.toString())
        val email = statement.findViewById<TextView>(R.id.etEmail)
        email.text = "boss"
        ok.performClick()
        // "boss" is rejected as a malformed email.
        waitFor("the answer") { toast() == "邮箱格式错误" }
        email.text = "boss@example.com"
        ok.performClick()
        waitFor("the statement") { toast() == "对账单已发送至boss@example.com" }
        // The server records one statement per send, as email, start date, end date.
        assertEquals(listOf("boss@example.com $today $today"), server.statements("13800138031"))
    }

    @Test
    fun messageListAndCodePagesCheckTheSmsCode() {
        sellerWithShop("13800138032")
        server.addMessage(1, "公告", "系统维护")
        val id = server.addMessage(2, "新订单", "您有一笔新订单")
        // Opened through a controller so the activity can be re-created; the list shows only the
        // type-2 message, not the type-1 notice.
        val controller = openController(MsgListFragment(2))
        val messages = controller.get()
        val list = messages.top() as DefaultListView
        assertEquals("新订单", list.rvList.rowText(0, R.id.tvTitle))
        // The adapter holds one row beyond the messages, so subtracting 1 leaves the single type-2
        // message.
        assertEquals(1, list.rvList.adapter!!.itemCount - 1)
        list.rvList.tapRow(0)
        // Tapping the row starts a page whose url ends with that message's id.
        assertTrue(shadowOf(messages).nextStartedActivity.getStringExtra("url").endsWith("message/$id"))
        // re-created (rotation): the same type's messages under the same title
        controller.recreate()
        idle()
        assertEquals("新订单", (controller.get().top() as DefaultListView).rvList.rowText(0, R.id.tvTitle))
        // After re-creation the same row and title come back.
        assertEquals("我的消息", controller.get().supportActionBar!!.title)

        // binding a card by SMS code, in withdraw mode
        val card = PersonBankCardEntity()
        card.type = 2
        card.name = "张三"
        card.idCard = "440104199001011234"
        card.account = "6222020200112233445"
        card.bank = "工商银行"
        card.bankCode = "ICBC"
        val bind = open(BankCardCodeFragment(card, 1))
        // 13800138032 is shown with its middle four digits masked.
        assertEquals("138****8032", bind.text(R.id.tvPhone))
        // A wrong code is tried first and must be rejected before any code is sent.
        bind.type(R.id.etCode, "000000")
        bind.tap(R.id.btnOk)
        waitFor("the check") { toast() == "验证码不正确" }
        bind.tap(R.id.btnSendCode)
        // On this page, sending a code fills the field with the code the server issued.
        waitFor("the code") { bind.text(R.id.etCode) == server.smsCode("13800138032") }
        bind.tap(R.id.btnOk)
        waitFor("the card") { toast() == "银行卡绑定成功" }
        // The server keeps the bound card as one space-separated string per card.
        assertEquals("张三 440104199001011234 6222020200112233445 工商银行 null null", server.bankCards("13800138032")[0])

        // the older transaction password page: the code just sent is still counting down, so it
        // is typed; a checked code goes on to the password
        val password = open(SetTraPwdCodeFragment())
        password.tap(R.id.btnSendCode)
        assertTrue(password.text(R.id.etCode).isEmpty())
        password.type(R.id.etCode, server.smsCode("13800138032")!!)
        password.tap(R.id.btnOk)
        // A checked code replaces this page with SetTraPwdFragment in the same activity.
        waitFor("the password page") { password.currentFragment is SetTraPwdFragment }
    }
}
