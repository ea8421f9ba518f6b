/*
 * Shows the child categories of a parent category as a grid of checkable items. loadPage fetches
 * the categories for parentId, sizes the RecyclerView to fit them (at most four columns, one row
 * per four items), attaches this adapter and passes the list on. bindItemView checks an item when
 * its id equals selectedId or, if selectedId is not positive, when the id appears in cateList. The
 * constructor used decides which of the two rules applies.
 */
package com.torravex.ui.shop

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.Toast
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.util.ResultCallback2
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.CateEntity

internal class CateAdapter : BaseListAdapter<CateEntity> {
    private var context: Context?
    private var recyclerView: RecyclerView?
    private var parentId: Int

    private var selectedId = 0
    private var cateList: List<CateEntity>? = null

    constructor(context: Context, rvMajor: RecyclerView, parentId: Int, cates: List<CateEntity>?) {
        this.context = context
        this.recyclerView = rvMajor
        this.parentId = parentId
        this.cateList = cates
    }

    constructor(context: Context, rvMajor: RecyclerView, parentId: Int, selectedId: Int) {
        this.context = context
        this.recyclerView = rvMajor
        this.parentId = parentId
        this.selectedId = selectedId
    }


    /**
     * The page argument is not used, so every call fetches the full category list for parentId.
     * callBack receives null when there is an error message or the result is empty.
     */
    override fun loadPage(page: Int, callBack: (data: List<CateEntity>?) -> Unit) {
        HsbApplication.instance.commonManager.fetchCategories(parentId, object:ResultCallback2<List<CateEntity>>() {
            override fun onResult(error: String?, result: List<CateEntity>?) {
                if (!TextUtils.isEmpty(error)) {
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
                    callBack(null)
                } else {
                    // When error is empty, result is assumed to be non-null.
                    if (result!!.size < 1) {
                        callBack(null)
                    } else {
                        recyclerView!!.setHasFixedSize(true)
                        // Columns are min(size, 4). With 3 results the grid has 3 columns and the
                        // width becomes 3 × px162. With 4 or more results the width is left
                        // unchanged.
                        val gridLayoutManager = GridLayoutManager(context, if (result.size < 4) result.size else 4)
                        val rlLayoutParams = recyclerView!!.layoutParams
                        if (result.size < 4) {
                            rlLayoutParams.width = (context!!.resources.getDimension(R.dimen.px162) * result.size).toInt()
                        }
                        val itemHeight = context!!.resources.getDimension(R.dimen.px146)
                        // Rows round up: 9 results give 9/4 + 1 = 3 rows and 8 results give 2, so
                        // the height is rows × px146.
                        val lines = if (result.size % 4 == 0)
                            result.size / 4
                        else
                            result.size / 4 + 1

                        rlLayoutParams.height = (itemHeight * lines).toInt()
                        recyclerView!!.layoutParams = rlLayoutParams
                        recyclerView!!.layoutManager = gridLayoutManager
                        // The adapter attaches itself to the recycler view only after a non-empty
                        // fetch.
                        recyclerView!!.adapter = this@CateAdapter
                        callBack(result)
                    }
                }
            }

        })
    }

    override fun createItemView(inflater: LayoutInflater, position: Int): View? {
        val view = inflater.inflate(R.layout.shop_major_item, null)
        return view
    }

    override fun bindItemView(holder: ViewHolder<*>, entity: CateEntity?, position: Int) {
        val tv = holder.findView<CheckBox>(R.id.rbMajor)
        tv.tag = entity
        tv.text = entity!!.name
        // Cleared first because item views are reused, and a checked state from an earlier entity
        // would otherwise carry over.
        tv.isChecked = false
        // A positive selectedId wins. cateList is checked only when selectedId is 0 or less, which
        // always holds with the first constructor.
        if (selectedId > 0) {
            if (entity.id == selectedId) {
                tv.isChecked = true
            }
        } else if (cateList != null) {
            // A linear search by id, run for every bound item.
            for (item in cateList!!) {
                Log.d("CateRecyclerAdapter", "item.getId():" + item.id)
                if (entity.id == item.id) {
                    tv.isChecked = true
                    break
                }
            }
        }
    }
}
