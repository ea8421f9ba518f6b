/*
 * Runs the warehouse product search for payGiveManager's goods keyword and wraps each result row
 * as a StoreGoodsEntity. It also keeps a set of ticked rows, which OkClickListener turns into
 * order goods. Loading is reported through the activity's loading layout.
 */
package com.torravex.ui.payGive

import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.quasalix.core.ui.LoadingListCallback
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.util.ResultCallback2
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.StoreGoodsEntity
import com.torravex.model.StoreSearchResultEntity

/**
 * The warehouse goods matching the pay-and-give goods search (one page: the store search answers
 * all its rows at once). A tap ticks or unticks a row; OK takes the ticked ones.
 */
class GoodsListAdapter(private val activity: CreateGoodsActivity) : BaseListAdapter<StoreGoodsEntity>() {
    /**
     * Cleared at the start of each page-0 load, so ticks never carry over into a new search.
     */
    val checked = HashSet<StoreGoodsEntity>()

    override fun loadPage(page: Int, callback: (List<StoreGoodsEntity>?) -> Unit) {
        val result = object : LoadingListCallback<List<StoreGoodsEntity>>(page, activity.listView.loadingLayout, callback) {}
        // Later pages answer at once with no rows and no error, so only page 0 ever queries the
        // server.
        if (page > 0) {
            result.onResult(null, null)
            return
        }
        checked.clear()
        HsbApplication.instance.storeManager.searchProducts(HsbApplication.instance.payGiveManager.goodsKeyword, ArrayList(),
                object : ResultCallback2<StoreSearchResultEntity>() {
                    override fun onResult(error: String?, data: StoreSearchResultEntity?) {
                        // Every row shares the result's keys; a null result or body passes null on
                        // together with the error.
                        val goods = data?.body?.map { row ->
                            val entity = StoreGoodsEntity()
                            entity.productDetail = row
                            entity.displayKeys = data.keys
                            entity
                        }
                        result.onResult(error, goods)
                    }
                })
    }

    override fun createItemView(inflater: LayoutInflater, viewType: Int): View? {
        return inflater.inflate(R.layout.pg_goods_item, null)
    }

    override fun bindItemView(viewHolder: ViewHolder<*>, data: StoreGoodsEntity?, position: Int) {
        val goods = data ?: return
        // Example: keys [name, spec] over a detail holding Bolt and M6 show "Bolt M6"; a key with
        // no value is skipped.
        viewHolder.findView<TextView>(R.id.tvName).text = goods.displayKeys.orEmpty().mapNotNull { goods.productDetail?.get(it) }.joinToString(" ")
        viewHolder.findView<CheckBox>(R.id.cbGoods).isChecked = checked.contains(goods)
    }

    override fun onItemClick(view: View, position: Int) {
        val goods = getItems()[position]
        // remove returns false when the row was unticked, so one tap toggles it either way.
        if (!checked.remove(goods)) checked.add(goods)
        notifyItemChanged(position)
    }
}
