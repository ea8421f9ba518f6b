/*
 * Encrypts data with an RSA public key using PKCS#1 v1.5 padding and loads that key from an
 * X.509-encoded stream. readPublicKey produces the PublicKey that encrypt and encryptToBase64
 * take. encryptToBase64 UTF-8-encodes the text, encrypts it and returns Base64 without line
 * breaks.
 */
package com.quasalix.core.util

import android.util.Base64
import java.io.DataInputStream
import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

object RsaHelper {
    private val keyAlgorithm = "RSA"
    private var cipherTransformation = "RSA/ECB/PKCS1Padding"

    /**
     * A new Cipher is created on every call. Any failure, such as a non-RSA key or data longer
     * than the key allows with PKCS#1 padding, is printed and returned as null.
     */
    fun encrypt(data: ByteArray, publicKey: PublicKey): ByteArray? {
        try {
            val cipher = Cipher.getInstance(cipherTransformation)
            cipher.init(Cipher.ENCRYPT_MODE, publicKey)
            return cipher.doFinal(data)
        } catch (ex: Exception) {
            ex.printStackTrace()
            return null
        }
    }

    fun encryptToBase64(data: String, publicKey: PublicKey): String? {
        try {
            val bytes = data.toByteArray(Charset.forName("UTF-8"))
            return String(Base64.encode(encrypt(bytes, publicKey), Base64.NO_WRAP), Charset.forName("UTF-8"))
        } catch (ex: Exception) {
            ex.printStackTrace()
            return null
        }
    }

    @Throws(IOException::class, NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    fun readPublicKey(stream: InputStream): PublicKey {
        val `in` = DataInputStream(stream)

        // readFully fills exactly available() bytes and throws EOFException if the stream ends
        // first.
        val encodedKey = ByteArray(stream.available())

        `in`.readFully(encodedKey)
        // Closing the DataInputStream also closes the stream the caller passed in.
        `in`.close()

        val keySpec = X509EncodedKeySpec(encodedKey)
        val keyFactory = KeyFactory.getInstance(keyAlgorithm)
        val publicKey = keyFactory.generatePublic(keySpec)
        return publicKey
    }
}
