/*
 * Builds a vertical timeline of steps in code. Each addItem call inflates one row, appends it,
 * packs its arguments into a StepItem and binds the row using its child index. Rows from the first
 * index onward overlap and draw a connecting line, and the optional open flag colours the row.
 * Children declared in XML are removed after inflation, so only rows added through addItem appear.
 */
package com.torravex.ui.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.torravex.R

import java.text.SimpleDateFormat
import java.util.Date

class StepView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {
    fun addItem(desc: String, date: Date?, open: Boolean?) {
        // An empty name makes bindItem fall back to a numbered label.
        addItem("", desc, date, open)
    }

    init {
        this.orientation = VERTICAL
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        removeAllViews()
    }

    fun addItem(name: String, desc: String, date: Date?, open: Boolean?) {
        val view = LayoutInflater.from(context).inflate(R.layout.comm_step_item, null)
        this.addView(view)
        val item = StepItem()
        item.note = desc
        item.name = name
        item.open = open
        item.date = date
        // childCount - 1 is the index of the view just added, so the first row is bound with index
        // 0.
        bindItem(view, item, childCount - 1)
    }

    private fun bindItem(view: View, item: StepItem, index: Int) {
        val tvStep = view.findViewById<View>(R.id.tvStep) as TextView
        val vCircle = view.findViewById<View>(R.id.vCircle)
        val vLine = view.findViewById<View>(R.id.vLine)
        val tvNote = view.findViewById<View>(R.id.tvNote) as TextView
        val tvDate = view.findViewById<View>(R.id.tvDate) as TextView
        val content = view.findViewById<View>(R.id.llContent) as RelativeLayout

        // When open is null, the layout's own colours and circle stay. True uses the statusOpen
        // colour with a gold circle, and false uses red.
        item.open?.also { open ->
            val color: Int
            if (open) {
                color = tvStep.resources.getColor(R.color.statusOpen)
                vCircle.setBackgroundResource(R.drawable.circle_gold)
            } else {
                color = 0xFFFF5555.toInt()
                vCircle.setBackgroundResource(R.drawable.circle_red)
            }
            tvStep.setTextColor(color)
            tvNote.setTextColor(color)
            tvDate.setTextColor(color)
            vLine.setBackgroundColor(color)
        }

        if (TextUtils.isEmpty(item.name)) {
            // Labels count from 1: the row at index 2 reads "step3".
            tvStep.text = "step${index + 1}"
        } else {
            tvStep.text = item.name
        }

        item.date?.also {
            tvDate.visibility = View.VISIBLE
            tvDate.text = SimpleDateFormat("yyyy.MM.dd").format(it)
        } ?: run {
            tvDate.visibility = View.GONE
        }

        val params = content.layoutParams as LinearLayout.LayoutParams
        // Rows after the first are px120 tall and pulled up by a negative px20 top margin, and
        // their connecting line is shown. The first row is px56 tall, has no margin and hides the
        // line.
        if (index > 0) {
            params.height = content.resources.getDimensionPixelSize(R.dimen.px120)
            params.setMargins(0, -content.resources.getDimensionPixelSize(R.dimen.px20), 0, 0)
            vLine.visibility = View.VISIBLE

        } else {
            params.height = content.resources.getDimensionPixelSize(R.dimen.px56)
            vLine.visibility = View.GONE
            params.setMargins(0, 0, 0, 0)
        }

        content.layoutParams = params
        // An empty note leaves whatever text the row layout already has.
        if (!TextUtils.isEmpty(item.note)) {
            tvNote.text = item.note
        }
    }

    /**
     * Holds one row's addItem arguments until bindItem applies them. Nothing keeps it afterwards.
     */
    class StepItem {
        var name: String? = null
        var note: String? = null
        var date: Date? = null
        var open: Boolean? = null
    }
}
