/*
 * Shows the goods of one goods group as a two-column paged grid and, for groups whose type is 1,
 * lets the user select goods in an edit mode and submit them. The group entity comes in through
 * the secondary constructor, which also stores it as JSON in the arguments so onCreate can rebuild
 * it after the system re-creates the fragment. onViewCreated wires the list to the adapter,
 * onResume reloads from page 0, and the first page's result sets hasGoods, which decides what
 * updateMenu shows. editMode and selectedGoods are shared by the menu listener, item click
 * handlers, the confirm dialog and handleActivity.
 */
package com.torravex.ui.shop

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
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
import com.torravex.model.GoodsEntity
import com.torravex.model.GoodsGroupEntity
import com.nostra13.universalimageloader.core.ImageLoader

/**
 * 自定义商品列表fragment
 */
@SuppressLint("ValidFragment")
class GoodsGroupFragment() : CommonFragment() {
    private lateinit var goodsGroupEntity: GoodsGroupEntity

    /**
     * The field is set here as well as in the arguments, because onCreate parses the JSON only
     * while the field is still uninitialized, so a fragment built this way skips the parse.
     */
    constructor(goodsGroupEntity: GoodsGroupEntity) : this() {
        this.goodsGroupEntity = goodsGroupEntity
        arguments = Bundle().apply {
            putString(goodsGroupEntityKey, Gson().toJson(goodsGroupEntity))
        }
    }

    /**
     * Hidden for type 0 groups; clicking it opens AddGoodsGroupFragment with the group id.
     */
    private var addButton: FrameLayout? = null
    /**
     * Set only from page 0: true when that page returned at least one item.
     */
    private var hasGoods: Boolean = false
    private var editMode: Boolean = false
    /**
     * Goods chosen in edit mode; membership is tested with contains and remove, so it depends on
     * GoodsEntity equality.
     */
    private val selectedGoods = ArrayList<GoodsEntity>()

    /**
     * 控件声明
     */
    private var listView: DefaultListView? = null

    /**
     * 界面创建
     */

    private fun initViews() {
        // view!! requires the view to exist, so this may only run from onViewCreated or later.
        addButton = view!!.findViewById(R.id.flAddGoods) as FrameLayout
        listView = view!!.findViewById(R.id.listView) as DefaultListView

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment the system re-created has only its arguments.
        if (!this::goodsGroupEntity.isInitialized) goodsGroupEntity = Gson().fromJson(arguments!!.getString(goodsGroupEntityKey), GoodsGroupEntity::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.shop_goods_group, null)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        // Type 0 hides the add button and every other type shows it; for type 1 each item bind
        // later toggles it again from editMode.
        if (goodsGroupEntity.type == 0) {
            addButton!!.visibility = View.GONE
        } else {
            addButton!!.visibility = View.VISIBLE
        }
        addButton!!.setOnClickListener {
            CommonActivity.fragmentHelper.showFragment(AddGoodsGroupFragment(goodsGroupEntity.id))
        }

        listView!!.loadingLayout.setNoneContent(R.mipmap.load_goods, "无商品信息\n请选择商品")
        listView!!.rvList.layoutManager = GridLayoutManager(context, 2)
        listView!!.setDataAdapter(adapter)
        // Uses the same value as the page size passed to listGroupGoods in loadPage.
        adapter.enableLoadMore(10)
    }

    override fun onResume() {
        super.onResume()
        title = goodsGroupEntity.name
        updateMenu(hasGoods)

        // Reloading on every resume refreshes the grid after returning from the add or detail
        // screens, and page 0 of the result refreshes hasGoods and the menu.
        adapter.loadData()
    }

    /**
     * Three outcomes: outside edit mode it enters edit mode; in edit mode with a selection it asks
     * for confirmation; in edit mode with nothing selected it just leaves edit mode.
     * notifyDataSetChanged rebinds every item so the check boxes and add button follow editMode.
     */
    private val menuClickListener = MenuItem.OnMenuItemClickListener {
        if (editMode) {
            if (selectedGoods.size > 0) {
                showDeleteDialog()
            } else {
                editMode = false
                adapter.notifyDataSetChanged()
                updateMenu(hasGoods)
            }
        } else {
            editMode = true
            adapter.notifyDataSetChanged()
            updateMenu(hasGoods)
        }
        false
    }

    /**
     * Only type 1 groups get a menu item. With goods the title is the delete label outside edit
     * mode and the confirm label inside it; with no goods a null title is passed. hasGoods must
     * not be null or the !! throws.
     */
    private fun updateMenu(hasGoods: Boolean?) {
        if (goodsGroupEntity.type == 1) {
            if (hasGoods!!) {
                if (!editMode) {
                    addMenuItem("删除商品", menuClickListener)
                } else {
                    addMenuItem("确定", menuClickListener)
                }
            } else {
                addMenuItem(null, menuClickListener)
            }
        }
    }

