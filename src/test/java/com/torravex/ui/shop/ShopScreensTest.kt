package com.torravex.ui.shop

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import java.io.ByteArrayOutputStream
import android.graphics.drawable.BitmapDrawable
import android.support.v4.view.ViewPager
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RadioButton
import android.view.View
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.webView.WebViewActivity
import com.quasalix.core.ui.widget.DefaultListView
import com.torravex.AppConfig
import com.torravex.R
import com.torravex.standin.StandInServer
import com.torravex.ui.ScreenDriver.app
import com.torravex.ui.ScreenDriver.closeAll
import com.torravex.ui.ScreenDriver.logIn
import com.torravex.ui.ScreenDriver.next
import com.torravex.ui.ScreenDriver.open
import com.torravex.ui.ScreenDriver.rowText
import com.torravex.ui.ScreenDriver.settle
import com.torravex.ui.ScreenDriver.startedIntent
import com.torravex.ui.ScreenDriver.tap
import com.torravex.ui.ScreenDriver.text
import com.torravex.ui.ScreenDriver.toast
import com.torravex.ui.ScreenDriver.type
import com.torravex.ui.ScreenDriver.waitFor
import com.torravex.ui.account.LoginActivity
import com.torravex.ui.account.RegisterFragment
import com.torravex.ui.account.RegisterStatusFragment
import com.torravex.ui.shop.ShopDriver.auditedShop
import com.torravex.ui.shop.ShopDriver.call
import com.torravex.ui.shop.ShopDriver.createGoods
import com.torravex.ui.shop.ShopDriver.pickAndCrop
import com.torravex.ui.shop.ShopDriver.visitShopPage
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.net.URL

/** The shop home, its settings and info pages, its style templates, and the gate in front of them. */
@RunWith(RobolectricTestRunner::class)
class ShopScreensTest {
    /**
     * Built with the test instance; setUp resets it before each test and tearDown passes it to
     * closeAll.
     */
    private val server = StandInServer.start()
    /**
     * The seller's account number, used to log in and as the key for the server's per-account
     * lookups such as server.shop(mobile).
     */
    private val mobile = "13800138000"

    @After
    fun tearDown() = closeAll(server)

