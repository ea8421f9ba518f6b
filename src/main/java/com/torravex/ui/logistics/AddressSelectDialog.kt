/*
 * Shows a paged list of saved addresses for one service type and records the row the user taps.
 * The adapter is built in init but is attached to the list view only on the first show(). Each
 * later show() reloads through the list's loading layout instead. Pages of 10 come from the
 * logistics manager through a LoadingListCallback tied to that loading layout. Tapping the header
 * container opens an address editor instead, and serviceType decides which editor.
 */
package com.torravex.ui.logistics

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.LoadingListCallback
import com.quasalix.core.ui.dialog.BaseDialog
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.DefaultListView
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.AddressEntity

/**
 * Lists saved addresses of type serviceType. selectedAddress is set only when a row is tapped, so
 * it stays null if the dialog is closed any other way.
 */
class AddressSelectDialog(context: Context, private val serviceType: Int) : BaseDialog(context) {
    private var chooseLayout: LinearLayout? = null

    private var containerLayout: FrameLayout? = null

    private var listView: DefaultListView? = null

    /**
     * Assigned once in init, after initViews, because loadPage reads listView when it requests a
     * page.
     */
    private var adapter: BaseListAdapter<AddressEntity>

    var selectedAddress: AddressEntity? = null
        private set

    init {
        setContentView(R.layout.logistics_address_select_dialog)

        // Must run before the click listener and the adapter are set up, since both read the view
        // fields with !!.
        initViews()

        // opens the editor for a new address of this dialog's service type
        containerLayout!!.setOnClickListener {
            val addressEntity = AddressEntity()
            addressEntity.serviceType = serviceType
            // Type 1 gets AddressEditFragment, which receives the entity as JSON under entityKey
            // in its arguments. Any other type passes the entity straight to the
            // AddressExpressEditFragment constructor.
            if (addressEntity.serviceType == 1) {
                val fragment = AddressEditFragment()
                val bundle = Bundle()
                bundle.putString(AddressEditFragment.entityKey, Gson().toJson(addressEntity))
                fragment.arguments = bundle
                CommonActivity.fragmentHelper.showFragment(fragment)
            } else {
                CommonActivity.fragmentHelper.showFragment(AddressExpressEditFragment(addressEntity))
            }
        }

        adapter = object : BaseListAdapter<AddressEntity>() {
            override fun bindItemView(holder: ViewHolder<*>, entity: AddressEntity?, position: Int) {
                val tvName = holder.getView(com.quasalix.core.R.id.tvName) as TextView
                val tvPhone = holder.getView(R.id.tvPhone) as TextView
                val tvRemark = holder.getView(R.id.tvRemark) as TextView
                val tvAddress = holder.getView(R.id.tvAddress) as TextView
                // Type 1 rows show name, phone and remark, and join address, addressName and
                // street into one line. Other types leave the phone view empty and put the mobile
                // number in the remark view.
                if (entity!!.serviceType == 1) {
                    tvName.text = entity.name
                    tvPhone.text = entity.mobile
                    tvRemark.text = entity.remark
                    // A null or empty street is replaced on the entity itself, so Kotlin's string
                    // concatenation cannot print "null" for the street part.
                    if (TextUtils.isEmpty(entity.street)) {
                        entity.street = ""
                    }
                    tvAddress.text = entity.address + entity.addressName + entity.street
                } else {
                    tvPhone.text = ""
                    tvName.text = entity.name
                    tvAddress.text = entity.address
                    tvRemark.text = entity.mobile
                }
            }

            override fun loadPage(page: Int, callBack: (List<AddressEntity>?) -> Unit) {
                // Asks for page `page` with 10 items per page, the same size passed to
                // enableLoadMore in loadData.
                HsbApplication.instance.logisticsManager.listAddresses(serviceType, page, 10, object : LoadingListCallback<List<AddressEntity>>(page, listView!!.loadingLayout, callBack) {

                })
            }

            override fun onItemClick(view: View, position: Int) {
                // The entity is stored before dismiss(), so a caller that reads selectedAddress
                // once the dialog closes sees the tapped row.
                selectedAddress = getItems()[position]
                dismiss()
            }

            override fun createItemView(inflater: LayoutInflater, viewType: Int): View {
                return inflater.inflate(R.layout.logistics_address_select_item, null)
            }
        }
    }

    override fun show() {
        super.show()
        // loadData runs on every show(), so reopening the same dialog refreshes the list rather
        // than showing stale rows.
        loadData()
    }

    // the adapter is attached on the first show; later shows only reload the list
    fun loadData() {
        val listView1 = listView!!.rvList
        if (listView1!!.adapter == null) {
            listView!!.setDataAdapter(adapter)
            // The load-more page size of 10 must match the size requested in loadPage.
            adapter.enableLoadMore(10)
        } else {
            listView!!.loadingLayout!!.load()
        }
    }

    private fun initViews() {
        chooseLayout = findViewById(R.id.llChooseCard) as LinearLayout
        containerLayout = findViewById(R.id.llCardNum) as FrameLayout
        listView = findViewById(R.id.addressList) as DefaultListView
    }
}
