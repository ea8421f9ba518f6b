/*
 * Manages an editable grid of images that are picked, shrunk and later uploaded, with one extra
 * trailing cell that opens a photo picker. Picking goes from that cell's PhotoPickerDialog to the
 * dismiss listener. The listener may write a downscaled copy into a temp folder, then appends a
 * new entity to imageList. Delete buttons and the image viewer's result listener remove entities
 * from the same list and reload the grid. uploadImages later sends the entries that still have
 * local sources, one at a time, and writes the returned server URLs into each entity. loadPage
 * sizes the RecyclerView as a five-column grid and binds this adapter to it.
 */
package com.torravex.ui.common

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.ImageViewerActivity
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.QrCodeHelper
import com.quasalix.core.util.ResultCallback2
import com.torravex.AppConfig
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.UploadImageEntity
import com.nostra13.universalimageloader.core.ImageLoader
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.net.URLDecoder
import java.io.UnsupportedEncodingException
import java.util.ArrayList
import java.util.UUID

/**
 * cropEnabled is passed to the picker; it also decides whether picked images are re-encoded and
 * how image tiles are scaled.
 */
class UploadImageAdapter(private val context: BaseActivity, private val rvImages: RecyclerView, private val cropEnabled: Boolean) : BaseListAdapter<UploadImageEntity>() {

    /**
     * Queue of entities still to upload; the head is the one in flight. Null or empty means no
     * batch is running, which is the only state in which uploadImages starts a new one.
     */
    private var pendingUploads: MutableList<UploadImageEntity>? = null

    /**
     * A value below 1 means no limit; otherwise the add cell is hidden once this many images are
     * present.
     */
    var maxCount = 0

    var imageList: MutableList<UploadImageEntity> = ArrayList()

    /**
     * Holds downscaled copies written by the dismiss listener; its files are deleted only after a
     * fully successful upload.
     */
    private val tempDir = AppConfig.instance.getFileDir() + "/Temp/"

    override fun bindItemView(holder: ViewHolder<*>, item: UploadImageEntity?, position: Int) {
        if (holder.findView<View>(R.id.imageView) != null) {
            val imageView = holder.findView<ImageView>(R.id.imageView)
            val btnDelete = holder.findView<ImageView>(R.id.btnDelete)
            // Positions past the item list are the trailing add cell counted in by getItemCount.
            if (position >= getItems().size) {
                imageView.setOnClickListener {
                    // The picker is created once and reused, so its dismiss listener is attached
                    // only once.
                    if (cropDialog == null) {
                        cropDialog = PhotoPickerDialog(context, cropEnabled, 1, 1, 720, 720)
                        cropDialog!!.setOnDismissListener(dismissListener)
                    }
                    cropDialog!!.show()
                }
                // Example: with maxCount 5 and 5 items the add cell is set GONE, though
                // getItemCount still counts it.
                if (editable && (maxCount < 1 || getItems().size < maxCount)) {
                    imageView.visibility = View.VISIBLE
                } else {
                    imageView.visibility = View.GONE
                }
            } else {
                // Without cropping, image tiles are shown centered rather than with the layout's
                // scale type.
                if (!cropEnabled) {
                    imageView.scaleType = ImageView.ScaleType.CENTER
                }
                if (editable) {
                    btnDelete.visibility = View.VISIBLE
                    btnDelete.setOnClickListener {
                        // The grid changes only after loadData reloads from imageList.
                        imageList.remove(item)
                        loadData()
                    }
                } else {
                    btnDelete.visibility = View.GONE
                    btnDelete.setOnClickListener(null)
                }
                // Falls back to the full source when no thumbnail is set.
                if (TextUtils.isEmpty(item!!.thumbnail)) {
                    ImageLoader.getInstance().displayImage(item.source, imageView)
                } else {
                    ImageLoader.getInstance().displayImage(item.thumbnail, imageView)
                }
                imageView.setOnClickListener {
                    val intent = Intent(context, ImageViewerActivity::class.java)
                    // Passes every item's source and the index of the tapped item as the start
                    // position; if two items share a source, the last match wins because putExtra
                    // overwrites.
                    val urls = arrayOfNulls<String>(getItems().size)
                    var i = 0
                    val size=getItems().size-1
                    while (i <= size) {
                        urls[i] = getItems()[i].source
                        if (item.source == urls[i]) {
                            intent.putExtra(ImageViewerActivity.positionKey, i)
                        }
                        i++
                    }
                    intent.putExtra(ImageViewerActivity.urlKey, urls)
                    // The listener is registered only when deletion is allowed, and it removes
                    // itself once a result with the matching code and non-null data arrives.
                    if (editable) {
                        intent.putExtra(ImageViewerActivity.deleteKey, true)
                        context.addActivityResultListener(activityResultListener)
                    }
                    context.startActivityForResult(intent, requestCode)
                }
            }
        }
    }

    /**
     * When false, delete buttons, the add cell and deletion in the viewer are all turned off.
     */
    var editable = true