    @Before
    fun setUp() {
        server.reset()
        // Forgets the file provider paths left over from an earlier test's image picks.
        ShopDriver.forgetFileProviderPaths()
        // Grants both storage permissions on the app's shadow before each test, so every test
        // begins with them held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /** The shop as the Home tab opens it once LoginGate lets the seller in. */
    private fun openShop(): ActivityController<ShopActivity> {
        // Asserting the gate first makes the helper fail at once if the seller would not be let
        // in, rather than opening ShopActivity in a state the Home tab never reaches.
        assertTrue(LoginGate.check())
        return Robolectric.buildActivity(ShopActivity::class.java).setup()
    }

    @Test
    fun theGateLetsOnlyALoggedInRegisteredAuditedSellerIn() {
        val home = Robolectric.buildActivity(CommonActivity::class.java).setup().get()
        // Not logged in: the check fails, and the fresh CommonActivity records an intent for
        // LoginActivity that startedIntent reads back.
        assertFalse(LoginGate.check())
        assertEquals(LoginActivity::class.java.name, startedIntent(home)!!.component!!.className)

        logIn(mobile)
        // Logged in with no shop registered: the check still fails, and the home activity shows
        // the certification page.
        assertFalse(LoginGate.check())
        waitFor("the certification page") { home.currentFragment is ShopDescFragment }
        // 认证说明 leads to the registration form, opened where the page was opened from
        val desc = open(ShopDescFragment())
        desc.tap(R.id.btnSubmit)
        assertTrue(desc.isFinishing)
        // The form opens in whichever activity is current, not in the finished description page.
        waitFor("the form") { (com.quasalix.core.ui.BaseActivity.currentActivity as CommonActivity).currentFragment is RegisterFragment }

        // Registered but not yet audited: the gate stays shut, and a new host shows the
        // registration status page.
        auditedShop(server, mobile, audit = false)
        val status = Robolectric.buildActivity(CommonActivity::class.java).setup().get()
        assertFalse(LoginGate.check())
        waitFor("the status page") { status.currentFragment is RegisterStatusFragment }
        // The wait is keyed on the server's request count, so the account reload has finished
        // before the audit changes the server state.
        settle { server.requests().size } // the page reloads the account state

        // The audit alone does not open the gate; the check turns true only after a fresh logIn
        // reloads the account.
        server.auditShop(mobile, 20, null, null)
        logIn(mobile)
        assertTrue(LoginGate.check())
    }

    @Test
    fun homeShowsCountsAndGoodsUploadsTheLogoAndSavesTheQrCode() {
        auditedShop(server, mobile)
        val shopId = app.shopManager.getShop()!!.id
        // Creating the goods and visiting the shop page twice give the visits count of 2 that is
        // checked below.
        createGoods("碎花连衣裙")
        assertTrue(visitShopPage(shopId).contains("碎花连衣裙"))
        visitShopPage(shopId)
        server.favouriteShop(mobile)
        server.callShop(mobile, java.util.Date())
        // One contact is logged now and one 10 × 86 400 000 ms (ten days) earlier; the contacts
        // count of 2 below includes both.
        server.callShop(mobile, java.util.Date(System.currentTimeMillis() - 10 * 86400000L))

        val shop = openShop().get()
        // The counts load asynchronously; waiting on the visits count lets the favourites and
        // contacts be read in the same pass.
        waitFor("the counts") { shop.text(R.id.tvVisits) == "2" }
        assertEquals("1", shop.text(R.id.tvFavorites))
        assertEquals("2", shop.text(R.id.tvContacts))
        val visits = shop.findViewById<View>(R.id.tvVisits).parent as android.view.ViewGroup
        // The label sits in the same parent as the count, as its second child.
        assertEquals("访问", (visits.getChildAt(1) as android.widget.TextView).text.toString())
        assertEquals("宏达服饰", shop.text(R.id.tvName))
        assertEquals("碎花连衣裙", shop.findViewById<DefaultListView>(R.id.listView).rvList.rowText(0, R.id.tvName))

        shop.tap(R.id.ivHead)
        // pickAndCrop returns the bytes of the cropped picture, which must match what the logo URL
        // serves.
        val logo = pickAndCrop(shop)
        waitFor("the logo") { app.shopManager.getShop()!!.logo != null }
        assertEquals(server.shop(mobile)!!.get("logo").asString, app.shopManager.getShop()!!.logo)
        assertArrayEquals(logo, URL(app.shopManager.getShop()!!.logo).readBytes())

        shop.tap(R.id.ivBg)
        val banner = pickAndCrop(shop)
        waitFor("the banner") { app.shopManager.getShop()!!.banner != null }
        assertArrayEquals(banner, URL(server.shop(mobile)!!.get("banner").asString).readBytes())

        shadowOf(shop).clickMenuItem(R.id.action_qrcode)
        val dialog = ShadowDialog.getLatestDialog() as QrCodeDialog
        val qr = (dialog.findViewById<ImageView>(R.id.ivQrCode).drawable as BitmapDrawable).bitmap
        // getPixels fills one ARGB int per pixel, row by row, which is the layout
        // RGBLuminanceSource takes before ZXing decodes the code.
        val pixels = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels)))).text
        assertEquals(AppConfig.instance.getShopUrl(shopId), text)
        // the phone's gallery keeps what is written to the row it makes for the picture
        val saved = HashMap<Uri, ByteArrayOutputStream>()
        // The gallery row the save inserts is not fixed, so rows 1 to 50 each get a supplier that
        // records its stream in saved under that row's Uri.
        for (row in 1..50) {
            val uri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/" + row)
            shadowOf(app.contentResolver).registerOutputStreamSupplier(uri) { ByteArrayOutputStream().also { saved[uri] = it } }
        }
        dialog.findViewById<View>(R.id.tvSave).performClick()
        assertTrue(toast()!!.startsWith("保存成功，图片路径content://media/"))
        // The Uri in the toast after the path marker selects the recorded stream, which must have
        // received bytes.
        assertTrue(saved[Uri.parse(toast()!!.substringAfter("图片路径"))]!!.size() > 0)
        // The save ends by broadcasting a media scan request.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app).broadcastIntents.last().action)
    }

    @Test
    fun settingsEditTheContactsMainCategoryAndNotice() {
        auditedShop(server, mobile)
        createGoods("碎花连衣裙")
        val controller = openShop()
        val shop = controller.get()
        shadowOf(shop).clickMenuItem(R.id.action_setting)
        // The settings page opens in a new CommonActivity started from the shop.
        val host = next(shop, CommonActivity::class.java)
        waitFor("the goods count") { host.text(R.id.tvGoods) == "已上传1件商品" }

        host.tap(R.id.btnDetail)
        waitFor("the info") { host.currentFragment is ShopDetailFragment }
        assertEquals("一楼A12", host.text(R.id.tvAddress))
        host.tap(R.id.flContects)
        waitFor("the contacts") { host.currentFragment is ContactFragment }
        assertEquals(mobile, host.text(R.id.etMobile))
        // An emptied mobile field blocks the save with a toast, and the page stays open.
        host.type(R.id.etMobile, "")
        host.tap(R.id.tvSave)
        assertEquals("请输入手机号码", toast())
        host.type(R.id.etMobile, "13900139000")
        host.type(R.id.etPhone, "02012345678")
        host.type(R.id.etContacts, "李四")
        host.tap(R.id.tvSave)
        waitFor("the info again") { host.currentFragment is ShopDetailFragment }
        // The phone is shown with a dash after the area code, while the server keeps only the
        // digits.
        assertEquals("020-12345678", host.text(R.id.tvPhone))
        assertEquals("李四", host.text(R.id.tvContects))
        assertEquals("02012345678", server.shop(mobile)!!.get("contactPhone").asString)

        host.tap(R.id.flMajor)
        waitFor("the categories") { host.currentFragment is MajorFragment }
        val majors = host.findViewById<android.support.v7.widget.RecyclerView>(R.id.rvMajor)
        assertEquals("童装", majors.rowText(2, R.id.rbMajor))
        // Checks the third category, position 2, whose label was asserted just above.
        majors.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<CheckBox>(R.id.rbMajor).performClick()
        host.tap(R.id.btnConfirm)
        waitFor("the info again") { host.currentFragment is ShopDetailFragment }
        assertEquals("童装", host.text(R.id.tvMajor))

        host.tap(R.id.flNotice)
        waitFor("the notice") { host.currentFragment is NoticeFragment }
        host.tap(R.id.btnSubmit)
        assertEquals("请输入公告", toast())
        host.type(R.id.etNotice, "新品上架")
        // The counter follows the typed notice, one per character: four characters give "4".
        assertEquals("4", host.text(R.id.tvCount))
        host.tap(R.id.btnSubmit)
        waitFor("the info again") { host.currentFragment is ShopDetailFragment }
        assertEquals("新品上架", host.text(R.id.tvNotice))
        assertTrue(visitShopPage(app.shopManager.getShop()!!.id).contains("新品上架"))
        // Pausing and resuming reloads the home title, which now shows the shop name followed by
        // the chosen main category.
        controller.pause().resume()
        assertEquals("宏达服饰童装", shop.text(R.id.tvName))
    }

    @Test
    fun stylesListByLevelPreviewAndUseATemplate() {
        auditedShop(server, mobile)
        val host = open(ShopSettingFragment())
        host.tap(R.id.btnStyle)
        val style = next(host, ShopStyleActivity::class.java)
        // The index reads position/total: the general list holds three templates.
        waitFor("the templates") { style.text(R.id.view_pager_index) == "1/3" }
        style.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        assertEquals("2/3", style.text(R.id.view_pager_index))
        style.tap(R.id.btnUse)
        waitFor("the answer") { toast() == "使用成功" }
        val templates = call<List<com.torravex.model.StyleEntity>> { app.shopManager.getTemplates(0, it) }!!
        // Only the second template, id 2, is marked as used after tapping the use button on page
        // 2.
        assertEquals(listOf(2), templates.filter { it.isUsed }.map { it.id })
        assertTrue(URL(templates[0].image).readBytes().isNotEmpty())

        // The exclusive radio button switches the pager to a list of two templates.
        style.window.decorView.findViewById<RadioButton>(R.id.rbExclusive).performClick()
        waitFor("the exclusive templates") { style.text(R.id.view_pager_index) == "1/2" }
        style.tap(R.id.btnPreview)
        val preview = startedIntent(style)!!
        assertEquals(WebViewActivity::class.java.name, preview.component!!.className)
        // The preview URL is the shop URL followed by the template's page and stylesheet paths,
        // each URL-encoded with %2F for the slashes.
        assertEquals(AppConfig.instance.getShopUrl(app.shopManager.getShop()!!.id) + "/templates%2Fbrand%2Findex.html/templates%2Fbrand%2Fstyle.css",
                preview.getStringExtra("url"))
        assertTrue(URL(preview.getStringExtra("url")).readText().contains("<p>templates/brand/index.html</p>"))
    }
}
