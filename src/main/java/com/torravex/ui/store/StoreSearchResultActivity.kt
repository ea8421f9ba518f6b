package com.torravex.ui.store

import android.os.Bundle
import android.support.v7.widget.SearchView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.ui.widget.LoadingLayout
import com.quasalix.core.util.QrCodeHelper
import com.quasalix.core.util.ResultCallback2
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.ColumnCondictionsEntity
import com.torravex.model.ColumnsEntity
import com.torravex.model.StoreSearchTitlleAndResultEntity
import de.greenrobot.event.EventBus

/**
 * Stock search results, opened by the store buttons (StoreOutClickListener, StoreSearchClickListener)
 * and by StoreSearchFragment with its query as "search". Lists the stock groups found for the
 * keyword, or all stock without one, under the column header. While a selection is going on
 * (stock-out or transfer) a row opens the goods selection, otherwise the group's details.
 */
class StoreSearchResultActivity : BaseActivity(), SearchView.OnQueryTextListener {
    private lateinit var listView: DefaultListView
    private var searchView: SearchView? = null
    private var keyword: String? = null

    /**
     * The keys of the last result, in column order; keys[0..5] fill a row's six cells.
     */
    private var keys: List<String> = ArrayList()
    private val adapter = ResultAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.store_search_result)
        supportActionBar!!.title = "库存明细"

        keyword = intent.getStringExtra("search")
        listView = findViewById<View>(R.id.listView) as DefaultListView
        listView.loadingLayout.setNoneContent(R.mipmap.load_goods, "没有找到相关货物")
        listView.setDataAdapter(adapter)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.store_search_actions, menu)
        searchView = menu.findItem(R.id.action_search).actionView as SearchView
        searchView!!.queryHint = "请输入编号或颜色"
        searchView!!.setQuery(keyword, false)
        searchView!!.setOnQueryTextListener(this)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * A non-empty query goes into the search history before the list reloads with it.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        QrCodeHelper.hideKeyboard(searchView)
        if (!TextUtils.isEmpty(query)) {
            HsbApplication.instance.storeManager.addSearchHistory(query!!)
        }
        keyword = query
        listView.loadingLayout.load()
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        return true
    }

    inner class ResultAdapter : BaseListAdapter<Map<String, String>>() {

        override fun createItemView(inflater: LayoutInflater, viewType: Int): View? {
            return inflater.inflate(R.layout.store_search_result_item, null)
        }

        /**
         * One request gives the whole result, so the page is not used. The columns found are
         * posted, which has a StoreSearchFragment underneath show the history again.
         */
        override fun loadPage(page: Int, callback: (List<Map<String, String>>?) -> Unit) {
            HsbApplication.instance.storeManager.searchProductsWithColumns(keyword, ArrayList<ColumnCondictionsEntity>(),
                    object : ResultCallback2<StoreSearchTitlleAndResultEntity>() {
                override fun onResult(error: String?, data: StoreSearchTitlleAndResultEntity?) {
                    if (!TextUtils.isEmpty(error)) {
                        listView.loadingLayout.result = LoadingLayout.LoadingResult.Error
                        Toast.makeText(this@StoreSearchResultActivity, error, Toast.LENGTH_SHORT).show()
                        callback(null)
                        return
                    }
                    // Both nulls mean nothing was found.
                    val result = data?.storeSearchResultEntity
                    if (result == null) {
                        listView.loadingLayout.result = LoadingLayout.LoadingResult.None
                        callback(null)
                    } else {
                        keys = result.keys ?: keys
                        listView.loadingLayout.result = LoadingLayout.LoadingResult.Success
                        callback(result.body)
                    }
                    EventBus.getDefault().post(ArrayList<ColumnsEntity>(data?.columnsEntities ?: ArrayList()))
                }
            })
        }

        override fun bindItemView(viewHolder: ViewHolder<*>, data: Map<String, String>?, position: Int) {
            val cells = intArrayOf(R.id.tvCode, R.id.tvName, R.id.tvColor, R.id.tvLong, R.id.tvWeight, R.id.tvCount)
            for (i in cells.indices) {
                val value = if (i < keys.size) data!![keys[i]] else null
                viewHolder.findView<TextView>(cells[i]).text = if (TextUtils.isEmpty(value)) "—" else value
            }
        }

        override fun onItemClick(view: View, position: Int) {
            val row = getItems()[position]
            if (StoreUtil.getGoodsItems() != null) {
                CommonActivity.fragmentHelper.showFragment(StoreSelectDetailsFragment(HashMap(row)))
            } else {
                CommonActivity.fragmentHelper.showFragment(StoreSearchDetailsFragment(row, keys))
            }
        }
    }
}
