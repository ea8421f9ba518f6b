/*
 * gates entry to the car screen: runIfUnlocked first checks the logistics menu lock with
 * isUnlocked, then checkUnpaidOrders shows a spinner and asks logisticsManager for not-completed
 * orders. UnpaidOrderCallback then either shows a dialog that leads to the first returned order,
 * or runs the Runnable it was given (OpenCarRunnable shows CarFragment). Every dialog and
 * navigation is tied to BaseActivity.currentActivity at the moment it runs.
 */
package com.torravex.ui.logistics

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.RefreshResultCallback
import com.quasalix.core.ui.widget.ProgressDialog
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.LogisticsOrderEntity
import com.torravex.model.PosterEntity
import com.torravex.ui.circleLine.CircleOrderActivity
import com.torravex.ui.common.AppMenuFinder
import com.torravex.ui.common.PosterDialog

object LogisticsChecker {

    /**
     * holds the runnable to run only when no order comes back; a non-empty list means the runnable
     * is never run.
     */
    class UnpaidOrderCallback(private val runnable: Runnable) : RefreshResultCallback<List<LogisticsOrderEntity>>() {
        override fun onSuccess(data: List<LogisticsOrderEntity>?) {
            // closes the spinner checkUnpaidOrders opened (an error closes it in the base class)
            ProgressDialog.dismiss()
            showUnpaidOrders(data)
        }

        private fun showUnpaidOrders(list: List<LogisticsOrderEntity>?) {
            if (list != null && list.size > 0) {
                // built on whichever activity is current when the response arrives, not when the
                // check started.
                val dialog = Dialog(BaseActivity.currentActivity, R.style.FloatDialogStyle)
                dialog.setContentView(R.layout.logistics_notpay_dialog)
                val btnOk = dialog.findViewById<View>(R.id.btnOk)
                btnOk.setOnClickListener(object : View.OnClickListener {

                    override fun onClick(v: View?) {
                        // only the first order is used: type 2 opens CircleOrderActivity with its
                        // id, any other type pushes OrderLogisticsDetailFragment with the id in
                        // its arguments; e.g. [type 2 id 7, type 1 id 9] opens CircleOrderActivity
                        // for 7.
                        if (list.get(0).type == 2) {
                            val intent = Intent(BaseActivity.currentActivity, CircleOrderActivity::class.java)
                            intent.putExtra(CircleOrderActivity.orderIdKey, list.get(0).id)
                            BaseActivity.currentActivity.startActivity(intent)
                        } else {
                            val fragment = OrderLogisticsDetailFragment()
                            val bundle = Bundle()
                            bundle.putInt(OrderLogisticsDetailFragment.orderIdKey, list.get(0).id)
                            fragment.arguments = bundle
                            CommonActivity.fragmentHelper.showFragment(fragment)
                        }
                        // dismissed after either branch; the runnable is skipped here, so the user
                        // lands on the order instead.
                        dialog.dismiss()
                    }
                })
                dialog.show()
            } else {
                // a null list and an empty list both take this path.
                runnable.run()
            }
        }
    }

    /**
     * the spinner is shown before the request so the callback's dismiss has one to close.
     */
    fun checkUnpaidOrders(runnable: Runnable) {
        ProgressDialog.show(BaseActivity.currentActivity)
        HsbApplication.instance.logisticsManager.listNoCompletedOrders(UnpaidOrderCallback(runnable))
    }

    object OpenCarRunnable : Runnable {
        override fun run() {
            CommonActivity.fragmentHelper.showFragment(CarFragment())
        }
    }

    /**
     * returns true when the menu is not found or not locked; only a locked menu shows a
     * PosterDialog whose image is lockedHint, and returns false.
     */
    fun isUnlocked(): Boolean {
        val menu = AppMenuFinder.findMenuById(AppMenuFinder.MENU_LOGISTICS)
        if (menu != null) {
            if (menu.locked) {
                val poster = PosterEntity()
                poster.type = 3
                poster.image = menu.lockedHint
                val dialog = PosterDialog(BaseActivity.currentActivity, poster)
                dialog.show()
                return false
            }
        }
        return true
    }

    /**
     * the lock check runs first, so a locked menu never starts the order request or the spinner.
     */
    fun runIfUnlocked() {
        if (isUnlocked()) {
            checkUnpaidOrders(OpenCarRunnable)
        }
    }
}
