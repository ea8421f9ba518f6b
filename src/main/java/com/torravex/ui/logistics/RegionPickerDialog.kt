/*
 * Walks the user through three nested lists, provinces, then the cities of the chosen province,
 * then the districts of the chosen city, all in one DefaultListView whose adapter is swapped at
 * each step. Three header TextViews act as tabs: the active level is drawn red, and tapping a
 * header switches the list back to that level. Each level's choice is kept as an id and as an
 * entity. The ids mark the checked rows and are the keys sent to logisticsManager, while the
 * entities are what the getters return. Picking a district fires the listener and dismisses the
 * dialog; showPreset instead fills in the ids first and opens straight on the district list.
 */
package com.torravex.ui.logistics

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.quasalix.core.ui.dialog.BaseDialog
import com.quasalix.core.ui.LoadingListCallback
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.DefaultListView
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.CityEntity
import com.torravex.model.DistrictEntity
import com.torravex.model.ProvinceEntity

// Cascading province/city/district picker. On final selection it calls
// OnPickedListener and dismisses itself.
class RegionPickerDialog(context: Context) : BaseDialog(context) {

    /**
     * Takes no arguments; the receiver reads the result through getSelectedProvince,
     * getSelectedCity and getSelectedDistrict once it fires.
     */
    interface OnPickedListener { fun onPicked() }

    private lateinit var listView: DefaultListView
    private lateinit var provinceTextView: TextView
    private lateinit var cityTextView: TextView
    private lateinit var districtTextView: TextView
    private var onPickedListener: OnPickedListener? = null

    /**
     * Set only by showPreset, which can run only after construction, so the check in init always
     * finds false and takes the default setup.
     */
    private var initialized = false
    /**
     * This is true from showPreset() until a district is picked.
     */
    private var presetPending = false

    /**
     * 0 means nothing chosen at that level. For example, after province 11 is tapped,
     * selectedCityId drops to 0 and no city row shows the hook.
     */
    private var selectedProvinceId = 0
    private var selectedCityId = 0
    private var selectedDistrictId = 0
    /**
     * These can be null while the matching ids are set, as after showPreset until the lists load
     * and resolve them.
     */
    private var selectedProvince: ProvinceEntity? = null
    private var selectedCity: CityEntity? = null
    private var selectedDistrict: DistrictEntity? = null

    fun getSelectedProvince() = selectedProvince
    fun getSelectedCity() = selectedCity
    fun getSelectedDistrict() = selectedDistrict

    private val provinceAdapter = object : BaseListAdapter<ProvinceEntity>() {
        override fun loadPage(page: Int, callBack: (List<ProvinceEntity>?) -> Unit) {
            // The page number is ignored and the whole province list is requested; loading state
            // is shown on listView.loadingLayout.
            HsbApplication.instance.logisticsManager
                .listProvinces(object : LoadingListCallback<List<ProvinceEntity>>(listView.loadingLayout) {
                    override fun onData(data: List<ProvinceEntity>?) {
                        // The rows are handed over first, so the list renders before any preset
                        // lookup.
                        callBack(data)
                        // Preset flow: resolve the preset province, then load its cities.
                        if (presetPending && selectedProvinceId != 0 && data != null) {
                            for (item in data) {
                                if (selectedProvinceId == item.id) {
                                    selectedProvince = item
                                    break
                                }
                            }
                            // This load leads into city resolution in cityAdapter's onData, so one
                            // province load completes both lookups.
                            cityAdapter.loadData()
                        }
                    }
                })
        }

        override fun createItemView(inflater: LayoutInflater, viewType: Int): View {
            return inflater.inflate(R.layout.widget_item_textview, null)
        }

        override fun bindItemView(holder: ViewHolder<*>, entity: ProvinceEntity?, position: Int) {
            val textView = holder.findView<TextView>(com.quasalix.core.R.id.tvName)
            val ivHook = holder.findView<ImageView>(R.id.ivHook)
            // The entity is asserted non-null, so the adapter must never supply a null row.
            textView.text = entity!!.name
            // Each bind first restores grey text and a hidden hook, because a reused view may
            // still carry an earlier row's highlight.
            textView.setTextColor(Color.parseColor("#333333"))
            ivHook.visibility = View.GONE
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this@RegionPickerDialog.context.resources.getDimension(R.dimen.px34))
            // Only the row whose id equals the nonzero selected id is drawn red with the hook
            // visible.
            if (selectedProvinceId != 0 && selectedProvinceId == entity.id) {
                textView.setTextColor(Color.parseColor("#ff5555"))
                ivHook.visibility = View.VISIBLE
            }
        }

