/*
 * Shows the progress of an account-opening audit. Each resume and each pull-to-refresh asks the
 * shop manager for audit status records. The result sets a message in statusText and rebuilds the
 * step view as three steps. Records fill three slots by their status code, and each slot becomes
 * one step: dated and flagged when filled, blank when not. The action view starts hidden and
 * appears only on a passed audit while the first-login flag is set; that flag is then cleared, so
 * later refreshes hide it again.
 */
package com.torravex.ui.account

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.util.DateFormatter
import com.quasalix.core.util.ResultCallback2
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.StartupLoader
import com.torravex.model.AuditStatusEntity
import com.torravex.ui.widget.StepView

/**
 * 审核信息
 */
@SuppressLint("ValidFragment")
class RegisterStatusFragment : CommonFragment(), SwipeRefreshLayout.OnRefreshListener {

    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    var actionView: View? = null
        private set
    var statusText: TextView? = null
        private set

    private var stepView: StepView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.account_register_status, container, false)
        swipeRefreshLayout = rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        // The ARGB literal is a Long in Kotlin, so toInt() turns it into the color int the spinner
        // expects.
        swipeRefreshLayout!!.setColorSchemeColors(0xFFFF5555.toInt())
        swipeRefreshLayout!!.setOnRefreshListener(this)

        actionView = rootView.findViewById<View>(R.id.tv_next)
        statusText = rootView.findViewById<TextView>(R.id.tv_state)
        stepView = rootView.findViewById<StepView>(R.id.step_view)

        actionView?.visibility = View.GONE

        return rootView
    }

    override fun onResume() {
        super.onResume()

        // onRefresh runs on every resume, so the audit state is reloaded whenever the screen comes
        // back.
        title = "账户开通"
        onRefresh()
    }

    /**
     * 加载审核
     */
    override fun onRefresh() {
        HsbApplication.instance.shopManager.getAuditStatus(object : ResultCallback2<List<AuditStatusEntity>>() {
            override fun handleResult(msg: String?, result: List<AuditStatusEntity>?) {
                // The spinner is cleared before checking for errors, so it also stops when the
                // request fails.
                swipeRefreshLayout!!.isRefreshing = false

                if (!TextUtils.isEmpty(msg)) {
                    // context?.let skips the toast when the fragment is no longer attached.
                    context?.let { Toast.makeText(it, "获取信息失败" + msg!!, Toast.LENGTH_SHORT).show() }
                } else {

                    // Keys 1 to 3 are preset to null, one slot per step. Status 0 fills slot 1,
                    // status 5 fills slot 2, and 20 or -3 fill slot 3; other codes are ignored.
                    // Later records overwrite earlier ones in the same slot, and statusText keeps
                    // the last matched message. For example, records [0, 5] fill slots 1 and 2 and
                    // show the visit message.
                    val states = HashMap<Int?, AuditStatusEntity?>()
                    states[1] = null
                    states[2] = null
                    states[3] = null
                    /**
                     * 根据status来判断位置
                     */
                    val count = result!!.size
                    // With an empty result the loop does nothing: all slots stay null, three blank
                    // steps are drawn and statusText is left unchanged.
                    for (i in 0..(count - 1)) {
                        if (result.get(i).status == 0) {
                            statusText!!.text = "信息已提交成功,请等候系统确认"
                            states[1] = result.get(i)
                        } else if (result.get(i).status == 5) {
                            var content = "已安排业务员拜访,请留意等候"
                            // Name and mobile are appended on their own lines, each only when
                            // non-empty.
                            if (result.get(i).auditor != null) {
                                if (!TextUtils.isEmpty(result.get(i).auditor!!.name)) {
                                    content += "\n业务员：" + result.get(i).auditor!!.name
                                }

                                if (!TextUtils.isEmpty(result.get(i).auditor!!.mobile)) {
                                    content += "\n手机：" + result.get(i).auditor!!.mobile
                                }
                            }
                            statusText!!.text = content
                            states[2] = result.get(i)

                        } else if (result.get(i).status == 20) {
                            statusText!!.text = "账号已开通,感谢您的信任"
                            states[3] = result.get(i)
                        } else if (result.get(i).status == -3) {
                            statusText!!.text = "很抱歉,您的资料审核不通过\n如有疑问,请联系客服热线020-12345678"
                            states[3] = result.get(i)
                        }
                    }

                    // The steps are cleared first so repeated refreshes do not stack duplicate
                    // items.
                    stepView!!.removeAllViews()
                    // A filled slot adds its step with the parsed optime and true; an empty one
                    // passes null for both.
                    if (states[1] != null) {
                        val date = DateFormatter.toDate(states[1]!!.optime)
                        stepView!!.addItem("提交信息", date, true)
                    } else {
                        stepView!!.addItem("提交信息", null, null)
                    }

                    if (states[2] != null) {
                        val date = DateFormatter.toDate(states[2]!!.optime)
                        stepView!!.addItem("商家资料收集", date, true)
                    } else {
                        stepView!!.addItem("商家资料收集", null, null)
                    }

                    if (states[3] != null) {
                        // Slot 3 picks pass or fail from its own status; on -3 the step is flagged
                        // false and actionView's visibility is left as it was.
                        if (states[3]!!.status == 20) {
                            val date = DateFormatter.toDate(states[3]!!.optime)
                            stepView!!.addItem("审核通过", date, true)
                            // The flag is cleared as soon as the action is shown, so it appears
                            // for only one passed refresh; tapping it finishes
                            // BaseActivity.currentActivity.
                            if (HsbApplication.instance.meManager.isFirstLogin) {
                                actionView!!.visibility = View.VISIBLE
                                HsbApplication.instance.meManager.setFirstLogin(false)

                                actionView!!.setOnClickListener {
                                    BaseActivity.currentActivity.finish()
                                }
                            } else {
                                actionView!!.visibility = View.GONE
                            }
                        } else {
                            val date = DateFormatter.toDate(states[3]!!.optime)
                            stepView!!.addItem("审核不通过", date, false)
                        }
                    } else {
                        // Without slot 3 the pass step is still added undated, so the view always
                        // holds three steps.
                        stepView!!.addItem("审核通过", null, null)
                    }

                    // Only the success path reaches this call.
                    stopRefreshing()
                }
            }
        })
    }

    private fun stopRefreshing() {
        // A new StartupLoader gets a Runnable for loadAll that clears the refreshing state.
        val loader = StartupLoader()
        loader.loadAll(Runnable {
            swipeRefreshLayout!!.isRefreshing = false
        })
    }
}
