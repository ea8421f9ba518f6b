/*
 * Process-wide holder of the Application, reached through instance, that reads the AppHost
 * manifest meta-data and builds paths under the StorageUtils cache directory. init must run before
 * getAppHost, which asserts the application is non-null.
 */
package com.quasalix.core.ui

import android.app.Application

import com.quasalix.core.util.AppInfo
import com.nostra13.universalimageloader.utils.StorageUtils

import java.io.File

open class ImageCacheManager {
    private var application: Application? = null

    fun getAppHost(): String {
        return AppInfo.getMetaData(application!!, "AppHost")
    }

    fun getImageLoaderCacheDir(): String {
        // mkdir creates only the last folder, and the path is returned whether or not creation
        // succeeded.
        val imageFile = File("${StorageUtils.getCacheDirectory(application).absolutePath}/ImageLoader")
        if (!imageFile.exists()) {
            imageFile.mkdir()
        }
        return imageFile.absolutePath
    }

    fun getCacheDir(): String {
        return StorageUtils.getCacheDirectory(application).absolutePath
    }

    fun init(application: Application) {
        this.application = application
    }

    companion object {
        private val singleton = ImageCacheManager()

        private fun sharedInstance(): ImageCacheManager {
            return singleton
        }

        val instance: ImageCacheManager
            get() = sharedInstance()
    }
}