    /**
     * Applies deletions made in the image viewer: for each returned URL the first entity with that
     * source is dropped, then the grid reloads. It returns false, reporting the result as not
     * consumed.
     */
    private val activityResultListener: PreferenceManager.OnActivityResultListener = object : PreferenceManager.OnActivityResultListener {
        override fun onActivityResult(reqCode: Int, resultCode: Int, data: Intent?): Boolean {
            if (reqCode == requestCode && data != null) {
                context.removeActivityResultListener(this)
                val sources = data.getStringArrayExtra(ImageViewerActivity.deleteUrlKey)
                if (sources != null && sources.isNotEmpty()) {
                    val length = sources.size
                    for (i in 0..length - 1) {
                        for (entity in imageList) {
                            if (entity.source==sources[i]) {
                                // Breaking right after the removal stops iteration over the list
                                // that was just modified.
                                imageList.remove(entity)
                                break
                            }
                        }

                    }
                    loadData()
                }
            }
            return false
        }
    }


    /**
     * Uploads each image whose source is not an http or https URL, strictly one after another.
     * callback runs only after all of them succeed. On the first error a toast shows the message,
     * the queue is cleared and callback is not run. The method returns at once while a batch is
     * still pending.
     */
    fun uploadImages(type: String, callback: Runnable) {
        if (pendingUploads != null && pendingUploads!!.size > 0) {
            return
        }
        pendingUploads = ArrayList()
        for (entity in imageList) {
            if (!entity.source!!.startsWith("http:") && !entity.source!!.startsWith("https:")) {
                pendingUploads!!.add(entity)
            }
        }
        // Nothing local to send, for example when every image already has a server URL: callback
        // runs at once and no dialog is shown.
        if (pendingUploads!!.size < 1) {
            callback.run()
            return
        }
        ProgressDialog.show(context)
        val uploadCallback = object : ResultCallback2<UploadImageEntity>() {
            override fun onResult(s: String?, entity: UploadImageEntity?) {
                if (!TextUtils.isEmpty(s)) {
                    Toast.makeText(context, s, Toast.LENGTH_SHORT).show()
                    pendingUploads = null
                    ProgressDialog.dismiss()
                } else {
                    // The head of the queue is the entity just uploaded. It is the same object
                    // held in imageList, so copying the server URLs onto it updates the list in
                    // place.
                    val entity1 = pendingUploads!!.removeAt(0)
                    entity1.source = entity!!.source
                    entity1.thumbnail = entity.thumbnail
                    entity1.medium = entity.medium
                    entity1.large = entity.large
                    if (pendingUploads!!.size < 1) {
                        pendingUploads = null
                        ProgressDialog.dismiss()
                        // Temp copies are cleared only after the last upload succeeds; an error
                        // leaves them in place.
                        val tempDirectory = File(tempDir)
                        if (tempDirectory.exists()) {
                            for (file in tempDirectory.listFiles()) {
                                if (file.isFile) {
                                    file.delete()
                                }
                            }
                        }
                        callback.run()
                    } else {
                        val path = Uri.parse(pendingUploads!![0].source).path
                        // Passing this callback again keeps the uploads sequential: each upload
                        // starts only after the previous result.
                        HsbApplication.instance.commonManager.uploadImage(File(path), type, this)
                    }
                }
            }
        }
        // Sources are URI strings; path gives the local file path without the scheme.
        val path = Uri.parse(pendingUploads!![0].source).path
        HsbApplication.instance.commonManager.uploadImage(File(path), type, uploadCallback)
    }


    var cropDialog: PhotoPickerDialog? = null

    /**
     * Does nothing when the picker has no resultUri. Otherwise it processes the picked file off
     * the main thread and adds it to the list.
     */
    private val dismissListener = DialogInterface.OnDismissListener {

        val resultUri = cropDialog!!.resultUri
        if (resultUri != null) {
            object : AsyncTask<Void, Void, String>() {


                override fun onPreExecute() {
                    ProgressDialog.show(BaseActivity.currentActivity)
                }

                override fun doInBackground(vararg params: Void): String {
                    var resultUri: Uri = resultUri
                    // Without cropping, only a sourceType of 3 is re-encoded; other picks keep
                    // their original file.
                    if (!cropEnabled && cropDialog!!.sourceType != 3) {
                        return resultUri.toString()
                    }
                    // Decodes, downscales and saves a JPEG copy under tempDir with a random name.
                    // On any exception the original URI is kept.
                    try {
                        val fileInputStream = FileInputStream(resultUri.path)
                        val bitmap = fileInputStream.use { BitmapFactory.decodeStream(it) }
                        val newBitmap = ImageCompressor.downscaleBitmap(bitmap)
                        val newPath = tempDir + UUID.randomUUID() + ".jpg"
                        QrCodeHelper.saveBitmap(newBitmap, newPath)
                        newBitmap.recycle()
                        bitmap.recycle()
                        fileInputStream.close()
                        resultUri = Uri.fromFile(File(newPath))
                    } catch (e: Exception) {
                        e.printStackTrace()

                    }

                    return resultUri.toString()
                }

                override fun onPostExecute(path: String) {
                    super.onPostExecute(path)

                    val decodePath: String

                    try {
                        // The URI string is percent-decoded. All four size fields point at the
                        // same local file until uploadImages replaces them with server URLs.
                        decodePath = URLDecoder.decode(path, "UTF-8")


                        val entity = UploadImageEntity()
                        entity.large = decodePath
                        entity.medium = decodePath
                        entity.thumbnail = decodePath
                        entity.source = decodePath
                        imageList.add(entity)
                        loadData()
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    }


                    // Runs even if decoding failed, so the dialog opened in onPreExecute is always
                    // dismissed.
                    ProgressDialog.dismiss()
                }
            }.execute()
        }
    }

