/*
 * Shows a welcome page with two images whose views are looked up once the page view exists. The
 * second image can then be shown or hidden from outside through setSecondImageVisible.
 */
package com.torravex.ui.welcome

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.quasalix.core.ui.CommonFragment
import com.torravex.R

class Welcome2Fragment : CommonFragment() {
    private var firstImage: ImageView? = null
    private var secondImage: ImageView? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.welcome2_fragment, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
    }

    /**
     * Runs from onViewCreated, so both fields stay null until the page view has been created.
     */
    private fun bindViews(view: View?) {
        firstImage = view!!.findViewById<View>(R.id.ivProduct) as ImageView
        secondImage = view.findViewById<View>(R.id.ivPreview) as ImageView
    }

    /**
     * Call only after onViewCreated has bound the views. Hiding uses INVISIBLE, not GONE, so the
     * image keeps its space and the layout does not shift.
     */
    fun setSecondImageVisible(value: Boolean) {
        secondImage!!.visibility = if (value) View.VISIBLE else View.INVISIBLE
    }

}
