/*
 * Runs a capture screen that shows a live camera preview, takes up to ten JPEG photos into a
 * temporary folder and returns their file URIs to the caller. The caller passes the starting URIs
 * in; they seed both the working list `photos` and the saved copy `sourcePhotos`, and the adapter
 * reads its rows straight from `photos`. The camera is opened in onResume and released in onPause
 * or when the surface is destroyed, and preview starts once both a camera and a surface holder
 * exist. Every exit goes through finish, which always returns RESULT_OK with whatever `photos`
 * holds at that moment.
 */
package com.torravex.ui.delivery

import android.app.Activity
import android.content.Intent
import android.graphics.ImageFormat
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.baidu.mapapi.BMapManager
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.ImageViewerActivity
import com.quasalix.core.ui.widget.BaseListAdapter
import com.torravex.AppConfig
import com.torravex.R
import com.nostra13.universalimageloader.core.ImageLoader

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date

class CameraActivity : BaseActivity(), SurfaceHolder.Callback {
    private var camera: Camera? = null
    private var surfaceHolder: SurfaceHolder? = null
    /**
     * Captures go here; the callback creates the folder with mkdir, so its parent directory must
     * already exist.
     */
    private val saveDir = "${AppConfig.instance.getFileDir()}/Temp/"

    /**
     * Working list that the adapter, the capture callback and the viewer result all read and
     * change.
     */
    private var photos: MutableList<String> = ArrayList()
    /**
     * Untouched copy of the caller's URIs, used to throw away this session's changes on close or
     * back.
     */
    private var sourcePhotos: Array<String> = arrayOf()
    private var rvList: RecyclerView? = null
    private var llBtns: FrameLayout? = null
    private var btnClose: ImageView? = null
    private var tvSubmit: TextView? = null
    private var surfaceView: SurfaceView? = null

    val adapter: BaseListAdapter<String> = object : BaseListAdapter<String>() {
        override fun getItemCount(): Int {
            // Under ten photos, one extra row beyond the photos is counted; with 3 photos the list
            // shows 4 rows.
            return if (photos.size < 10) super.getItemCount() + 1 else super.getItemCount()
        }

        override fun loadPage(page: Int, callBack: (List<String>?) -> Unit) {
            callBack.invoke(photos)
        }

        override fun createItemView(inflater: LayoutInflater, i: Int): View {
            return inflater.inflate(R.layout.delivery_camera_item, null)
        }

        override fun bindItemView(holder: ViewHolder<*>, url: String?, position: Int) {
            val imgView = holder.findView<ImageView>(R.id.imageView)
            // An empty or null url clears the image and its click listener, so a reused row keeps
            // no stale picture or handler.
            if (!TextUtils.isEmpty(url)) {
                val imageLoader = ImageLoader.getInstance()
                imageLoader.displayImage(url, imgView!!)
                imgView.setOnClickListener {
                    val intent = Intent(BaseActivity.currentActivity, ImageViewerActivity::class.java)
                    val urls = arrayOfNulls<String>(photos.size)
                    // Copies every URL for the viewer and passes the index of the tapped one as
                    // the start position.
                    for (j in photos.indices) {
                        urls[j] = photos[j]
                        if (url == urls[j]) {
                            intent.putExtra(ImageViewerActivity.keys.positionKey, j)
                        }
                    }
                    intent.putExtra(ImageViewerActivity.keys.urlKey, urls)
                    intent.putExtra(ImageViewerActivity.keys.deleteKey, true)
                    // Deletions made in the viewer come back in onActivityResult under this
                    // request code.
                    startActivityForResult(intent, keys.requestCode)
                }
            } else {
                imgView!!.setImageDrawable(null)
                imgView.setOnClickListener(null)
            }

        }
    }

    override fun onBackPressed() {
        // Restores the caller's original list so the result carries no photos from this session.
        photos = Arrays.asList(*sourcePhotos)
        finish()
        super.onBackPressed()
    }

    fun startCapture(view: View) {
        // Ten is the cap, matching the adapter's ten-row limit.
        if (photos.size >= 10) {
            Toast.makeText(this, "只能拍照十张图片", Toast.LENGTH_SHORT).show()
            return
        }
        if (camera != null) {
            // Parameters are applied again before every shot, not once when the camera opens.
            configureParameters()
            camera!!.autoFocus { success, camera1 ->
                if (success) {
                    camera1.takePicture(null, null, pictureCallback)
                }
            }
        }
    }

