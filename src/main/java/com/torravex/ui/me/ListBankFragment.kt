/*
 * Shows a paged list of banks from meManager. Tapping one copies its name and code into the card
 * entity this fragment holds, then opens ChoiceProvincesFragment with that same entity. The card
 * comes from the second constructor, or is a fresh PersonBankCardEntity when the no-argument
 * constructor is used. The adapter reads listView through the outer instance, so pages can only
 * load after onViewCreated has found the list in the inflated layout.
 */
package com.torravex.ui.me

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.LoadingListCallback
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.DefaultListView
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.BanksEntity
import com.torravex.model.PersonBankCardEntity

@SuppressLint("ValidFragment")
class ListBankFragment : CommonFragment {
    private var listView: DefaultListView? = null
    /**
     * This one instance is changed on each item click and handed forward, so the next fragment
     * sees the bank picked here.
     */
    private var bankCard = PersonBankCardEntity()

    constructor()

    constructor(personBankCardEntity:PersonBankCardEntity){
        this@ListBankFragment.bankCard = personBankCardEntity
    }

    private fun initListView() {
        // view!! throws if this runs before onCreateView has returned a view, which is why it is
        // called only from onViewCreated.
        this@ListBankFragment.listView = this@ListBankFragment.view!!.findViewById(R.id.listView) as DefaultListView
    }

    /**
     * Built with the fragment. Being an inner class lets it reach listView and bankCard later.
     */
    private val adapter = BankAdapter()

    inner class BankAdapter : BaseListAdapter<BanksEntity>() {
        override fun loadPage(page: Int, callBack: (List<BanksEntity>?) -> Unit) {
            val repository = HsbApplication.instance.meManager
            val loadingLayout = this@ListBankFragment.listView!!.loadingLayout
            // getBanks receives only the callback. The page number and the adapter's callBack
            // travel inside LoadingListCallback, along with the loading layout that shows the
            // list's loading state.
            repository.getBanks(object : LoadingListCallback<List<BanksEntity>>(page, loadingLayout, callBack) {})
        }

        override fun createItemView(inflater: LayoutInflater, viewType: Int): View {
            return inflater.inflate(R.layout.me_list_bank_item, null)
        }

        override fun bindItemView(holder: ViewHolder<*>, entity: BanksEntity?, position: Int) {
            val ivLogo = holder.findView(R.id.ivBank) as ImageView
            val tvNum = holder.findView(R.id.tvName) as TextView
            // Throws if the adapter binds a null entity. The bankCode!! below throws likewise on a
            // bank without a code.
            tvNum.text = entity!!.bankName
            HsbApplication.instance.meManager.loadBankIcon(entity.bankCode!!,ivLogo)
        }

        override fun onItemClick(view: View, position: Int) {
            super.onItemClick(view, position)
            // The same card object is overwritten on every tap, so going back and picking another
            // bank replaces the earlier choice.
            bankCard.bank = getItems()[position].bankName
            bankCard.bankCode = getItems()[position].bankCode
            CommonActivity.fragmentHelper.showFragment(ChoiceProvincesFragment(bankCard))

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.me_list_bank, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListView()
        // Must follow initListView, because loadPage dereferences listView with !!.
        listView!!.setDataAdapter(adapter)
        title = "选择开户行"
    }

}
