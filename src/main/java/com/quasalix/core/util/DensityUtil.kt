/*
 * Converts dp to whole pixels by screen density, rounding half up.
 */
package com.quasalix.core.util

import android.content.Context

object DensityUtil {

    fun dpToPx(context: Context, dp: Float): Int {
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }
}
