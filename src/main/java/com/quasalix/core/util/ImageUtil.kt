package com.quasalix.core.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.widget.Toast
import java.io.File
import java.io.FileOutputStream

/**
 * Starts the gallery, camera and crop screens for a picture. Their results come back to the
 * activity's onActivityResult under REQUEST_GALLERY (1), REQUEST_CROP (2) and REQUEST_CAMERA (3).
 * The Uris handed back are file:// Uris under the app's cache directory, so callers can read
 * them with File(uri.path).
 */
class ImageUtil private constructor() {

    /**
     * Opens the camera, which writes the photo to a new file; returns that file's Uri, or null
     * when no camera app answers.
     */
    fun createCameraUri(activity: Activity): Uri? {
        val file = newImageFile(activity)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, shareUri(activity, file))
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        return if (start(activity, intent, REQUEST_CAMERA)) Uri.fromFile(file) else null
    }

    fun pickFromGallery(activity: Activity) {
        val intent = Intent(Intent.ACTION_PICK)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        start(activity, intent, REQUEST_GALLERY)
    }

    /**
     * The file path behind a picked picture: a file:// Uri gives its path, a media Uri the
     * MediaStore DATA column. When the provider gives no path the picture is copied into the
     * cache directory and the copy's path is returned. Null when nothing can be read.
     */
    fun getRealPath(context: Context, uri: Uri?): String? {
        if (uri == null)
            return null
        if ("file" == uri.scheme)
            return uri.path

        try {
            context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use { cursor ->
                val index = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                if (index >= 0 && cursor.moveToFirst()) {
                    val path = cursor.getString(index)
                    if (path != null && File(path).canRead())
                        return path
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // No readable path: keep a copy of the stream.
        return try {
            val input = context.contentResolver.openInputStream(uri) ?: return null
            val file = newImageFile(context)
            input.use { source -> FileOutputStream(file).use { source.copyTo(it) } }
            file.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Opens the system crop screen on uri with the aspect ratio aspectX:aspectY and an output of
     * outputX by outputY pixels, written to a new file; returns that file's Uri, or null when
     * there is nothing to crop or no crop app answers.
     */
    fun crop(activity: Activity, uri: Uri?, aspectX: Int, aspectY: Int, outputX: Int, outputY: Int): Uri? {
        if (uri == null)
            return null

        val source = if ("file" == uri.scheme) shareUri(activity, File(uri.path)) else uri
        val file = newImageFile(activity)
        val output = shareUri(activity, file)
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(source, "image/*")
        intent.putExtra("crop", "true")
        intent.putExtra("aspectX", aspectX)
        intent.putExtra("aspectY", aspectY)
        intent.putExtra("outputX", outputX)
        intent.putExtra("outputY", outputY)
        intent.putExtra("scale", true)
        intent.putExtra("return-data", false)
        intent.putExtra("outputFormat", "JPEG")
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output)
        // The grant flags cover the Uris in the clip data too, so the crop app may write there.
        val clip = ClipData.newRawUri("source", source)
        clip.addItem(ClipData.Item(output))
        intent.clipData = clip
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        return if (start(activity, intent, REQUEST_CROP)) Uri.fromFile(file) else null
    }

    private fun start(activity: Activity, intent: Intent, requestCode: Int): Boolean {
        return try {
            activity.startActivityForResult(intent, requestCode)
            true
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, "未找到可用的应用", Toast.LENGTH_SHORT).show()
            false
        }
    }

    private fun newImageFile(context: Context): File {
        val dir = File(context.externalCacheDir ?: context.cacheDir, "images")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return File(dir, "IMG_" + System.currentTimeMillis() + ".jpg")
    }

    /**
     * Other apps can't open file:// Uris from Android 7 on, so they get the app's FileProvider
     * Uri (its paths cover the cache directories).
     */
    private fun shareUri(context: Context, file: File): Uri {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        else
            Uri.fromFile(file)
    }

    companion object {
        private const val REQUEST_GALLERY = 1
        private const val REQUEST_CROP = 2
        private const val REQUEST_CAMERA = 3

        private val util = ImageUtil()

        fun getInstance(): ImageUtil {
            return util
        }
    }
}
