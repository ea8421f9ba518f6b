package com.torravex.ui.shop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.support.v7.view.menu.ActionMenuItemView
import android.view.View
import android.view.ViewGroup
import com.quasalix.core.util.ResultCallback
import com.quasalix.core.util.ResultCallback2
import com.torravex.AppConfig
import com.torravex.R
import com.torravex.model.GoodsEntity
import com.torravex.model.GoodsGroupEntity
import com.torravex.model.ShopUpdateGoodsParams
import com.torravex.model.UploadImageEntity
import com.torravex.model.GoodsAttributeEntity
import com.torravex.standin.StandInServer
import com.torravex.ui.ScreenDriver.app
import com.torravex.ui.ScreenDriver.idle
import com.torravex.ui.ScreenDriver.logIn
import com.torravex.ui.ScreenDriver.waitFor
import com.torravex.ui.common.PhotoPickerDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL

/** What the shop tests share: an audited shop, goods made as the goods screen makes them, pictures, menus. */
object ShopDriver {

    /**
     * Registers a 服装 shop for mobile as the registration form does, has the back office pass its
     * audit (unless audit is false), and reloads the account as the start does: LoginGate then
     * lets the seller in.
     */
    fun auditedShop(server: StandInServer, mobile: String, audit: Boolean = true) {
        assertEquals(null, logIn(mobile))
        var created: String? = "none"
        app.shopManager.createShop(1, 0, "宏达服饰", "宏达公司", "一楼A12", mobile, "", "张三", 101, "",
                object : ResultCallback {
                    override fun onResult(error: String?) {
                        created = error
                    }
                })
        waitFor("the shop") { created != "none" }
        assertEquals(null, created)
        if (audit) server.auditShop(mobile, 20, null, null)
        assertEquals(null, logIn(mobile))
    }

    /**
     * Calls the api as a screen does and waits for its answer; fails on an error. Reified, so
     * the callback names its data type as the screens' callbacks do (the api parses by it).
     */
    inline fun <reified T> call(request: (ResultCallback2<T>) -> Unit): T? {
        var answered = false
        var result: T? = null
        var error: String? = null
        request(object : ResultCallback2<T>() {
            override fun onResult(error2: String?, data: T?) {
                error = error2
                result = data
                answered = true
            }
        })
        waitFor("the answer") { answered }
        assertEquals(null, error)
        return result
    }

    /** Calls an api that answers only an error, as a screen does; returns the error. */
    fun send(request: (ResultCallback) -> Unit): String? {
        var answered = false
        var error: String? = null
        request(object : ResultCallback {
            override fun onResult(error2: String?) {
                error = error2
                answered = true
            }
        })
        waitFor("the answer") { answered }
        return error
    }

    /** A custom goods group, as CreateGoodsGroupFragment makes it; returns the error. */
    fun createGroup(name: String): String? = send {
        app.shopManager.createGoodsGroup(GoodsGroupEntity().apply { this.name = name; remark = name + "的备注" }, it)
    }

    /** A 连衣裙 in red, size M, with an uploaded picture, saved as the goods screen saves it. */
    fun createGoods(name: String, isPublic: Boolean = true, serial: String = "A01"): GoodsEntity {
        val picture = File(app.cacheDir, "goods.png").apply { writeBytes(png()) }
        val image = call<UploadImageEntity> { app.commonManager.uploadImage(picture, "product", it) }!!
        val params = ShopUpdateGoodsParams()
        params.name = name
        params.serialNumber = serial
        params.categoryId = 111
        params.listOfProductImage = listOf(image)
        params.listOfProductAttribute = listOf(attribute(1, "1"), attribute(2, "5"))
        params.isPublic = isPublic
        return call<GoodsEntity> { app.shopManager.createGoods(params, it) }!!
    }

    private fun attribute(id: Int, values: String) = GoodsAttributeEntity().apply {
        attributeId = id
        categoryAttributeId = 11100 + id
        attributeValues = values
    }

    /** A customer opening the shop's page, the address its QR code holds. */
    fun visitShopPage(shopId: Int): String = URL(AppConfig.instance.getShopUrl(shopId)).readText()

    /**
     * FileProvider keeps the directories it resolved in a static cache, while each test gets new
     * ones: forget them, as a fresh start of the app would.
     */
    fun forgetFileProviderPaths() {
        val cache = android.support.v4.content.FileProvider::class.java.getDeclaredField("sCache")
        cache.isAccessible = true
        (cache.get(null) as HashMap<*, *>).clear()
    }

    fun png(): ByteArray {
        val out = ByteArrayOutputStream()
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out)
        return out.toByteArray()
    }

    /**
     * In the PhotoPickerDialog just opened over activity: picks a gallery picture, then answers
     * the crop app with the cropped picture. Returns the cropped picture's bytes.
     */
    fun pickAndCrop(activity: Activity): ByteArray {
        val dialog = ShadowDialog.getLatestDialog() as PhotoPickerDialog
        dialog.findViewById<View>(R.id.btnSelect).performClick()
        val shadow = shadowOf(activity)
        val pick = shadow.nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val picked = File(activity.cacheDir, "picked.png").apply { writeBytes(png()) }
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))

        val crop = shadow.nextStartedActivityForResult
        assertEquals("com.android.camera.action.CROP", crop.intent.action)
        val output = crop.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        val bytes = png()
        File(activity.externalCacheDir ?: activity.cacheDir, "images/" + output.lastPathSegment).writeBytes(bytes)
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, Intent())
        return bytes
    }

    /** Taps the action bar item titled title (a screen's 确定, 完成 ...). */
    fun tapMenu(activity: Activity, title: String) {
        idle()
        val item = findMenuItem(activity.window.decorView, title)
        assertNotNull("menu item $title", item)
        item!!.performClick()
    }

    fun findMenuItem(view: View, title: String): View? {
        if (view is ActionMenuItemView && view.itemData.title == title && view.itemData.isVisible) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findMenuItem(view.getChildAt(i), title)?.let { return it }
        return null
    }
}
