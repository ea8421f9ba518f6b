package com.torravex.ui.payGive

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ListView
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.util.QrCodeHelper
import com.torravex.R
import com.torravex.model.OrderEntity
import com.torravex.standin.StandInServer
import com.torravex.ui.ScreenDriver.app
import com.torravex.ui.ScreenDriver.closeAll
import com.torravex.ui.ScreenDriver.idle
import com.torravex.ui.ScreenDriver.open
import com.torravex.ui.ScreenDriver.openController
import com.torravex.ui.ScreenDriver.tap
import com.torravex.ui.ScreenDriver.text
import com.torravex.ui.ScreenDriver.toast
import com.torravex.ui.ScreenDriver.type
import com.torravex.ui.ScreenDriver.view
import com.torravex.ui.ScreenDriver.waitFor
import com.torravex.ui.me.WalletFragment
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Pay-and-give: opening the business from the wallet, then the order form with its goods, photo and address. */
@RunWith(RobolectricTestRunner::class)
class PayGiveScreensTest {
    /**
     * Started in a property initializer, so each test instance gets its own server.
     */
    private val server = StandInServer.start()

    @Before
    fun setUp() {
        // Clears whatever an earlier test left on the server.
        server.reset()
        // The storage permissions are granted up front because the photo steps read and write
        // image files.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun tearDown() = closeAll(server)

    /** The screen the given one pushed, kept as a controller so it can be paused and resumed. */
    private fun pushed(from: Activity): ActivityController<CommonActivity> {
        // Waits until the screen has recorded an intent; peek leaves that intent in the queue.
        waitFor("the next screen") { shadowOf(from).peekNextStartedActivity() != null }
        // nextStartedActivity takes the intent off the queue, so a later pushed from the same
        // screen sees the next one; setup runs the activity up to resumed.
        val controller = Robolectric.buildActivity(CommonActivity::class.java, shadowOf(from).nextStartedActivity).setup()
        idle()
        return controller
    }

    /** Back from a screen of its own: it finishes, and the one below resumes. */
    private fun returnTo(below: ActivityController<CommonActivity>, top: Activity) {
        waitFor("the screen to close") { top.isFinishing }
        // The screen below never paused, because Robolectric did not stack the new screen over it;
        // pausing and resuming it runs what it does on resume.
        below.pause().resume()
        idle()
    }

    /** The shown fragment's view: a hidden fragment below it may hold views of the same ids. */
    private fun CommonActivity.top(): View = currentFragment!!.view!!

    /** Picks the first entry of the picker's next list (each pick loads a new list). */
    private fun pickFirst(dialog: android.app.Dialog, what: String, previous: android.widget.ListAdapter?): android.widget.ListAdapter {
        // Each pick in the picker replaces the list's adapter, so the wait compares identities.
        // The first call passes null and gets the province adapter back. The second waits for an
        // adapter that is not the province adapter and is not empty.
        val list = dialog.findViewById<ListView>(R.id.lvArea)
        waitFor(what) { list.adapter != null && list.adapter !== previous && list.adapter.count > 0 }
        val adapter = list.adapter
        // Clicks position 0 without a row view; the list's item listener receives position 0.
        list.performItemClick(null, 0, 0)
        return adapter
    }

    @Test
    fun walletLeadsThroughTheOpeningToAnOrderWithGoodsPhotoAndAddress() {
        val mobile = "13800138020"
        sellerWithShop(mobile)
        val wallet = open(WalletFragment())
        // The same wallet button later opens the status page and then the order form, depending on
        // how far the application has got.
        wallet.tap(R.id.btnOk)
        var opening = pushed(wallet).get()
        waitFor("the form") { opening.currentFragment is OpenFragment }
        val form1 = opening.top()
        // The contact field starts filled from the shop's contact, which sellerWithShop
        // registered.
        assertEquals("张三", form1.findViewById<android.widget.TextView>(R.id.etContacts).text.toString())
        form1.findViewById<View>(R.id.btnOk).performClick()
        // The phone is still empty, so submitting is refused with a toast.
        assertEquals("请输入固定电话", toast())
        form1.findViewById<android.widget.TextView>(R.id.etPhone).text = "020-88886666"
        form1.findViewById<View>(R.id.btnOk).performClick()
        // The form's screen finishes only once the server has taken the application.
        waitFor("the application") { opening.isFinishing }
        assertEquals("开通成功", toast())

        // under review, refused with its reason, then accepted
        fun statusPage(): CommonActivity {
            wallet.tap(R.id.btnOk)
            val page = pushed(wallet).get()
            waitFor("the status") { page.findViewById<View>(R.id.rlStep1).findViewById<View>(R.id.tvDate).visibility == View.VISIBLE }
            return page
        }
        opening = statusPage()
        val fragment = opening.currentFragment as OpenStatusFragment
        // While the application is under review, the page offers no resubmit button.
        assertEquals(View.GONE, opening.findViewById<View>(R.id.bnSubmit).visibility)
        server.reviewPayGive(mobile, false, "营业执照不清晰")
        // Calls the refresh directly instead of performing a pull gesture.
        fragment.onRefresh()
        waitFor("the refusal") { opening.text(R.id.tvTitle) == "开通失败" }
        val reason = opening.findViewById<View>(R.id.rlStep2).findViewById<android.widget.TextView>(R.id.tvDesc)
        assertEquals("营业执照不清晰", reason.text.toString())
        // isShown also requires every ancestor to be visible, not just the text view.
        assertTrue(reason.isShown)

        // 重新开通: the form opens in a screen of its own, the refused page closes, and the new
        // application is taken
        opening.tap(R.id.btnOk)
        val again = pushed(opening).get()
        // Reapplying replaces the refused page: it finishes as soon as the form is pushed.
        assertTrue(opening.isFinishing)
        waitFor("the form again") { again.currentFragment is OpenFragment }
        // No field is typed before submitting, so this passes only if the new form starts filled
        // with valid values.
        again.top().findViewById<View>(R.id.btnOk).performClick()
        waitFor("the new application") { again.isFinishing }
        assertEquals("开通成功", toast())
        opening = statusPage()
        val status = opening.currentFragment as OpenStatusFragment
        // After the new application, the status page is back under review and hides its button
        // again.
        assertEquals(View.GONE, opening.findViewById<View>(R.id.btnOk).visibility)
        server.reviewPayGive(mobile, true, null)
        status.onRefresh()
        waitFor("the result") { opening.text(R.id.tvTitle) == "开通成功" }

        // the order form, its rules, then goods with a photo, and an address
        wallet.tap(R.id.btnOk)
        // Kept as a controller so that returnTo can resume the form after each sub-screen.
        val form = pushed(wallet)
        val create = form.get()
        // After acceptance, the wallet button opens the order form.
        assertTrue(create.currentFragment is CreateFrament)
        create.tap(R.id.btnOk)
        assertEquals("请输入总金额", toast())
        create.type(R.id.etTotal, "100")
        create.type(R.id.etDeposit, "120")
        // The balance is total minus deposit to two decimals, shown before any check: 100 − 120 =
        // −20.00.
        assertEquals("-20.00", create.text(R.id.etBalance))
        create.tap(R.id.btnOk)
        // A deposit above the total is refused only when submitting.
        assertEquals("定金不能大于总额", toast())
        create.type(R.id.etDeposit, "30")
        // With a deposit of 30, the balance is 100 − 30 = 70.00.
        assertEquals("70.00", create.text(R.id.etBalance))
        create.tap(R.id.btnOk)
        assertEquals("请填写完整货物信息", toast())

        create.tap(R.id.btnGoods)
        val goods = pushed(create).get()
        goods.type(R.id.etName, "苹果")
        goods.type(R.id.etCount, "2箱")
        goods.tap(R.id.btnOk)
        returnTo(form, goods)
        // The goods line shows the name and the count joined by a space.
        assertEquals("苹果 2箱", create.text(R.id.tvGoods))
        create.tap(R.id.btnOk)
        assertEquals("请填写完整货物信息", toast()) // no photo yet

        // The goods screen is opened again, this time to add a photo to the goods already entered.
        create.tap(R.id.btnGoods)
        val photos = pushed(create).get()
        val photo = File(app.cacheDir, "goods.png")
        // An 8×8 bitmap saved in the cache stands as the gallery picture.
        QrCodeHelper.saveBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), photo.path)
        val cells = photos.view<RecyclerView>(R.id.rvImages)
        // Position 0 holds the add cell, which opens the photo dialog.
        waitFor("the add cell") { cells.findViewHolderForAdapterPosition(0) != null }
        cells.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.imageView).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSelect).performClick()
        // The select button started a pick intent; receiveResult answers it with the file's Uri,
        // as a gallery would.
        val pick = shadowOf(photos).nextStartedActivityForResult
        shadowOf(photos).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // Two items: the new photo plus the add cell.
        waitFor("the photo") { photos.view<RecyclerView>(R.id.rvImages).adapter!!.itemCount == 2 }
        photos.tap(R.id.btnOk)
        returnTo(form, photos)
        // The photo is uploaded on the way back, as the server's request log shows.
        assertTrue(server.requests().contains("POST image/upload"))
        create.tap(R.id.btnOk)
        assertEquals("请填写地址信息", toast())

        create.tap(R.id.btnAddress)
        val address = pushed(create).get()
        address.tap(R.id.llCity)
        val picker = ShadowDialog.getLatestDialog()
        // The calls run from the inside out: provinces, then cities, then districts. Each call
        // passes the adapter it picked from, so the next call waits for a list that differs from
        // it.
        pickFirst(picker, "the districts", pickFirst(picker, "the cities", pickFirst(picker, "the provinces", null)))
        idle()
        // The picker closes by itself after the third level.
        assertTrue(!picker.isShowing)
        val area = address.text(R.id.tvArea)
        // The area reads as three space-separated parts, one per level picked.
        assertEquals(3, area.split(" ").size)
        address.type(R.id.etRoad, "中山路")
        address.type(R.id.etNumber, "1号")
        address.tap(R.id.btnOk)
        returnTo(form, address)
        // The form's address is the area without spaces, then the road, then the number.
        assertEquals(area.replace(" ", "") + "中山路1号", create.text(R.id.tvAddress))

        create.tap(R.id.btnOk)
        waitFor("the order") { create.view<View>(R.id.llSuccess).visibility == View.VISIBLE }
        create.tap(R.id.btnDetail)
        idle()
        // Reads from the top fragment's view, because the hidden form below it has views with the
        // same ids.
        val detail = { id: Int -> create.top().findViewById<android.widget.TextView>(id).text.toString() }
        // Waits for the detail screen and for its order to have loaded, judged by the goods name.
        waitFor("the new order") { create.currentFragment is com.torravex.ui.order.OrderDetailFragment && detail(R.id.tvGoods) == "苹果" }
        assertEquals("订单已生成，待支付定金", detail(R.id.tvStatus))
        // The detail shows the balance as a plain float, 70.0, not in the form's two-decimal
        // format.
        assertEquals("70.0", detail(R.id.tvBalance))
    }

    @Test
    fun goodsScreenKeepsItsGoodsWhenRecreated() {
        val delivery = OrderEntity.DeliveryOrdernEntity()
        delivery.goods = "苹果"
        delivery.desc = "2箱"
        // An empty image list, so the screen has no photos to show.
        delivery.listOfOrderImage = ArrayList()
        // Kept as a controller so the activity can be recreated, as after a rotation.
        val goods = openController(CreateGoodsPersonalFragment(delivery))
        goods.recreate()
        idle()
        // The fields still hold the delivery's goods and description after recreation.
        assertEquals("苹果", goods.get().text(R.id.etName))
        assertEquals("2箱", goods.get().text(R.id.etCount))
    }
}
