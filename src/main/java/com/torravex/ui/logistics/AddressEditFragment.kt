/*
 * Shows a form for creating or editing an address held in an AddressEntity passed in as JSON
 * arguments. The user picks a point in a map fragment, and onResume copies that point's name,
 * address and coordinates into the entity. saveAddress validates the form, copies its text into
 * the entity and shows a progress dialog. When both coordinates are positive, it reverse-geocodes
 * to fill cityCode before handing the entity to the logistics manager. After a successful save it
 * navigates back.
 */
package com.torravex.ui.logistics

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.google.gson.Gson
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.ui.widget.ScrollLayout
import com.quasalix.core.util.MobileValidator
import com.quasalix.core.util.ResultCallback
import com.quasalix.core.util.ResultCallback2
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.AddressEntity

@SuppressLint("ValidFragment")
class AddressEditFragment() : CommonFragment() {
    companion object {
        /**
         * Callers must store the entity as a JSON string under this argument key, because
         * onViewCreated reads it from there.
         */
        val entityKey = "OrderLogisticsDetailFragmentAddressEntity"
    }
    /**
     * Created on the first map tap and then reused, so onResume can read the last point selected
     * in it.
     */
    var mapFragment: MapFragment? = null
    /**
     * Placeholder until onViewCreated parses the arguments. After that, onResume, saveAddress and
     * the save callbacks all read and change this same instance.
     */
    private var  addressEntity: AddressEntity = AddressEntity()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var v = inflater.inflate(R.layout.logistics_address_edit,null)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Requires arguments to be set. Each view creation parses the JSON again and replaces the
        // entity held in memory.
        addressEntity = Gson().fromJson(this.arguments!!.getString(entityKey,""),AddressEntity::class.java)

        // A positive id marks an existing address, so the edit title is shown; an id of 0 or less
        // gets the new-address title.
        if(addressEntity.id > 0) {
            this.title = "编辑地址"
        } else {
            this.title = "新增地址"
        }
        view.findViewById<ScrollLayout>(R.id.slScroll).bindScrollTriggers(view.findViewById<EditText>(R.id.etAddressDetail),view.findViewById<EditText>(R.id.etName),view.findViewById<EditText>(R.id.etPhone),view.findViewById<EditText>(R.id.etRemark))
        view.findViewById<EditText>(R.id.etName).setText(addressEntity.name?:"")
        view.findViewById<TextView>(R.id.tvAddress).setText(addressEntity.address)
        view.findViewById<EditText>(R.id.etAddressDetail).setText(addressEntity.street)
        view.findViewById<EditText>(R.id.etRemark).setText(addressEntity.remark)

        // When the point name is present, it replaces the address text set just before, which
        // matches what onResume shows after a map pick.
        if(!TextUtils.isEmpty(addressEntity.addressName)) {
            view.findViewById<TextView>(R.id.tvAddress).setText(addressEntity.addressName)
        }
        view.findViewById<EditText>(R.id.etPhone).setText(addressEntity.mobile?:"")

