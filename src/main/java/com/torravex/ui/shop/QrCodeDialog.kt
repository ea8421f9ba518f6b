/*
 * Shows a floating dialog with a shop's name, contact mobile, logo and a QR code of a shop URL,
 * and lets the user save that code to the device gallery. setShop must be called before show,
 * because show returns without displaying anything while no shop is set. The QR content and bitmap
 * are kept in fields, so reopening the same dialog reuses them, and saving reads the bitmap that
 * show produced.
 */
package com.torravex.ui.shop

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.quasalix.core.ui.widget.CircleImageView
import com.quasalix.core.util.QrCodeHelper
import com.torravex.AppConfig
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.ShopEntity
import com.nostra13.universalimageloader.core.ImageLoader

class QrCodeDialog(context: Context): Dialog(context, R.style.FloatDialogStyle) {
    private lateinit var closeView: ImageView
    private lateinit var logoView: CircleImageView
    private lateinit var nameView: TextView
    private lateinit var mobileView: TextView
    private lateinit var qrCodeView: ImageView
    private lateinit var saveView: TextView

    private var shop: ShopEntity? = null
    private var qrContent: String? = null
    private var qrBitmap: Bitmap? = null
    /**
     * Pixel size passed to QrCodeHelper; the code is square, 300 by 300.
     */
    private val qrWidth = 300
    private val qrHeight = 300

    /**
     * Views are bound in initViews right after setContentView, because the lateinit fields are
     * read by the close listener below and later by show.
     */
    init {
        setContentView(R.layout.shop_qrcode_dialog)

        initViews()

        closeView.setOnClickListener { dismiss() }
    }

    fun setShop(shop: ShopEntity?) {
        this.shop = shop
    }

    private fun initViews() {
        closeView = findViewById(R.id.ivClose) as ImageView
        logoView = findViewById(R.id.ivLogo) as CircleImageView
        nameView = findViewById(R.id.tvName) as TextView
        mobileView = findViewById(R.id.tvMobile) as TextView
        qrCodeView = findViewById(R.id.ivQrCode) as ImageView
        saveView = findViewById(R.id.tvSave) as TextView
    }

    override fun show() {
        val shop = shop ?: return
        super.show()
        nameView.text = shop.name
        mobileView.text = shop.contactMobile
        ImageLoader.getInstance().displayImage(shop.logo, logoView)
        // The QR code is generated only once per dialog
        if (TextUtils.isEmpty(qrContent)) {
            // The URL uses the id from shopManager.getShop(), not the shop passed to setShop, and throws if
            // that returns null.
            qrContent = AppConfig.instance.getShopUrl(HsbApplication.instance.shopManager.getShop()!!.id)
            qrBitmap = QrCodeHelper.createQrCode(qrContent, qrWidth, qrHeight)

            qrCodeView.setImageBitmap(qrBitmap)
            // The save button is wired only here, so it does nothing until a code has been
            // generated.
            saveView.setOnClickListener { saveQrCodeToGallery() }
        }
    }

    fun saveQrCodeToGallery() {
        try {
            // insertImage stores the bitmap with the shop name as title and its notice as
            // description; the returned content URL is then broadcast for a media scan and shown
            // in the success toast.
            val url = MediaStore.Images.Media.insertImage(context.contentResolver, qrBitmap,
                    shop!!.name, shop!!.notice)
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(url)))
            Toast.makeText(context, "保存成功，图片路径" + url, Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            // On any failure the error is logged and a failure toast is shown.
            e.printStackTrace()
            Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show()
        }

    }


}
