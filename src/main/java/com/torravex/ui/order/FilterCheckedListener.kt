package com.torravex.ui.order

import android.widget.CompoundButton
import com.quasalix.core.ui.widget.RadioLayout
import com.torravex.R
import java.util.Calendar

/**
 * The quick ranges of the filter panel: the last week, month or three months up to today, or all
 * dates. The range is applied when the filter is confirmed.
 */
class FilterCheckedListener(private val activity: OrderActivity) : RadioLayout.OnCheckedButtonChangeListener {
    override fun onButtonChecked(group: RadioLayout, button: CompoundButton?) {
        val calendar = Calendar.getInstance()
        when (button?.id) {
            R.id.rbWeek -> calendar.add(Calendar.DAY_OF_MONTH, -7)
            R.id.rbMonth -> calendar.add(Calendar.MONTH, -1)
            R.id.rbThreeMonths -> calendar.add(Calendar.MONTH, -3)
            else -> {
                activity.startDate = null
                activity.endDate = null
                return
            }
        }
        activity.startDate = calendar.time
        activity.endDate = Calendar.getInstance().time
    }
}
