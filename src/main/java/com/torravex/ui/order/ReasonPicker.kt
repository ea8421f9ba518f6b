package com.torravex.ui.order

import android.content.Context
import android.view.View
import com.quasalix.core.ui.dialog.BottomSelectDialog

/** The reasons a price can be adjusted for, picked from a bottom list; onPicked gets the pick. */
class ReasonPicker(context: Context, private val onPicked: (Reason) -> Unit) {
    class Reason(val id: Int, val name: String)

    var selected: Reason? = null
        private set

    private val dialog = BottomSelectDialog(context)

    init {
        for (reason in reasons) {
            dialog.addButton(reason.name, View.OnClickListener {
                selected = reason
                onPicked(reason)
            })
        }
    }

    fun show() {
        dialog.show()
    }

    companion object {
        val reasons = listOf(Reason(1, "买家议价"), Reason(2, "货物变更"), Reason(3, "运费变化"), Reason(4, "其他"))
    }
}
