/*
 * Lets the user pick a market through a city market dialog and type a free-form address, both read
 * back by the hosting screen. The page title is kept in the arguments bundle, so the no-argument
 * constructor used on recreation still finds it. The dialog is created on first use and then
 * reused, and its dismiss listener copies the chosen address into the market label. Every edit
 * copies the typed text into address, and the confirm button runs the current activity's back
 * handling.
 */
package com.torravex.ui.account

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonFragment
import com.torravex.R
import com.torravex.ui.common.CityMarketDialog
import kotlinx.android.synthetic.main.account_address.*

@SuppressLint("ValidFragment")
class AddressFragment() : CommonFragment() {

    // Requires the fragment to have been built with the title constructor, which stores this key.
    private val pageTitle: String get() = arguments!!.getString(pageTitleKey)!!

    constructor(pageTitle: String) : this() {
        arguments = Bundle().apply { putString(pageTitleKey, pageTitle) }
    }

    private var marketDialog: CityMarketDialog? = null
    var address: String? = null
        private set

    private fun getMarketDialog(): CityMarketDialog {
        if (marketDialog == null) {
            // Built on the current activity the first time any caller needs it, so calling
            // setMarketIndex before the view exists also creates it.
            marketDialog = CityMarketDialog(BaseActivity.currentActivity)
            marketDialog!!.setOnDismissListener({
                tvMarket!!.text = marketDialog!!.selectedAddress
            })
        }
        return marketDialog!!
    }

    public fun setMarketIndex(index : Int) {
        getMarketDialog().bizType = index
    }

    // Confirming the address returns to the previous screen
    private object ConfirmClickListener : View.OnClickListener {
        public override fun onClick(view: View?) {
            BaseActivity.currentActivity.handleBackPress()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.account_address, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        title = pageTitle

        llMarket!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                getMarketDialog().show()
            }
        })

        // A market id above 0 means one was already chosen, so the label is restored when the view
        // is recreated.
        if (getMarketDialog().selectedMarketId > 0) {
            tvMarket!!.text = getMarketDialog().selectedAddress
        }

        // Refills the field from the last typed text, which is kept on the fragment and outlives
        // its views.
        etAddress!!.setText(address);

        btnOk!!.setOnClickListener(ConfirmClickListener)

        etAddress!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

            override fun afterTextChanged(editable: Editable) {
                address = etAddress!!.text.toString()
            }
        })
    }

    val marketIndex: Int
        get() = getMarketDialog().selectedMarketId

    val marketName: String
        get() = if (getMarketDialog().selectedMarketId > 0) {
            getMarketDialog().selectedAddress!!
        } else {
            ""
        }

    companion object {
        private const val pageTitleKey = "AddressFragmentPageTitleKey"
    }
}