        view.findViewById<FrameLayout>(R.id.btnStart).setOnClickListener({
            if(mapFragment == null) {
                mapFragment = MapFragment()
            }
            CommonActivity.fragmentHelper.showFragment(mapFragment)
        })
        view.findViewById<Button>(R.id.btnOk).setOnClickListener({
            saveAddress()
        })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the selected point is copied into the entity again each time.
        // Nothing changes if the map was never opened or has no selection.
        if(mapFragment!=null) {
            var poiInfo = mapFragment!!.selectedPoi
            if(poiInfo!=null){
                var latitude = mapFragment!!.selectedPoi!!.location.latitude
                var longitude = mapFragment!!.selectedPoi!!.location.longitude
                addressEntity.addressName = poiInfo.name
                // Spaces are stripped from the address, so "North Road 5" becomes "NorthRoad5".
                addressEntity.address = poiInfo.address.replace(" ","")
                addressEntity.latitude = latitude
                addressEntity.longitude = longitude
                if(TextUtils.isEmpty(addressEntity.address)) {
                    addressEntity.address = ""
                }
                this.view!!.findViewById<TextView>(R.id.tvAddress).setText(addressEntity.addressName)
            }
        }
    }

    private fun saveAddress() {
        // The checks run in order, and the first failure shows a toast and returns without saving.
        // The displayed address text, not the entity, decides whether a point was chosen.
        if(TextUtils.isEmpty(this.view!!.findViewById<TextView>(R.id.tvAddress).text)) {
            Toast.makeText(this.context, "请在地图选点", Toast.LENGTH_SHORT).show()
            return
        }
        if(TextUtils.isEmpty(this.view!!.findViewById<EditText>(R.id.etName).text)) {
            Toast.makeText(this.context, "请输入联系人", Toast.LENGTH_SHORT).show()
            return
        }

        if(TextUtils.isEmpty(this.view!!.findViewById<EditText>(R.id.etPhone).text)) {
            Toast.makeText(this.context, "请输入联系人号码", Toast.LENGTH_SHORT).show()
            return
        }

        // The number is accepted if either validator passes it; the save is stopped only when both
        // reject it.
        if(!MobileValidator.isValid(this.view!!.findViewById<EditText>(R.id.etPhone).text.toString())
                && !MobileValidator.isTelephone(this.view!!.findViewById<EditText>(R.id.etPhone).text.toString())
        ) {
            Toast.makeText(this.context, "请正确的输入11位手机号或固话号码（免区号）", Toast.LENGTH_SHORT).show()
            return
        }
        addressEntity.mobile = this.view!!.findViewById<EditText>(R.id.etPhone).text.toString()
        addressEntity.name = this.view!!.findViewById<EditText>(R.id.etName).text.toString()
        // An empty optional field is stored as an empty string, so it replaces any earlier value
        // in the entity.
        if(!TextUtils.isEmpty( this.view!!.findViewById<EditText>(R.id.etAddressDetail).text)) {
            addressEntity.street = this.view!!.findViewById<EditText>(R.id.etAddressDetail).text.toString()
        } else {

            addressEntity.street = ""
        }
        if(!TextUtils.isEmpty(this.view!!.findViewById<EditText>(R.id.etRemark).text)) {
            addressEntity.remark = this.view!!.findViewById<EditText>(R.id.etRemark).text.toString()
        } else {
            addressEntity.remark = ""
        }
        // Every path after this point calls dismiss: a geocoding error, or the save result
        // whether it fails or succeeds.
        ProgressDialog.manager.show(this.context!!)

        // Wrapped in a Runnable so the same save can run directly or after geocoding. On success
        // it shows a toast and goes back through the current activity; on failure it shows the
        // returned message and keeps the form open.
        var saveTask = Runnable {
            HsbApplication.instance.logisticsManager.saveAddress(addressEntity,object : ResultCallback {
                override fun onResult(errorMsg: String?) {
                    ProgressDialog.dismiss()
                    if (TextUtils.isEmpty(errorMsg)) {
                        Toast.makeText(this@AddressEditFragment.context, "保存成功", Toast.LENGTH_SHORT).show()
                        BaseActivity.currentActivity.handleBackPress()
                    } else {
                        Toast.makeText(this@AddressEditFragment.context, errorMsg, Toast.LENGTH_SHORT).show()
                    }
                }
            })
        }
        // With known coordinates, resolve the city code before saving
        if(addressEntity.latitude>0&&addressEntity.longitude>0) {
            // Both coordinates must be above zero: latitude 30.5 with longitude 114.3 is geocoded
            // first, while a 0.0 pair skips straight to saving and leaves cityCode unchanged.
            HsbApplication.instance.appHelper.reverseGeocode(addressEntity.latitude,addressEntity.longitude,object : ResultCallback2<ReverseGeoCodeResult>() {
                override fun onResult(errorMsg: String?, param: ReverseGeoCodeResult?) {

                    // A geocoding error ends the flow here: the dialog is closed and nothing is
                    // saved.
                    if(!TextUtils.isEmpty(errorMsg)) {
                        ProgressDialog.dismiss()
                        Toast.makeText(this@AddressEditFragment.context, errorMsg, Toast.LENGTH_SHORT).show()
                    } else {
                        // A success result is assumed to be non-null, and its city code is stored
                        // as text.
                        addressEntity.cityCode = param!!.cityCode.toString()
                        saveTask.run()
                    }
                }
            })
        } else {
            saveTask.run()
        }
    }

    /**
     * Only calls the base class, so mapFragment stays in its field after the view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
