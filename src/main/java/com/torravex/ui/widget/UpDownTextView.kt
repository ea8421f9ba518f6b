/*
 * A TextSwitcher that cycles through a list of strings one line at a time, sliding the old line up
 * and out while the next slides in from below. startAutoScroll shows the first string and posts
 * scrollNext, which reposts itself every stillTime ms while index tracks the 1-based position
 * shown. setTextList only swaps the list and resets the position. The loop stops on a restart or
 * when the view detaches from the window.
 */
package com.torravex.ui.widget

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.TextSwitcher
import android.widget.TextView

/**
 * 上下滚动的文字（首页头条）：一次显示列表中的一条，停留 stillTime 后向上滚到下一条，循环。
 */
class UpDownTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextSwitcher(context, attrs) {
    private var texts: List<String> = emptyList()
    private var stillTime = 3000
    /** 当前显示的是第几条（从 1 起），未开始时为 0。 */
    private var index = 0

    private val scrollNext = object : Runnable {
        override fun run() {
            if (texts.isEmpty()) return
            // index is used as the next zero-based slot, which makes the sequence wrap: with 3
            // texts, index 3 gives 3 % 3 + 1 = 1, back to the first. After setTextList resets
            // index to 0, it also starts again from 1.
            showText(index % texts.size + 1)
            postDelayed(this, stillTime.toLong())
        }
    }

    init {
        setFactory {
            TextView(context).apply {
                layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                gravity = Gravity.CENTER_VERTICAL
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                setTextColor(Color.BLACK)
            }
        }
        inAnimation = slide(1f, 0f)
        outAnimation = slide(0f, -1f)
    }

    private fun slide(from: Float, to: Float): Animation {
        val animation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to)
        animation.duration = 300
        return animation
    }

    private fun eachText(action: TextView.() -> Unit) {
        // This covers both views the switcher's factory created, so the change holds for whichever
        // one is shown next.
        for (i in 0 until childCount) (getChildAt(i) as TextView).action()
    }

    fun setTextColor(color: Int) = eachText { setTextColor(color) }

    /** size in pixels. */
    fun setTextSize(size: Int) = eachText { setTextSize(TypedValue.COMPLEX_UNIT_PX, size.toFloat()) }

    fun setStillTime(millis: Int) {
        stillTime = millis
    }

    fun setTextList(list: List<String>) {
        texts = ArrayList(list)
        index = 0
    }

    /** Shows the first text at once, then moves on every stillTime. */
    fun startAutoScroll() {
        // Any pending step is cleared first so that a second call does not leave two loops running
        // at once.
        removeCallbacks(scrollNext)
        if (texts.isEmpty()) return
        index = 1
        setCurrentText(texts[0])
        postDelayed(scrollNext, stillTime.toLong())
    }

    private fun showText(position: Int) {
        index = position
        setText(texts[position - 1])
    }

    fun getCurrentIndex(): Int = index

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(scrollNext)
    }
}
