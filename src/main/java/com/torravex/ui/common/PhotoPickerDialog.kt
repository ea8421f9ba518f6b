/*
 * Lets the user get an image from the gallery or the camera, optionally crops it, and exposes the
 * final URI in resultUri along with sourceType. While the dialog is shown it is registered as an
 * activity-result listener on the current activity, and it is removed again on dismiss, so
 * onActivityResult drives each step of the flow. The button handlers first ask for runtime
 * permissions, then hand off to ImageUtil. cameraUri carries state between steps: it holds the
 * capture target after the camera permission is granted, and the crop output once a crop starts. A
 * caller reads resultUri after dismissal, and null there means no image was finished.
 */
package com.torravex.ui.common

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.preference.PreferenceManager
import android.widget.Button
import android.widget.Toast
import com.quasalix.core.android.PermissionsManager
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.dialog.BaseDialog
import com.quasalix.core.util.ImageUtil
import com.torravex.R
import java.io.File

class PhotoPickerDialog(context: Context,
                        cropEnabled: Boolean,
                        cropWidth: Int, cropHeight: Int, aspectX: Int, aspectY: Int)
    : BaseDialog(context), PreferenceManager.OnActivityResultListener {
    /**
     * Set only by a completing branch just before dismiss, and reset to null by show() and by each
     * permission grant.
     */
    var resultUri: Uri? = null
        private set
    /**
     * Holds 1 for gallery or 3 for camera, matching the request codes handled below; show() does
     * not reset it, so it keeps the previous run's value until a new result arrives.
     */
    var sourceType: Int = 0
        private set

    /**
     * Holds the camera capture target first, then the crop output that request code 2 copies into
     * resultUri.
     */
    private var cameraUri: Uri? = null

    private val cropEnabled: Boolean
    private val cropWidth: Int
    private val cropHeight: Int
    private val aspectX: Int
    private val aspectY: Int

    private lateinit var selectButton: Button
    private lateinit var takeButton: Button
    private lateinit var cancelButton: Button

    /**
     * bindViews must run after setContentView and before the listeners are set, because the
     * lateinit buttons are read right away.
     */
    init {
        this.cropEnabled = cropEnabled

        this.cropWidth = cropWidth
        this.cropHeight = cropHeight

        this.aspectX = aspectX
        this.aspectY = aspectY

        setContentView(R.layout.comm_selectpicture)
        bindViews()

        selectButton.setOnClickListener {
            pickFromGallery()
        }

        takeButton.setOnClickListener {
            takePhoto()
        }

        cancelButton.setOnClickListener {
            dismiss()
        }
    }

    private fun bindViews() {
        this.selectButton = findViewById<Button>(R.id.btnSelect)
        this.takeButton = findViewById<Button>(R.id.btnTake)
        this.cancelButton = findViewById<Button>(R.id.btnCancel)
    }

    /**
     * Clearing resultUri on each show means a dialog reused for a second pick starts with no
     * result.
     */
    override fun show() {
        super.show()

        resultUri = null

        BaseActivity.currentActivity.addActivityResultListener(this)
    }

    /**
     * Every completing branch calls dismiss, so unregistering here stops later activity results
     * from reaching a closed dialog.
     */
    override fun dismiss() {
        super.dismiss()

        BaseActivity.currentActivity.removeActivityResultListener(this)
    }

    /**
     * On grant, the capture URI is created ahead of time so that the camera result under request
     * code 3 can use cameraUri directly.
     */
    private fun takePhoto() {
        PermissionsManager.getInstance().requestPermissions(BaseActivity.currentActivity,
                arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                object : PermissionsManager.PermissionCallback() {
                    override fun onPermissionGranted() {
                        resultUri = null
                        cameraUri = ImageUtil.getInstance().createCameraUri(BaseActivity.currentActivity)
                    }

                    override fun onPermissionDenied(permission: String) {
                        Toast.makeText(BaseActivity.currentActivity, "未获得相应的系统权限", Toast.LENGTH_SHORT).show()
                    }
                })
    }

    /**
     * On grant, ImageUtil starts the gallery picker, whose result is handled under request code 1.
     */
    private fun pickFromGallery() {
        PermissionsManager.getInstance().requestPermissions(BaseActivity.currentActivity,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                object : PermissionsManager.PermissionCallback() {
                    override fun onPermissionGranted() {
                        resultUri = null
                        ImageUtil.getInstance().pickFromGallery(BaseActivity.currentActivity)
                    }

                    override fun onPermissionDenied(permission: String) {
                        Toast.makeText(BaseActivity.currentActivity, "未获得权限", Toast.LENGTH_SHORT).show()
                    }
                })
    }

    /**
     * Example with crop enabled and the camera: code 3 sets sourceType to 3 and replaces cameraUri
     * with the crop output, then code 2 copies it into resultUri and dismisses.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?): Boolean {
        // A cancelled or failed step changes nothing and leaves the dialog open.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // picture chosen from the gallery
                1 -> {
                    sourceType = 1

                    if (!cropEnabled) {
                        // Turns the picked content URI into a filesystem path, so this branch
                        // always yields a file URI.
                        val path = ImageUtil.getInstance().getRealPath(BaseActivity.currentActivity, intent!!.data)
                        resultUri = Uri.fromFile(File(path!!))
                        dismiss()
                    } else {
                        cameraUri = ImageUtil.getInstance().crop(BaseActivity.currentActivity,
                                intent!!.data, cropWidth, cropHeight, aspectX, aspectY)
                    }
                }
                // cropped picture
                2 -> {
                    resultUri = cameraUri
                    dismiss()
                }
                // picture taken with the camera
                3 -> {
                    sourceType = 3

                    if (!cropEnabled) {
                        resultUri = cameraUri
                        dismiss()
                    } else {
                        cameraUri = ImageUtil.getInstance().crop(
                                BaseActivity.currentActivity,
                                cameraUri, cropWidth, cropHeight, aspectX, aspectY)
                    }
                }
            }
        }

        return false
    }
}