    override fun finish() {
        // The result is always RESULT_OK, so a cancel is told apart only by the list being
        // restored first.
        Intent().apply {
            putExtra(keys.photoUrlsKey, photos.toTypedArray())
            setResult(Activity.RESULT_OK, this)
        }
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.delivery_camera)

        rvList = findViewById(R.id.rvList) as RecyclerView
        llBtns = findViewById(R.id.llBtns) as FrameLayout
        btnClose = findViewById(R.id.btnClose) as ImageView
        tvSubmit = findViewById(R.id.tvSubmit) as TextView
        surfaceView = findViewById(R.id.surface_view) as SurfaceView

        // Requires the caller to send this extra; the list is a copy, so changing it leaves
        // sourcePhotos as it was.
        sourcePhotos = intent.getStringArrayExtra(keys.sourceUrlsKey)
        photos = ArrayList(sourcePhotos.asList())
        surfaceHolder = surfaceView!!.holder

        surfaceHolder!!.addCallback(this)

        surfaceView!!.setOnClickListener {
            // Tapping the preview refocuses without taking a picture.
            camera?.autoFocus(null)
        }

        setSwipeBackEnabled(false)
        supportActionBar!!.hide()

        btnClose!!.setOnClickListener {
            // Same discard path as onBackPressed.
            photos = Arrays.asList(*sourcePhotos)
            finish()
        }

        tvSubmit!!.setOnClickListener { finish() }

        rvList!!.layoutManager = LinearLayoutManager(BMapManager.getContext())
        rvList!!.adapter = adapter

        adapter.loadData()

