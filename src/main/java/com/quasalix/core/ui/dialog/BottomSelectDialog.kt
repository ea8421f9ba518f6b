/*
 * Builds a bottom action sheet by appending buttons to the llBtns container of a fixed layout,
 * each button preceded by a thin divider. addButton returns the dialog, so calls can be chained
 * before show.
 */
package com.quasalix.core.ui.dialog

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.quasalix.core.R

class BottomSelectDialog(context: Context) : BaseDialog(context) {

    private val buttonContainer: LinearLayout

    init {
        setContentView(R.layout.comm_bottom_select)
        buttonContainer = findViewById<View>(R.id.llBtns) as LinearLayout
        // Clears whatever the layout declares inside llBtns, so only buttons added through
        // addButton appear.
        buttonContainer.removeAllViews()
    }

    fun addButton(name: String, onClickListener: View.OnClickListener): BottomSelectDialog {
        return addButton(name, 0xFF333333.toInt(), onClickListener)
    }

    fun addButton(
        name: String,
        textColor: Int,
        onClickListener: View.OnClickListener?
    ): BottomSelectDialog {
        val v = View(context)
        v.setBackgroundColor(context.resources.getColor(R.color.colorLine))

        v.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            context.resources.getDimensionPixelSize(R.dimen.px1)
        )

        buttonContainer.addView(v)

        val button = Button(context)
        button.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            context.resources.getDimensionPixelSize(R.dimen.px120)
        )
        button.setBackgroundResource(R.drawable.selector_bg)
        button.text = name
        button.setTextColor(textColor)
        // The size is given in raw pixels because the dimension resource is already resolved to
        // pixels.
        button.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            context.resources.getDimensionPixelSize(R.dimen.px38).toFloat()
        )

        buttonContainer.addView(button)
        // The sheet is dismissed before the caller's listener runs. A null listener just closes
        // it.
        button.setOnClickListener { v ->
            dismiss()
            onClickListener?.onClick(v)
        }

        return this
    }
}
