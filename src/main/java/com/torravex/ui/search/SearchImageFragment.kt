/*
 * Shows a screen whose button opens a photo picker dialog. When that dialog is dismissed with a
 * result URI, the screen opens a result fragment for the image. The dialog is created on the first
 * tap and reused after that, so the dismiss listener is attached only once.
 */
package com.torravex.ui.search

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.CommonFragment
import com.torravex.R
import com.torravex.ui.common.PhotoPickerDialog

/**
 * @describe 拍照找货
 */
@SuppressLint("ValidFragment")
class SearchImageFragment : CommonFragment() {
    private var pickButton: Button? = null
    private var pickerDialog: PhotoPickerDialog? = null


    private fun initButton() {
        pickButton = findView<View>(R.id.btnPick) as Button
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.search_image, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initButton()

        title = "拍图找货"
        pickButton!!.setOnClickListener {
            if (pickerDialog == null) {
                // The dialog is built on BaseActivity.currentActivity rather than on this
                // fragment.
                pickerDialog = PhotoPickerDialog(BaseActivity.currentActivity, false, 1, 1, 512, 512)
                pickerDialog!!.setOnDismissListener(dismissListener)
            }
            pickerDialog!!.show()
        }
    }

    private val dismissListener = DialogInterface.OnDismissListener {
        // If resultUri is null after dismissal, no navigation happens.
        val uri = pickerDialog!!.resultUri
        if (uri != null) {
            // The URI is passed to the result fragment through its constructor.
            CommonActivity.showFragment(SearchImageResultFragment(uri))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
