/*
 * Collects a receiver, goods, service type, payment, delivery and optional insurance and coupon
 * into one ExpressCreatOrderEntity and sends it with createExpressOrder. The receiver field drives
 * an address search, and the picked row sets receiverDistrictId. Typing in that field clears the
 * district again, and the service type, freight and insurance buttons refuse to act while it is 0.
 * Dialogs write their choice into the order when dismissed, insurance arrives through
 * onEventMainThread and the coupon is read in onResume. submit runs message() first, so the item
 * count, COD amount and site it converts or unwraps have already been checked.
 */
package com.torravex.ui.Express

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.MobileValidator
import com.quasalix.core.util.MoneyFormatter
import com.quasalix.core.util.ResultCallback2
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.AddressEntity
import com.torravex.model.CouponEntity
import com.torravex.model.ExpressCreatOrderEntity
import com.torravex.model.ExpressEstimateFeeEntity
import com.torravex.model.ExpressFreightEntity
import com.torravex.model.ExpressOrderEntity
import com.torravex.model.InsuranceEntity
import com.torravex.ui.me.TicketSelectFragment
import de.greenrobot.event.EventBus

/**
 * 小件快跑下单. The receiver comes from the express address book (serviceType 2) through its fuzzy
 * search, which also gives the district that freight, service types and insurance depend on.
 * Insurance comes back from InsuranceFragment on the EventBus, the coupon from
 * TicketSelectFragment when this screen resumes.
 */
class CreateExpressOrderFragment : CommonFragment() {
    /**
     * Filled in step by step by the pickers and by submit. The same instance is sent on every
     * submit, so fields set by an earlier attempt carry over.
     */
    private val order = ExpressCreatOrderEntity()
    /**
     * The last list from listExpressServiceTypes; the dialog's dismiss handler indexes into it by
     * selectedIndexValue.
     */
    private var serviceTypes: List<ExpressFreightEntity> = listOf()
    /**
     * Distribution site from SiteSelectDialog. submit needs it only while deliveryCheck is
     * unchecked and then sends its id as a string.
     */
    private var site: ExpressOrderEntity.DistributionSiteEntity? = null
    /**
     * The last coupon screen opened; onResume asks it for the chosen coupon, so the reference must
     * outlive that screen.
     */
    private var ticketSelect: TicketSelectFragment? = null
    /** Set while a picked address is written into the inputs, so that no new search starts. */
    private var filling = false

    private lateinit var receiverInput: EditText
    private lateinit var phoneInput: EditText
    private lateinit var addressInput: EditText
    private lateinit var regionView: TextView
    private lateinit var estimateView: TextView
    private lateinit var goodsInput: EditText
    private lateinit var amountInput: EditText
    private lateinit var serviceTypeView: TextView
    private lateinit var payTypeView: TextView
    private lateinit var codCheck: CheckBox
    private lateinit var codInput: EditText
    private lateinit var receiptCheck: CheckBox
    private lateinit var deliveryCheck: CheckBox
    private lateinit var siteView: TextView
    private lateinit var insuranceView: TextView
    private lateinit var couponView: TextView
    private lateinit var addressList: RecyclerView

    /**
     * Rows 0 and 1 of this list become paymentType 1 and 2 in choosePayType.
     */
    private val payTypes = listOf("寄付<font color='#999999'>（寄件人支付）</font>", "到付<font color='#999999'>（收件人支付）</font>")

