package com.torravex.ui.payGive

import android.view.View
import com.quasalix.core.ui.CommonActivity

/**
 * The goods row: a personal order edits its goods and description, a store order searches the
 * warehouse goods. Each opens a screen of its own, which the form reads back when it resumes.
 */
class GoodsClickListener(private val fragment: CreateFrament) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (fragment.personalRadio.isChecked) {
            CommonActivity.fragmentHelper.pushFragment(CreateGoodsPersonalFragment(fragment.orderParam.deliveryOrdern))
        } else {
            CommonActivity.fragmentHelper.pushFragment(CreateGoodsSearchFragment())
        }
    }
}
