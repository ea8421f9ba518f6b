package com.torravex.ui.order

import android.app.DatePickerDialog
import android.view.View
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Picks the start (tvStartDate) or end (tvEndDate) of the filter's date range. The range is
 * applied when the filter is confirmed.
 */
class DateClickListener(private val activity: OrderActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val isStart = v.id == com.torravex.R.id.tvStartDate
        val calendar = Calendar.getInstance()
        (if (isStart) activity.startDate else activity.endDate)?.let { calendar.time = it }
        DatePickerDialog(activity, DatePickerDialog.OnDateSetListener { _, year, month, day ->
            val picked = Calendar.getInstance()
            picked.clear()
            picked.set(year, month, day)
            if (isStart) activity.startDate = picked.time else activity.endDate = picked.time
            (v as TextView).text = SimpleDateFormat("yyyy-MM-dd").format(picked.time)
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }
}