    /**
     * Suggestions for the receiver field, reloaded on every edit that is not a programmatic fill.
     */
    private val addressAdapter = object : BaseListAdapter<AddressEntity>() {
        override fun createItemView(inflater: LayoutInflater, viewType: Int): View? {
            return inflater.inflate(R.layout.express_type_item2, null)
        }

        override fun bindItemView(holder: BaseListAdapter<AddressEntity>.ViewHolder<*>, entity: AddressEntity?, position: Int) {
            holder.findView<TextView>(R.id.tvName).text = entity!!.name + "  " + entity.mobile
            holder.findView<TextView>(R.id.tvPhone).text = entity.address
        }

        // Searches with the trimmed receiver text and address type 2. The list is hidden when the
        // result is null or empty. An error is shown as a toast and the callback still gets
        // whatever data came back.
        override fun loadPage(page: Int, callback: (List<AddressEntity>?) -> Unit) {
            HsbApplication.instance.logisticsManager.searchAddresses(receiverInput.text.toString().trim(), 2, object : ResultCallback2<List<AddressEntity>>() {
                override fun onResult(error: String?, data: List<AddressEntity>?) {
                    if (!TextUtils.isEmpty(error)) Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
                    addressList.visibility = if (data.isNullOrEmpty()) View.GONE else View.VISIBLE
                    callback(data)
                }
            })
        }

        override fun onItemClick(view: View, position: Int) {
            // Picking a row fills the form and fixes the district that later requests use.
            pickReceiver(getItems()[position])
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered for the fragment's whole life rather than only while visible, so an
        // InsuranceEntity posted while InsuranceFragment is on top still reaches
        // onEventMainThread.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.express_create_order, null)
    }

    /**
     * Must run before the adapter is attached or any listener fires, since loadPage, pickReceiver
     * and the listeners read these lateinit views and would throw while they are unset.
     */
    private fun bindViews() {
        receiverInput = findView(R.id.etReceiver)
        phoneInput = findView(R.id.etPhone)
        addressInput = findView(R.id.etAddress)
        regionView = findView(R.id.tvRegion)
        estimateView = findView(R.id.tvEstimate)
        goodsInput = findView(R.id.etGoods)
        amountInput = findView(R.id.etAmount)
        serviceTypeView = findView(R.id.tvServiceType)
        payTypeView = findView(R.id.tvPayType)
        codCheck = findView(R.id.cbCod)
        codInput = findView(R.id.etCod)
        receiptCheck = findView(R.id.cbReceipt)
        deliveryCheck = findView(R.id.cbDelivery)
        siteView = findView(R.id.tvSite)
        insuranceView = findView(R.id.tvInsurance)
        couponView = findView(R.id.tvCoupon)
        addressList = findView(R.id.rvAddress)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = "小件快跑"
        bindViews()
        addressList.layoutManager = LinearLayoutManager(context)
        addressList.adapter = addressAdapter
        receiverInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Typing another name drops the picked address; its district no longer applies.
                if (!filling) {
                    order.receiverDistrictId = 0
                    regionView.text = ""
                    // loadPage reads receiverInput itself, so this search uses the text just
                    // edited.
                    addressAdapter.loadData()
                }
            }
        })
        // The COD amount input is shown only while COD is ticked, and message() checks the amount
        // only in that case.
        codCheck.setOnCheckedChangeListener { _, checked -> codInput.visibility = if (checked) View.VISIBLE else View.GONE }
        // Ticking delivery hides the site picker. A site chosen earlier stays in site, but submit
        // then sends no site id.
        deliveryCheck.setOnCheckedChangeListener { _, checked -> findView<View>(R.id.btnSite).visibility = if (checked) View.GONE else View.VISIBLE }
        findView<View>(R.id.btnServiceType).setOnClickListener { if (checkDistrict()) chooseServiceType() }
        findView<View>(R.id.btnFreight).setOnClickListener { if (checkDistrict()) queryFreight() }
        findView<View>(R.id.btnPayType).setOnClickListener { choosePayType() }
        findView<View>(R.id.btnSite).setOnClickListener { chooseSite() }
        findView<View>(R.id.btnInsurance).setOnClickListener {
            if (checkDistrict()) {
                // Goods text and district are passed as they are now. An insurance bought earlier
                // is handed back so the form opens filled in.
                val fragment = InsuranceFragment(goodsInput.text.toString(), order.receiverDistrictId)
                if (order.buyInsurance) fragment.setInsurance(insuranceOf(order))
                CommonActivity.showFragment(fragment)
            }
        }
        findView<View>(R.id.btnCoupon).setOnClickListener {
            // A fresh selector each time; only the latest one is read back in onResume.
            ticketSelect = TicketSelectFragment()
            CommonActivity.showFragment(ticketSelect)
        }
        findView<View>(R.id.btnSubmit).setOnClickListener { submit() }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from TicketSelectFragment; only a non-null
        // coupon changes couponCode and the label.
        val coupon: CouponEntity? = ticketSelect?.getSelectedCoupon()
        if (coupon != null) {
            order.couponCode = coupon.code
            couponView.text = "￥" + MoneyFormatter.formatFloat(coupon.priceValue) + " " + coupon.name
        }
    }

    private fun checkDistrict(): Boolean {
        // Example: after any edit of the receiver name, receiverDistrictId is 0, so this shows the
        // hint and returns false until a suggestion is picked again.
        if (order.receiverDistrictId <= 0) Toast.makeText(context, "请先选择收件人", Toast.LENGTH_SHORT).show()
        return order.receiverDistrictId > 0
    }

    private fun pickReceiver(address: AddressEntity) {
        // setText on receiverInput calls the watcher at once; with filling set, the watcher
        // neither clears the district nor starts a new search.
        filling = true
        receiverInput.setText(address.name)
        phoneInput.setText(address.mobile)
        // The address name is preferred, and the plain address is used only when it is null.
        addressInput.setText(address.addressName ?: address.address)
        filling = false
        // Null parts become empty; for example, a null cityName gives province plus district.
        // submit later puts this text in front of the detailed address.
        regionView.text = (address.provinceName ?: "") + (address.cityName ?: "") + (address.districtName ?: "")
        addressList.visibility = View.GONE
        order.receiverDistrictId = address.districtId
        // Service types, rates and insurance depend on the district, so the earlier choices are dropped.
        order.serviceTypeId = 0
        serviceTypeView.text = ""
        // Insurance is cleared as well, since InsuranceFragment was given the old district; the
        // coupon is kept.
        order.buyInsurance = false
        insuranceView.text = ""
        // The estimate is written only when there is no error, data came back and the view still
        // exists; otherwise the earlier text stays.
        HsbApplication.instance.logisticsManager.estimateExpressFee(address.districtId, object : ResultCallback2<ExpressEstimateFeeEntity>() {
            override fun onResult(error: String?, data: ExpressEstimateFeeEntity?) {
                if (TextUtils.isEmpty(error) && data != null && !isViewDestroyed) {
                    estimateView.text = "预估运费：￥" + MoneyFormatter.formatMoney(data.startPrice) + "起，约" +
                            data.weightRate + "元/kg，" + data.volumeRate + "元/m³"
                }
            }
        })
    }

    private fun chooseServiceType() {
        ProgressDialog.manager.show(context!!)
        HsbApplication.instance.logisticsManager.listExpressServiceTypes(order.receiverDistrictId, object : ResultCallback2<List<ExpressFreightEntity>>() {
            override fun onResult(error: String?, data: List<ExpressFreightEntity>?) {
                ProgressDialog.dismiss()
                if (!TextUtils.isEmpty(error) || data == null) {
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
                    return
                }
                serviceTypes = data
                val dialog = ExpressTypeDialog(context!!)
                dialog.setTitleAndType("快递类型", 1)
                // Preselects the current type. indexOfFirst gives -1 when it is missing, for
                // example serviceTypeId 0 after a new receiver, and max turns that into 0, the
                // first row. With ids 3, 5 and 8 and a current id of 5, the index is 1.
                dialog.setFreightList(data, Math.max(0, data.indexOfFirst { it.serviceTypeId == order.serviceTypeId }))
                dialog.setOnDismissListener {
                    // A negative index means nothing was chosen, so the current type stays.
                    if (dialog.selectedIndexValue >= 0) setServiceType(serviceTypes[dialog.selectedIndexValue])
                }
                dialog.show()
            }
        })
    }

    /**
     * Shared by the service type and freight dialogs, so whichever was dismissed last decides the
     * type.
     */
    private fun setServiceType(entity: ExpressFreightEntity) {
        order.serviceTypeId = entity.serviceTypeId
        serviceTypeView.text = entity.serviceTypeName
    }

    private fun queryFreight() {
        // The district goes in as text. A freight picked here also sets the service type and
        // replaces the range estimate with that freight's single fee.
        val dialog = ExpressFreightDialog(context!!, order.receiverDistrictId.toString())
        dialog.setOnDismissListener {
            val freight = dialog.selectedFreight
            if (freight != null) {
                setServiceType(freight)
                estimateView.text = "预估运费：￥" + MoneyFormatter.formatMoney(freight.fee)
            }
        }
        dialog.show()
    }

    private fun choosePayType() {
        val dialog = ExpressTypeDialog(context!!)
        dialog.setTitleAndType("支付方式", 0)
        dialog.setStringList(payTypes)
        dialog.setOnDismissListener {
            if (dialog.selectedIndexValue >= 0) {
                // Row 0 becomes 1 and row 1 becomes 2. The value 0 remains the unset state that
                // message() rejects.
                order.paymentType = dialog.selectedIndexValue + 1
                payTypeView.text = if (order.paymentType == 1) "寄付" else "到付"
            }
        }
        dialog.show()
    }

    private fun chooseSite() {
        val dialog = SiteSelectDialog(context!!)
        dialog.setOnDismissListener {
            val selected = dialog.getSelectedSite()
            if (selected != null) {
                // Only a non-null selection replaces the site; dismissing without one keeps the
                // earlier site.
                site = selected
                siteView.text = selected.name
            }
        }
        dialog.show()
    }

    /** The insurance chosen in InsuranceFragment; its fee is charged with the freight. */
    fun onEventMainThread(insurance: InsuranceEntity) {
        // The goods text is copied now, so a later edit of goodsInput does not reach content. The
        // premium is shown, but the order keeps only the name and amount.
        order.buyInsurance = true
        order.applicant = insurance.name
        order.coverage = insurance.amount
        order.content = goodsInput.text.toString()
        insuranceView.text = "保额￥" + MoneyFormatter.formatMoney(insurance.amount) + "，保费￥" + MoneyFormatter.formatMoney(insurance.preferentialFee)
    }

    private fun insuranceOf(order: ExpressCreatOrderEntity): InsuranceEntity {
        // Only amount and name come back from the order, so other InsuranceEntity fields stay at
        // their defaults when the form is prefilled.
        val insurance = InsuranceEntity()
        insurance.amount = order.coverage
        insurance.name = order.applicant
        return insurance
    }

    private fun message(): String? {
        val phone = phoneInput.text.toString().trim()
        // Checks run in this order, and the first failure is the message; null means all passed.
        // The item count must parse as an integer of at least 1, so empty text, "0" or "2.5" fail
        // and "3" passes. A phone passes if it is a valid mobile or telephone number.
        return when {
            order.receiverDistrictId <= 0 -> "请选择收件人"
            TextUtils.isEmpty(receiverInput.text.toString().trim()) -> "请输入收件人姓名"
            !MobileValidator.isValid(phone) && !MobileValidator.isTelephone(phone) -> "请输入正确的收件人电话"
            TextUtils.isEmpty(addressInput.text.toString().trim()) -> "请输入收件人详细地址"
            TextUtils.isEmpty(goodsInput.text.toString().trim()) -> "请输入物品描述"
            (amountInput.text.toString().toIntOrNull() ?: 0) < 1 -> "请输入物品件数"
            order.serviceTypeId <= 0 -> "请选择快递类型"
            order.paymentType <= 0 -> "请选择支付方式"
            // The COD amount is checked only while COD is ticked; "0" or unparsable text fails.
            codCheck.isChecked && (codInput.text.toString().toDoubleOrNull() ?: 0.0) <= 0 -> "请输入代收货款金额"
            !deliveryCheck.isChecked && site == null -> "请选择配送点"
            else -> null
        }
    }

    private fun submit() {
        val message = message()
        if (message != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            return
        }
        order.receiverContact = receiverInput.text.toString().trim()
        order.receiverPhone = phoneInput.text.toString().trim()
        // Region text and trimmed detail are joined with no separator.
        order.receiverAddress = regionView.text.toString() + addressInput.text.toString().trim()
        order.goodsDesc = goodsInput.text.toString().trim()
        order.goodsAmount = amountInput.text.toString().toInt()
        order.needCod = codCheck.isChecked
        order.codAmount = if (codCheck.isChecked) codInput.text.toString().toDouble() else 0.0
        order.carryReceipt = receiptCheck.isChecked
        order.needDelivery = deliveryCheck.isChecked
        // No site id is sent when delivery is ticked.
        order.distributionSiteId = if (deliveryCheck.isChecked) null else site!!.id.toString()
        ProgressDialog.manager.show(context!!)
        HsbApplication.instance.logisticsManager.createExpressOrder(order, object : ResultCallback2<ExpressOrderEntity>() {
            override fun onResult(error: String?, data: ExpressOrderEntity?) {
                ProgressDialog.dismiss()
                // A null body also counts as a failure, with error as the message.
                if (!TextUtils.isEmpty(error) || data == null) {
                    Toast.makeText(BaseActivity.currentActivity, error, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(BaseActivity.currentActivity, "下单成功", Toast.LENGTH_SHORT).show()
                    // The form is closed and the new order opens as the order list would open it.
                    BaseActivity.currentActivity.handleBackPress()
                    ExpressOrderAdapter.navigateTo(data)
                }
            }
        })
    }
}
