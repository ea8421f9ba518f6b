/*
 * Drives the sub-account screens under Robolectric against a StandInServer. The server is reset
 * before each test and closed after it. Most tests first log in as the owner and set the invite
 * key and sellers through the account manager rather than through the screens. They then act on a
 * screen and check both the views and the seller record the server stored. A contacts provider and
 * the READ_CONTACTS grant let the invite form's phone picker return one fixed contact, and every
 * asynchronous load or dialog is awaited with waitFor before the next tap.
 */
package com.torravex.ui.account

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.support.design.widget.TextInputLayout
import android.view.View
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.widget.ConfirmDialog
import com.quasalix.core.ui.widget.DefaultListView
import com.torravex.R
import com.torravex.model.InviteEntity
import com.torravex.model.InviteRoleEntity
import com.torravex.standin.StandInServer
import com.torravex.ui.ScreenDriver.app
import com.torravex.ui.ScreenDriver.call
import com.torravex.ui.ScreenDriver.closeAll
import com.torravex.ui.ScreenDriver.idle
import com.torravex.ui.ScreenDriver.logIn
import com.torravex.ui.ScreenDriver.next
import com.torravex.ui.ScreenDriver.open
import com.torravex.ui.ScreenDriver.openController
import com.torravex.ui.ScreenDriver.rowText
import com.torravex.ui.ScreenDriver.tap
import com.torravex.ui.ScreenDriver.tapRow
import com.torravex.ui.ScreenDriver.text
import com.torravex.ui.ScreenDriver.toast
import com.torravex.ui.ScreenDriver.type
import com.torravex.ui.ScreenDriver.waitFor
import com.torravex.ui.common.Permission
import com.torravex.ui.common.PermissionClickListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The invite key, inviting, editing and deleting sub-accounts, and what a sub-account may do. */
@RunWith(RobolectricTestRunner::class)
class SubAccountTest {
    /**
     * Started once per test instance; setUp resets it and tearDown hands it to closeAll, so no
     * sellers, keys or recorded requests carry over between tests.
     */
    private val server = StandInServer.start()
    /**
     * The primary account: every step that needs the owner logs in with this number, and invite()
     * sets its key.
     */
    private val owner = "13800138100"

    /** The phone's address book: one contact. */
    class Contacts : ContentProvider() {
        override fun onCreate() = true
        /**
         * Ignores the uri, projection and selection, so any query, including the one for the
         * picked data uri, gets the same single row with a formatted number that the invite form
         * must reduce to 13900139000.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
                MatrixCursor(arrayOf(Phone.NUMBER, Phone.DISPLAY_NAME)).apply { addRow(arrayOf("+86 139-0013-9000", "李四")) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @After
    fun tearDown() = closeAll(server)

    @Before
    fun setUp() {
        server.reset()
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        // Registered under the contacts authority so the content uri handed back in the pick
        // result resolves to this provider's row.
        Robolectric.setupContentProvider(Contacts::class.java, "com.android.contacts")
    }

    /** The owner sets the key "hd2024" and invites sellers (mobile to role id) through the api. */
    private fun invite(vararg sellers: Pair<String, Int>) {
        logIn(owner)
        // The key is set before any seller is added; the seller login test later enters this same
        // value.
        call { app.accountManager.updateInviteCode("hd2024", it) }
        // call returns the callback's error, so null means the server accepted the seller; the
        // remark name is built from the mobile, which the list test reads back as 店员 followed by
        // the number.
        for ((mobile, role) in sellers) assertEquals(null, call { app.accountManager.addSeller(role, mobile, "店员$mobile", it) })
    }

    /**
     * Presses OK on the most recent dialog; it throws ClassCastException if that dialog is not a
     * ConfirmDialog, so it must follow a step that shows one.
     */
    private fun confirm() = (ShadowDialog.getLatestDialog() as ConfirmDialog).findViewById<View>(com.quasalix.core.R.id.btnOk).performClick()

