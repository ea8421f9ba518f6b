/*
 * Collects the address of the warehouse a transfer goes to and hands it back to the screen
 * underneath. On confirm, a non-blank address is written into the most recently added
 * StoreMoveFragment, as both its target row text and its outgoing parameter, and then this screen
 * is popped.
 */
package com.torravex.ui.store

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import com.quasalix.core.ui.CommonFragment
import com.torravex.R

/**
 * The warehouse a transfer goes to. Confirming writes its address into the StoreMoveFragment
 * below, as the text of its target row and the address the transfer is sent with.
 */
class StoreOutContactFragment : CommonFragment() {
    private lateinit var addressEdit: EditText

    override fun onResume() {
        super.onResume()
        title = "调往仓库"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.store_out_contact, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        addressEdit = findView(R.id.etAddress)
        findView<View>(R.id.btnOk).setOnClickListener {
            // The text is trimmed first, so an address of only spaces counts as empty and only
            // shows the prompt.
            val address = addressEdit.text.toString().trim()
            if (TextUtils.isEmpty(address)) {
                Toast.makeText(context, "请输入仓库地址", Toast.LENGTH_SHORT).show()
            } else {
                // lastOrNull picks the newest StoreMoveFragment; if none is present, the address
                // is dropped but the screen still closes.
                val moveFragment = fragmentManager!!.fragments.filterIsInstance<StoreMoveFragment>().lastOrNull()
                if (moveFragment != null) {
                    moveFragment.outParam.address = address
                    moveFragment.endText.text = address
                }
                commonActivity!!.handleBackPress()
            }
        }
    }
}
