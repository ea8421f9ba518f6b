/*
 * Lets the user build a list of delivery-slip photos and place an order with them. Photos come
 * back from CameraActivity as URI strings and fill imageAdapter. ImageViewerActivity can also
 * return URLs to drop from that list. On submit, the fragment fetches delivery companies and
 * uploads any photo not yet in uploadedImages, one at a time. It then submits the order with the
 * first company's id and the uploaded entities in list order. The two screens report back through
 * activityResultListener, which is added before each launch and removed when a result with its
 * request code arrives.
 */
package com.torravex.ui.delivery

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.ImageViewerActivity
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.ResultCallback
import com.quasalix.core.util.ResultCallback2
import com.torravex.AppConfig
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.DeliveryCompanyEntity
import com.torravex.model.UploadImageEntity
import com.torravex.ui.MainActivity
import com.nostra13.universalimageloader.core.ImageLoader
import java.io.File
import java.util.Arrays

@SuppressLint("ValidFragment")
class DeliveryCreateFragment : CommonFragment() {
    private var btnContainer: FrameLayout? = null
    private var submitButton: Button? = null
    private var recyclerView: RecyclerView? = null


    /**
     * Row layout: position 0 is the header, positions 1..n show items[position - 1], and position
     * n + 1 is the add row. For example, if the base count equals the item count, 3 photos give 5
     * rows.
     */
    val imageAdapter = object : BaseListAdapter<String>() {
        private val topType = 1000
        private val addType = 1002

        override fun getItemCount(): Int {
            var itemCount = super.getItemCount()

            // header row, plus an add row while there are at most 9 photos
            if (getItems().size > 9) {
                // With 10 or more photos only the header is added, so the add row disappears and
                // the camera can no longer be opened from this list.
                itemCount += 1
            } else {
                itemCount += 2
            }
            return itemCount
        }

        override fun getItemViewType(position: Int): Int {
            if (position == 0) {
                return topType
            }
            // Only index size + 1 can exceed the item count here, because getItemCount adds at
            // most one row past the photos.
            if (position > getItems().size) {
                return addType
            }
            return super.getItemViewType(position)
        }

        override fun createItemView(inflater: LayoutInflater, type: Int): View {
            val itemView: View
            if (type == topType) {
                itemView = inflater.inflate(R.layout.delivery_create_top, null)

            } else if (type == addType) {
                itemView = inflater.inflate(R.layout.delivery_create_add, null)
            } else {
                itemView = inflater.inflate(R.layout.delivery_create_item, null)
            }

            return itemView
        }


        // Ignores page and never invokes callBack, so this only redraws. The item list changes
        // only through camera results and deletions.
        override fun loadPage(page: Int, callBack: (List<String>?) -> Unit) {

            notifyDataSetChanged()
        }

        override fun bindItemView(holder: ViewHolder<*>, item: String?, position: Int) {

            // The header row needs no binding.
            if (holder.getViewType() == topType) {
            } else if (holder.getViewType() == addType) {
                holder.findView<ImageView>(R.id.imageView)
                    .setOnClickListener {
                        // The dialog stays up until activityResultListener dismisses it on the
                        // returned result.
                        ProgressDialog.manager.show(BaseActivity.currentActivity)
                        val intent = Intent(BaseActivity.currentActivity, CameraActivity::class.java)

                        // The current list is passed in, and the camera's returned list replaces
                        // the items wholesale rather than being appended.
                        intent.putExtra(CameraActivity.keys.sourceUrlsKey, getItems().toTypedArray())

                        BaseActivity.currentActivity.startActivityForResult(intent, cameraRequestCode)
                        BaseActivity.currentActivity.addActivityResultListener(activityResultListener)
                    }
            } else {
                // Shifted by one because the header occupies position 0.
                val origin = getItems()[position - 1]
                val imageView = holder.findView(R.id.imageView) as ImageView
                val tvNum = holder.findView<TextView>(R.id.tvNum)
                val ivClose = holder.findView<ImageView>(R.id.ivClose)
                ImageLoader.getInstance().displayImage(origin, imageView)
                // The number comes from indexOf, so a duplicated URL shows the number of its first
                // occurrence.
                tvNum.text = "${getItems().indexOf(origin) + 1}"
                ivClose.setOnClickListener {
                    // Removes only the first equal item. Its uploadedImages entry stays, so adding
                    // the same URL back skips re-uploading.
                    getItems().remove(origin)
                    notifyDataSetChanged()

                }
                imageView.setOnClickListener {
                    val intent = Intent(BaseActivity.currentActivity, ImageViewerActivity::class.java)

                    // Copies every URL and records the viewer start position at the index matching
                    // origin. With duplicates the last match wins, e.g. [a, b, a] with origin a
                    // gives position 2.
                    val urls = Array<String?>(getItems().size) {
                        val url = getItems()[it]
                        if (url == origin)
                            intent.putExtra(ImageViewerActivity.keys.positionKey, it)
                        url
                    }

                    intent.putExtra(ImageViewerActivity.keys.urlKey, urls)
                    // Lets the viewer return removed URLs under deleteUrlKey, which
                    // activityResultListener applies.
                    intent.putExtra(ImageViewerActivity.keys.deleteKey, true)

                    BaseActivity.currentActivity.startActivityForResult(intent, imageViewerRequestCode)
                    BaseActivity.currentActivity.addActivityResultListener(activityResultListener)
                }

            }
        }
    }
    /**
     * The Temp folder under the cache directory that AppConfig.getFileDir returns; its plain files
     * are deleted once an order is placed.
     */
    private val tempDir = AppConfig.instance.getFileDir() + "/Temp/"
    /**
     * Maps each item string to its upload result and acts as a cache across submits. Nothing here
     * clears it, so photos uploaded before a failed submit are not sent again.
     */
    private val uploadedImages = HashMap<String, UploadImageEntity>()
    /**
     * Request codes tell camera results apart from viewer results in activityResultListener.
     */
    private val cameraRequestCode = 10
    private val imageViewerRequestCode = 11
    val activityResultListener: PreferenceManager.OnActivityResultListener = object : PreferenceManager.OnActivityResultListener {
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
            // Dismisses the dialog for every request code, including results not started by this
            // fragment. The listener always returns false.
            ProgressDialog.manager.dismiss()
            if (requestCode == cameraRequestCode) {
                BaseActivity.currentActivity.removeActivityResultListener(this)
                val photoUrls = data?.getStringArrayExtra(CameraActivity.keys.photoUrlsKey)
                if (photoUrls != null) {
                    // A null photo array leaves the current list untouched.
                    imageAdapter.getItems().clear()
                    imageAdapter.getItems().addAll(Arrays.asList(*photoUrls))
                    imageAdapter.notifyDataSetChanged()
                }

            }
            if (requestCode == imageViewerRequestCode) {
                BaseActivity.currentActivity.removeActivityResultListener(this)
                val deleteUrls = data?.getStringArrayExtra(ImageViewerActivity.keys.deleteUrlKey)
                if (deleteUrls != null && deleteUrls.size > 0) {
                    deleteUrls.forEach {
                        // The range bound is fixed before the loop, so the break after one removal
                        // is what keeps the index from running past the shrunken list. Each
                        // returned URL removes only its first match.
                        for (i in 0..imageAdapter.getItems().size - 1) {
                            val url = imageAdapter.getItems()[i]
                            if (url == it) {
                                imageAdapter.getItems().remove(url)
                                break
                            }
                        }
                    }
                    imageAdapter.notifyDataSetChanged()

                }

            }

            return false
        }
    }

    private fun initViews() {

        btnContainer = findView(R.id.llBtns) as FrameLayout
        submitButton = findView(R.id.btnSubmit) as Button
        recyclerView = findView(R.id.rvList) as RecyclerView
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        return inflater.inflate(R.layout.delivery_create, null)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        title = "快递下单"

        addMenuItem("设置发件地址", MenuItem.OnMenuItemClickListener {
            CommonActivity.fragmentHelper.showFragment(DeliverySendAddressFragment())
            false
        })
        // The order flow is: fetch companies, then upload missing photos, then submit. Each step
        // starts from the previous one's callback.
        submitButton!!.setOnClickListener {
            // At least one photo is required before anything is sent.
            if (imageAdapter.getItems().size < 1) {
                Toast.makeText(BaseActivity.currentActivity, "请拍照快递单", Toast.LENGTH_SHORT).show()
            } else {
                ProgressDialog.manager.show(context!!)
                HsbApplication.instance.deliveryManager.fetchDeliveryCompanies(object : ResultCallback2<List<DeliveryCompanyEntity>>() {
                    override fun onResult(s: String?, companies: List<DeliveryCompanyEntity>?) {
                        // A non-empty first argument is an error message, and the flow stops
                        // there.
                        if (!TextUtils.isEmpty(s)) {
                            ProgressDialog.manager.dismiss()
                            Toast.makeText(BaseActivity.currentActivity, s, Toast.LENGTH_SHORT).show()
                        } else if (companies == null || companies.isEmpty()) {
                            ProgressDialog.manager.dismiss()
                        } else {
                            uploadImages(Runnable {
                                val array = arrayListOf<UploadImageEntity>()
                                imageAdapter.getItems().forEach {
                                    // The non-null assertion relies on uploadImages calling back
                                    // only once every item has a map entry. The array keeps the
                                    // adapter's order.
                                    array.add(uploadedImages[it]!!)
                                }
                                // Only the first returned company's id is used.
                                HsbApplication.instance.deliveryManager.submitDeliveryOrder(companies!![0].id, array, object : ResultCallback {
                                    override fun onResult(msg: String?) {
                                        ProgressDialog.manager.dismiss()
                                        if (!TextUtils.isEmpty(msg)) {
                                            Toast.makeText(BaseActivity.currentActivity, msg, Toast.LENGTH_SHORT).show()
                                        } else {
                                            Toast.makeText(BaseActivity.currentActivity, "下单成功", Toast.LENGTH_SHORT).show()
                                            // After success, only plain files directly inside
                                            // tempDir are deleted, and subfolders are left.
                                            BaseActivity.currentActivity.launch(MainActivity::class.java)
                                            val dir = File(tempDir)
                                            if (dir.exists()) {
                                                val files = dir.listFiles()
                                                var i = 0
                                                while (i < files.size) {
                                                    val file = files[i]
                                                    if (file.isFile)
                                                        file.delete()
                                                    i++
                                                }
                                            }
                                        }
                                    }
                                })
                            })
                        }
                    }
                })

            }

        }
        recyclerView!!.layoutManager = LinearLayoutManager(context)
        recyclerView!!.adapter = imageAdapter

    }

    /**
     * Uploads photos one by one. Each pass takes the first item with no uploadedImages entry,
     * uploads it, stores the result and runs again. For example, with [a, b] and a already cached,
     * only b is uploaded before callback runs. On an upload error the method shows a toast and
     * dismisses the dialog, and callback is not run.
     */
    fun uploadImages(callback: Runnable) {
        val runnable = object : Runnable {
            override fun run() {
                // kept so the upload callback can start the next upload
                val self = this
                // This is null once every item is cached. TextUtils.isEmpty treats null as empty,
                // so that case falls to the completion branch.
                val s = imageAdapter.getItems().firstOrNull { !uploadedImages.containsKey(it) }

                if (!TextUtils.isEmpty(s)) {
                    // Items are URI strings, and only their path part is used to open the file.
                    val path = Uri.parse(s).path
                    HsbApplication.instance.commonManager.uploadImage(File(path), "spexpress", object : ResultCallback2<UploadImageEntity>() {
                        override fun onResult(error: String?, uploadedImage: UploadImageEntity?) {
                            if (!TextUtils.isEmpty(error)) {
                                Toast.makeText(BaseActivity.currentActivity, error, Toast.LENGTH_SHORT).show()

                                ProgressDialog.manager.dismiss()
                            } else {
                                uploadedImages.put(s!!, uploadedImage!!)

                                self.run()
                            }
                        }
                    })
                } else {
                    // The dialog is dismissed before callback starts the order submission.
                    ProgressDialog.manager.dismiss()
                    callback.run()
                }
            }
        }
        runnable.run()
    }

    override fun onResume() {
        super.onResume()
        imageAdapter.loadData()
    }
}