    @Test
    fun ownerSetsTheInviteKeyThenInvitesAContact() {
        logIn(owner)
        val host = open(InviteFragment())
        // Right after reset the owner has no key, so the row reads 未设置 and tapping it shows a hint
        // whose confirm leads to the key page instead of the invite form.
        waitFor("the key state") { host.text(R.id.tvInviteSecretKey) == "未设置" }
        host.tap(R.id.rlInviteChildAccount)
        waitFor("the hint") { ShadowDialog.getLatestDialog() is ConfirmDialog }
        confirm()
        waitFor("the key page") { host.currentFragment is InviteSecretKeyFragment }
        // The key is typed with surrounding spaces; the test checks only that the result panel
        // appears, not the value stored.
        host.type(R.id.etSecretKey, " hd2024 ")
        host.tap(R.id.btnInvite)
        waitFor("the key") { host.findViewById<View>(R.id.llResult).visibility == View.VISIBLE }
        host.tap(R.id.btnSuccess)
        // Once the state reads 已设置, the same row opens InviteEditFragment directly.
        waitFor("the key state") { host.currentFragment is InviteFragment && host.text(R.id.tvInviteSecretKey) == "已设置" }

        host.tap(R.id.rlInviteChildAccount)
        waitFor("the invite page") { host.currentFragment is InviteEditFragment }
        host.tap(R.id.ivRolePhone)
        // The phone icon starts a pick for the phone content type; the test answers it with a data
        // uri that the Contacts provider serves.
        val pick = shadowOf(host).nextStartedActivityForResult
        assertEquals("vnd.android.cursor.dir/phone_v2", pick.intent.type)
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://com.android.contacts/data/1")))
        // +86 139-0013-9000 comes back as 13900139000, with the country code, spaces and hyphens
        // gone, and the display name fills the remark field.
        assertEquals("13900139000", host.text(R.id.etRolePhone))
        assertEquals("李四", host.text(R.id.etRemarkName))
        host.tap(R.id.rlRole)
        val roles = (ShadowDialog.getLatestDialog() as InviteRoleDialog).findViewById<DefaultListView>(R.id.listView).rvList
        // Across the tests the role dialog is ordered 店长, 财务, 业务员 at rows 0, 1 and 2.
        assertEquals("财务", roles.rowText(1, com.quasalix.core.R.id.tvName))
        roles.tapRow(1)
        waitFor("the role") { host.text(R.id.tvRole) == "财务" }
        host.tap(R.id.btnSubmit)
        waitFor("the invitation") { host.findViewById<View>(R.id.layoutResult).visibility == View.VISIBLE }
        assertEquals("13900139000", host.text(R.id.tvAccount1))
        // The record must exist after submit; the 财务 role yields a non-primary seller with exactly
        // these three authorities in this order.
        val seller = server.status("13900139000")!!
        assertFalse(seller.get("isPrimary").asBoolean)
        assertEquals("[\"seller:finance\",\"seller:bankcard\",\"seller:encash\"]", seller.get("authorities").toString())
    }

    @Test
    fun theListShowsSubAccountsByRoleAndEditsAndDeletesThem() {
        // Role 2 is 财务 and role 3 is 业务员; only ...001 then logs in with the key, so only it shows
        // as activated with a last-login time.
        invite("13900139001" to 2, "13900139002" to 3)
        logIn("13900139001", "hd2024")
        logIn(owner)
        val host = open(InviteListFragment())
        // The list puts a role header row above its sellers: header 财务, seller ...001, header 业务员,
        // seller ...002, four items in all.
        val list = (host.currentFragment!!.view as DefaultListView).rvList
        assertEquals("财务", list.rowText(0, R.id.tvName))
        assertEquals("13900139001   店员13900139001", list.rowText(1, R.id.tvMobile))
        assertEquals("已激活", list.rowText(1, R.id.tvActive))
        assertTrue(list.rowText(1, R.id.tvLastTime).startsWith("最后登录："))
        assertEquals("业务员", list.rowText(2, R.id.tvName))
        assertEquals("未激活", list.rowText(3, R.id.tvActive))

        // edit: the role changes, the list reloads
        list.tapRow(1)
        // Tapping a seller row opens the edit form in a new CommonActivity, prefilled, with the
        // phone field disabled.
        val edit = next(host, CommonActivity::class.java)
        assertEquals("13900139001", edit.text(R.id.etRolePhone))
        assertFalse(edit.findViewById<View>(R.id.etRolePhone).isEnabled)
        edit.tap(R.id.rlRole)
        (ShadowDialog.getLatestDialog() as InviteRoleDialog).findViewById<DefaultListView>(R.id.listView).rvList.tapRow(2)
        waitFor("the role") { edit.text(R.id.tvRole) == "业务员" }
        edit.tap(R.id.btnSubmit)
        waitFor("the change") { edit.text(R.id.tvWords) == "子账号修改成功" }
        // Moving ...001 to 业务员 empties the 财务 group, so its header goes too: one header and two
        // sellers leave 3 items.
        waitFor("the reload") { list.adapter!!.itemCount == 3 }
        // The stored authorities are replaced by the 业务员 set rather than added to the finance
        // ones.
        assertEquals("[\"seller:logistics\",\"seller:order\",\"seller:warehouse\"]", server.status("13900139001")!!.get("authorities").toString())

        // delete by a long press
        list.findViewHolderForAdapterPosition(1)!!.itemView.performLongClick()
        val dialog = ShadowDialog.getLatestDialog() as ConfirmDialog
        // The confirm title carries the number to delete on its second line.
        assertEquals("请确认是否删除子帐号\n13900139001", dialog.findViewById<android.widget.TextView>(com.quasalix.core.R.id.tvTitle).text.toString())
        confirm()
        // One header and ...002 remain, 2 items, and the server no longer holds the deleted
        // record.
        waitFor("the delete") { list.adapter!!.itemCount == 2 }
        assertEquals(null, server.status("13900139001"))
    }

