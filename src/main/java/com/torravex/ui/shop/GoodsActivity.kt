/*
 * Shows a shop owner's goods in three paged grids (all, public, share-only), each backed by a
 * GoodsAdapter whose filter value is passed to shopManager.listGoods. Edit mode has no flag field:
 * it exists only as the visibility of the action_setting menu item. applyEditMode flips that
 * visibility and calls notifyDataSetChanged, and bindItemView reads it back on every bind to
 * decide whether rows show checkboxes. Checked rows are stored as a "checked" entry in each row
 * map, gathered by checkedIds and sent to deleteGoods. PublicChangeEvent over EventBus tells this
 * activity which lists to reload after goods change elsewhere.
 */
package com.torravex.ui.shop

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.LoadingListCallback
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.ConfirmDialog
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.ui.widget.DefaultViewPager
import com.quasalix.core.ui.widget.LoadingLayout
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.ResultCallback
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.GoodsEntity
import com.nostra13.universalimageloader.core.ImageLoader
import de.greenrobot.event.EventBus

/**
 * 商品管理Activity
 */
class GoodsActivity : CommonActivity() {

    private var tabLayout: TabLayout? = null
    private var frameLayout: FrameLayout? = null
    private var viewPager: DefaultViewPager? = null
    private var allList: DefaultListView? = null
    private var openList: DefaultListView? = null
    private var shareList: DefaultListView? = null
    private var buttonsLayout: LinearLayout? = null
    private var deleteButton: FrameLayout? = null

    private var allAdapter: GoodsAdapter? = null
    private var openAdapter: GoodsAdapter? = null
    private var shareAdapter: GoodsAdapter? = null

    private var optionsMenu: Menu? = null

    /**
     * Declared but not filled or read anywhere in this class.
     */
    private val pageViews = ArrayList<View>()
    private val tabTitles = arrayOf("所有商品", "公开商品", "仅分享可见")

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.setTitle("商品管理")

        setContentView(R.layout.shop_goods)
        EventBus.getDefault().register(this)
        initViews()

        // The delete bar starts hidden and is shown only while at least one row is checked.
        buttonsLayout!!.visibility = View.GONE

        viewPager!!.setPagerTitles(tabTitles)
        // A limit of 3 keeps every page of the three-page pager alive, so switching tabs does not
        // rebuild the lists.
        viewPager!!.offscreenPageLimit = 3
        tabLayout!!.setupWithViewPager(viewPager!!)
        tabLayout!!.setTabsFromPagerAdapter(viewPager!!.adapter)

        // The filter is passed unchanged to listGoods: null for the first tab, true for the second
        // and false for the third, in the same order as tabTitles.
        allAdapter = GoodsAdapter(null, allList!!.loadingLayout)
        openAdapter = GoodsAdapter(true, openList!!.loadingLayout)
        shareAdapter = GoodsAdapter(false, shareList!!.loadingLayout)

        // Each list gets its own GridLayoutManager with 2 columns because one LayoutManager cannot
        // be attached to more than one RecyclerView.
        val layoutManager = GridLayoutManager(this, 2)
        allList!!.rvList.layoutManager = layoutManager
        allAdapter!!.enableLoadMore(10)
        allAdapter!!.attachGridLayoutManager(layoutManager)
        allList!!.setDataAdapter(allAdapter)

        val openLayoutManager = GridLayoutManager(this, 2)
        openList!!.rvList.layoutManager = openLayoutManager
        openAdapter!!.enableLoadMore(10)
        openAdapter!!.attachGridLayoutManager(openLayoutManager)
        openList!!.setDataAdapter(openAdapter)

        val shareLayoutManager = GridLayoutManager(this, 2)
        shareList!!.rvList.layoutManager = shareLayoutManager
        shareAdapter!!.enableLoadMore(10)
        shareAdapter!!.attachGridLayoutManager(shareLayoutManager)
        shareList!!.setDataAdapter(shareAdapter)

        viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {

            }

            // Switching tabs always leaves edit mode, so a selection never carries over to another
            // tab.
            override fun onPageSelected(i: Int) {
                applyEditMode(false)
            }

