package com.torravex.ui.payGive

import android.view.View
import com.quasalix.core.ui.CommonActivity

/** The goods summary opens the goods detail page. */
class DescClickListener(private val activity: CreateGoodsActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        CommonActivity.fragmentHelper.showFragment(CreateGoodsConfirmFragment())
    }
}