    @Test
    fun keyAndEditScreensKeepTheirDataWhenRecreated() {
        // The seller must exist on the server before the edit screen is built for it.
        invite("13900139005" to 2)
        // opened as InviteFragment and InviteListFragment open them, then re-created as after a rotation
        val key = openController(InviteSecretKeyFragment("hd2024"))
        key.recreate()
        idle()
        // The reminder is rebuilt from the key passed to the constructor, so it must survive
        // recreate.
        assertEquals("您已设置密钥为：hd2024，重置后将失效", key.get().text(R.id.tvReminder))
        val role = InviteRoleEntity().apply { id = 2; name = "财务" }
        val invitee = InviteEntity().apply { id = 5; mobile = "13900139005"; name = "店员13900139005" }
        // Passing an invitee makes the form an edit: after recreate the phone stays disabled and
        // the title is the edit title.
        val edit = openController(InviteEditFragment(role, invitee))
        edit.recreate()
        idle()
        assertEquals("财务", edit.get().text(R.id.tvRole))
        assertFalse(edit.get().findViewById<View>(R.id.etRolePhone).isEnabled)
        assertEquals("修改子帐号", edit.get().supportActionBar!!.title)
    }

    @Test
    fun anInvitedSellerLogsInWithTheKeyAndMayOnlyUseItsRole() {
        invite("13900139003" to 2)
        app.accountManager.logout()
        // Waiting for DELETE auth ensures the owner's session has ended on the server before the
        // seller logs in.
        waitFor("the log-out") { "DELETE auth" in server.requests() }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.type(R.id.etMobile, "13900139003")
        login.tap(R.id.tvGetCode)
        // For an invited number, requesting a code reveals the invite field.
        waitFor("the invite field") { login.findViewById<View>(R.id.flInvite).visibility == View.VISIBLE }
        login.tap(R.id.btnOk)
        // With the invite field empty, OK sets the error on its layout, and the test reads it at
        // once without waiting.
        assertEquals("请输入邀请码!", login.findViewById<TextInputLayout>(R.id.tlInvite).error.toString())
        login.type(R.id.etInvite, "wrong")
        login.tap(R.id.btnOk)
        // A wrong key is rejected and shows up as a toast.
        waitFor("the answer") { toast() != null }
        assertEquals("邀请码错误", toast())
        login.type(R.id.etInvite, "hd2024")
        login.tap(R.id.btnOk)
        // The activity finishes once the key matches, leaving the seller logged in with role 2
        // (财务).
        waitFor("the login") { login.isFinishing }

        // a finance seller: no sub-account management, finance allowed
        val screen = Robolectric.buildActivity(CommonActivity::class.java).setup().get()
        val button = View(screen)
        var opened = 0
        // Built with a view and SellerAuthority, the listener hides the view at once for a seller
        // without that authority and answers a click with the no-permission dialog.
        val manage = PermissionClickListener(button, Permission.SellerAuthority)
        assertEquals(View.GONE, button.visibility)
        manage.onClick(button)
        assertEquals(" 子账号不具备该功能使用权限\n需主账号授权方可使用",
                (ShadowDialog.getLatestDialog() as ConfirmDialog).findViewById<android.widget.TextView>(com.quasalix.core.R.id.tvTitle).text.toString())
        // For an authority the seller holds, the click passes through to the wrapped listener and
        // is counted in opened.
        PermissionClickListener(Permission.SellerFinance, View.OnClickListener { opened++ }).onClick(button)
        assertEquals(1, opened)
        // The server refuses addSeller from a sub-account, and its error text comes back through
        // call.
        assertEquals("子账号不具备该功能使用权限", call { app.accountManager.addSeller(2, "13900139009", "x", it) })

        // logged out, a guarded button opens the login
        app.accountManager.logout()
        // Once logged out, the same listener starts LoginActivity instead of showing the dialog.
        manage.onClick(button)
        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun theInviteFormChecksRolePhoneAndName() {
        // With no sellers, invite() only logs in and sets the key.
        invite()
        val host = open(InviteEditFragment())
        host.tap(R.id.btnSubmit)
        // The checks run in the order role, phone, name, and each submit stops at the first
        // failure with a toast.
        assertEquals("请选择角色", toast())
        host.tap(R.id.rlRole)
        (ShadowDialog.getLatestDialog() as InviteRoleDialog).findViewById<DefaultListView>(R.id.listView).rvList.tapRow(0)
        waitFor("the role") { host.text(R.id.tvRole) == "店长" }
        // 1390013 has seven digits, so the phone check fails now that the role is set.
        host.type(R.id.etRolePhone, "1390013")
        host.tap(R.id.btnSubmit)
        assertEquals("邀请号码格式不正确，请重新输入", toast())
        host.type(R.id.etRolePhone, "13900139004")
        // A name made only of spaces counts as empty.
        host.type(R.id.etRemarkName, "  ")
        host.tap(R.id.btnSubmit)
        assertEquals("备注姓名不能为空", toast())
        // None of the refused submits reached the server as POST seller.
        assertTrue(server.requests().none { it == "POST seller" })
    }
}