    val adapter = object : BaseListAdapter<GoodsEntity>() {

        // Requests pages of 10 goods for this group's type and id, handing the page number and the
        // list's loading layout to LoadingListCallback.
        override fun loadPage(page: Int, callBack: (List<GoodsEntity>?) -> Unit) {
            HsbApplication.instance.shopManager.listGroupGoods(
                    page, 10, goodsGroupEntity.type, goodsGroupEntity.id,
                    object : LoadingListCallback<List<GoodsEntity>>(page, listView!!.loadingLayout) {
                        override fun onData(data: List<GoodsEntity>?) {
                            // Only the first page decides hasGoods, so an empty later page at the
                            // end of the list does not change the menu.
                            if (page == 0) {
                                hasGoods = if (data!!.size > 0) {
                                    true
                                } else {
                                    false
                                }
                                updateMenu(hasGoods)
                            }
                            callBack(data)
                        }

                    })
        }

        override fun createItemView(inflater: LayoutInflater, type: Int): View {
            return inflater.inflate(R.layout.shop_goods_item, null)
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        override fun bindItemView(holder: BaseListAdapter<GoodsEntity>.ViewHolder<*>, data: GoodsEntity?, position: Int) {
            val imageView = holder.findView<ImageView>(R.id.imageView)
            val nameView = holder.findView<TextView>(com.quasalix.core.R.id.tvName)
            val checkBox = holder.findView<CheckBox>(R.id.rbItem)

            // For type 1 groups each bind sets check box and add button visibility from editMode,
            // which is why toggling the mode only needs notifyDataSetChanged.
            if (goodsGroupEntity.type == 1) {
                if (editMode) {
                    checkBox.visibility = View.VISIBLE
                    addButton!!.visibility = View.GONE
                } else {
                    checkBox.visibility = View.GONE
                    addButton!!.visibility = View.VISIBLE
                }
            }

            // Reset first because recycled item views keep the previous item's checked state.
            checkBox.isChecked = false
            if (selectedGoods.contains(data)) {
                checkBox.isChecked = true
            }
            nameView.text = data!!.name

            // Falls back to the launcher icon when there is no first image or it has no medium URL.
            // Otherwise it loads the medium image.
            val imageUrl = data.listOfProductImage?.firstOrNull()?.medium?.toString()
            // TextUtils.isEmpty is true for null as well as an empty string, so a missing image
            // list, first image or medium URL all reach the icon branch.
            if (TextUtils.isEmpty(imageUrl)) {
                imageView.setImageResource(R.mipmap.ic_launcher)
            } else {
                ImageLoader.getInstance().displayImage(imageUrl, imageView)
            }

            // In edit mode a tap toggles both the check box and selectedGoods, using the box's
            // current state to pick add or remove; this stays consistent because bind set the box
            // from selectedGoods. Outside edit mode it opens the goods detail screen for the
            // item's id.
            imageView.setOnClickListener {
                if (!editMode) {
                    CommonActivity.fragmentHelper.showFragment(GoodsDetailFragment(data.id))
                } else {
                    if (checkBox.isChecked) {
                        checkBox.isChecked = false
                        selectedGoods.remove(data)
                    } else {
                        checkBox.isChecked = true
                        selectedGoods.add(data)
                    }
                }
            }
        }
    }

    private fun showDeleteDialog() {

        val dialog = ConfirmDialog(context!!)
        dialog.setMessage("请确认是否将选中商品从该分组中剔除？")
        dialog.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
            override fun onButtonClick(which: Int) {
                // Only button value 1 submits; any other value does nothing here.
                if (which == 1) {
                    ProgressDialog.manager.show(context!!)
                    // Sends the group id with the current selection; the progress dialog stays up
                    // until the callback runs.
                    HsbApplication.instance.shopManager.addGroupProducts(goodsGroupEntity.id, selectedGoods, object : ResultCallback {
                        override fun onResult(msg: String?) {
                            ProgressDialog.dismiss()
                            // An empty or null msg counts as success: selection cleared, list
                            // reloaded from page 0, edit mode left. Otherwise msg is toasted and
                            // edit mode and the selection are kept.
                            if (TextUtils.isEmpty(msg)) {
                                selectedGoods.clear()
                                adapter.loadData()
                                adapter.notifyDataSetChanged()
                                editMode = false
                                updateMenu(hasGoods)
                            } else {
                                context?.let { Toast.makeText(it, msg, Toast.LENGTH_SHORT).show() }
                            }
                        }
                    })
                }
            }
        })
        dialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * While in edit mode this consumes the event by returning true after leaving edit mode and
     * clearing the selection; outside edit mode the base class decides.
     */
    override fun handleActivity(activity: Activity): Boolean {
        if (editMode) {
            editMode = false
            updateMenu(hasGoods)
            adapter.notifyDataSetChanged()
            selectedGoods.clear()
            return true
        }
        return super.handleActivity(activity)
    }

    companion object {
        /**
         * Arguments key under which the group entity's JSON is stored.
         */
        private const val goodsGroupEntityKey = "GoodsGroupFragmentGoodsGroupEntityKey"
    }
}
