/*
 * Lists the goods of one store group and lets the user pick quantities into the shared selection
 * returned by StoreUtil.getGoodsItems(). GoodsAdapter.loadPage fetches rows for groupMap through
 * storeManager.getProductDetail. ItemLoadCallback then sets the loading state, totals
 * totalQuantity, keeps the response's display keys and refreshes the footer through updateSummary.
 * The add and reduce buttons find the matching GoodsItem by comparing row values and change its
 * itemQuantity. An Int event on EventBus either reloads the list (0) or sends that quantity to
 * selectProduct, and the load that follows replaces this group's picked items with the returned
 * results.
 */
package com.torravex.ui.store

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torravex.R
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.ui.widget.LoadingLayout
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.ResultCallback2
import com.torravex.HsbApplication
import com.torravex.model.StoreOutParam
import com.torravex.model.StoreSearchResultEntity
import com.torravex.ui.common.BatchSelectDialog
import de.greenrobot.event.EventBus
import java.text.DecimalFormat

/**
 * 仓库选择 详细列表
 */
@SuppressLint("ValidFragment")
class StoreSelectDetailsFragment() : CommonFragment() {
    /**
     * Group filter sent with every getProductDetail and selectProduct call and stored into each
     * GoodsItem created here; loadPage reads it, so it must be set by the end of onCreate.
     */
    private lateinit var groupMap: MutableMap<String, String>

    /**
     * Writes the map as JSON into arguments so onCreate can rebuild it when the fragment is
     * re-created through the no-argument constructor.
     */
    constructor(groupMap: MutableMap<String, String>) : this() {
        this.groupMap = groupMap
        arguments = Bundle().apply {
            putString(groupMapKey, Gson().toJson(groupMap))
        }
    }

    private var listFooter: RelativeLayout? = null
    private var listView: DefaultListView? = null
    private var tvSummary: TextView? = null
    private var cachedViews: HashMap<*, *>? = null
    /**
     * Rows returned by selectProduct; on the next reload ItemLoadCallback turns each one into a
     * picked GoodsItem. A zero event empties it, so that reload only removes items.
     */
    private var results: MutableList<Map<String, String>>? = ArrayList()

    private var tvTitle: TextView? = null //名称
    private var tvSubtitle: TextView? = null

    private var tvStatistics: TextView? = null   //商品信息统计
    private var btnMulti: Button? = null            //多选
    private var btnBill: RelativeLayout? = null     //单据管理
    private var tvCount: TextView? = null

    private var dialog: BatchSelectDialog? = null
    /**
     * Sum of the "quantity" values of the last loaded rows; reset on every load result and handed
     * to BatchSelectDialog when the multi button is clicked.
     */
    private var totalQuantity: Int = 0

    val adapter: BaseListAdapter<Map<String, String>> = GoodsAdapter(this)

    /**
     * Set just before an event-driven load; ItemLoadCallback reads and clears it, and only a set
     * flag makes that callback rewrite the shared selection.
     */
    private var needsReload = false

    /**
     * Needs the inflated view, so it runs from onViewCreated; the other methods dereference these
     * fields with !!.
     */
    private fun bindViews() {
        listFooter = findView<View>(R.id.list_footer) as RelativeLayout
        tvSummary = findView<View>(R.id.tvSummary) as TextView
        tvTitle = findView<View>(com.quasalix.core.R.id.tvName) as TextView
        tvSubtitle = findView<View>(R.id.tv0) as TextView
        listView = findView<View>(R.id.list) as DefaultListView

        tvStatistics = findView<View>(R.id.tvStatistics) as TextView
        btnMulti = findView<View>(R.id.btnMuti) as Button
        btnBill = findView<View>(R.id.btnBill) as RelativeLayout
        tvCount = findView<View>(R.id.tvCount) as TextView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment the system re-created has only its arguments.
        if (!this::groupMap.isInitialized) groupMap = Gson().fromJson(arguments!!.getString(groupMapKey), object : TypeToken<HashMap<String, String>>() {}.type)
        // Lets onEventMainThread receive Int events posted on the default bus, paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this)
    }



