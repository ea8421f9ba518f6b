/*
 * Full-screen pager of images whose URLs, start position and delete option arrive as intent extras
 * under the companion keys. The activity gives a mutable URL list to a FragmentStatePagerAdapter,
 * which creates one fragment per URL; each fragment loads its image with Universal Image Loader
 * and reports taps and long presses through listeners the activity sets on the adapter. A
 * position/count label is refreshed on page selection and on deletion. Deleted URLs are collected
 * and returned with RESULT_OK whenever finish runs.
 */
package com.quasalix.core.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.quasalix.core.R
import com.quasalix.core.ui.widget.ConfirmDialog
import com.quasalix.core.ui.widget.ImageViewerView
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener

@SuppressLint("ClickableViewAccessibility")
class ImageViewerActivity : CommonActivity() {

    lateinit var viewPager: ViewPager
        private set
    lateinit var countView: TextView
        private set
    private lateinit var adapter: ImageViewerAdapter
    /**
     * Minimum horizontal travel in pixels that counts as a swipe for the edge hints.
     */
    private var touchSlop: Int = 0
    private var currentPosition: Int = 0
    /**
     * Start x of the current gesture; 0f means none is recorded yet.
     */
    private var downX = 0f
    private var upX = 0f
    private var showDelete: Boolean = false
    /**
     * The adapter holds this same list and removes from it on delete, so indices here match pager
     * positions.
     */
    private val urls = mutableListOf<String>()
    private val deletedUrls = arrayListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.comm_imageviewer)
        viewPager = findViewById<View>(R.id.viewPager) as ViewPager
        countView = findViewById<View>(R.id.tvCount) as TextView
        touchSlop = ViewConfiguration.get(this).scaledTouchSlop
        // initialize writes to countView and viewPager, so both must be looked up first.
        initialize()
        setSwipeBackEnabled(false)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The delete action is added only when the caller passed true under deleteKey.
        if (showDelete) {
            setActionMenu("删除", resources.getDrawable(R.mipmap.ic_delete)) {
                // The URL is recorded before removal because removeItem shifts later URLs down
                // into this index. Example: three images on index 0, deleting leaves two and the
                // label reads 1/2; deleting the last remaining image finishes the activity.
                deletedUrls.add(urls[viewPager.currentItem])
                adapter.removeItem(viewPager.currentItem)
                if (viewPager.adapter!!.count < 1) {
                    finish()
                } else {
                    countView.text = "${viewPager.currentItem + 1}/${viewPager.adapter!!.count}"
                }
                false
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun finish() {
        // The array may be empty; callers read it under deleteUrlKey to learn which URLs were
        // removed.
        val intent = Intent()
        intent.putExtra(deleteUrlKey, deletedUrls.toTypedArray())
        setResult(Activity.RESULT_OK, intent)
        super.finish()
    }

    private fun initialize() {
        showDelete = intent.getBooleanExtra(deleteKey, false)
        // Callers must supply the URL array under urlKey, because the next line dereferences
        // it.
        val array = intent.getStringArrayExtra(urlKey)
        urls.addAll(array.toList())
        // Defaults to the first image; the label is 1-based, so position 2 of 5 URLs shows 3/5.
        currentPosition = intent.getIntExtra(positionKey, 0)

        countView.text = "${currentPosition + 1}/${urls.size}"

        adapter = ImageViewerAdapter(supportFragmentManager, urls)
        viewPager.adapter = adapter
        viewPager.currentItem = currentPosition
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Keeps currentPosition in step with paging and refreshes the label against the
            // adapter's current count, which shrinks after deletes.
            override fun onPageSelected(position: Int) {
                currentPosition = position
                countView.text = "${position + 1}/${viewPager.adapter!!.count}"
            }

        })
        adapter.setOnClickImageListener(object : ImageViewerFragment.OnImageClickListener {
            override fun onImageClick() {
            }

        })
        // Long-pressing an image opens a confirmation dialog with a save-to-phone message.
        adapter.setOnLongClickImageListener(object : ImageViewerFragment.OnImageLongClickListener {
            override fun onImageLongClick() {
                val savePhotoDialog = ConfirmDialog(this@ImageViewerActivity)
                savePhotoDialog.setMessage("保存到手机")
                savePhotoDialog.setCancelText("取消")
                savePhotoDialog.setOkText("确定")
                savePhotoDialog.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                    override fun onButtonClick(buttonIndex: Int) {
                    }

                })
                savePhotoDialog.show()
            }

        })
        // Shows a hint when swiping past the first or the last image
        viewPager.setOnTouchListener { _, event ->
            val action = event.action
            // When no start was recorded, the first event seen becomes the start, so the distance
            // is still measured from inside the gesture.
            if (downX == 0f) {
                downX = event.x
            }
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.x
                }
                MotionEvent.ACTION_UP -> {
                    upX = event.x
                    // With one image both directions hit an edge: a rightward drag of at least
                    // touchSlop shows the first-image hint, a leftward one the last-image hint.
                    if (viewPager.adapter!!.count <= 1) {
                        if (upX - downX >= touchSlop)
                            Toast.makeText(applicationContext, "已经是第一张了", Toast.LENGTH_SHORT).show()
                        else if (upX - downX <= -touchSlop)
                            Toast.makeText(applicationContext, "已经是最后一张了", Toast.LENGTH_SHORT).show()
                    } else {
                        // With more images only edge pages warn. Example with touchSlop 16 on
                        // index 0: downX 100 and upX 130 give +30, which is at least 16, so the
                        // first-image hint shows.
                        if (viewPager.currentItem == 0) {
                            if (upX - downX >= touchSlop)
                                Toast.makeText(applicationContext, "已经是第一张了", Toast.LENGTH_SHORT).show()
                        } else if (viewPager.currentItem == viewPager.adapter!!.count - 1) {
                            if (upX - downX <= -touchSlop)
                                Toast.makeText(applicationContext, "已经是最后一张了", Toast.LENGTH_SHORT).show()
                        }
                    }
                    // Reset so the next gesture records a fresh start point.
                    downX = 0f
                }
            }
            // Returning false leaves the event to the ViewPager, so paging still works.
            false
        }
    }

    /**
     * Memoizes fragments by position. removeItem clears the memo because positions shift. Because
     * getItemPosition returns POSITION_NONE, every page is rebuilt on notifyDataSetChanged, so no
     * page keeps a stale URL.
     */
    class ImageViewerAdapter(private val fm: FragmentManager, private val url: MutableList<String>) : FragmentStatePagerAdapter(fm) {
        private var onClickListener: ImageViewerFragment.OnImageClickListener? = null
        private var onLongClickListener: ImageViewerFragment.OnImageLongClickListener? = null

        private val fragmentCache = hashMapOf<Int, Fragment>()

        /**
         * Listeners are copied into each fragment when it is created, so they must be set on the
         * adapter before the pager first asks for pages.
         */
        override fun getItem(position: Int): Fragment {
            if (fragmentCache.containsKey(position))
                return fragmentCache[position]!!
            val fragment = ImageViewerFragment()
            fragment.setOnImageClickListener(onClickListener)
            fragment.setOnImageLongClickListener(onLongClickListener)
            val bundle = Bundle()
            // The fragment reads this "url" argument in loadImage.
            bundle.putString("url", url[position])
            fragment.arguments = bundle
            fragmentCache[position] = fragment
            return fragment
        }

        override fun getCount() = url.size

        fun removeItem(position: Int) {
            // Mutates the list the activity also holds, so both see the removal.
            url.removeAt(position)
            fragmentCache.clear()
            notifyDataSetChanged()
        }

        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }

        fun setOnClickImageListener(onClickImage: ImageViewerFragment.OnImageClickListener) {
            onClickListener = onClickImage
        }

        fun setOnLongClickImageListener(onLongClickImage: ImageViewerFragment.OnImageLongClickListener) {
            onLongClickListener = onLongClickImage
        }
    }

    /**
     * Shows one image. The views are bound in onCreateView and used by loadImage, which runs from
     * onActivityCreated after the view exists.
     */
    class ImageViewerFragment : Fragment() {
        private var clickListener: OnImageClickListener? = null
        private var longClickListener: OnImageLongClickListener? = null
        private lateinit var imageView: ImageViewerView
        lateinit var progressBar: ProgressBar
            private set

        interface OnImageClickListener {
            fun onImageClick()
        }

        interface OnImageLongClickListener {
            fun onImageLongClick()
        }

        override fun onActivityCreated(savedInstanceState: Bundle?) {
            super.onActivityCreated(savedInstanceState)
            loadImage()
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            var view = inflater.inflate(R.layout.widget_imageviwer_item, container, false)
            progressBar = view.findViewById<View>(R.id.progressBar) as ProgressBar
            imageView = view.findViewById<View>(R.id.ivTouchImageView) as ImageViewerView
            return view
        }

        private fun loadImage() {
            // The progress bar shown here is hidden when loading completes or fails.
            progressBar.visibility = View.VISIBLE
            ImageLoader.getInstance().displayImage(arguments!!.getString("url"), imageView, object : ImageLoadingListener {
                override fun onLoadingFailed(s: String, view: View, failReason: FailReason) {
                    progressBar.visibility = View.GONE
                }

                override fun onLoadingCancelled(s: String, view: View) {
                }

                override fun onLoadingComplete(s: String, view: View, bitmap: Bitmap) {
                    progressBar.visibility = View.GONE
                }

                override fun onLoadingStarted(s: String, view: View) {
                }

            })
            imageView.setOnClickListener {
                // Exceptions from the listener are printed and not rethrown.
                try {
                    clickListener?.onImageClick()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            imageView.setOnLongClickListener {
                try {
                    longClickListener?.onImageLongClick()
                    // True marks the long press handled; false after an exception lets the press
                    // fall through to other handling.
                    true
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            }
        }

        fun setOnImageClickListener(listener: OnImageClickListener?) {
            clickListener = listener
        }

        fun setOnImageLongClickListener(listener: OnImageLongClickListener?) {
            longClickListener = listener
        }
    }

    companion object keys {
        /**
         * Intent extra keys shared with callers.
         */
        val urlKey = "url"
        val positionKey = "position"
        val deleteKey = "delete"
        /**
         * Key of the String array of deleted URLs that finish puts in the result intent.
         */
        val deleteUrlKey = "DeleteUrl"
    }

}
