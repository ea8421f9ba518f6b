/*
 * Lets the user add or edit a delivery address held in an AddressEntity and save it through the
 * application's logistics manager. The fragment fills its form from the entity, and a region
 * picker writes the chosen province, city and district straight back into that same entity and the
 * region label. The OK handler checks the form, copies the fields into the entity and starts an
 * asynchronous save behind a progress dialog. On success it shows a toast and goes back; on
 * failure it shows the returned message.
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
import com.google.gson.Gson
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.MobileValidator
import com.quasalix.core.util.ResultCallback
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.AddressEntity

/**
 * The entity is passed through the constructor, so the lint check on fragment constructors is
 * silenced. The constructor also keeps it in the arguments, for a fragment the system re-creates.
 */
@SuppressLint("ValidFragment")
class AddressExpressEditFragment() : CommonFragment() {

    /**
     * Shared by the fragment, PcdClickListener and PcdSelectCallback, which all read and write
     * this one object. It must be set by the second constructor or restored in onCreate before any
     * view code runs.
     */
    private lateinit var entity: AddressEntity

    constructor(entity: AddressEntity) : this() {
        this.entity = entity
        // The entity is stored as JSON under entityKey, which onCreate parses back when the
        // fragment is re-created without it.
        arguments = Bundle().apply { putString(entityKey, Gson().toJson(entity)) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment the system re-created has only its arguments.
        if (!this::entity.isInitialized) entity = Gson().fromJson(arguments!!.getString(entityKey), AddressEntity::class.java)

        // A positive id picks the edit title; zero or a negative id picks the new-address title.
        if (entity.id > 0)
            title = "编辑地址"
        else
            title = "新增地址"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.logistics_address_express_edit, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (view!!.findViewById(R.id.etName) as EditText).setText(entity.name ?: "")
        // The label is filled only when all three region names are non-empty, joined with no
        // separator, e.g. "A", "B", "C" shows "ABC".
        if (!TextUtils.isEmpty(entity.provinceName)
                && !TextUtils.isEmpty(entity.cityName)
                && !TextUtils.isEmpty(entity.districtName)) {
            (view!!.findViewById(R.id.tvPcd) as TextView).text =
                    entity.provinceName + entity.cityName + entity.districtName
        }
        (view!!.findViewById(R.id.etAddressDetail) as EditText).setText(entity.addressName)
        (view!!.findViewById(R.id.etPhone) as EditText).setText(entity.mobile ?: "")


        (view!!.findViewById(R.id.btnPcd) as FrameLayout).setOnClickListener(PcdClickListener(this))

        (view!!.findViewById(R.id.btnOk) as Button).setOnClickListener {
            // The checks run in order, and the first one that fails shows its toast and returns,
            // so nothing is saved. The region check reads the label, so a region with any name
            // missing counts as not chosen.
            if (TextUtils.isEmpty((view!!.findViewById(R.id.tvPcd) as TextView).text)) {
                Toast.makeText(context, "请选择省市区", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (TextUtils.isEmpty((view!!.findViewById(R.id.etAddressDetail) as EditText).text)) {
                Toast.makeText(context, "请输入详细地址", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The full address is the region label followed by the detail text, e.g. "ABC" and "12
            // Road" give "ABC12 Road"; addressName keeps only the detail.
            entity.address =
                    (view!!.findViewById(R.id.tvPcd) as TextView).text.toString() +
                            (view!!.findViewById(R.id.etAddressDetail) as EditText).text.toString()
            entity.addressName = (view!!.findViewById(R.id.etAddressDetail) as EditText).text.toString()

            if (TextUtils.isEmpty((view!!.findViewById(R.id.etName) as EditText).text)) {
                Toast.makeText(context, "请输入联系人", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (TextUtils.isEmpty((view!!.findViewById(R.id.etPhone) as EditText).text)) {
                Toast.makeText(context, "请输入联系人电话号码", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Either a mobile or a landline number is accepted
            if (!MobileValidator.isValid((view!!.findViewById(R.id.etPhone) as EditText).text.toString())
                    && !MobileValidator.isTelephone((view!!.findViewById(R.id.etPhone) as EditText).text.toString())) {
                Toast.makeText(context, "请输入正确的联系人电话号码", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The number is stored exactly as typed, whichever of the two checks it passed.
            entity.mobile = (view!!.findViewById(R.id.etPhone) as EditText).text.toString()
            entity.name = (view!!.findViewById(R.id.etName) as EditText).text.toString()

            // The dialog stays up until the callback runs, and it is dismissed there for both
            // success and error.
            ProgressDialog.manager.show(context!!)
            HsbApplication.instance.logisticsManager.saveAddress(entity, object : ResultCallback {
                override fun onResult(error: String?) {
                    ProgressDialog.dismiss()
                    // Empty or null error means the save succeeded; any other text is the message
                    // shown to the user.
                    if (TextUtils.isEmpty(error)) {
                        Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show()
                        // Going back is handed to whichever activity is current, not to this
                        // fragment's host.
                        BaseActivity.currentActivity.handleBackPress()
                    } else
                        Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
                }
            })
        }
    }

    /**
     * Keeps a single picker across clicks, so reopening it shows the last selection rather than a
     * fresh dialog.
     */
    class PcdClickListener(private val fragment: AddressExpressEditFragment) : View.OnClickListener {

        var picker: RegionPickerDialog? = null

        override fun onClick(v: View) {
            if (picker == null) {
                // The picker is built and preset from the entity only on the first click; later
                // clicks reuse it.
                picker = RegionPickerDialog(fragment.context!!)

                if (!TextUtils.isEmpty(fragment.entity.provinceName)
                        && !TextUtils.isEmpty(fragment.entity.cityName)
                        && !TextUtils.isEmpty(fragment.entity.districtName)) {
                    // Pre-select the region already stored in the entity
                    picker!!.showPreset(fragment.entity.provinceId, fragment.entity.provinceName!!,
                            fragment.entity.cityId, fragment.entity.cityName!!,
                            fragment.entity.districtId, fragment.entity.districtName!!)
                }
                // The callback gets this listener so that it can reach both the picker and the
                // fragment's entity.
                picker!!.setOnPickedListener(PcdSelectCallback(this))
            }
            picker!!.show()
        }

        class PcdSelectCallback(private val clickListener: PcdClickListener) : RegionPickerDialog.OnPickedListener {

            /**
             * Each level is copied only if the picker returns one, so a null level leaves the
             * entity's older value in place.
             */
            override fun onPicked() {
                val picker = clickListener.picker!!
                val entity = clickListener.fragment.entity

                if (picker.getSelectedProvince() != null) {
                    entity.provinceId = picker.getSelectedProvince()!!.id
                    entity.provinceName = picker.getSelectedProvince()!!.name
                }
                if (picker.getSelectedCity() != null) {
                    entity.cityId = picker.getSelectedCity()!!.id
                    entity.cityName = picker.getSelectedCity()!!.name
                }
                if (picker.getSelectedDistrict() != null) {
                    entity.districtId = picker.getSelectedDistrict()!!.id
                    entity.districtName = picker.getSelectedDistrict()!!.name
                }
                // The label changes only once all three names are set. For example, if a new
                // entity gets a province and city but no district, the label stays as it was, and
                // the OK check still rejects it.
                if (!TextUtils.isEmpty(entity.provinceName)
                        && !TextUtils.isEmpty(entity.cityName)
                        && !TextUtils.isEmpty(entity.districtName)) {
                    (clickListener.fragment.view!!.findViewById(R.id.tvPcd) as TextView).text =
                            entity.provinceName + entity.cityName + entity.districtName
                }
            }
        }
    }

    companion object {
        /**
         * Bundle key under which the entity's JSON is kept in the arguments.
         */
        private const val entityKey = "AddressExpressEditFragmentEntityKey"
    }
}
