/*
 * Shows a two-pane dialog: provinces load in one list, and the chosen province's cities load in
 * the other. Tapping a province records it in the shared selected entity and reloads the city
 * adapter. Tapping a city fills in the city fields, posts selected on the default EventBus and
 * closes the dialog. The city adapter reads provinceCode, so that value must be set before any
 * city load. The first province row to bind sets it.
 */
package com.torravex.ui.me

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
import com.torravex.model.MeCityEntity
import com.torravex.model.MeProvinceEntity
import de.greenrobot.event.EventBus

/**
 * @describe 省市选择对话框
 */


class ProvinceCityDialog : BaseDialog {


    /**
     * One result object is filled in step by step: province fields on a province choice and city
     * fields on a city tap.
     */
    private val selected = MeCityEntity()

    /**
     * Null until province row 0 binds. City loads dereference it with !!, so a city load before
     * then throws.
     */
    private var provinceCode: String? = null

    private var provinceAdapter = object : BaseListAdapter<MeProvinceEntity>() {
        override fun loadPage(page: Int, callBack: (List<MeProvinceEntity>?) -> Unit) {
            HsbApplication.instance.meManager.getProvinces(object : LoadingListCallback<List<MeProvinceEntity>>(page, provinceList!!.loadingLayout, callBack) {
            })
        }

        override fun createItemView(inflater: LayoutInflater, viewType: Int): View {
            return inflater.inflate(R.layout.widget_item_textview, null)
        }

        override fun bindItemView(holder: ViewHolder<*>, model: MeProvinceEntity?, position: Int) {
            val tvName = holder.findView<TextView>(R.id.tvName)
            tvName.setTextColor(0xFF333333.toInt())
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.px34))
            tvName.text = model!!.provinceName

            // 首个省份绑定时默认加载其城市列表
            if (position == 0 && provinceCode == null) {
                provinceCode = model.provinceCode
                cityList!!.setDataAdapter(cityAdapter)
                cityAdapter.loadData()
                cityAdapter.notifyDataSetChanged()

                selected.provinceCode = provinceCode
                selected.provinceName = model.provinceName
            }
        }

        override fun onItemClick(view: View, position: Int) {
            super.onItemClick(view, position)
            // Replacing provinceCode before loadData makes the reload fetch cities for the tapped
            // province.
            provinceCode = getItems()[position].provinceCode
            cityAdapter.loadData()
            cityAdapter.notifyDataSetChanged()

            selected.provinceCode = provinceCode
            selected.provinceName = getItems()[position].provinceName
        }
    }

    var cityAdapter: BaseListAdapter<MeCityEntity> = object : BaseListAdapter<MeCityEntity>() {
        override fun loadPage(page: Int, callBack: (List<MeCityEntity>?) -> Unit) {
            // The request uses the city pane's own loading layout, so progress shows in that list
            // rather than in the province list.
            HsbApplication.instance.meManager.getCities(provinceCode!!, object : LoadingListCallback<List<MeCityEntity>>(page, cityList!!.loadingLayout, callBack) {
            })
        }

        override fun createItemView(inflater: LayoutInflater, viewType: Int): View {
            return inflater.inflate(R.layout.widget_item_textview, null)
        }

        override fun bindItemView(holder: ViewHolder<*>, model: MeCityEntity?, position: Int) {
            val tvName = holder.findView<TextView>(R.id.tvName)
            tvName.setTextColor(0xFF333333.toInt())
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.px34))
            tvName.text = model!!.cityName
        }

        override fun onItemClick(view: View, position: Int) {
            super.onItemClick(view, position)
            val entity = getItems()[position]
            selected.cityCode = entity.cityCode
            selected.cityName = entity.cityName
            // The posted entity also carries the province code and name recorded earlier, because
            // it is the same selected instance.
            EventBus.getDefault().post(selected)
            dismiss()
        }
    }
        private set


    private var provinceList: DefaultListView? = null
    private var cityList: DefaultListView? = null


    constructor(context: Context) : super(context) {
        setContentView(R.layout.me_city_dialog)

        initViews()
        // initViews must run first, because both adapters dereference provinceList and cityList
        // with !!.
        provinceList!!.setDataAdapter(provinceAdapter)
    }

    private fun initViews() {
        provinceList = findViewById(R.id.listViewProvinces) as DefaultListView
        cityList = findViewById(R.id.listViewCities) as DefaultListView
    }

}