        // Keeps the preview at a 900:570 ratio: a measured width of 1080 gives a height of
        // 1080*570/900 = 684. Returning false skips the frame that is about to draw, so the view
        // is measured again with the new height, and the stored width stops this from repeating.
        surfaceView!!.viewTreeObserver.addOnPreDrawListener(object: ViewTreeObserver.OnPreDrawListener {
            private var lastWidth: Int = 0
            override fun onPreDraw(): Boolean {
                val layoutParams = surfaceView!!.layoutParams
                if (surfaceView!!.measuredWidth != lastWidth) {
                    lastWidth = surfaceView!!.measuredWidth
                    layoutParams.height = lastWidth * 570 / 900
                    surfaceView!!.layoutParams = layoutParams
                    return false
                }
                return true
            }
        })
    }

    private fun configureParameters() {
        val parameters = camera!!.parameters
        val sizes = parameters.supportedPictureSizes
        // Returns an index into sizes, not a size.
        val size = findPreferredSize(sizes)
        val width = sizes[size].width
        val height = sizes[size].height
        parameters.pictureFormat = ImageFormat.JPEG
        parameters.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
        parameters.setPictureSize(width, height)
        camera!!.parameters = parameters
    }

    /**
     * 均衡选择长宽最适合当前界面的摄像头值
     * @param sizes 摄像头的支持分辨率
     * @return 所选取的分辨率的下标值
     */
    private fun findPreferredSize(sizes: List<Camera.Size>): Int {
        var tempSize = 0
        val targetWidth = 1280
        val targetHeight = 720
        // Stops at the first exact 1280x720 entry; the -1 marker survives only when no entry
        // matches, because a match breaks out of the loop first.
        for (i in 0..sizes.size - 1) {
            // 选取长宽均等于最适合值的索引值
            if (Math.abs(targetWidth - sizes[i].width) == 0 && Math.abs(targetHeight - sizes[i].height) == 0) {
                tempSize = i
                break
            } else {
                tempSize = -1
            }
        }
        // With five sizes and no exact match, index 5/2 = 2 is used.
        if (tempSize == -1) {
            // 不存在长宽分别等于理想值的索引
            tempSize = sizes.size / 2
        }
        return tempSize
    }

    private fun startPreview(camera: Camera?, surfaceHolder: SurfaceHolder?) {
        if (camera != null && surfaceHolder != null) {
            try {
                camera.setPreviewDisplay(surfaceHolder)
                // Orientation 0 assumes the preview is shown in landscape.
                camera.setDisplayOrientation(0)
                camera.startPreview()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    private fun openCamera(): Camera? {
        try {
            camera = Camera.open()
            // Any failure, thrown or null, shows the toast and closes the screen with the current
            // photos.
            if (camera == null) throw Exception("mCamera")
        } catch (e: Exception) {
            Toast.makeText(this, "连接相机失败，请检查系统权限", Toast.LENGTH_SHORT).show()
            finish()
        }
        // Still null after a failure, since this is only called while camera is null.
        return camera
    }

    private fun releaseCamera() {
        if (camera != null) {
            // Clears the preview callback and stops preview before release; then camera is set to
            // null so onResume opens it again.
            camera!!.setPreviewCallback(null)
            stopPreview()
            camera!!.release()
            camera = null
        }
    }

    private fun stopPreview() {
        camera?.stopPreview()
    }

    override fun onResume() {
        super.onResume()
        // Runs on the first resume and after every onPause, since releaseCamera sets camera to
        // null.
        if (camera == null) {
            camera = openCamera()
            if (surfaceHolder != null) {
                startPreview(camera, surfaceHolder)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        releaseCamera()
    }

    override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
        Log.i(keys.logTag, "surfaceCreated: ")
        // Uses the field holder, the one set in onCreate; it does nothing if the camera is not
        // open yet.
        startPreview(camera, this.surfaceHolder)
    }

    override fun surfaceChanged(surfaceHolder: SurfaceHolder, i: Int, i1: Int, i2: Int) {
        Log.i(keys.logTag, "surfaceChanged: ")
        // Preview is stopped before being restarted so the changed surface can take effect.
        stopPreview()
        startPreview(camera, this.surfaceHolder)
    }

    override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
        Log.i(keys.logTag, "surfaceDestroyed: ")
        releaseCamera()
    }

    private fun createFileName(): String {
        val date = Date(System.currentTimeMillis())
        // Names carry milliseconds, so two shots in the same second go to two files.
        val fmt = SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss_SSS");
        return "${fmt.format(date)}.jpg"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == keys.requestCode && data != null) {
            val deleteUrls = data.getStringArrayExtra(ImageViewerActivity.keys.deleteUrlKey)
            if (deleteUrls != null && deleteUrls.isNotEmpty()) {
                // For each URL, only the first matching entry is removed, and the inner loop
                // breaks because removing an item shifts the indices it is walking.
                for (i in deleteUrls.indices) {
                    for (j in photos.indices) {
                        if (photos[j] == deleteUrls[i]) {
                            photos.remove(photos[j])
                            break
                        }
                    }
                }
                // Reloaded only when something was deleted.
                adapter.loadData()
            }
        }
    }

    private val pictureCallback = Camera.PictureCallback { bytes, camera ->
        var os: FileOutputStream? = null
        try {
            val dir = File(saveDir)
            if (!dir.exists()) {
                dir.mkdir()
            }
            val file = File(saveDir, createFileName())
            Log.i(keys.logTag, "onPictureTaken: ${file.absolutePath}")
            // The timestamped name is normally new, so the file is usually created here.
            if (!file.exists()) {
                file.createNewFile()
            }
            os = FileOutputStream(file)
            os.write(bytes)
            // The URI string is decoded so stored paths hold plain characters, and the viewer is
            // later matched against these same strings.
            val url = URLDecoder.decode(Uri.fromFile(file).toString(), "UTF-8")
            photos.add(url)
            adapter.loadData()
            // Scrolls to the last row, which is the extra row while there are fewer than ten
            // photos.
            rvList!!.scrollToPosition(adapter.itemCount - 1)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this@CameraActivity, "图片保存失败", Toast.LENGTH_SHORT).show()
        } finally {
            if (os != null) {
                try {
                    os.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
            // The camera stops its preview after a picture is taken, so it is restarted here
            // whether or not the save worked.
            camera.startPreview()
        }
    }

    companion object keys {
        private val logTag = "CustomCameraActivity"
        /**
         * Request code for the image viewer, checked in onActivityResult.
         */
        val requestCode = 103
        /**
         * Result extra holding the final URI array.
         */
        val photoUrlsKey = "PhotoUrls"
        /**
         * Input extra with the caller's starting URIs.
         */
        val sourceUrlsKey = "PhotoSourceUrls"

    }
}
