/*
 * Screen where the user picks between the logistics flow and the express order flow. onCreate sets
 * the layout, binds the views, routes both buttons to onClick, and then shows a tip icon when the
 * account has a matching activity. Each click also sends a StatService event naming the choice.
 */
package com.torravex.ui.Express

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.baidu.mobstat.StatService
import com.quasalix.core.ui.CommonActivity
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.ui.common.StatEvents
import com.torravex.ui.logistics.LogisticsChecker

class ExpressLogisticsChoiceActivity : CommonActivity(), View.OnClickListener {
    private lateinit var logisticsButton: LinearLayout
    private lateinit var expressButton: LinearLayout
    private lateinit var menuTip: ImageView

    private fun bindViews() {
        logisticsButton = findViewById(R.id.btnLogistics)
        expressButton = findViewById(R.id.btnExpress)
        menuTip = findViewById(R.id.ivMenuTip)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.express_logistics_choice_activity)

        // Must follow setContentView, since the lookups search the content just set.
        bindViews()

        supportActionBar!!.title = "物流叫车"

        this.logisticsButton.setOnClickListener(this)
        this.expressButton.setOnClickListener(this)
        showMenuTip()
    }
    private fun showMenuTip() {
        // accountStatus has to be loaded before this screen opens; a null here throws.
        val entity = HsbApplication.instance.accountManager.accountStatus!!
        val list = entity.activities
        if (list != null && list.size > 0) {
            for (t in list) {
                // Only ever shows the tip: with no enabled type-1 entry, or with an empty or null
                // list, the icon keeps its layout visibility.
                if (t.type == 1 && t.enabled) {
                    menuTip.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun getLineColor(): Int {
        return resources.getColor(R.color.colorYear)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnLogistics -> {
                // Goes through LogisticsChecker instead of opening CarFragment directly, as
                // ExpressLogisticsChoiceFragment does.
                LogisticsChecker.runIfUnlocked()
                StatService.onEvent(this, StatEvents.instance.selectLogisticsEvent, "选择整车")
            }
            R.id.btnExpress -> {
                CommonActivity.showFragment(CreateExpressOrderFragment())
                StatService.onEvent(this, StatEvents.instance.selectExpressEvent, "选择小件快跑")
            }
        }
    }
}