            override fun onPageScrollStateChanged(i: Int) {

            }
        })
        deleteButton!!.setOnClickListener { showDeleteDialog() }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread because of the onEventMainThread name. The first list is always
     * reloaded; null reloads both filtered lists, true reloads only the public list, and false
     * reloads only the share-only list.
     */
    fun onEventMainThread(event: GoodsDetailFragment.PublicChangeEvent) {
        allAdapter!!.loadData()
        if (event.publicState == null) {
            openAdapter!!.loadData()
            shareAdapter!!.loadData()
        } else {
            if (event.publicState!!) {
                openAdapter!!.loadData()
            } else {
                shareAdapter!!.loadData()
            }
        }
    }

    private fun initViews() {
        tabLayout = findViewById(R.id.tabLayout) as TabLayout
        frameLayout = findViewById(R.id.frameLayout) as FrameLayout
        viewPager = findViewById(R.id.viewPager) as DefaultViewPager
        allList = findViewById(R.id.listViewAll) as DefaultListView
        openList = findViewById(R.id.listViewOpen) as DefaultListView
        shareList = findViewById(R.id.listViewShare) as DefaultListView
        buttonsLayout = findViewById(R.id.llBtns) as LinearLayout
        deleteButton = findViewById(R.id.btnDelete) as FrameLayout
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        optionsMenu = menu
        menuInflater.inflate(R.menu.shop_goods_actions, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_add -> {
                CommonActivity.pushFragment(GoodsDetailFragment())
                return true
            }
            R.id.action_setting -> {
                applyEditMode(true)
                return true
            }
            R.id.action_Ok -> {
                applyEditMode(false)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * The delete bar is hidden on both paths, so entering edit mode starts with it hidden until a
     * row is checked.
     */
    private fun applyEditMode(editMode: Boolean) {
        buttonsLayout!!.visibility = View.GONE
        if (editMode && optionsMenu != null && buttonsLayout != null) {
            optionsMenu!!.findItem(R.id.action_add).isVisible = false
            optionsMenu!!.findItem(R.id.action_setting).isVisible = false
            optionsMenu!!.findItem(R.id.action_Ok).isVisible = true
        } else {
            optionsMenu!!.findItem(R.id.action_add).isVisible = true
            optionsMenu!!.findItem(R.id.action_setting).isVisible = true
            optionsMenu!!.findItem(R.id.action_Ok).isVisible = false
        }
        // Rebinding every adapter is what makes bindItemView show or hide the checkboxes for the
        // new mode.
        allAdapter!!.notifyDataSetChanged()
        openAdapter!!.notifyDataSetChanged()
        shareAdapter!!.notifyDataSetChanged()
    }

    private fun showDeleteDialog() {
        val confirmDialog = ConfirmDialog(this)
        confirmDialog.setMessage("确定要删除吗？")
        confirmDialog.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
            override fun onButtonClick(which: Int) {
                // Only button index 1 goes on to delete; any other button just returns.
                if (which != 1) {
                    return
                }
                // Ids are collected from all three adapters in order with no de-duplication, so an
                // item checked on two tabs appears twice.
                val ids = ArrayList<Int>()
                ids.addAll(allAdapter!!.checkedIds)
                ids.addAll(openAdapter!!.checkedIds)
                ids.addAll(shareAdapter!!.checkedIds)
                // When nothing is checked, a toast is shown and no request is sent.
                if (ids.size < 1) {
                    Toast.makeText(BaseActivity.currentActivity, "请选择", Toast.LENGTH_SHORT).show()
                    return
                }

                ProgressDialog.show(BaseActivity.currentActivity)
                HsbApplication.instance.shopManager.deleteGoods(ids, object : ResultCallback {
                    override fun onResult(errorMessage: String?) {
                        ProgressDialog.dismiss()
                        // On error the message is shown and the dialog is closed, but the lists
                        // and edit mode are left as they were.
                        if (!TextUtils.isEmpty(errorMessage)) {
                            Toast.makeText(BaseActivity.currentActivity, errorMessage, Toast.LENGTH_SHORT).show()
                            return
                        }
                        // After a successful delete, all three lists are reloaded so that removed
                        // goods disappear from every tab.
                        allAdapter!!.loadData()
                        openAdapter!!.loadData()
                        shareAdapter!!.loadData()
                        Toast.makeText(BaseActivity.currentActivity, "删除成功", Toast.LENGTH_SHORT).show()
                        buttonsLayout!!.visibility = View.GONE
                        // This activity is registered too, so it receives this event itself and
                        // reloads the first and public lists a second time.
                        EventBus.getDefault().post(GoodsDetailFragment.PublicChangeEvent(true))
                    }
                })
            }
        }).show()
    }

    override fun onBackPressed() {
        // Back leaves edit mode only while the delete bar is visible. In edit mode with nothing
        // checked, the bar is hidden, so back falls through and closes the activity.
        if (buttonsLayout!!.visibility == View.VISIBLE) {
            applyEditMode(false)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Adapts one filtered goods list to the grid. Each row is a map holding "name", "url",
     * "checked", "id" and "data".
     */
    inner class GoodsAdapter(private val filter: Boolean?, private val loadingLayout: LoadingLayout) : BaseListAdapter<HashMap<String, Any>>() {
        init {
            loadingLayout.setNoneContent(R.mipmap.load_goods, "尚未发布任何商品\n点击添加商品")
            loadingLayout.onLoadListener = object : LoadingLayout.OnLoadListenerAdapter() {
                override fun onLoad() {
                    loadData()
                }

                // The empty-state action opens a blank detail fragment for adding goods and drops
                // out of edit mode.
                override fun onNone() {
                    CommonActivity.pushFragment(GoodsDetailFragment())
                    applyEditMode(false)
                }
            }
            enableLoadMore(10, false)
        }

        /**
         * Fetches pages of 10. LoadingListCallback receives the page and loadingLayout, and onData
         * turns each entity into a row map.
         */
        override fun loadPage(page: Int, callBack: (items: List<HashMap<String, Any>>?) -> Unit) {
            HsbApplication.instance.shopManager
                    .listGoods(page, 10, filter, object : LoadingListCallback<List<GoodsEntity>>(page, loadingLayout) {
                        override fun onData(data: List<GoodsEntity>?) {
                            var items: ArrayList<HashMap<String, Any>>? = null
                            // When data is null, items stays null and callBack receives null
                            // rather than an empty list.
                            data?.let {
                                items = ArrayList<HashMap<String, Any>>()
                                for (i in data.indices) {
                                    val item = HashMap<String, Any>()
                                    // The name shown is serial number, a space, then the name; for
                                    // example serial "A1" and name "Cup" give "A1 Cup".
                                    item["name"] = data[i].serialNumber + " " + data[i].name
                                    // Only the medium size of the first image is used. A null or
                                    // empty image list stores an empty url.
                                    if (data[i].listOfProductImage != null) {
                                        val images = data[i].listOfProductImage
                                        if (images!!.size > 0) {
                                            item["url"] = images[0].medium!!
                                        } else {
                                            item["url"] = ""
                                        }
                                    } else {
                                        item["url"] = ""
                                    }
                                    // New rows always start unchecked, whatever was selected
                                    // before the reload.
                                    item["checked"] = false
                                    item["id"] = data[i].id
                                    item["data"] = data[i]
                                    items!!.add(item)
                                }
                            }
                            callBack(items)
                        }
                    })
        }

        override fun createItemView(inflater: LayoutInflater, viewType: Int): View {
            // Inflated with no parent, so the item layout's root layout params are not applied
            // against the list.
            return inflater.inflate(R.layout.shop_goods_item, null)
        }

        override fun bindItemView(holder: ViewHolder<*>, item: HashMap<String, Any>?, position: Int) {
            val imageView = holder.getView<ImageView>(R.id.imageView)
            val nameView = holder.getView<TextView>(R.id.tvName)
            val selectButton = holder.getView<CheckBox>(R.id.rbItem)
            nameView.text = item!!["name"].toString()
            ImageLoader.getInstance().displayImage(item["url"] as String, imageView)

            // Edit mode is read from the menu: action_setting is hidden only while editing, and
            // checkboxes are visible only then.
            selectButton.visibility = if (!optionsMenu!!.findItem(R.id.action_setting).isVisible) View.VISIBLE else View.GONE
            if (selectButton.visibility == View.VISIBLE) {
                // The tap goes on the image, not the checkbox. Each tap toggles the box, writes
                // the new state into the row map, then scans this adapter's rows to decide whether
                // the shared delete bar should be shown.
                imageView.setOnClickListener {
                    selectButton.toggle()
                    item.put("checked", selectButton.isChecked)
                    var isChecked = false
                    for (data in getItems()) {
                        if (data["checked"] as Boolean) {
                            isChecked = true
                            break
                        }
                    }
                    // The scan covers only this adapter, so the bar's visibility reflects only the
                    // current tab's selections.
                    buttonsLayout!!.visibility = if (isChecked) View.VISIBLE else View.GONE
                }
                // This restores the stored state, so a recycled view shows its own row's selection
                // rather than the previous row's.
                selectButton.isChecked = item["checked"] as Boolean
            } else {
                // Outside edit mode a rebind unchecks every row of this adapter, so the next edit
                // session starts without its old selection.
                for (data in getItems()) data["checked"] = false
                // Outside edit mode, tapping the image opens the detail fragment for this row's
                // id.
                imageView.setOnClickListener {
                    val id = item["id"] as Int
                    CommonActivity.pushFragment(GoodsDetailFragment(id))
                }
            }
        }

        /**
         * Computed fresh on each read from the "checked" entries of every row this adapter
         * currently holds, in list order.
         */
        val checkedIds: List<Int>
            get() {
                val checkIds = ArrayList<Int>()
                for (i in getItems()) {
                    if (i["checked"] as Boolean) {
                        checkIds.add(i["id"] as Int)
                    }
                }
                return checkIds
            }
    }
}
