/*
 * Shows a picker dialog that lists either plain strings or freight options and records which row
 * the user tapped. The caller sets the title and mode with setTitleAndType and gives it the
 * matching list before calling show. This order matters because show calls refreshList, which
 * attaches the string adapter for mode 0 and the freight adapter for any other mode. Both adapters
 * read the dialog's list fields and set the list's loading state from them. On a row tap they
 * store its position in selectedIndex and close the dialog.
 */
package com.torravex.ui.Express

import android.content.Context
import android.graphics.Color
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.quasalix.core.ui.dialog.BaseDialog
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.ui.widget.LoadingLayout
import com.quasalix.core.ui.widget.BaseListAdapter
import com.torravex.R
import com.torravex.model.ExpressFreightEntity

class ExpressTypeDialog(context: Context) : BaseDialog(context) {
    // 0 lists plain strings, 1 lists freight entries
    private var type = 0
    private var titleView: TextView? = null
    private var stringList: List<String>? = null
    private var freightList: List<ExpressFreightEntity>? = null
    private var listView: DefaultListView? = null
    /**
     * Index of the freight row drawn in red and scrolled to on later refreshes; setFreightList
     * sets it.
     */
    private var scrollPosition = 0

    /**
     * Stays -1 until a row is tapped, then keeps the last tapped position, since nothing resets
     * it.
     */
    private var selectedIndex = -1

    init {
        // The layout must be set before initViews looks up the title and list views inside it.
        setContentView(R.layout.express_type)
        initViews()
    }

    private val stringAdapter: BaseListAdapter<String> = object : BaseListAdapter<String>() {
        // The page number is ignored and the whole list is delivered at once. A non-empty list is
        // marked Success, an empty one None and a null one Error. The list is passed on even when
        // it is null.
        override fun loadPage(page: Int, callBack: Function1<List<String>?, Unit>) {
            if (stringList != null) {
                if (stringList!!.size > 0) {
                    listView!!.loadingLayout.result = LoadingLayout.LoadingResult.Success
                } else {
                    listView!!.loadingLayout.result = LoadingLayout.LoadingResult.None
                }
            } else {
                listView!!.loadingLayout.result = LoadingLayout.LoadingResult.Error
            }
            callBack(stringList)
        }

        override fun createItemView(inflater: LayoutInflater, viewType: Int): View {
            return inflater.inflate(R.layout.express_type_item, null)
        }

        override fun bindItemView(holder: ViewHolder<*>, item: String?, position: Int) {
            val textView = holder.findView<TextView>(R.id.tvExpressType)
            // Items are rendered as HTML, so markup in the strings shows up formatted.
            textView.text = Html.fromHtml(item)
        }

        override fun onItemClick(view: View, position: Int) {
            selectedIndex = position
            dismiss()
        }
    }

    private val freightAdapter: BaseListAdapter<ExpressFreightEntity> = object : BaseListAdapter<ExpressFreightEntity>() {
        override fun loadPage(page: Int, callBack: Function1<List<ExpressFreightEntity>?, Unit>) {
            if (freightList != null) {
                if (freightList!!.size > 0) {
                    listView!!.loadingLayout.result = LoadingLayout.LoadingResult.Success
                } else {
                    listView!!.loadingLayout.result = LoadingLayout.LoadingResult.None
                }
            } else {
                listView!!.loadingLayout.result = LoadingLayout.LoadingResult.Error
            }
            callBack(freightList)
        }

        override fun createItemView(inflater: LayoutInflater, viewType: Int): View {
            return inflater.inflate(R.layout.express_type_item, null)
        }

        override fun bindItemView(holder: ViewHolder<*>, entity: ExpressFreightEntity?, position: Int) {
            val textView = holder.findView<TextView>(R.id.tvExpressType)
            // Builds the service name followed by a bracketed second line with the expiry period,
            // the rate per kg and the rate per cubic metre.
            textView.text = entity!!.serviceTypeName + "\n(" + entity.slfExpiryPeriod + "到达,约" + entity.weightRate + "元/kg," + entity.volumeRate + "元/m³)"
            if (position == scrollPosition) {
                textView.setTextColor(Color.parseColor("#ff5555"))
            } else {
                textView.setTextColor(Color.parseColor("#333333"))
            }
        }

        override fun onItemClick(view: View, position: Int) {
            selectedIndex = position
            dismiss()
        }
    }

    val selectedIndexValue: Int
        get() = selectedIndex;

    private fun initViews() {
        titleView = findViewById(R.id.tvTitle) as TextView
        listView = findViewById(R.id.listView) as DefaultListView
    }

    fun setTitleAndType(title: String, type: Int) {
        titleView!!.text = title
        this.type = type
    }

    fun setStringList(listCount: List<String>) {
        stringList = listCount
    }

    fun setFreightList(expressTypeEntities: List<ExpressFreightEntity>, position: Int) {
        freightList = expressTypeEntities
        scrollPosition = position
    }

    override fun show() {
        super.show()
        refreshList()
    }

    fun refreshList() {
        // An adapter is chosen only when none is attached yet. After that, changing the type does
        // not swap adapters, and each call reloads whichever adapter is attached.
        if (listView!!.rvList.adapter == null) {
            listView!!.setDataAdapter(if (type == 0) stringAdapter else freightAdapter)
        } else {
            (listView!!.rvList.adapter as BaseListAdapter<*>).loadData()
            // For example, with scrollPosition 3 and a five-entry freight list, a second show
            // scrolls to the fourth row. The first show only attaches the adapter and does not
            // scroll.
            if (type == 1 && freightList!!.size > 0) {
                listView!!.rvList.scrollToPosition(scrollPosition)
            }
        }
    }
}
