/*
 * Shows a list of saved addresses that the user picks from, loading them page by page through the
 * logistics manager. When the account is audited, an extra "my shop" row is put in front of the
 * loaded items, so adapter positions are one ahead of the data. Tapping any row stores the choice
 * in selectedAddress and then presses back, so the caller reads selectedAddress after this
 * fragment closes. The menu item opens an edit page for a new address, and onResume refreshes the
 * list when the user comes back.
 */
package com.torravex.ui.logistics

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.LoadingListCallback
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.DefaultListView
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.AddressEntity

/**
 * 地址选择页面
 */

@SuppressLint("ValidFragment")
class LogisticsAddressSelectFragment : CommonFragment() {

    /**
     * Set in onCreateView; the adapter reads it with !!, so loading must not start before the view
     * exists.
     */
    var listView: DefaultListView? = null
        private set
    /**
     * Stays null until a row is tapped; it can be read from outside but only set here.
     */
    var selectedAddress: AddressEntity? = null
        private set

    private val adapter = object : BaseListAdapter<AddressEntity>() {

        // View type used only for the shop row at position 0.
        private val TOP_VIEW = 1001

        override fun bindItemView(holder: BaseListAdapter<AddressEntity>.ViewHolder<*>, data: AddressEntity?, position: Int) {
            val tvName = holder.getView<TextView>(com.quasalix.core.R.id.tvName)
            if (holder.getViewType() == TOP_VIEW) {
                tvName.text = "我的店铺"
                holder.itemView.setOnClickListener {
                    // Built from the shop's data rather than from a saved address; the name,
                    // contact and mobile fields become null if getShop() returns null.
                    val address = HsbApplication.instance.logisticsManager.getShopFullAddress()
                    val latLng = HsbApplication.instance.logisticsManager.getShopLocation()
                    selectedAddress = AddressEntity().apply {
                        this.address =  address
                        this.addressName = HsbApplication.instance.shopManager.getShop()?.name
                        this.longitude = latLng.longitude
                        this.latitude = latLng.latitude
                        this.name = HsbApplication.instance.shopManager.getShop()?.contacts// 联系人姓名和电话设置由店铺中心的为准
                        this.mobile = HsbApplication.instance.shopManager.getShop()?.mobile
                    }
                    BaseActivity.currentActivity.handleBackPress()
                }
            } else {
                val tvDescription = holder.getView<TextView>(R.id.tvRemark)
                val tvAddress = holder.getView<TextView>(R.id.tvAddress)
                // With the shop row shown, adapter position n maps to item n-1, for example
                // position 1 gives getItems()[0]. Otherwise the passed data is used. Both !! calls
                // throw if the account status or the item is null.
                val addr = (if (HsbApplication.instance.accountManager.accountStatus!!.isAudited) getItems()[position - 1] else data)!!

                tvName.text = "${addr.name}  ${addr.mobile}"

                tvDescription.text = addr.remark

                // A null street would print as "null" in the text below, so it is replaced with an
                // empty string on the entity itself.
                if (TextUtils.isEmpty(addr.street)) {
                    addr.street = ""
                }

                tvAddress.text = "${addr.address}\n${addr.addressName}  ${addr.street}"

                holder.itemView.setOnClickListener {
                    selectedAddress = addr
                    BaseActivity.currentActivity.handleBackPress()
                }
            }
        }

        override fun loadPage(page: Int, callBack: (List<AddressEntity>?) -> Unit) {
            // The loading callback drives the list's loading layout and passes the page's results
            // back to callBack.
            HsbApplication.instance.logisticsManager.listAddresses(1, page, 100, object : LoadingListCallback<List<AddressEntity>>(page, listView!!.loadingLayout, callBack) {})
        }

        override fun getItemCount(): Int {
            // Adds one to the count for the shop row, so an empty list still shows one row.
            return if (HsbApplication.instance.accountManager.accountStatus!!.isAudited) {
                super.getItemCount() + 1
            } else {
                super.getItemCount()
            }
        }

        override fun getItemViewType(position: Int): Int {
            // Only position 0, and only for audited accounts, gets the shop layout.
            return if (HsbApplication.instance.accountManager.accountStatus!!.isAudited && position == 0) {
                TOP_VIEW
            } else {
                super.getItemViewType(position)
            }
        }

        override fun createItemView(inflater: LayoutInflater, viewType: Int): View {
            return if (viewType == TOP_VIEW) {
                inflater.inflate(R.layout.logistics_address_create_item_top, null)
            } else {
                inflater.inflate(R.layout.logistics_address_create_item, null)
            }
        }
    }
    var selectedPosition: Int = -1// 默认全部不选中

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Throws if the fragment is not attached to a context.
        listView = DefaultListView(context!!)
        return listView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        addMenuItem("添加新地址", AddAddressMenuListener)
    }

    private object AddAddressMenuListener : MenuItem.OnMenuItemClickListener {

        override fun onMenuItemClick(item: MenuItem?): Boolean {
            // Sends a fresh entity to the edit page as JSON under its entity key. Returning false
            // leaves the click unconsumed.
            val address = AddressEntity().apply {
                serviceType = 1
            }
            AddressEditFragment().apply {
                arguments = Bundle().apply {
                    putString(AddressEditFragment.entityKey, Gson().toJson(address))
                }
                CommonActivity.fragmentHelper.showFragment(this)
            }
            return false
        }
    }

    override fun onResume() {
        super.onResume()
        // On the first resume the adapter is attached. On later resumes, such as after adding an
        // address, the list is refreshed instead.
        if (listView!!.rvList!!.adapter == null) {
            listView!!.setDataAdapter(adapter)
        } else {
            listView!!.refresh()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
