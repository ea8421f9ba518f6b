/*
 * Shows the progress of a store-opening application as three steps plus a status message, loaded
 * from storeManager.getAuditStatuses and reloaded on swipe-to-refresh. onCreateView binds the
 * views, onViewCreated starts the spinner and the first load, and each returned status is mapped
 * to a step index, a success flag and a time that setStepState paints. Because statuses are
 * applied in list order, the message ends up showing the last recognised one. Once an opened
 * status arrives the confirm button appears, and tapping it finishes the activity and opens
 * StoreFragment.
 */
package com.torravex.ui.store

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.util.DateFormatter
import com.quasalix.core.util.ResultCallback2
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.AuditStatusEntity
import java.text.SimpleDateFormat
import java.util.Date

@SuppressLint("ValidFragment")
class OpenStatusFragment: CommonFragment(), SwipeRefreshLayout.OnRefreshListener {
    private var refreshLayout: SwipeRefreshLayout? = null
    var confirmButton: View? = null
    var statusView: TextView? = null

    /**
     * Layout ids of the three step rows; the index given to setStepState selects the row, so valid
     * indexes are 0 to 2.
     */
    private val stepIds = intArrayOf(R.id.rlStep1, R.id.rlStep2, R.id.rlStep3)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.pg_open_status, container, false)
        refreshLayout = view.findViewById(R.id.swipe_refresh) as SwipeRefreshLayout
        refreshLayout!!.setColorSchemeColors(0xFFFF5555.toInt())
        refreshLayout!!.setOnRefreshListener(this)
        confirmButton = view.findViewById<View>(R.id.bnSubmit)
        statusView = view.findViewById(R.id.tvStatus) as TextView
        confirmButton!!.setOnClickListener {
            activity!!.finish()
            CommonActivity.fragmentHelper.showFragment(StoreFragment())
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = "仓库开通"

        // The spinner is shown and the confirm button hidden until a result says the store is
        // open.
        refreshLayout!!.isRefreshing = true
        confirmButton!!.visibility = View.GONE
        onRefresh()
    }

    /**
     * Colours the step's circle, labels, date and optional connecting line: circle_gold and the
     * statusOpen colour on success, circle_red and 0xFFFF5555 otherwise. The date is written as
     * year.month.day, and the tag text changes only when stepTag is non-empty, so a passed label
     * such as the rejection text replaces the layout's default.
     */
    private fun setStepState(idx: Int, success: Boolean, auditTime: Date, stepTag: String?) {
        if (idx > stepIds.size-1) return

        // Returns quietly when the fragment no longer has a view, so a late callback does not
        // crash here.
        val rl = view?.findViewById<View>(stepIds[idx]) ?: return
        val tvSte = rl.findViewById(R.id.tvStep) as TextView
        val tvTag = rl.findViewById(R.id.tvTag) as TextView
        val tvDate = rl.findViewById(R.id.tvDate) as TextView
        val view = rl.findViewById<View>(R.id.vCircle)
        val vLine = rl.findViewById<View>(R.id.vLine)
        var color = 0xFFFF5555.toInt()
        if (success) {
            color = resources.getColor(R.color.statusOpen)
            view.setBackgroundResource(R.drawable.circle_gold)
        } else {
            view.setBackgroundResource(R.drawable.circle_red)
        }

        tvSte.setTextColor(color)
        tvTag.setTextColor(color)
        tvDate.visibility = View.VISIBLE
        tvDate.setTextColor(color)
        tvDate.text = SimpleDateFormat("yyyy.MM.dd").format(auditTime)
        if (vLine != null) vLine.setBackgroundColor(color)

        if (!TextUtils.isEmpty(stepTag)) tvTag.text = stepTag
    }

    override fun onRefresh() {
        HsbApplication.instance.storeManager.getAuditStatuses(object : ResultCallback2<List<AuditStatusEntity>>() {
            override fun onResult(err: String?, statuses: List<AuditStatusEntity>?) {
                refreshLayout!!.isRefreshing = false
                if (!TextUtils.isEmpty(err)) {
                    // context is null once the fragment is detached; then the error toast is
                    // skipped.
                    context?.let { Toast.makeText(it, "获取信息失败" + err!!, Toast.LENGTH_SHORT).show() }
                } else {
                    // Status codes: 0 submitted, 5 visit arranged, 20 opened, -3 rejected
                    for (i in 0 until statuses!!.size) {
                        var isExec = true
                        var auditTime: Long = 0
                        var stepLabel: String? = null
                        // These defaults are overwritten by every handled code; unknown codes
                        // reach continue and leave no step changed.
                        var idx: Int = 1

                        if (statuses[i].status == 0) {
                            isExec = true
                            idx = 0
                            auditTime = statuses[i].optime
                            statusView!!.text = "信息已提交成功,请等候系统确认"
                        } else if (statuses[i].status == 5) {
                            isExec = true
                            idx = 1
                            var statusText = "已安排业务员拜访,请留意等候"
                            val auditor = statuses[i].auditor
                            auditTime = statuses[i].optime
                            // Name and mobile lines are appended only when an auditor is present
                            // and the field is non-empty; for example an auditor with a name but
                            // an empty mobile adds just the name line.
                            if (statuses[i].auditor != null) {
                                if (!TextUtils.isEmpty(auditor!!.name)) {
                                    statusText += "\n业务员：" + statuses[i].auditor!!.name
                                }
                                if (!TextUtils.isEmpty(auditor.mobile)) {
                                    statusText += "\n手机：" + statuses[i].auditor!!.mobile
                                }
                            }
                            statusView!!.text = statusText
                        } else if (statuses[i].status == 20) {
                            isExec = true
                            idx = 2
                            auditTime = statuses[i].optime
                            statusView!!.text = "账号已开通,感谢您的信任"
                            HsbApplication.instance.storeManager.isOpenStatusPending = false
                            confirmButton!!.visibility = View.VISIBLE
                        } else if (statuses[i].status == -3) {
                            // A rejection takes the third row, the same as opened, but painted red
                            // with its own label.
                            isExec = false
                            idx = 2
                            stepLabel = "审核不通过"
                            auditTime = statuses[i].optime
                            statusView!!.text = "很抱歉,您的资料审核不通过\n如有疑问,请联系客服热线000-00000000"
                        } else {
                            continue
                        }
                        setStepState(idx, isExec, DateFormatter.toDate(auditTime), stepLabel)
                    }
                }
            }
        })
    }
}
