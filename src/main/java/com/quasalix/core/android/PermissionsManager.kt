/*
 * Bridges an asynchronous permission dialog to a callback through one shared instance.
 * requestPermissions stores the callback in pending, and onPermissionsResult takes it out and
 * answers it once. Calls must come in that order, and a result that arrives with nothing pending
 * is dropped.
 */
package com.quasalix.core.android

import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

/**
 * Asks for runtime permissions and answers the callback once the user has decided. BaseActivity
 * forwards each permission result to onPermissionsResult.
 */
class PermissionsManager private constructor() {
    private var pending: PermissionCallback? = null

    fun requestPermissions(activity: Activity, permissions: Array<String>, callback: PermissionCallback) {
        // Only permissions not yet granted go to the dialog; when none are missing the callback is
        // answered at once, and nothing is left pending.
        val missing = permissions.filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) {
            callback.onPermissionGranted()
        } else {
            pending = callback
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), REQUEST_CODE)
        }
    }

    fun onPermissionsResult(permissions: Array<out String>, grantResults: IntArray) {
        val callback = pending ?: return
        pending = null
        // A grantResults shorter than permissions counts the missing entries as denied; e.g.
        // [CAMERA, STORAGE] with [GRANTED, DENIED] reports STORAGE.
        val denied = permissions.indices.firstOrNull { grantResults.getOrNull(it) != PackageManager.PERMISSION_GRANTED }
        if (denied == null) callback.onPermissionGranted() else callback.onPermissionDenied(permissions[denied])
    }

    abstract class PermissionCallback {
        abstract fun onPermissionGranted()

        abstract fun onPermissionDenied(permission: String)
    }

    companion object {
        private const val REQUEST_CODE = 0x5e
        private val manager = PermissionsManager()

        fun getInstance(): PermissionsManager {
            return manager
        }
    }
}
