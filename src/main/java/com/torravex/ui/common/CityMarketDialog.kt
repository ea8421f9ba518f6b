/*
 * Lets the user pick a market: a list shows the markets of the current city, and tapping the city
 * label opens a second list that steps from provinces to the cities of one province. Picking a
 * city stores its code and name, hides that list and reloads the markets for the code. Picking a
 * market records its id and a space-joined province, city and market address, then dismisses.
 * Every load passes bizType, so it must be set before show(). cityCode must be non-null before any
 * market page loads, which resetSelection ensures from init on. The outcome is exposed only
 * through selectedMarketId and selectedAddress, whose setters are private.
 */
package com.torravex.ui.common

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.quasalix.core.ui.LoadingListCallback
import com.quasalix.core.ui.dialog.BaseDialog
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.DefaultListView
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.BusinessCityEntity
import com.torravex.model.BusinessMarketEntity
import com.torravex.model.BusinessProvinceEntity

class CityMarketDialog(context: Context) : BaseDialog(context) {

    private var cityText: TextView? = null
    private var marketList: DefaultListView? = null
    private var cityList: DefaultListView? = null

    /**
     * Id of the picked market, 0 until a row is tapped; it also decides which market row shows the
     * check hook.
     */
    var selectedMarketId: Int = 0
        private set(id) {
            field = id
        }
        get() = field
    /**
     * Space-joined province, city and market name of the last pick; resetSelection sets it to an
     * empty string rather than null.
     */
    var selectedAddress: String? = null
        private set(address) {
            field = address
        }
        get() = field
    private var provinceName: String? = null
    private var cityName: String? = null
    /**
     * Business type passed to every province, city and market load; a change takes effect on the
     * next loadData.
     */
    var bizType: Int = 0
    private var cityCode: String? = null
    /**
     * Any value below 1 means the city list is at province level; a province tap sets it, which
     * switches the next load to that province's cities.
     */
    private var provinceId: Int = 0

    val marketAdapter = object : BaseListAdapter<BusinessMarketEntity>() {
        override fun loadPage(page: Int, callback: (List<BusinessMarketEntity>?) -> Unit) {
            // Requests pages of 10 markets for the current cityCode; the !! relies on
            // resetSelection having set a code during init.
            HsbApplication.instance.appHelper.loadMarkets(bizType, cityCode!!, page, 10, object : LoadingListCallback<List<BusinessMarketEntity>>(page, marketList!!.loadingLayout, callback) {

            })
        }

        override fun onItemClick(view: View, position: Int) {
            selectedMarketId = getItems()[position].id
            // E.g. province P, city C and market M give "P C M"; a null name would appear as the
            // text null.
            selectedAddress = provinceName + " " + cityName + " " + getItems()[position].name
            dismiss()
        }

        override fun bindItemView(holder: BaseListAdapter<BusinessMarketEntity>.ViewHolder<*>, entity: BusinessMarketEntity?, position:Int) {
            val tvName = holder.findView<TextView>(com.quasalix.core.R.id.tvName)
            tvName.setTextColor(0xff333333.toInt())
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, this@CityMarketDialog.context.resources.getDimension(R.dimen.px34))
            tvName.text = entity!!.name
            val view = holder.findView<View>(R.id.bottomLine)
            // Only the last row shows its bottom divider.
            view.visibility = if (position == getItems().size - 1) View.VISIBLE else View.GONE
            // Hidden on every bind so the hook shows only on the row whose id equals
            // selectedMarketId.
            holder.findView<View>(R.id.ivHook).visibility = View.GONE
            if (entity.id == selectedMarketId) {
                holder.findView<View>(R.id.ivHook).visibility = View.VISIBLE
            }
        }

