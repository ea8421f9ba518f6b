/*
 * Rule tests for helper functions: money and float formatting, QR and barcode bitmaps, RSA
 * encryption with a public key, folder size, size formatting and deletion, and the track-line
 * geometry in TrackMath. Each test checks worked values, including the empty and null inputs the
 * helpers accept.
 */
package com.quasalix.core

import com.baidu.mapapi.model.LatLng
import com.quasalix.core.util.FileUtil
import com.quasalix.core.util.MoneyFormatter
import com.quasalix.core.util.QrCodeHelper
import com.quasalix.core.util.RsaHelper
import com.torravex.ui.logistics.track.TrackMath
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.KeyPairGenerator
import javax.crypto.Cipher

@RunWith(RobolectricTestRunner::class)
class CoreUtilRulesTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun moneyFormatting() {
        assertEquals("3.50", MoneyFormatter.formatMoney(3.5))
        assertEquals("0.00", MoneyFormatter.formatMoney(0.0))
        // formatFloat trims trailing zeros (2.50 becomes 2.5, 3.0 becomes 3), unlike the two fixed
        // places formatMoney gives above; null gives an empty string.
        assertEquals("2.5", MoneyFormatter.formatFloat(2.50f))
        assertEquals("3", MoneyFormatter.formatFloat(3.0f))
        assertEquals("", MoneyFormatter.formatFloat(null))
    }

    @Test
    fun qrAndBarcodeBitmaps() {
        // Empty or null content yields null instead of a bitmap.
        assertNull(QrCodeHelper.createQrCode("", 100, 100))
        assertNull(QrCodeHelper.createBarcode(null, 200, 60))
        val qr = QrCodeHelper.createQrCode("https://shop.example/1", 120, 120)!!
        assertEquals(120, qr.width)
        // the corner finder pattern is dark, the quiet zone light
        assertEquals(-0x1, qr.getPixel(0, 0))
        // Scans the diagonal of the top-left 60 pixels for a black pixel, which must lie inside
        // the finder pattern.
        assertTrue((0 until 60).any { qr.getPixel(it, it) == -0x1000000 })
        val bar = QrCodeHelper.createBarcode("6901234567892", 300, 80)!!
        assertEquals(300, bar.width)
        assertEquals(80, bar.height)
    }

    @Test
    fun rsaEncryptsForTheHolderOfThePrivateKey() {
        val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.genKeyPair()
        // readPublicKey takes the X.509-encoded key bytes from a stream, here straight from the
        // generated pair.
        val key = RsaHelper.readPublicKey(pair.public.encoded.inputStream())
        val sealed = RsaHelper.encryptToBase64("123456", key)!!
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, pair.private) }
        // The Base64 output decrypts with PKCS#1 padding, so the helper has to encrypt with that
        // padding for this to pass.
        assertEquals("123456", String(cipher.doFinal(java.util.Base64.getDecoder().decode(sealed))))
    }

    @Test
    fun folderSizesAndDeletion() {
        val dir = folder.newFolder("cache")
        java.io.File(dir, "a").writeBytes(ByteArray(1000))
        java.io.File(dir, "sub").mkdir()
        java.io.File(dir, "sub/b").writeBytes(ByteArray(536))
        // The size recurses into sub: 1000 + 536 = 1536.
        assertEquals(1536L, FileUtil.folderSize(dir))
        // 1536 / 1024 = 1.5, shown with two decimals. Below 1024 bytes the unit is B, and zero is
        // shown as 0K.
        assertEquals("1.50K", FileUtil.formatSize(1536))
        assertEquals("0K", FileUtil.formatSize(0))
        assertEquals("512.00B", FileUtil.formatSize(512))
        assertEquals("2.00M", FileUtil.formatSize(2L * 1024 * 1024))

        FileUtil.deleteFile(dir)
        // deleteFile empties the folder but keeps the folder itself; a missing file returns false.
        assertTrue(dir.exists())
        assertEquals(0L, FileUtil.folderSize(dir))
        assertFalse(FileUtil.deleteFile(java.io.File(dir, "gone")))
    }

    @Test
    fun trackGeometry() {
        val origin = LatLng(0.0, 0.0)
        // LatLng takes latitude first, so this line changes only latitude. Its infinite slope
        // comes back as Double.MAX_VALUE, a value perpendicularOffset also accepts below.
        assertEquals(Double.MAX_VALUE, TrackMath.lineSlope(origin, LatLng(1.0, 0.0)), 0.0)
        assertEquals(0.0, TrackMath.lineAngle(origin, LatLng(1.0, 0.0)), 1e-9)
        assertEquals(180.0, TrackMath.lineAngle(origin, LatLng(-1.0, 0.0)), 1e-9)
        assertEquals(-45.0, TrackMath.lineAngle(origin, LatLng(1.0, 1.0)), 1e-9)
        assertEquals(0.0001, TrackMath.perpendicularOffset(Double.MAX_VALUE), 0.0)
        assertEquals(0.0001 / Math.sqrt(2.0), TrackMath.perpendicularOffset(1.0), 1e-12)
        // The intercept is latitude minus slope times longitude: 3 − 2 × 1 = 1.
        assertEquals(1.0, TrackMath.lineIntercept(2.0, LatLng(3.0, 1.0)), 1e-12)
        // The near-zero cutoff lies between 0.009 and 0.01 in magnitude.
        assertTrue(TrackMath.bothNearZero(0.009, -0.009))
        assertFalse(TrackMath.isNearZero(0.01))
    }
}
