/*
 * Collects a start date, an end date and an email, then passes them to meManager.checkAccount. The
 * reply is toasted: either a confirmation naming the email or the server's error text. Each date
 * view opens a picker whose callback stores the pick in the matching field and shows it, so submit
 * only needs to test both fields for null.
 */
package com.torravex.ui.me

import android.app.DatePickerDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.ResultCallback
import com.torravex.HsbApplication
import com.torravex.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/** 对账单: asks for the account statement of a date range, sent to an email address. */
class BankStatementFragment : CommonFragment() {
    /**
     * Both stay null until picked; pickDate sets each to the chosen day at 00:00.
     */
    private var startDate: Date? = null
    private var endDate: Date? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.me_bank_statement, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = "对账单"
        findView<TextView>(R.id.tvStartDate).setOnClickListener { pickDate(it as TextView, true) }
        findView<TextView>(R.id.tvEndDate).setOnClickListener { pickDate(it as TextView, false) }
        findView<View>(R.id.btnOk).setOnClickListener { submit() }
    }

    private fun pickDate(view: TextView, isStart: Boolean) {
        // The picker always opens on today's date, not on an earlier pick.
        val calendar = Calendar.getInstance()
        DatePickerDialog(context!!, DatePickerDialog.OnDateSetListener { _, year, month, day ->
            val picked = Calendar.getInstance()
            // clear() zeroes the time fields, so picked.time is midnight of the chosen day in the
            // default time zone.
            picked.clear()
            // The picker's month is zero-based and so is Calendar's, so the value passes through
            // unchanged.
            picked.set(year, month, day)
            if (isStart) startDate = picked.time else endDate = picked.time
            view.text = SimpleDateFormat("yyyy-MM-dd").format(picked.time)
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }

    private fun submit() {
        val email = findView<EditText>(R.id.etEmail).text.toString().trim()
        // Dates are checked before the email, so with both missing only the date message shows.
        when {
            startDate == null || endDate == null -> Toast.makeText(context, "请选择对账日期", Toast.LENGTH_SHORT).show()
            TextUtils.isEmpty(email) -> Toast.makeText(context, "请输入邮箱", Toast.LENGTH_SHORT).show()
            else -> {
                ProgressDialog.show(context!!)
                HsbApplication.instance.meManager.checkAccount(startDate, endDate, email, object : ResultCallback {
                    override fun onResult(error: String?) {
                        ProgressDialog.dismiss()
                        // Uses the application context, which outlives the page if it closes
                        // before the reply arrives.
                        Toast.makeText(HsbApplication.instance, if (error.isNullOrEmpty()) "对账单已发送至" + email else error, Toast.LENGTH_SHORT).show()
                    }
                })
            }
        }
    }
}
