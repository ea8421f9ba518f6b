/*
 * Lists goods groups loaded from the shop manager as checkable rows and keeps the ones ticked for
 * a single goods item in selectedGroups, which is seeded from the item's customGroups when the
 * view is created. Tapping a row flips its checkbox and adds or removes an entry with that group's
 * id. Row binding, taps and the load callback all feed selectionChanged, which decides through
 * updateMenu whether the done item is shown. Done writes the selection onto the goods item, posts
 * it on EventBus and goes back. Between onCreate and onDestroy the fragment stays registered on
 * EventBus, so a posted GoodsGroupEntity reloads the list.
 */
package com.torravex.ui.shop

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.Gson
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.LoadingListCallback
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.ui.widget.LoadingLayout
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.GoodsEntity
import com.torravex.model.GoodsGroupEntity
import com.torravex.model.IDEntity
import de.greenrobot.event.EventBus

/**
 * Lets the user pick goods groups for one goods item. The no-arg constructor is what the system
 * calls when it recreates the fragment; the goods item arrives through the secondary constructor,
 * which also keeps it in the arguments.
 */
@SuppressLint("ValidFragment")
class ChoiceGoodsGroupFragment() : CommonFragment() {

    /**
     * These views are filled by findViews from onViewCreated, so any earlier use fails at the !!
     * accesses.
     */
    private var footerLayout: FrameLayout? = null
    private var actionText: TextView? = null
    private var groupListView: DefaultListView? = null
    private var emptyLayout: RelativeLayout? = null

    /**
     * Drives the done menu item: it turns true when a bound row matches a selected group or a row
     * is tapped, and only an empty load resets it.
     */
    private var selectionChanged: Boolean = false
    /**
     * Matched only by id, so entries can be the goods item's own group objects or fresh IDEntity
     * values holding just an id.
     */
    val selectedGroups: MutableList<IDEntity> = ArrayList()
    private lateinit var goods: GoodsEntity

    /**
     * The groups the goods item had when this screen was built; onViewCreated copies them into
     * selectedGroups.
     */
    private var initialGroups: List<IDEntity>? = null

    /**
     * The goods item is also kept in the arguments. A fragment rebuilt through the no-arg
     * constructor reads a copy of it back in onCreate.
     */
    @SuppressLint("ValidFragment")
    constructor(goods: GoodsEntity) : this() {
        this.goods = goods
        this.initialGroups = goods.customGroups
        arguments = Bundle().apply { putString(goodsKey, Gson().toJson(goods)) }
    }

