package com.torravex.ui.payGive

import android.content.Context
import android.widget.Toast
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.util.ResultCallback2
import com.torravex.HsbApplication
import com.torravex.model.ShopEntity

/**
 * Enters pay-and-give: a shop that has it open goes to the order form, any other to the opening
 * status (which leads on to the hint or the application form). The shop is reloaded first, since
 * the business opens on the server's side.
 */
object PayGiveStarter {
    @JvmStatic
    fun start(context: Context) {
        HsbApplication.instance.shopManager.fetchMyShop(object : ResultCallback2<ShopEntity>() {
            override fun onResult(error: String?, data: ShopEntity?) {
                if (!error.isNullOrEmpty()) {
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
                } else if (data != null && data.isPaygo == 1) {
                    CommonActivity.fragmentHelper.pushFragment(CreateFrament())
                } else {
                    CommonActivity.fragmentHelper.pushFragment(OpenStatusFragment())
                }
            }
        })
    }
}
