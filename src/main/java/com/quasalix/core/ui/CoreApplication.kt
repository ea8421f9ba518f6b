/*
 * Keeps the running Application in a static holder and sets up image caching and the Universal
 * Image Loader at startup. It also forwards activity resume and pause events to Baidu's
 * StatService through a BaseActivity listener. requireApplication works only after onCreate has
 * stored the instance.
 */
package com.quasalix.core.ui

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import com.baidu.mobstat.StatService
import com.quasalix.core.R
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.ImageScaleType
import com.nostra13.universalimageloader.core.assist.QueueProcessingType
import java.io.File

open class CoreApplication : Application() {
    companion object ApplicationHolder {
        internal var instance: CoreApplication? = null

        private fun setApplication(application: CoreApplication) {
            instance = application
        }

        private val currentApplication: CoreApplication?
            get() = instance

        /**
         * Throws a NullPointerException from the non-null assertion if called before onCreate
         * runs.
         */
        fun requireApplication(): CoreApplication {
            return currentApplication!!
        }
    }

    /**
     * Process-wide map with keys and values of any type, kept as long as the application object
     * lives.
     */
    val extras = HashMap<Any, Any>()

    override fun onCreate() {
        super.onCreate()
        // Stored first so code run by the following initializers can already call
        // requireApplication.
        ApplicationHolder.setApplication(this)
        // Must come before initImageLoader, which reads this manager's cache directory and asserts
        // that it is non-null.
        ImageCacheManager.instance.init(this)
        this.initImageLoader()
        // activityCallback is a property initializer, so it is already set when onCreate registers
        // it.
        BaseActivity.addStatusListener(activityCallback)
    }

    // Reports page statistics for every activity except CommonActivity
    private var activityCallback: BaseActivity.OnActivityStatusListener = object : BaseActivity.OnActivityStatusListener {
        override fun onActivityCreated(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
            // Resume and pause use the same filter, so StatService gets a matched pair for each
            // reported activity.
            if (activity !is CommonActivity) StatService.onResume(activity)
        }

        override fun onActivityPaused(activity: Activity) {
            if (activity !is CommonActivity) StatService.onPause(activity)
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }
    }

    private fun initImageLoader() {
        // One placeholder drawable is used for loading, empty URIs and failures. RGB_565 takes 2
        // bytes per pixel instead of 4, and IN_SAMPLE_INT downsamples by whole-number factors
        // while decoding.
        val options = DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_bg)
                .showImageForEmptyUri(R.drawable.loading_bg).showImageOnFail(R.drawable.loading_bg).cacheInMemory(true)
                .cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
                .build()
        // Worker threads run at NORM_PRIORITY - 1, which is 4. The disc limits are 50 × 1024 ×
        // 1024 = 52,428,800 bytes and 2000 files. LIFO serves the newest requests first, and
        // WeakMemoryCache lets the garbage collector reclaim cached bitmaps.
        val builder = ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 1).discCacheSize(50 * 1024 * 1024) // 50 Mb sd卡(本地)缓存的最大值
                .discCacheFileCount(2000) // 缓存的文件数量
                .tasksProcessingOrder(QueueProcessingType.LIFO).defaultDisplayImageOptions(options)
                .memoryCache(WeakMemoryCache())
        val c = ImageCacheManager.instance.getImageLoaderCacheDir()
        // The LRU disk cache uses the same 52,428,800-byte and 2000-file limits in the manager's
        // directory, with no reserve directory and file names taken from hash codes. Three loader
        // threads are used.
        builder.diskCache(LruDiskCache(File(c!!), null, HashCodeFileNameGenerator(), 50L * 1024 * 1024, 2000))
                .threadPoolSize(3)
        ImageLoader.getInstance().init(builder.build())
    }
}
