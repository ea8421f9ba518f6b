/*
 * Holds app-wide store state (a goods selection list kept in the application's extras map under
 * one key, plus the selection mode) and runs the audit-status check that decides which store
 * screen opens. checkAuditStatus requires login, shows a progress dialog and asks the store
 * manager for audit statuses; AuditStatusCallback dismisses the dialog and picks the next screen.
 * The storeManager's isOpenStatusPending flag links these steps: it is set when the open-status or
 * hint screen is shown, and cleared once a status of 20 routes back to OpenStatusFragment.
 */
package com.torravex.ui.store

import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.ResultCallback2
import com.torravex.HsbApplication
import com.torravex.model.AuditStatusEntity
import com.torravex.model.StoreOutParam
import com.torravex.ui.common.Permission
import com.torravex.ui.common.PermissionClickListener
import com.torravex.ui.shop.LoginGate

object StoreUtil {

    private val orderParamKey = "OrderParamKey"
    var selectType = StoreSelectType.Select
        private set

    /**
     * Replaces any earlier list with a new empty one, so items from a previous selection are
     * dropped; callers fill the returned list, which is the same object getGoodsItems later
     * returns.
     */
    fun beginSelection(type: StoreSelectType): MutableList<StoreOutParam.GoodsItem> {
        selectType = type

        val param = ArrayList<StoreOutParam.GoodsItem>()
        HsbApplication.instance.extras.put(orderParamKey, param)
        return param
    }

    fun getGoodsItems(): MutableList<StoreOutParam.GoodsItem>? {
        // Returns null both when no selection was begun and after clearGoodsItems has run.
        return if (HsbApplication.instance.extras.containsKey(orderParamKey) && HsbApplication.instance.extras[orderParamKey] != null)
            HsbApplication.instance.extras[orderParamKey] as MutableList<StoreOutParam.GoodsItem>
        else
            null
    }

    fun clearGoodsItems() {
        if (HsbApplication.instance.extras.containsKey(orderParamKey))
            HsbApplication.instance.extras.remove(orderParamKey)
    }

    class OpenStatusAction(permission: Permission) : PermissionClickListener(permission) {
        override fun onPermitted() {
            CommonActivity.showFragment(OpenStatusFragment())

            HsbApplication.instance.storeManager.isOpenStatusPending = true
        }
    }

    class AuditStatusCallback(private val context: Context) : ResultCallback2<List<AuditStatusEntity>>() {
        override fun onResult(errText: String?, auditStatuses: List<AuditStatusEntity>?) {
            ProgressDialog.dismiss()

            // An empty or null errText counts as success, and auditStatuses is then taken to be
            // non-null.
            if (errText.isNullOrEmpty()) {
                // With no audit record at all, onClick is called with no view; onPermitted then
                // opens the hint activity and sets the pending flag.
                if (auditStatuses!!.isEmpty()) {
                    object : PermissionClickListener(Permission.SellerFuncreq) {
                        override fun onPermitted() {
                            context.startActivity(Intent(context, OpenHintActivity::class.java))

                            HsbApplication.instance.storeManager.isOpenStatusPending = true
                        }
                    }.onClick(null)
                } else {
                    var permitted = false

                    // A single entry with status 20 is enough, and the loop stops at the first
                    // one.
                    for (auditStatusEntity in auditStatuses) {
                        if (auditStatusEntity.status == 20) {
                            permitted = true
                            break
                        }
                    }

                    if (permitted) {
                        // A pending flag left by an earlier open-status or hint step shows the
                        // status screen once more, then is cleared so the next check goes to
                        // StoreFragment.
                        if (HsbApplication.instance.storeManager.isOpenStatusPending) {
                            CommonActivity.showFragment(OpenStatusFragment())

                            HsbApplication.instance.storeManager.isOpenStatusPending = false
                        } else {
                            CommonActivity.showFragment(StoreFragment())
                        }
                    } else {
                        OpenStatusAction(Permission.SellerFuncreq).onClick(null)
                    }
                }
            } else {
                Toast.makeText(context, errText, Toast.LENGTH_SHORT).show()
            }
        }
    }

    enum class StoreSelectType {
        Out, Select
    }

    fun checkAuditStatus(context: Context) {
        if (!LoginGate.check()) {
            return
        }

        ProgressDialog.show(context)
        HsbApplication.instance.storeManager.getAuditStatuses(AuditStatusCallback(context))
    }

}
