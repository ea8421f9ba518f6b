/*
 * Shows a dialog that lists invite roles, loaded page by page through the account manager, and
 * records which one the user taps. The constructor sets the layout, finds the list view and then
 * attaches the adapter. That order matters because page loads read listView. Tapping a row stores
 * its entity in selectedRole and dismisses the dialog, so callers read selectedRole after
 * dismissal; it stays null unless a row was tapped.
 */
package com.torravex.ui.account

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.quasalix.core.ui.LoadingListCallback
import com.quasalix.core.ui.dialog.BaseDialog
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.DefaultListView
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.InviteRoleEntity

/**
 * 选择邀请角色对话框
 */
class InviteRoleDialog(context: Context) : BaseDialog(context) {

    private var listView: DefaultListView? = null
    var selectedRole: InviteRoleEntity? = null

    private val adapter = object : BaseListAdapter<InviteRoleEntity>() {

        // Passes the page number, the list's loading layout and the adapter's callback to
        // LoadingListCallback; listView!! throws if a page is requested before initViews has run.
        override fun loadPage(page: Int, callBack: (List<InviteRoleEntity>?) -> Unit) {
            HsbApplication.instance.accountManager.getInviteRoles(
                    object : LoadingListCallback<List<InviteRoleEntity>>(page, listView!!.loadingLayout, callBack) {

                    }
            )
        }

        override fun onItemClick(view: View, position: Int) {
            selectedRole = getItems()[position]
            dismiss()
        }

        override fun createItemView(inflater: LayoutInflater, viewType: Int): View {
            val view = inflater.inflate(R.layout.widget_item_textview, null)
            return view
        }

        // Each row is styled in code; the size is read as a pixel dimension and applied with
        // COMPLEX_UNIT_PX so it is not scaled twice, and entity!! throws if a null entity is
        // bound.
        override fun bindItemView(holder: ViewHolder<*>, entity: InviteRoleEntity?, position: Int) {
            val name = holder.findView<TextView>(com.quasalix.core.R.id.tvName)
            name.setTextColor(Color.parseColor("#666666"))
            name.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.px38))
            name.gravity = Gravity.CENTER
            name.text = entity!!.name
        }
    }

    init {
        setContentView(R.layout.account_invite_role_dialog)
        initViews()
        listView!!.setDataAdapter(adapter)
    }

    private fun initViews() {
        listView = findViewById<DefaultListView>(R.id.listView)
    }
}
