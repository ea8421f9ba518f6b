/*
 * Walks province, city, district, each step fetching its list from logisticsManager. showList
 * swaps the list's adapter and click handler, so a pick moves to the next step. pickedProvince and
 * pickedCity hold the choices so far. The public province, city and district are written only when
 * a district is tapped, all at once, and the dialog then closes. Every show starts again at
 * provinces.
 */
package com.torravex.ui.common

import android.app.Activity
import android.app.Dialog
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.quasalix.core.util.ResultCallback2
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.CityEntity
import com.torravex.model.DistrictEntity
import com.torravex.model.ProvinceEntity

/**
 * Picks a district in three steps, province, city, district, from the express region lists. A
 * district closes the picker; province, city and district then hold the pick (a picker closed
 * before that keeps the earlier pick).
 */
class AreaPickerDialog(activity: Activity) : Dialog(activity) {
    /**
     * Written only when a district is picked, together with city and district.
     */
    var province: ProvinceEntity? = null
        private set
    var city: CityEntity? = null
        private set
    var district: DistrictEntity? = null
        private set

    private val titleView: TextView
    private val listView: ListView
    /**
     * Choices in progress; closing the dialog does not clear them, but the public fields stay
     * untouched.
     */
    private var pickedProvince: ProvinceEntity? = null
    private var pickedCity: CityEntity? = null

    init {
        setContentView(R.layout.comm_area_picker)
        titleView = findViewById(R.id.tvTitle)
        listView = findViewById(R.id.lvArea)
    }

    override fun show() {
        super.show()
        // Each show reloads the provinces, so reopening starts from the first step.
        showProvinces()
    }

    private fun showProvinces() {
        titleView.text = "选择省份"
        HsbApplication.instance.logisticsManager.listProvinces(object : ResultCallback2<List<ProvinceEntity>>() {
            override fun onResult(error: String?, data: List<ProvinceEntity>?) {
                showList(error, data, { it.name }) { picked ->
                    pickedProvince = picked
                    showCities(picked)
                }
            }
        })
    }

    private fun showCities(province: ProvinceEntity) {
        titleView.text = province.name
        HsbApplication.instance.logisticsManager.listCities(province.id, object : ResultCallback2<List<CityEntity>>() {
            override fun onResult(error: String?, data: List<CityEntity>?) {
                showList(error, data, { it.name }) { picked ->
                    pickedCity = picked
                    showDistricts(picked)
                }
            }
        })
    }

    private fun showDistricts(city: CityEntity) {
        titleView.text = pickedProvince?.name + " " + city.name
        HsbApplication.instance.logisticsManager.listDistricts(city.id, object : ResultCallback2<List<DistrictEntity>>() {
            override fun onResult(error: String?, data: List<DistrictEntity>?) {
                showList(error, data, { it.name }) { picked ->
                    province = pickedProvince
                    this@AreaPickerDialog.city = pickedCity
                    district = picked
                    dismiss()
                }
            }
        })
    }

    private fun <T> showList(error: String?, data: List<T>?, name: (T) -> String?, onPick: (T) -> Unit) {
        // On error the previous list and its click handler stay in place.
        if (!error.isNullOrEmpty()) {
            Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
            return
        }
        // Null data gives an empty list.
        val items = data.orEmpty()
        // A null name shows as empty, so the adapter keeps one row per item.
        listView.adapter = ArrayAdapter(context, R.layout.comm_area_item, R.id.tvName, items.map { name(it) ?: "" })
        // position indexes items directly, since each item has exactly one row.
        listView.setOnItemClickListener { _, _, position, _ -> onPick(items[position]) }
    }
}
