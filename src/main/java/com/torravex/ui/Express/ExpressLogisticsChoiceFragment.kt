/*
 * Fragment form of the logistics-or-express choice screen, with the same buttons, tip icon and
 * StatService events as ExpressLogisticsChoiceActivity. Views are bound in onViewCreated and
 * clicks come to onClick. The logistics button opens CarFragment directly rather than going
 * through LogisticsChecker.
 */
package com.torravex.ui.Express

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.baidu.mobstat.StatService
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.CommonFragment
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.ui.common.StatEvents
import com.torravex.ui.logistics.CarFragment

@SuppressLint("ValidFragment")
class ExpressLogisticsChoiceFragment : CommonFragment(), View.OnClickListener {
    private lateinit var logisticsButton: LinearLayout
    private lateinit var expressButton: LinearLayout
    private lateinit var menuTip: ImageView

    /**
     * Reads the fragment's view with !!, so this may only run once onCreateView has returned a
     * view, as it has by onViewCreated.
     */
    private fun bindViews() {
        logisticsButton = view!!.findViewById(R.id.btnLogistics)
        expressButton = view!!.findViewById(R.id.btnExpress)
        menuTip = view!!.findViewById(R.id.ivMenuTip)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.express_logistics_choice, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binding comes first because the listeners and showMenuTip below use the lateinit fields.
        bindViews()
        title = "物流叫车"
        this.logisticsButton.setOnClickListener(this)
        this.expressButton.setOnClickListener(this)
        showMenuTip()
    }

    private fun showMenuTip() {
        // Same precondition as the activity: the account status must already be loaded or this
        // throws.
        val entity = HsbApplication.instance.accountManager.accountStatus!!
        val list = entity.activities
        if (list != null && list.size > 0) {
            for (t in list) {
                // Sets VISIBLE on any enabled type-1 entry and never hides the icon; several
                // matches have the same effect as one.
                if (t.type == 1 && t.enabled) {
                    menuTip.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnLogistics -> {
                // Both branches open the next screen through the static
                // CommonActivity.showFragment, then log the choice.
                CommonActivity.showFragment(CarFragment())
                StatService.onEvent(context, StatEvents.instance.selectLogisticsEvent, "选择整车")
            }
            R.id.btnExpress -> {
                CommonActivity.showFragment(CreateExpressOrderFragment())
                StatService.onEvent(context, StatEvents.instance.selectExpressEvent, "选择小件快跑")
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