    /**
     * The last position is always the add cell, whether it is visible or not.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == itemCount - 1) {
            return viewTypeAdd
        }
        return super.getItemViewType(position)
    }

    // 最后一项为添加图片按钮
    override fun getItemCount(): Int {
        return super.getItemCount() + 1
    }

    /**
     * The add cell and the image cells share one layout; bindItemView tells them apart by
     * position.
     */
    override fun createItemView(inflater: LayoutInflater, viewType: Int): View {
        val view = inflater.inflate(R.layout.shop_goods_image_item, null)
        return view
    }

    companion object ImageCompressor {
        /**
         * Two-stage shrink. First the encoded size is capped with one quality-50 re-encode, then
         * the image is subsampled toward 480x800, and finally compressBitmap runs.
         */
        fun downscaleBitmap(image: Bitmap): Bitmap {

            val baos = ByteArrayOutputStream()
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            // Integer kilobytes, so the 50% re-encode happens only from 101 × 1024 bytes upward.
            if (baos.toByteArray().size / 1024 > 100) {
                // 判断如果图片大于100KB,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
                baos.reset()// 重置baos即清空baos
                image.compress(Bitmap.CompressFormat.JPEG, 50, baos)// 这里压缩50%，把压缩后的数据存放到baos中

            }
            val isBm = ByteArrayInputStream(baos.toByteArray())
            val newOpts = BitmapFactory.Options()
            newOpts.inJustDecodeBounds = true// 只解码图片边沿,获取宽高
            BitmapFactory.decodeStream(isBm, null, newOpts)
            newOpts.inJustDecodeBounds = false
            val w = newOpts.outWidth
            val h = newOpts.outHeight
            // 想要缩放的目标尺寸
            val hh = 800f
            val ww = 480f
            // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
            var be = 1// be=1表示不缩放
            // Example: 1920x1080 gives be = 1920 / 480 = 4, which decodes at about 480x270. A
            // square image matches neither branch and is never subsampled.
            if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
                be = (newOpts.outWidth / ww).toInt()
            } else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
                be = (newOpts.outHeight / hh).toInt()
            }
            // Guards the case where integer division gives 0, which leaves the size unchanged.
            if (be <= 0)
                be = 1
            newOpts.inSampleSize = be// 设置缩放比例
            // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
            val ims = ByteArrayInputStream(baos.toByteArray())
            val bitmap = BitmapFactory.decodeStream(ims, null, newOpts)
            // 压缩好比例大小后再进行质量压缩

            return compressBitmap(bitmap)
        }

        /**
         * Re-encodes at quality 100, then 90, 80 and so on until the JPEG is at most 100 integer
         * KB, then decodes that JPEG into a new bitmap.
         */
        fun compressBitmap(image: Bitmap): Bitmap {
            val baos = ByteArrayOutputStream()
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos)// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
            var options = 100

            // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
            while (baos.toByteArray().size / 1024 > 100) {
                baos.reset()// 重置baos即清空baos
                image.compress(Bitmap.CompressFormat.JPEG, options, baos)
                // 这里压缩options%，把压缩后的数据存放到baos中
                options -= 10// 每次都减少10
            }
            val isBm = ByteArrayInputStream(baos.toByteArray())// 把压缩后的数据baos存放到ByteArrayInputStream中
            return BitmapFactory.decodeStream(isBm, null, null)
        }

        /**
         * Shared by every instance: it is both the code sent with the viewer intent and the code
         * the result listener checks.
         */
        var requestCode = 103

        /**
         * Returned by getItemViewType for the add cell.
         */
        private var viewTypeAdd = 2
    }

    /**
     * Ignores page and always delivers the whole imageList. Height example: 7 images, editable and
     * no limit, gives total 8, so rows is 2 and the height is twice px134.
     */
    override fun loadPage(page: Int, callBack: (List<UploadImageEntity>?) -> Unit) {
        var total = imageList.size
        if (editable && (maxCount < 1 || total < maxCount)) {
            total++
        }
        rvImages.setHasFixedSize(true)
        val gridLayoutManager = GridLayoutManager(context, 5)
        val layoutParams = rvImages.layoutParams
        val itemHeight = context.resources.getDimension(R.dimen.px134)
        var rows = total / 5
        if (total % 5 != 0) {
            rows = total / 5 + 1
        }
        layoutParams.height = (rows * itemHeight).toInt()
        rvImages.layoutParams = layoutParams
        rvImages.layoutManager = gridLayoutManager
        rvImages.adapter = this
        callBack(imageList)
    }
}
