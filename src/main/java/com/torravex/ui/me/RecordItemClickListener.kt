package com.torravex.ui.me

import android.view.View
import com.quasalix.core.ui.CommonActivity
import com.torravex.model.RecordEntity
import com.torravex.ui.faceGive.OrderF2fDetailFragment

/**
 * Opens the detail page that matches the record type.
 */
internal class RecordItemClickListener(private val entity: RecordEntity) : View.OnClickListener {

    override fun onClick(v: View?) {
        // type 5 is a face-to-face record, opened only when it has a target
        if (entity.type == 5) {
            if (entity.targetId > 0)
                CommonActivity.showFragment(OrderF2fDetailFragment(entity.targetId))
        } else {
            // Every other type opens the general record detail by record id.
            CommonActivity.showFragment(RecordDetailFragment(entity.id))
        }
    }
}
