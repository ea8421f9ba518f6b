/*
 * Turns text into black-and-white QR-code or Code 128 barcode bitmaps with ZXing, saves a bitmap
 * to disk as PNG, and shows or hides the soft keyboard for a view. Both encoders follow one path:
 * reject null or empty content, encode with a UTF-8 character-set hint into a BitMatrix, copy each
 * module into an ARGB int array row by row, then load that array into a new ARGB_8888 bitmap. The
 * helpers keep no shared state, so they can be called in any order.
 */
package com.quasalix.core.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Hashtable

object QrCodeHelper {
    // generate qrcode text
    fun createQrCode(content: String?, width: Int, height: Int): Bitmap? {
        // Returns null for null or empty content or when ZXing throws WriterException; otherwise
        // returns a width-by-height bitmap.
        var bitmap: Bitmap? = null

        try {
            // An empty string meets all three conditions, so together they act as a single
            // null-or-empty test.
            if (content == null || "" == content || content.length < 1) {
                return null
            }

            val hsm = Hashtable<EncodeHintType, String>()
            hsm.put(EncodeHintType.CHARACTER_SET, "utf-8")// 设置字符集
            val bitMatrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hsm)
            // The matrix is requested at exactly width by height, so row-major indexing y * width
            // + x fits the array; for a 200x200 code, module (3, 1) lands at index 203.
            val pixels = IntArray(width * height)
            // 下面这里按照二维码的算法，逐个生成二维码的图片，
            // 两个for循环是图片横列扫描的结果
            for (y in 0 until height) {
                for (x in 0 until width) {
                    if (bitMatrix.get(x, y))
                        pixels[y * width + x] = Color.BLACK
                    else
                        pixels[y * width + x] = Color.WHITE
                }
            }
            // 生成二维码图片的格式，使用ARGB_8888
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // The stride passed here is width, which matches the row layout of the pixel array
            // above.
            bitmap!!.setPixels(pixels, 0, width, 0, 0, width, height)

            return bitmap
        } catch (wr: WriterException) {
            wr.printStackTrace()
        }

        // This point is reached only after a WriterException, so bitmap is still null.
        return bitmap
    }

    // generate barcode text
    fun createBarcode(content: String?, width: Int, height: Int): Bitmap? {
        // Unlike the QR path, the bitmap is sized from the matrix's own width and height rather
        // than the requested ones, so the image matches whatever dimensions ZXing returns.
        var bitmap: Bitmap? = null
        if (content == null || "" == content || content.length < 1) {
            return null
        }

        // 背景为白色，条形码的颜色数值
        val WHITE = -0x1
        val BLACK = -0x1000000
        val writer = MultiFormatWriter()
        try {
            val hsm = Hashtable<EncodeHintType, String>()
            hsm.put(EncodeHintType.CHARACTER_SET, "utf-8")// 设置字符集
            val matrix = writer.encode(content, BarcodeFormat.CODE_128, width, height, hsm)
            // 下面这里按照条形码的编码系统，生成条形码的图片，
            // 两个for循环是图片横列扫描的结果
            val w = matrix.width
            val h = matrix.height
            val pixels = IntArray(w * h)
            for (y in 0 until h) {
                // The row offset is computed once per row; for w = 300, row 2 starts at index 600.
                val offset = y * w
                for (x in 0 until w) {
                    pixels[offset + x] = if (matrix.get(x, y))
                        BLACK
                    else
                        WHITE
                }
            }
            // 生成图片的格式，使用ARGB_8888
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            bitmap!!.setPixels(pixels, 0, w, 0, 0, w, h)
            return bitmap
        } catch (wr: WriterException) {
            wr.printStackTrace()
        }

        return bitmap
    }

    /**
     * A null view is ignored. HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it
     * explicitly.
     */
    fun hideKeyboard(v: View?) {
        if (v != null) {
            val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    fun showKeyboard(v: View) {
        val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(v, 0)
    }

    @Throws(IOException::class)
    fun saveBitmap(bitmap: Bitmap, filePath: String) {
        var bos: BufferedOutputStream? = null
        try {
            val f = File(filePath)
            // The parent directory is everything before the last separator. A path with no
            // separator makes lastIndexOf return -1, and substring then throws.
            val parent = File(filePath.substring(0, filePath.lastIndexOf(File.separator)))
            if (!parent.exists()) {
                parent.mkdirs()
            }
            // createNewFile does nothing if the file already exists; FileOutputStream below
            // truncates it either way.
            f.createNewFile()
            bos = BufferedOutputStream(FileOutputStream(f))
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos)
        } finally {
            // Close failures are only printed, but IOExceptions from creating or writing the file
            // still propagate to the caller.
            if (bos != null) {
                try {
                    bos.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }

    }
}