    /**
     * Built once with the fragment and reused each time updateMenu adds the done item.
     */
    private val doneMenuListener: MenuItem.OnMenuItemClickListener = DoneMenuItemClickListener(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment the system re-created has only its arguments; one built bare has neither.
        if (!this::goods.isInitialized) {
            // If the arguments or the key are missing, an empty GoodsEntity is used, and its
            // customGroups seeds the selection.
            goods = arguments?.getString(goodsKey)?.let { Gson().fromJson(it, GoodsEntity::class.java) } ?: GoodsEntity()
            initialGroups = goods.customGroups
        }
        // Needed for onEventMainThread to receive posts; onDestroy unregisters, so the two calls
        // must stay paired.
        EventBus.getDefault().register(this)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Its own layout: sharing ManageGoodsGroupFragment's would show that screen's idle list too.
        return inflater.inflate(R.layout.shop_choice_group, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come first, because every later line dereferences the fields it fills.
        findViews()
        title = "选择分组"
        // A goods item with null customGroups starts with an empty list, so the loop below and
        // later posts get a list.
        if (initialGroups == null) {
            initialGroups = mutableListOf()
        }

        // Adds each original group object, so an item already in groups 3 and 7 starts with two
        // entries, and those rows bind checked.
        for (group in initialGroups!!) {
            val entity = IDEntity()
            entity.id = group.id
            selectedGroups.add(group)
        }

        // onNone handles a tap on this empty state and opens group creation; onLoad reloads
        // through the adapter.
        groupListView!!.loadingLayout.setNoneContent(R.mipmap.load_group, "尚未添加任何分组\n点击添加分组")
        groupListView!!.loadingLayout.onLoadListener = object : LoadingLayout.OnLoadListenerAdapter() {
            override fun onLoad() {
                groupAdapter.loadData()
            }

            override fun onNone() {
                CommonActivity.showFragment(CreateGoodsGroupFragment())
            }
        }

        actionText!!.text = "  分组管理"
        // The footer only becomes visible after a load returns at least one group.
        footerLayout!!.setOnClickListener {
            CommonActivity.showFragment(ManageGoodsGroupFragment(true))
        }
        // Attached after selectedGroups is seeded, because binding rows reads it.
        groupListView!!.setDataAdapter(groupAdapter)

    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * A null argument throws at the !!; false passes nulls to addMenuItem instead of the done
     * item.
     */
    private fun updateMenu(editable: Boolean?) {
        if (editable!!) {
            addMenuItem("完成", doneMenuListener)
        } else {
            addMenuItem(null, null)
        }
    }

    // Posted through EventBus when a goods group changes; reloads the group list
    fun onEventMainThread(result: GoodsGroupEntity) {
        groupAdapter.loadData()
        groupAdapter.notifyDataSetChanged()
        // Posts initialGroups, the list the screen started with, not the current selection.
        EventBus.getDefault().post(initialGroups)
    }

    val groupAdapter: BaseListAdapter<GoodsGroupEntity> = object : BaseListAdapter<GoodsGroupEntity>() {

        override fun loadPage(pageIndex: Int, callBack: (List<GoodsGroupEntity>?) -> Unit) {
            // listGoodsGroups always gets 1; pageIndex goes to the callback as both pageNo and
            // pageSize, along with the list's loading layout.
            HsbApplication.instance.shopManager
                    .listGoodsGroups(1, GroupLoadCallback(callBack, pageIndex, pageIndex, groupListView!!.loadingLayout))
        }

        override fun createItemView(inflater: LayoutInflater, viewType: Int): View {
            return inflater.inflate(R.layout.shop_add_goods_group_item, null)
        }

        override fun bindItemView(viewHolder: ViewHolder<*>, goodsGroup: GoodsGroupEntity?, position: Int) {
            val rlGoodsGroup = viewHolder.findView<View>(R.id.rlGoodsGroup)
            val cbGroup = viewHolder.findView<CheckBox>(R.id.cbGroup)
            val tvGoodsType = viewHolder.findView<TextView>(R.id.tvGoodsType)
            val tvRemark = viewHolder.findView<TextView>(R.id.tvRemark)

            tvRemark.text = goodsGroup!!.remark
            // Reset first so a reused row view does not keep a tick from another group.
            cbGroup.isChecked = false

            // Hidden groups keep their name but get a suffix and grey text; the name must be
            // non-null on that path.
            if (goodsGroup.isShow) {
                tvGoodsType.text = goodsGroup.name
                tvGoodsType.setTextColor(Color.parseColor("#333333"))
            } else {
                tvGoodsType.text = goodsGroup.name!! + "(该组已隐藏)"
                tvGoodsType.setTextColor(Color.parseColor("#999999"))
            }

            // Linear scan by id. With selected ids {3}, row 3 binds checked and sets
            // selectionChanged, and a later row 5 still calls updateMenu(true), since nothing here
            // clears the flag.
            if (selectedGroups.size > 0) {
                for (group in selectedGroups) {
                    if (group.id == goodsGroup.id) {
                        cbGroup.isChecked = true
                        selectionChanged = true
                    }
                }
            }

            updateMenu(selectionChanged)
            // A new listener for each bind ties the click to this row's own checkbox and group.
            rlGoodsGroup.setOnClickListener(CheckBoxClickListener(cbGroup, goodsGroup))
        }


        inner class CheckBoxClickListener(private val cbGroup: CheckBox, private val goodsGroup: GoodsGroupEntity) : View.OnClickListener {

            override fun onClick(v: View?) {

                // Unticking looks for the entry whose id matches this group (the last one if
                // several do) and removes it.
                if (cbGroup.isChecked) {
                    cbGroup.isChecked = false

                    var removeGroup : IDEntity? = null
                    for (group in selectedGroups) {
                        if (group.id == goodsGroup.id) {
                            removeGroup = group
                        }
                    }
                    removeGroup?.let { selectedGroups.remove(it) }
                } else {
                    cbGroup.isChecked = true
                    val groupEntity = IDEntity()
                    groupEntity.id = goodsGroup.id
                    selectedGroups.add(groupEntity)
                }

                // Every tap counts, even one that empties the selection, so the done item can
                // still save an empty list.
                selectionChanged = true

                updateMenu(selectionChanged)

            }
        }

        // LoadingListCallback receives pageSize and the loading layout; this subclass then sets
        // the footer and menu and hands the data to the adapter.
        internal inner class GroupLoadCallback(private val callBack: (List<GoodsGroupEntity>?) -> Unit, private val pageNo: Int, pageSize: Int, loadingLayout: LoadingLayout?) : LoadingListCallback<List<GoodsGroupEntity>>(pageSize, loadingLayout) {


            override fun onData(data: List<GoodsGroupEntity>?) {
                super.onData(data)
                // Null or empty data hides the footer and resets selectionChanged, so the done
                // item goes away.
                if (data != null && data.size > 0) {
                    footerLayout!!.visibility = View.VISIBLE
                } else {
                    footerLayout!!.visibility = View.GONE
                    selectionChanged = false
                }
                updateMenu(selectionChanged)
                // The adapter gets the data only after the footer and menu are updated.
                callBack(data)
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this)
    }

    /**
     * getView() is non-null only from onViewCreated on; each cast throws if the id is missing or
     * its view is of another type.
     */
    private fun findViews() {
        footerLayout = getView()!!.findViewById(R.id.ll) as FrameLayout
        actionText = getView()!!.findViewById(R.id.tvBtn) as TextView
        groupListView = getView()!!.findViewById(R.id.groupListView) as DefaultListView
        emptyLayout = getView()!!.findViewById(R.id.rlNone) as RelativeLayout
    }


    private class DoneMenuItemClickListener(private val fragment: ChoiceGoodsGroupFragment) : MenuItem.OnMenuItemClickListener {

        override fun onMenuItemClick(item: MenuItem?): Boolean {
            // Uses the goods held by this fragment; for a re-created fragment, that is the copy
            // read back from the arguments.
            fragment.goods.customGroups = fragment.selectedGroups

            // EventBus subscribers to a list type receive the selectedGroups list itself.
            EventBus.getDefault().post(fragment.selectedGroups)
            BaseActivity.currentActivity.handleBackPress()

            return false
        }
    }

    companion object {
        /**
         * The arguments key under which the secondary constructor stores the goods JSON.
         */
        private const val goodsKey = "ChoiceGoodsGroupFragmentGoodsKey"
    }
}
