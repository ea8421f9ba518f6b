/*
 * Shows up to six menu entries in a dialog anchored to the top-right of the window, 50dp below the
 * top. The layout provides six fixed slots, each with a row, a label and an icon. setData fills
 * the first data.size slots with the list in reverse order; a click records the slot position,
 * notifies the listener and closes the dialog. The listener gets no arguments, so it reads
 * reversedIndex to learn which list item was chosen.
 */
package com.quasalix.core.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.quasalix.core.R
import com.quasalix.core.util.DensityUtil

class MenuDialog(context: Context) : Dialog(
    context,
    R.style.TransparentFloatDialogStyle
), View.OnClickListener {
    private var items: List<String>? = null
    /**
     * Position of the tapped slot, with 0 for btn1. It stays -1 until a slot is clicked.
     */
    private var selectedIndex = -1
    private var itemClickListener: OnItemClickListener? = null

    private lateinit var btn1: LinearLayout
    private lateinit var btn2: LinearLayout
    private lateinit var btn3: LinearLayout
    private lateinit var btn4: LinearLayout
    private lateinit var btn5: LinearLayout
    private lateinit var btn6: LinearLayout
    private lateinit var tv1: TextView
    private lateinit var tv2: TextView
    private lateinit var tv3: TextView
    private lateinit var tv4: TextView
    private lateinit var tv5: TextView
    private lateinit var tv6: TextView
    private lateinit var iv1: ImageView
    private lateinit var iv2: ImageView
    private lateinit var iv3: ImageView
    private lateinit var iv4: ImageView
    private lateinit var iv5: ImageView
    private lateinit var iv6: ImageView

    private val buttons: Array<LinearLayout>
    private val texts: Array<TextView>
    private val icons: Array<ImageView>

    init {
        setContentView(R.layout.menu_dialog)
        window!!.setGravity(Gravity.TOP or Gravity.RIGHT)
        val params = window!!.attributes
        params.y = DensityUtil.dpToPx(
            context,
            50f
        )
        window!!.attributes = params

        bindViews()

        // Built after bindViews because the lateinit fields must be assigned before they can be
        // read into the arrays.
        buttons = arrayOf(btn1, btn2, btn3, btn4, btn5, btn6)
        texts = arrayOf(tv1, tv2, tv3, tv4, tv5, tv6)
        icons = arrayOf(iv1, iv2, iv3, iv4, iv5, iv6)
    }

    private fun bindViews() {
        btn6 = findViewById<View>(R.id.btn6) as LinearLayout
        tv6 = findViewById<View>(R.id.tv6) as TextView
        iv6 = findViewById<View>(R.id.iv6) as ImageView
        btn5 = findViewById<View>(R.id.btn5) as LinearLayout
        tv5 = findViewById<View>(R.id.tv5) as TextView
        iv5 = findViewById<View>(R.id.iv5) as ImageView
        btn4 = findViewById<View>(R.id.btn4) as LinearLayout
        tv4 = findViewById<View>(R.id.tv4) as TextView
        iv4 = findViewById<View>(R.id.iv4) as ImageView
        btn3 = findViewById<View>(R.id.btn3) as LinearLayout
        tv3 = findViewById<View>(R.id.tv3) as TextView
        iv3 = findViewById<View>(R.id.iv3) as ImageView
        btn2 = findViewById<View>(R.id.btn2) as LinearLayout
        tv2 = findViewById<View>(R.id.tv2) as TextView
        iv2 = findViewById<View>(R.id.iv2) as ImageView
        btn1 = findViewById<View>(R.id.btn1) as LinearLayout
        tv1 = findViewById<View>(R.id.tv1) as TextView
        iv1 = findViewById<View>(R.id.iv1) as ImageView
    }

    /**
     * Maps the slot position back to an index into the list given to setData, which must have been
     * called first. For three items, clicking btn1 gives selectedIndex 0 and 3 - 0 - 1 = 2, the
     * last item, which setData placed in btn1.
     */
    val reversedIndex: Int
        get() = items!!.size - selectedIndex - 1

    fun setData(data: List<String>) {
        items = data
        // data must hold at most six entries, one per slot. Slots beyond data.size keep the
        // visibility and listener the layout gives them.
        for (i in data.indices) {
            buttons[i].visibility = View.VISIBLE
            buttons[i].setOnClickListener(this)
            texts[i].text = data[data.size - i - 1]
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn1 -> selectedIndex = 0
            R.id.btn2 -> selectedIndex = 1
            R.id.btn3 -> selectedIndex = 2
            R.id.btn4 -> selectedIndex = 3
            R.id.btn5 -> selectedIndex = 4
            R.id.btn6 -> selectedIndex = 5
        }
        // selectedIndex is set before the listener runs, so the listener can read reversedIndex
        // during the callback.
        if (itemClickListener != null) {
            itemClickListener!!.onItemClick()
        }
        dismiss()
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        itemClickListener = onItemClickListener
    }

    interface OnItemClickListener {
        fun onItemClick()
    }
}