        override fun createItemView(inflater: LayoutInflater, viewType: Int): View {
            return inflater.inflate(R.layout.widget_item_textview, null)
        }
    }

    // Lists the provinces until one is picked, then the cities of that province
    val cityAdapter = object : BaseListAdapter<String>() {
        // province id or city code -> display name
        val cityNameMap = HashMap<String, String>()

        override fun loadPage(page: Int, callback: (List<String>?) -> Unit) {
            if (provinceId < 1) {
                // Province level: the whole list arrives in one call, and ids are turned into
                // strings so they can serve as the adapter's String items.
                HsbApplication.instance.appHelper.loadProvinces(true, bizType, object : LoadingListCallback<List<BusinessProvinceEntity>>(page, cityList!!.loadingLayout) {
                    override fun onData(list: List<BusinessProvinceEntity>?) {
                        // Cleared on each load, so the map holds names only for the level
                        // currently shown.
                        cityNameMap.clear()
                        val keys = ArrayList<String>()
                        for (entity in list!!) {
                            cityNameMap[entity.id.toString() + ""] = entity.name!!
                            keys.add(entity.id.toString() + "")
                        }
                        callback(keys)
                    }
                })
            } else {
                // City level: items are city codes, so one String adapter and one name map serve
                // both levels.
                HsbApplication.instance.appHelper.loadCities(true, bizType, provinceId, object : LoadingListCallback<List<BusinessCityEntity>>(page, cityList!!.loadingLayout) {
                    override fun onData(list: List<BusinessCityEntity>?) {
                        cityNameMap.clear()
                        val keys = ArrayList<String>()
                        for (entity in list!!) {
                            cityNameMap[entity.code!!] = entity.name!!
                            keys.add(entity.code!! + "")
                        }
                        callback(keys)
                    }
                })
            }
        }

        override fun createItemView(inflater: LayoutInflater, viewType: Int): View {
            return inflater.inflate(R.layout.widget_item_textview, null)
        }

        override fun bindItemView(holder: BaseListAdapter<String>.ViewHolder<*>, s: String?, position: Int) {
            val tvName = holder.findView<TextView>(com.quasalix.core.R.id.tvName)
            tvName.setTextColor(0xff333333.toInt())
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, this@CityMarketDialog.context.resources.getDimension(R.dimen.px34))
            // The row shows the name looked up by key; a key missing from the map leaves the text
            // empty.
            tvName.text = cityNameMap[s]
            holder.findView<View>(R.id.bottomLine).visibility = if (position == getItems().size - 1) View.VISIBLE else View.GONE
        }

        override fun onItemClick(view: View, position: Int) {
            if (provinceId < 1) {
                // Example: tapping key "12" sets provinceId to 12 and provinceName to its name, so
                // the following loadData takes the loadCities branch.
                provinceId = getItems()[position].toInt()
                provinceName = cityNameMap[getItems()[position]]
                loadData()
            } else {   //选择市
                // provinceId stays set here, so a later show() reloads this province's cities
                // unless the label click resets it.
                cityList!!.visibility = View.GONE
                cityCode = getItems()[position]
                cityText!!.text = cityNameMap[cityCode!!]
                cityName = cityNameMap[cityCode!!]
                // Reloads the markets from the first page for the chosen code.
                marketAdapter.loadData(null)
            }
        }
    }

    init {
        // The layout must be set before bindViews, and the views bound before the label listener
        // and adapters use them through !!.
        setContentView(R.layout.shop_macket_dialog)
        bindViews()
        cityText!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Resetting to 0 restarts the walk at province level each time the label is
                // tapped.
                provinceId = 0
                cityList!!.visibility = View.VISIBLE
                cityList!!.startAnimation(slideInAnimation)
                cityAdapter.loadData(null)
            }
        })
        marketList!!.setDataAdapter(marketAdapter)
        marketAdapter.enableLoadMore(View.GONE)
        cityList!!.setDataAdapter(cityAdapter)
        // Gives cityCode its default before any market page can be requested.
        resetSelection()
    }

    private fun bindViews() {
        cityText = findViewById<TextView>(R.id.tvCity)
        marketList = findViewById<DefaultListView>(R.id.lvMarket)
        cityList = findViewById<DefaultListView>(R.id.lvCity)
    }

    override fun show() {
        super.show()
        // Both lists reload on every show; the city list loads but stays hidden until the label is
        // tapped.
        marketAdapter.loadData()
        cityAdapter.loadData()
        cityList!!.visibility = View.GONE
    }

    /**
     * Clears the previous pick and restores a fixed default city code with its label and names; it
     * does not reload the market list itself.
     */
    fun resetSelection() {
        selectedMarketId = 0
        selectedAddress = ""
        cityCode = "257"
        cityText!!.text = "广州"
        provinceName = "广东省"
        cityName = "广州市"
    }
}
