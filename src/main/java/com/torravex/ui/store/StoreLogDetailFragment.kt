/*
 * Shows the detail rows of one store log order as a table whose column order comes from the server
 * response. The secondary constructor stores the list type, order code and order id in the
 * arguments bundle, and the getters read them back on every access, so a fragment rebuilt through
 * the no-argument constructor still has them. loadPage requests the whole order through
 * getLogInfo; StoreLogDetailCallback sets the loading state, fills the footer text, passes the
 * body rows to the list and keeps the column keys. bindItemView then puts each key's value into
 * the cell at the same index.
 */
package com.torravex.ui.store

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.ui.widget.LoadingLayout
import com.quasalix.core.util.ResultCallback2
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.StoreSearchResultEntity

@SuppressLint("ValidFragment")
class StoreLogDetailFragment() : CommonFragment() {
    /**
     * These getters assert that arguments exist, so a fragment created without the secondary
     * constructor throws on first access.
     */
    private val listType: Int get() = arguments!!.getInt(listTypeKey)
    private val code: String get() = arguments!!.getString(codeKey)!!
    private val orderId: Int get() = arguments!!.getInt(orderIdKey)

    constructor(listType: Int, code: String, orderId: Int) : this() {
        arguments = Bundle().apply {
            putInt(listTypeKey, listType)
            putString(codeKey, code)
            putInt(orderIdKey, orderId)
        }
    }

    private var listView: DefaultListView? = null
    /**
     * The adapter is created with the fragment rather than with its view, so the stored keys
     * survive the view being rebuilt.
     */
    private val adapter: StoreLogDetailAdapter = StoreLogDetailAdapter()
    private var statsView: TextView? = null

    private fun initViews() {
        listView = findView<View>(R.id.listView) as DefaultListView?
        statsView = findView<View>(R.id.tvStatistics) as TextView?
    }

    override fun onResume() {
        super.onResume()

        // The title is the order code and is set again each time the fragment resumes.
        title = code
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.store_log_detail, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()

        listView!!.setDataAdapter(adapter)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class StoreLogDetailAdapter : BaseListAdapter<Map<String, String>>() {
        private var keys: List<String>? = null

        override fun createItemView(inflater: LayoutInflater, viewType: Int): View? {
            return inflater.inflate(R.layout.store_select_item, null)
        }

        override fun loadPage(page: Int, callBack: (List<Map<String, String>>?) -> Unit) {
            // The statistics line is hidden for each request and shown again only when a result
            // with rows arrives.
            statsView!!.visibility = View.GONE
            // The page number is not used; each call asks for the whole order.
            HsbApplication.instance.storeManager.getLogInfo(listType, code, orderId, StoreLogDetailCallback(callBack))
        }

        inner class StoreLogDetailCallback(private val callBack: (List<Map<String, String>>?) -> Unit) : ResultCallback2<StoreSearchResultEntity>() {
            override fun onResult(error: String?, entity: StoreSearchResultEntity?) {
                // On a non-empty error the list shows its error state, a toast shows the message,
                // and null goes to the list; the keys are left unchanged.
                if (!TextUtils.isEmpty(error)) {
                    listView!!.loadingLayout!!.result = LoadingLayout.LoadingResult.Error
                    Toast.makeText(BaseActivity.currentActivity, error, Toast.LENGTH_SHORT).show()
                    callBack(null)
                } else {
                    // Only an entity whose body has at least one row counts as content, and body
                    // is asserted non-null when the entity is present.
                    if (entity == null || entity.body!!.size < 1) {
                        listView!!.loadingLayout!!.result = LoadingLayout.LoadingResult.None
                    } else {
                        statsView!!.visibility = View.VISIBLE
                        statsView!!.text = entity.footer
                        listView!!.loadingLayout!!.result = LoadingLayout.LoadingResult.Success
                    }
                    callBack(entity?.body)

                    // Column keys decide which value goes into which cell
                    val newKeys = entity?.keys
                    // A missing or empty key list keeps the previous keys, so the columns from an
                    // earlier load stay in use.
                    if (newKeys != null && newKeys.size > 0) {
                        keys = newKeys
                    }
                }
            }
        }

        override fun bindItemView(holder: ViewHolder<*>, map: Map<String, String>?, position: Int) {
            // The background is set to white on every bind.
            holder.itemView.setBackgroundColor(Color.WHITE)

            val tvOrderCode = holder.findView<TextView>(R.id.tvUserName)
            val tvName = holder.findView<TextView>(R.id.tvName)
            val tv0 = holder.findView<TextView>(R.id.tv0)
            val tvQuantity = holder.findView<TextView>(R.id.tvTotal)

            // There are eight cells in a fixed order, and key i fills views[i].
            val views = arrayOf(tvOrderCode, tvName, tv0, holder.findView<TextView>(R.id.tv1),
                    holder.findView<TextView>(R.id.tv2), holder.findView<TextView>(R.id.tv3),
                    holder.findView<TextView>(R.id.tv4), tvQuantity)

            // Until keys have been received, only the quantity is filled.
            val keys = keys ?: listOf()
            // With 10 keys only the first 8 are written; the size check skips the other two.
            for (i in 0 until keys.size) {
                if (views.size > i) {
                    // A key missing from the row sets null text, which empties that cell; the row
                    // itself is asserted non-null.
                    views[i].text = map!![keys[i]]
                }
            }

            // A quantity entry always goes into the last cell, replacing whatever an eighth key
            // wrote there.
            if (map!!.containsKey("quantity")) {
                tvQuantity.text = map["quantity"]
            }
        }
    }

    companion object {
        /**
         * These bundle keys are read only by the getters above.
         */
        private const val listTypeKey = "StoreLogDetailFragmentListTypeKey"
        private const val codeKey = "StoreLogDetailFragmentCodeKey"
        private const val orderIdKey = "StoreLogDetailFragmentOrderIdKey"
    }
}