        override fun onItemClick(view: View, position: Int) {
            super.onItemClick(view, position)
            // The id must be set before loadData, because cityAdapter.loadPage reads
            // selectedProvinceId at load time.
            selectedProvinceId = getItems()[position].id
            selectedProvince = getItems()[position]
            listView.setDataAdapter(cityAdapter)
            cityAdapter.loadData()
            cityAdapter.notifyDataSetChanged()
            provinceTextView.text = getSelectedProvince()!!.name
            cityTextView.visibility = View.VISIBLE
            provinceTextView.setTextColor(Color.parseColor("#333333"))
            cityTextView.setTextColor(Color.parseColor("#ff5555"))
            // The city header shows the placeholder until a city is picked, and the district
            // header is hidden.
            cityTextView.text = "请选择"
            districtTextView.visibility = View.GONE
            // The lower levels are cleared so a city or district from the previous province is not
            // returned after the province changes.
            selectedCity = null
            selectedDistrict = null
            selectedCityId = 0
        }
    }

    private val cityAdapter = object : BaseListAdapter<CityEntity>() {
        override fun loadPage(page: Int, callBack: (List<CityEntity>?) -> Unit) {
            // Cities are fetched for whatever selectedProvinceId holds when the page loads.
            HsbApplication.instance.logisticsManager.listCities(selectedProvinceId,
                object : LoadingListCallback<List<CityEntity>>(listView.loadingLayout) {
                    override fun onData(data: List<CityEntity>?) {
                        callBack(data)
                        // In a preset, only selectedCity is resolved here; nothing more is loaded,
                        // because showPreset already put the district list on screen.
                        if (presetPending && selectedCityId != 0 && data != null) {
                            for (item in data) {
                                if (selectedCityId == item.id) {
                                    selectedCity = item
                                    break
                                }
                            }
                        }
                    }
                })
        }

        override fun createItemView(inflater: LayoutInflater, viewType: Int): View {
            return inflater.inflate(R.layout.widget_item_textview, null)
        }

        override fun bindItemView(holder: ViewHolder<*>, entity: CityEntity?, position: Int) {
            val textView = holder.findView<TextView>(com.quasalix.core.R.id.tvName)
            val ivHook = holder.findView<ImageView>(R.id.ivHook)
            textView.setTextColor(Color.parseColor("#333333"))
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this@RegionPickerDialog.context.resources.getDimension(R.dimen.px34))
            textView.text = entity!!.name
            ivHook.visibility = View.GONE
            if (selectedCityId != 0 && selectedCityId == entity.id) {
                textView.setTextColor(Color.parseColor("#ff5555"))
                ivHook.visibility = View.VISIBLE
            }
        }

        override fun onItemClick(view: View, position: Int) {
            super.onItemClick(view, position)
            // As with provinces, the id is stored before districtAdapter.loadData, which sends
            // selectedCityId.
            selectedCityId = getItems()[position].id
            selectedCity = getItems()[position]
            listView.setDataAdapter(districtAdapter)
            districtAdapter.loadData()
            districtAdapter.notifyDataSetChanged()
            provinceTextView.setTextColor(Color.parseColor("#333333"))
            cityTextView.text = getSelectedCity()!!.name
            cityTextView.setTextColor(Color.parseColor("#333333"))
            districtTextView.visibility = View.VISIBLE
            districtTextView.setTextColor(Color.parseColor("#ff5555"))
            districtTextView.text = "请选择"
            // A new city voids any earlier district choice.
            selectedDistrict = null
            selectedDistrictId = 0
        }
    }

    private val districtAdapter = object : BaseListAdapter<DistrictEntity>() {
        override fun loadPage(page: Int, callBack: (List<DistrictEntity>?) -> Unit) {
            // This callback takes page and callBack directly, so loaded districts go to the list
            // with no preset lookup.
            HsbApplication.instance.logisticsManager.listDistricts(selectedCityId,
                object : LoadingListCallback<List<DistrictEntity>>(page, listView.loadingLayout, callBack) {})
        }

        override fun createItemView(inflater: LayoutInflater, viewType: Int): View {
            return inflater.inflate(R.layout.widget_item_textview, null)
        }

        override fun bindItemView(holder: ViewHolder<*>, entity: DistrictEntity?, position: Int) {
            val textView = holder.findView<TextView>(com.quasalix.core.R.id.tvName)
            val ivHook = holder.findView<ImageView>(R.id.ivHook)
            textView.setTextColor(Color.parseColor("#333333"))
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this@RegionPickerDialog.context.resources.getDimension(R.dimen.px34))
            textView.text = entity!!.name
            ivHook.visibility = View.GONE
            if (selectedDistrictId != 0 && selectedDistrictId == entity.id) {
                textView.setTextColor(Color.parseColor("#ff5555"))
                ivHook.visibility = View.VISIBLE
            }
        }

        override fun onItemClick(view: View, position: Int) {
            super.onItemClick(view, position)
            // Only the entity is stored. The listener runs before dismiss, so it reads the getters
            // while the dialog is still open.
            selectedDistrict = getItems()[position]
            onPickedListener?.onPicked()
            presetPending = false
            dismiss()
        }
    }

    init {
        // The layout is inflated and bindViews runs first, because the adapters and click handlers
        // below use the lateinit views.
        setContentView(R.layout.pick_province_cd_dialog)
        bindViews()

        if (!initialized) {
            listView.setDataAdapter(provinceAdapter)
            provinceTextView.setTextColor(Color.parseColor("#ff5555"))
            provinceTextView.text = "请选择"
        }

        // The province tab only swaps the adapter back, while the city and district tabs also
        // reload, since their lists depend on the level above.
        provinceTextView.setOnClickListener {
            provinceTextView.setTextColor(Color.parseColor("#ff5555"))
            cityTextView.setTextColor(Color.parseColor("#333333"))
            districtTextView.setTextColor(Color.parseColor("#333333"))
            listView.setDataAdapter(provinceAdapter)
        }
        cityTextView.setOnClickListener {
            provinceTextView.setTextColor(Color.parseColor("#333333"))
            cityTextView.setTextColor(Color.parseColor("#ff5555"))
            districtTextView.setTextColor(Color.parseColor("#333333"))
            listView.setDataAdapter(cityAdapter)
            cityAdapter.loadData()
            cityAdapter.notifyDataSetChanged()
        }
        districtTextView.setOnClickListener {
            provinceTextView.setTextColor(Color.parseColor("#333333"))
            cityTextView.setTextColor(Color.parseColor("#333333"))
            districtTextView.setTextColor(Color.parseColor("#ff5555"))
            listView.setDataAdapter(districtAdapter)
            districtAdapter.loadData()
            districtAdapter.notifyDataSetChanged()
        }
    }

    private fun bindViews() {
        listView = findViewById(R.id.listViewProvinces) as DefaultListView
        provinceTextView = findViewById(R.id.tvProvince) as TextView
        cityTextView = findViewById(R.id.tvCity) as TextView
        districtTextView = findViewById(R.id.tvDistrict) as TextView
    }

    // Presets the picker to the given province/city/district and shows the district page.
    fun showPreset(selectedProvinceId: Int, selectedProvinceName: String?, selectedCityId: Int,
                   selectedCityName: String?, selectedDistrictId: Int, selectedDistrictName: String?) {
        // The ids go in first, because districtAdapter.loadData at the end sends selectedCityId.
        presetPending = true
        this.selectedProvinceId = selectedProvinceId
        this.selectedCityId = selectedCityId
        this.selectedDistrictId = selectedDistrictId
        initialized = true

        provinceTextView.setTextColor(Color.parseColor("#333333"))
        // The headers show the names passed in, not entities, and any of those names may be null.
        provinceTextView.text = selectedProvinceName
        cityTextView.visibility = View.VISIBLE
        cityTextView.setTextColor(Color.parseColor("#333333"))
        cityTextView.text = selectedCityName
        districtTextView.visibility = View.VISIBLE
        districtTextView.setTextColor(Color.parseColor("#ff5555"))
        districtTextView.text = selectedDistrictName
        // The province and city lists are not loaded here. Their entities are filled in only when
        // those lists load while presetPending is still true.
        listView.setDataAdapter(districtAdapter)
        districtAdapter.loadData()
        districtAdapter.notifyDataSetChanged()
    }

    fun setOnPickedListener(listener: OnPickedListener) {
        // Only one listener is held; a later call replaces the earlier one.
        onPickedListener = listener
    }
}