    override fun onResume() {
        super.onResume()

        // The first resume attaches the adapter; later resumes ask the loading layout to load
        // again, so counts changed on other pages are re-read.
        val rvList = listView!!.rvList!!
        if (rvList.adapter == null) {
            listView!!.setDataAdapter(adapter)
        } else {
            listView!!.loadingLayout!!.load()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.store_select_detail, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews()

        title = "货物选择"

        btnBill!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The target depends on the global StoreUtil.selectType; any other type makes the
                // click do nothing.
                if(StoreUtil.selectType == StoreUtil.StoreSelectType.Out) {
                    // Pushed into its own activity: StoreOutFragment leaves through openPage, which
                    // goes back one activity at a time.
                    CommonActivity.fragmentHelper.pushFragment(StoreOutFragment())           
                }
                else if (StoreUtil.selectType == StoreUtil.StoreSelectType.Select) {
                    commonActivity!!.openPage(StoreSelectFragment::class.java)
                }
            }
        })
        btnMulti!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Built anew on each click so it gets the totalQuantity of the latest load.
                dialog = BatchSelectDialog(BaseActivity.currentActivity, totalQuantity)
                dialog!!.show()
            }

        })
    }

    /**
     * Totals the whole shared selection, not just this group's rows: tvCount gets the summed
     * itemQuantity and tvStatistics the length and weight totals. Nothing changes when
     * getGoodsItems() returns null.
     */
    private fun updateSummary() {
        if (StoreUtil.getGoodsItems() != null) {
            var lengthUnit = ""
            var weightUnit: String=""
            // totalLength sums length × itemQuantity and totalWeight sums weight × itemQuantity;
            // weightUnit holds the weight unit. For example, weight 1.5 with 2 picked gives 3.
            // A non-numeric value makes Float.valueOf throw.
            var totalLength = 0f
            var totalWeight = 0f
            var itemCount = 0
            for (goodsItem in StoreUtil.getGoodsItems()!!) {
                itemCount += goodsItem.itemQuantity
                if (goodsItem.productDetail!!.containsKey("weight")) {
                    val p = java.lang.Float.valueOf(goodsItem.productDetail!!["weight"])!!
                    totalWeight += p * goodsItem.itemQuantity
                }
                if (goodsItem.productDetail!!.containsKey("length")) {
                    val p = java.lang.Float.valueOf(goodsItem.productDetail!!["length"])!!
                    totalLength += p * goodsItem.itemQuantity
                }
                // The unit of the last item with a non-empty unit is kept, and values are summed
                // as they are, without conversion between units.
                if (goodsItem.productDetail!!.containsKey("weightUnit")) {
                    if (!TextUtils.isEmpty(goodsItem.productDetail!!["weightUnit"])) {
                        weightUnit = goodsItem.productDetail!!["weightUnit"]!!
                    }
                }
                if (goodsItem.productDetail!!.containsKey("lengthUnit")) {
                    if (!TextUtils.isEmpty(goodsItem.productDetail!!["lengthUnit"])) {
                        lengthUnit = goodsItem.productDetail!!["lengthUnit"]!!
                    }
                }
            }
            tvCount!!.text = "" + (itemCount.toString())

            // Totals of zero or less are left out. ######.### keeps at most three decimals, so
            // length 12.3456 shows as 12.346 and weight 3.0 as 3, each white-wrapped and followed
            // by its unit.
            if (itemCount > 0) {
                var sb = ""
                if (totalLength > 0) {
                    sb = "\t\t<font color = #ffffff>" + DecimalFormat("######.###").format(totalLength.toDouble()) + "</font>" + lengthUnit
                }
                if (totalWeight > 0) {
                    sb = sb + "\t\t<font color = #ffffff>" + DecimalFormat("######.###").format(totalWeight.toDouble()) + "</font>" + weightUnit
                }
                tvStatistics!!.text = Html.fromHtml(sb)
            } else {
                tvStatistics!!.text = ""
            }
        }
    }

    //数量事件：0 表示重新加载列表
    fun onEventMainThread(data: Int?) {
        // Zero requests a plain reload. With results emptied, the reload removes the picked items
        // matching the loaded rows and adds none back.
        if (data == 0) {
            results!!.clear()
            needsReload = true
            adapter.loadData()
        } else {
            // Any other value is sent as itemQuantity to selectProduct. On success its body
            // becomes results and the reload rebuilds this group's picked items from it. On error
            // only a toast shows, and needsReload stays false.
            ProgressDialog.show(context!!)
            // This writes into the shared groupMap, so every later getProductDetail call and every
            // GoodsItem that keeps this map also carries itemQuantity.
            groupMap.put("itemQuantity", "" + data!! + "")
            HsbApplication.instance.storeManager.selectProduct(groupMap, object : ResultCallback2<StoreSearchResultEntity>() {
                override fun onResult(errorMessage: String?, response: StoreSearchResultEntity?) {
                    ProgressDialog.dismiss()
                    if (TextUtils.isEmpty(errorMessage)) {
                        needsReload = true
                        results = response!!.body
                        adapter.loadData()
                    } else {
                        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show()
                    }
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        //注销事件监听
        EventBus.getDefault().unregister(this)
    }

    private fun clearCachedViews() {
        if (cachedViews != null) {
            cachedViews!!.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        clearCachedViews()
    }

    /**
     * Rows are string maps. displayKeys, taken from the last response that had keys, decides which
     * value goes to which text view.
     */
    class GoodsAdapter(private val fragment: StoreSelectDetailsFragment) : BaseListAdapter<Map<String, String>>() {
        private var displayKeys: List<String>? = null

        override fun createItemView(inflater: LayoutInflater, viewType: Int): View {
            return inflater.inflate(R.layout.store_select_detail_item, null)
        }

        override fun bindItemView(holder: BaseListAdapter<Map<String, String>>.ViewHolder<*>, item: Map<String, String>?, position: Int) {
            val tvQuantity = holder.findView<TextView>(R.id.tvTotal)
            val tv3 = holder.findView<TextView>(R.id.tv3)
            val tv4 = holder.findView<TextView>(R.id.tv4)
            val tv5 = holder.findView<TextView>(R.id.tv5)
            val tv6 = holder.findView<TextView>(R.id.tv6)
            val btnReduce = holder.findView<View>(R.id.btnReduce)
            val tvCount = holder.findView<TextView>(R.id.tvCount)
            val btnAdd = holder.findView<View>(R.id.btnAdd)


            // Key 0 goes to the fragment's tvSummary, 1 to tvTitle, 2 to tvSubtitle, 3 to 6 to tv3
            // to tv6 and 7 to tvQuantity; keys past the eighth are ignored. Because the first
            // three are header views, each bound row writes them again.
            val views = arrayOf(fragment.tvSummary!!, fragment.tvTitle!!, fragment.tvSubtitle!!, tv3, tv4, tv5, tv6, tvQuantity)

            for (i in displayKeys!!.indices) {
                if (views.size > i) {
                    views[i].text = item!![displayKeys!![i]]

                    // Missing or empty values show as a dash.
                    if (TextUtils.isEmpty(views[i].text)) {
                        views[i].text = "—"
                    }
                }
            }

            // A "quantity" value replaces whatever display key 7 put in tvQuantity.
            if (item!!.containsKey("quantity")) {
                tvQuantity.text = item["quantity"]
            }

            // The count comes from the shared selection, so a row keeps its picked number across
            // reloads and page changes.
            val oldItem = findMatchingItem(item)
            if (oldItem != null) {
                tvCount.setText("" + (oldItem.itemQuantity.toString()))
            } else {
                tvCount.setText("0")
            }
            // Listeners are made on every bind so they hold this row's map and count view.
            btnReduce.setOnClickListener(ReduceClickListener(item, tvCount))

            btnAdd.setOnClickListener(AddClickListener(item, tvCount))
        }

        /**
         * A picked item matches when every row key other than "quantity" that also exists in its
         * productDetail has an equal value; keys it lacks are skipped, and the first match in list
         * order wins. Example: row {id=7, color=red, quantity=5} matches {id=7, color=red} but not
         * {id=7, color=blue}.
         */
        private fun findMatchingItem(listItem: Map<String, String>): StoreOutParam.GoodsItem? {
            if (StoreUtil.getGoodsItems() != null) {
                for (oldItem in StoreUtil.getGoodsItems()!!) {
                    var isMatch = true

                    for (key in listItem.keys) {
                        if (key == "quantity") {
                            continue
                        }

                        if (!oldItem.productDetail!!.containsKey(key)) {
                            continue
                        }

                        if (listItem[key] != oldItem.productDetail!![key]) {
                            isMatch = false
                            break
                        }
                    }

                    if (isMatch) {
                        return oldItem
                    }
                }
            }
            return null
        }

        /**
         * p is not sent; each call fetches the whole group for groupMap. The footer stays hidden
         * until a result with rows arrives.
         */
        override fun loadPage(p: Int, callBack: (List<Map<String, String>>?) -> Unit) {
            fragment.listFooter!!.visibility = View.GONE
            HsbApplication.instance.storeManager.getProductDetail(fragment.groupMap, ItemLoadCallback(callBack))
        }

        /**
         * Picks go down by one. An item reaching 0 is removed from the shared selection so it
         * leaves the totals, and a row with no picked item ignores the click.
         */
        internal inner class ReduceClickListener(private val listItem: Map<String, String>, private val tvCount: TextView) : View.OnClickListener {
            override fun onClick(v: View?) {
                val oldItem = findMatchingItem(listItem)
                if (oldItem != null) {
                    oldItem.itemQuantity--
                    if (oldItem.itemQuantity < 1) {
                        oldItem.itemQuantity = 0
                        StoreUtil.getGoodsItems()!!.remove(oldItem)
                    }

                    tvCount.text = "" + (oldItem.itemQuantity.toString())

                    fragment.updateSummary()
                }
            }
        }

        /**
         * The row's "quantity" is the cap, and a row whose cap is missing or below 1 cannot be
         * picked. Example: with quantity "3", clicks give 1, 2, 3 and then stay at 3. A first pick
         * stores the row map itself as productDetail, with the current displayKeys and groupMap.
         */
        internal inner class AddClickListener(private val listItem: Map<String, String>, private val tvCount: TextView) : View.OnClickListener {
            override fun onClick(v: View?) {

                var oldItem = findMatchingItem(listItem)
                var maxAbleQuantity = 0

                if (listItem.containsKey("quantity")) {
                    maxAbleQuantity = Integer.valueOf(listItem["quantity"])!!
                }

                if (maxAbleQuantity < 1) {
                    return
                }
                if (oldItem != null) {
                    if (oldItem.itemQuantity < maxAbleQuantity) {
                        oldItem.itemQuantity++
                    }
                } else {
                    oldItem = StoreOutParam.GoodsItem()
                    oldItem.itemQuantity = 1
                    oldItem.productDetail = listItem
                    oldItem.displayKeys = displayKeys
                    oldItem.groupMap = fragment.groupMap
                    StoreUtil.getGoodsItems()!!.add(oldItem)
                }

                tvCount.text = "" + (oldItem.itemQuantity.toString())

                fragment.updateSummary()
            }
        }

        /**
         * totalQuantity is reset and the reload flag consumed before the error check, so a failed
         * load also clears the pending reload.
         */
        internal inner class ItemLoadCallback(private val callBack: (List<Map<String, String>>?) -> Unit) : ResultCallback2<StoreSearchResultEntity>() {
            override fun onResult(errorMessage: String?, response: StoreSearchResultEntity?) {
                fragment.totalQuantity = 0
                val reload = fragment.needsReload
                fragment.needsReload = false
                if (!TextUtils.isEmpty(errorMessage)) {

                    fragment.listView!!.loadingLayout!!.result = LoadingLayout.LoadingResult.Error

                    Toast.makeText(BaseActivity.currentActivity, errorMessage, Toast.LENGTH_SHORT).show()

                    callBack(null)
                } else {
                    // Only a non-empty body counts as success and shows the footer; a null or
                    // empty body sets the None state.
                    if (response != null && response.body != null && response.body!!.size >= 1) {
                        fragment.listView!!.loadingLayout!!.result = LoadingLayout.LoadingResult.Success

                        fragment.listFooter!!.visibility = View.VISIBLE

                        // Rows with quantity "4" and "6" give totalQuantity 10.
                        for (item in response.body!!) {
                            if (item.containsKey("quantity")) {
                                fragment.totalQuantity += Integer.valueOf(item["quantity"])!!
                            }
                        }

                        //删除单据中有的商品
                        if (reload) {

                            // Removes the first picked item matching each loaded row, then adds
                            // one item per results entry. Each entry's "itemQuantity" becomes its
                            // count and the entry itself its productDetail.
                            for (item in response.body!!) {
                                val oldItem = findMatchingItem(item)
                                if (oldItem != null) {
                                    StoreUtil.getGoodsItems()!!.remove(oldItem)
                                }
                            }

                            if (fragment.results!!.size > 0) {
                                for (listItem in fragment.results!!) {
                                    val newItem = StoreOutParam.GoodsItem()
                                    newItem.itemQuantity = Integer.valueOf(listItem["itemQuantity"])
                                    newItem.groupMap = fragment.groupMap
                                    newItem.productDetail = listItem
                                    newItem.displayKeys = displayKeys
                                    StoreUtil.getGoodsItems()!!.add(newItem)
                                }
                            }
                        }
                    } else {
                        fragment.listView!!.loadingLayout!!.result = LoadingLayout.LoadingResult.None
                    }

                    // With no error, response must be non-null here; an empty body still goes to
                    // the list so it shows no rows.
                    callBack(response!!.body)

                    // An empty keys list leaves the earlier display keys in place.
                    if (response.keys!!.size > 0) {
                        displayKeys = response.keys
                    }

                    // Runs after the selection was rewritten, so the footer counts reflect the
                    // removals and additions.
                    fragment.updateSummary()
                }
            }
        }
    }

    companion object {
        /**
         * Argument key under which the constructor stores groupMap as JSON.
         */
        private const val groupMapKey = "StoreSelectDetailsFragmentGroupMapKey"
    }
}
