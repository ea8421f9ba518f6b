/*
 * Bottom-sheet style dialog: the window fills the screen, and a full-size FrameLayout holds one
 * inflated layout pinned to the bottom that slides in on show and out on dismiss. Subclasses must
 * call setContentView with a layout resource before show or dismiss, because both dereference
 * contentView. Dismissal runs in two passes: the first call starts the slide-out, and the
 * animation end calls dismiss again, which then closes the window.
 */
package com.quasalix.core.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import com.quasalix.core.R

open class BaseDialog(context: Context) : Dialog(context, R.style.DialogStyle) {

    private var contentView: View? = null
    private val container: FrameLayout = FrameLayout(context).also {
        it.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }
    private var dismissing = false
    protected val slideInAnimation: Animation =
        AnimationUtils.loadAnimation(getContext(), R.anim.common_slide_in_bottom)
    private val slideOutAnimation: Animation =
        AnimationUtils.loadAnimation(getContext(), R.anim.common_slide_out_bottom)

    init {

        // The container is installed once through the superclass, because this class's own
        // setContentView overloads either refuse or inflate into the container.
        super.setContentView(container)

        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun setContentView(view: View, params: ViewGroup.LayoutParams?) {
        throw UnsupportedOperationException("setContentView is not supported")
    }

    override fun setContentView(view: View) {
        throw UnsupportedOperationException("setContentView is not supported")
    }

    override fun setContentView(layoutResId: Int) {
        contentView = LayoutInflater.from(context).inflate(layoutResId, container)
        (contentView!!.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.BOTTOM
        // Tapping the inflated layout's own area, where no child consumes the click, dismisses the
        // dialog.
        contentView!!.setOnClickListener { dismiss() }
    }

    override fun show() {
        super.show()
        contentView!!.visibility = View.VISIBLE
        contentView!!.startAnimation(slideInAnimation)
    }

    override fun dismiss() {
        // The dismissing flag makes repeated calls do nothing while the slide-out is still
        // running.
        if (!dismissing) {
            if (contentView!!.visibility == View.VISIBLE) {
                dismissing = true
                slideOutAnimation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {
                    }

                    override fun onAnimationEnd(animation: Animation) {
                        dismissing = false
                        // Hiding the view before the re-entrant call makes that dismiss take the
                        // super.dismiss branch and close the window.
                        contentView!!.visibility = View.GONE
                        this@BaseDialog.dismiss()
                    }

                    override fun onAnimationRepeat(animation: Animation) {
                    }
                })
                contentView!!.startAnimation(slideOutAnimation)
            } else {
                super.dismiss()
            }
        }
    }
}
