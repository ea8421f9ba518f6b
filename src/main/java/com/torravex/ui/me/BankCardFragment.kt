/*
 * Shows the cards from getBankCards in a DefaultListView, with an unbind button on each row and a
 * menu item that opens BankCardAddPersonFragment. The list view is created in onCreateView and the
 * adapter is attached in onViewCreated, so loadPage can rely on listView being set. A successful
 * unbind and every return to this page after the first show both reload the list through its
 * loading layout.
 */
package com.torravex.ui.me

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.LoadingListCallback
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.ConfirmDialog
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.ResultCallback
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.BankCardEntity

/**
 * 我的银行卡: the bound settlement card, unbinding it, and binding another (the add screen
 * replaces the bound card).
 */
class BankCardFragment : CommonFragment() {
    /**
     * Created in onCreateView; the adapter's loadPage and onResume dereference it with !!.
     */
    private var listView: DefaultListView? = null
    // onResume reloads only when coming back, not on the first show.
    private var firstResume = true

    private val adapter = object : BaseListAdapter<BankCardEntity>() {
        override fun loadPage(page: Int, callback: (List<BankCardEntity>?) -> Unit) {
            // The page number goes only to LoadingListCallback; getBankCards itself takes no page.
            HsbApplication.instance.meManager.getBankCards(object : LoadingListCallback<List<BankCardEntity>>(page, listView!!.loadingLayout, callback) {})
        }

        override fun createItemView(inflater: LayoutInflater, viewType: Int): View {
            return inflater.inflate(R.layout.me_bankcard_item, null)
        }

        override fun bindItemView(viewHolder: ViewHolder<*>, data: BankCardEntity?, position: Int) {
            viewHolder.findView<TextView>(R.id.tvBankName).text = data!!.bank
            viewHolder.findView<TextView>(R.id.tvBranch).text = data.branchName
            viewHolder.findView<TextView>(R.id.tvAccount).text = data.account
            // The icon is requested only when a bank code is present.
            if (!TextUtils.isEmpty(data.bankCode)) {
                HsbApplication.instance.meManager.loadBankIcon(data.bankCode, viewHolder.findView<ImageView>(R.id.ivBank))
            }
            viewHolder.findView<View>(R.id.btnUnbind).setOnClickListener { confirmUnbind(data) }
        }
    }

    private fun confirmUnbind(card: BankCardEntity) {
        // Only buttonId 1 goes on to unbind; any other button closes the dialog without a request.
        ConfirmDialog(context!!).setMessage("确定解绑该银行卡？").setOkText("解绑").setOnConfirmListener { buttonId ->
            if (buttonId == 1) {
                ProgressDialog.show(context!!)
                HsbApplication.instance.meManager.deleteBankCard(card.id, object : ResultCallback {
                    override fun onResult(error: String?) {
                        // The progress dialog is dismissed first, on both the error path and the
                        // success path.
                        ProgressDialog.dismiss()
                        if (!TextUtils.isEmpty(error)) {
                            Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(context, "银行卡已解绑", Toast.LENGTH_SHORT).show()
                            // Reloads the list so the unbound card drops out and the empty message
                            // can show.
                            listView?.loadingLayout?.load()
                        }
                    }
                })
            }
        }.show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        listView = DefaultListView(context!!)
        return listView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = "我的银行卡"
        listView!!.setDataAdapter(adapter)
        listView!!.loadingLayout.setNoneContent(R.mipmap.me_bank_logo, "尚未绑定银行卡")
    }

    override fun onResume() {
        super.onResume()
        // A new card replaces the bound one, so the screen offers binding rather than adding.
        addMenuItem("绑定新卡", MenuItem.OnMenuItemClickListener {
            CommonActivity.fragmentHelper.showFragment(BankCardAddPersonFragment(2, true))
            true
        })
        // The first resume only clears the flag. Every later resume, for example returning from
        // the add screen, reloads the list so a newly bound card appears.
        if (firstResume) firstResume = false
        else listView!!.loadingLayout.load()
    }
}
