/*
 * Keeps the card being filled in both as a field and as a JSON copy in its arguments, so a
 * re-created instance can rebuild it in onCreate. The adapter requests the branch list once,
 * caches it in branches, and answers later loads from the cache, filtered through
 * meManager.filterBranches by the search text. Typing reloads only after that first answer has
 * arrived. A tap writes the branch into the card, posts the card, then pops fragments until the
 * card form is on top. Loading needs the view, since it reports through listView's loading layout
 * and reads etSearch.
 */
package com.torravex.ui.me

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.LoadingListCallback
import com.quasalix.core.ui.widget.BaseListAdapter
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.PersonBankCardEntity
import com.torravex.model.SubBranchEntity
import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.me_choice_bank.*

/**
 * 选择开户支行: the branches of the chosen bank in the chosen city, filtered by the search text.
 * A pick completes the card's branch and goes back to the card form, which hears the card on
 * EventBus.
 */
@SuppressLint("ValidFragment")
class ChoiceBankFragment() : CommonFragment() {
    // Set by the secondary constructor, or from the arguments in onCreate; reading it before
    // either throws.
    private lateinit var personBankCardEntity: PersonBankCardEntity

    constructor(personBankCardEntity: PersonBankCardEntity) : this() {
        this.personBankCardEntity = personBankCardEntity
        // The bundle holds a string taken now, so later changes to the card, such as the branch
        // set on a tap, are not written back into it.
        arguments = Bundle().apply { putString(personBankCardEntityKey, Gson().toJson(personBankCardEntity)) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment the system re-created has only its arguments.
        if (!this::personBankCardEntity.isInitialized) personBankCardEntity = Gson().fromJson(arguments!!.getString(personBankCardEntityKey), PersonBankCardEntity::class.java)
    }

    // The whole answer of the last request; the search only filters it.
    private var branches: List<SubBranchEntity>? = null

    // Created with the fragment, but loadPage reads listView and etSearch, so it only works once
    // the view exists.
    private val adapter = object : BaseListAdapter<SubBranchEntity>() {
        override fun loadPage(page: Int, callback: (List<SubBranchEntity>?) -> Unit) {
            val meManager = HsbApplication.instance.meManager
            // Copied to a local so the null check holds, because branches is a mutable property.
            val loaded = branches
            if (loaded != null) {
                // The page number is not used here: the cached list is filtered and handed back
                // whole.
                callback(meManager.filterBranches(searchText(), loaded))
                return
            }
            // The bank list only knows bank codes, so the code also names the bank in the path.
            meManager.getSubBranches(personBankCardEntity.bankCode, personBankCardEntity.bankCode, personBankCardEntity.cityCode,
                    object : LoadingListCallback<List<SubBranchEntity>>(page, listView.loadingLayout) {
                        override fun onData(list: List<SubBranchEntity>?) {
                            // A null answer is cached as null, so the next load requests again and
                            // text changes do not reload.
                            branches = list
                            // Filtering uses the search text at the time the answer arrives, so
                            // text typed while waiting is already applied.
                            callback(if (list == null) null else meManager.filterBranches(searchText(), list))
                        }
                    })
        }

        override fun createItemView(inflater: LayoutInflater, viewType: Int): View {
            return inflater.inflate(R.layout.me_hot_cities_item, null)
        }

        override fun bindItemView(viewHolder: ViewHolder<*>, data: SubBranchEntity?, position: Int) {
            viewHolder.findView<TextView>(R.id.tvCity).text = data!!.branchName
        }

        override fun onItemClick(view: View, position: Int) {
            // The position indexes the filtered list now shown, not the full cached list.
            val branch = getItems()[position]
            personBankCardEntity.branchName = branch.branchName
            personBankCardEntity.payBankNo = branch.payBankNo
            // The posted object is the same instance changed just above, so subscribers get the
            // new branch name and pay bank number.
            EventBus.getDefault().post(personBankCardEntity)
            backToCardForm()
        }
    }

    // Returns an empty string once the view is gone; trimming keeps surrounding spaces out of the
    // filter.
    private fun searchText() = etSearch?.text?.toString()?.trim() ?: ""

    /** Pops the bank, city and branch pickers off the card form. */
    private fun backToCardForm() {
        // A detached fragment has no host activity, so nothing is popped.
        val host = commonActivity ?: return
        // The entry-count check keeps the bottom entry, so the loop ends even if no card form is
        // on the stack.
        while (host.currentFragment !is BankCardAddPersonFragment && host.supportFragmentManager.backStackEntryCount > 1) {
            host.handleBackPress()
            // Applies the pop at once, so the next check sees the new top fragment.
            host.supportFragmentManager.executePendingTransactions()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.me_choice_bank, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = "选择开户支行"
        // Shows the bank and city with a middle dot between them.
        tvCity.text = personBankCardEntity.bank + " · " + personBankCardEntity.city
        listView.setDataAdapter(adapter)
        listView.loadingLayout.setNoneContent(R.mipmap.me_search_none, "没有找到支行")
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Before the first answer there is nothing to filter, so a change of text does not
                // reload.
                if (branches != null) adapter.loadData()
            }
        })
    }

    companion object {
        private const val personBankCardEntityKey = "ChoiceBankFragmentPersonBankCardEntityKey"
    }
}
