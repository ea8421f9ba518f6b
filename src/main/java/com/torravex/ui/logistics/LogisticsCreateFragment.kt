/*
 * Builds a logistics order form inside one scrolling list and hands the finished order parameter
 * to LogisticsSureFragment. The fragment owns the shared state: orderParam, the destinations list,
 * the insurance order and the picked services. The nested HalfWaysAdapter draws a sender row, one
 * row per destination and a footer, and wires each row's clicks to listener objects that are given
 * the fragment. Picked addresses come back through the picker fragments: onResume copies their
 * selections into orderParam or into destinations, then reloads the adapter, whose loadPage
 * refreshes the receiver and halfway fields. submitOrder checks the views it is passed before it
 * fills the remaining fields.
 */
package com.torravex.ui.logistics

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.dialog.BottomSelectDialog
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.ui.widget.LoadingLayout
import com.quasalix.core.ui.widget.RadioLayout
import com.quasalix.core.util.MoneyFormatter
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.AddressEntity
import com.torravex.model.InsuranceOrderEntity
import com.torravex.model.LogisticsHalfWaysEntity
import com.torravex.model.LogisticsOrderParam
import com.torravex.model.LogisticsServiceEntity
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * The order form of one car type (CarFragment passes its name and id): the sender row, up to five
 * destinations (the last is the receiver, the others are halfway points), then goods, quantity,
 * extra services, insurance and the time of use. Submitting opens LogisticsSureFragment.
 */
class LogisticsCreateFragment : CommonFragment() {
    /**
     * Argument keys: titleKey gives the screen title in onViewCreated, and carTypeKey gives the
     * vehicle type id read at submit.
     */
    companion object {
        val titleKey = "LogisticsCreateFragmentTitleKey"
        val carTypeKey = "LogisticsCreateFragmentCarTypeKey"
    }

    /**
     * Read while the form is open: the footer prefills the goods text and shows coverage from it,
     * and submitOrder attaches it to the order only when its applicant is set.
     */
    internal var insuranceOrder = InsuranceOrderEntity()
    /**
     * The one order parameter built up across the screen. The sender comes from the last order or
     * the sender picker, the receiver and halfways from prepareReceiverInfo, and the rest at
     * submit. This same instance is passed on to LogisticsSureFragment.
     */
    internal var orderParam = LogisticsOrderParam()
    /**
     * Copied from the sender row's address text on each bind, so submit checks what that row last
     * showed.
     */
    internal var senderAddressText: String? = null;
    private var listView: DefaultListView? = null;
    /**
     * Ordered destinations: adapter row n (counting from 1) shows entry n-1, and the last entry is
     * treated as the receiver.
     */
    internal var destinations: ArrayList<LogisticsHalfWaysEntity>? = ArrayList()

    /** The sender picker, kept across clicks; the receiver picker is new for each row clicked. */
    var senderAddressSelect: LogisticsAddressSelectFragment? = null
    var receiverAddressSelect: LogisticsAddressSelectFragment? = null

    /** The extra services picked; LogisticsServiceDialog edits this list in place. */
    val additionalRequests: MutableList<LogisticsServiceEntity> = ArrayList()
    var serviceDialog: LogisticsServiceDialog? = null

    /** True while "预约用车" is checked. */
    var bookingEnabled = false
    /** True while "现在用车" is checked, so switching to booking opens the time picker once. */
    var immediateMode = true

    private val adapter = HalfWaysAdapter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The whole form is this single list view; all of its rows come from adapter.
        listView = DefaultListView(context!!)
        return listView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = arguments?.getString(titleKey)
        // The sender of the last order is offered again.
        val last = HsbApplication.instance.logisticsManager.lastOrderParam
        // A senderX above zero is taken to mean the last order had a picked sender location;
        // otherwise the sender row starts empty.
        if (last != null && last.senderX > 0) {
            orderParam.senderX = last.senderX
            orderParam.senderY = last.senderY
            orderParam.senderAddressName = last.senderAddressName
            orderParam.senderSiteName = last.senderSiteName
            orderParam.senderStreet = last.senderStreet
            orderParam.senderContact = last.senderContact
            orderParam.senderPhone = last.senderPhone
            orderParam.startCityCode = last.startCityCode
        }
        // Attached after the sender copy above, so the sender row draws with it.
        listView!!.setDataAdapter(adapter)
    }

    /** Takes the addresses picked on the pickers just closed, then redraws the rows. */
    override fun onResume() {
        super.onResume()
        // The sender picker is never cleared here, so its selection is copied again on every
        // resume. The receiver picker is dropped once its pick is applied.
        val sender = senderAddressSelect?.selectedAddress
        if (sender != null) {
            orderParam.sendFrom(sender)
        }
        val receiver = receiverAddressSelect?.selectedAddress
        val index = receiverAddressSelect?.selectedPosition ?: -1
        // The index check ignores a pick whose row no longer exists; in that case the picker is
        // kept.
        if (receiver != null && destinations != null && index >= 0 && index < destinations!!.size) {
            destinations!![index] = destinationOf(receiver)
            receiverAddressSelect = null
        }
        // Skipped until the list holds an adapter.
        if (listView?.rvList?.adapter != null) {
            adapter.loadData()
        }
    }

    /**
     * Maps a picked address to a destination: longitude goes to x and latitude to y, and a null
     * street becomes empty.
     */
    private fun destinationOf(address: AddressEntity): LogisticsHalfWaysEntity {
        val entity = LogisticsHalfWaysEntity()
        entity.x = address.longitude
        entity.y = address.latitude
        entity.addressName = address.addressName
        entity.siteName = address.address
        entity.street = address.street ?: ""
        entity.contact = address.name
        entity.phone = address.mobile
        return entity
    }

    /** Immediate use: no booking time; the note under the time choice says so. */
    fun setDefaultTimeText(textView: TextView) {
        // submitOrder sets bookingTime again from the booking flag, so this only clears it while
        // the form is open.
        orderParam.bookingTime = null
        textView.text = "现在用车，司机接单后尽快上门"
    }

    /** Offers the next twelve whole hours; the one picked goes into timeView, the note into noteView. */
    fun showTimePicker(timeView: TextView, noteView: TextView) {
        val dialog = BottomSelectDialog(context!!)
        // Example: at 14:25 the first choice is 15:00 and the twelfth is 02:00 the next day.
        // Seconds are not zeroed, but the pattern drops them.
        val at = Calendar.getInstance()
        at.add(Calendar.HOUR_OF_DAY, 1)
        at.set(Calendar.MINUTE, 0)
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
        for (i in 0 until 12) {
            val time = format.format(at.time)
            // Each listener captures its own time string, so the button picked sets exactly that
            // slot in both views and in orderParam.
            dialog.addButton(time, View.OnClickListener {
                orderParam.bookingTime = time
                timeView.text = time
                noteView.text = "预约用车，司机将于 $time 上门"
            })
            at.add(Calendar.HOUR_OF_DAY, 1)
        }
        dialog.show()
    }

    /** The last destination is the receiver; the ones before it are halfway points. */
    fun prepareReceiverInfo() {
        val list = destinations
        // With no destinations, the receiver fields and halfways keep their earlier values.
        if (list == null || list.isEmpty()) return
        val receiver = list[list.size - 1]
        orderParam.receiverX = receiver.x
        orderParam.receiverY = receiver.y
        orderParam.receiverAddressName = receiver.addressName
        orderParam.receiverSiteName = receiver.siteName
        orderParam.receiverStreet = receiver.street ?: ""
        orderParam.receiverContact = receiver.contact
        orderParam.receiverPhone = receiver.phone
        // Example: with three destinations the third becomes the receiver and the first two are
        // copied into a new list as halfways. A single destination gives an empty halfway list.
        orderParam.halfways = ArrayList(list.subList(0, list.size - 1))
    }

    /** Checks the form, fills the order parameter and opens the confirmation screen. */
    fun submitOrder(timeView: TextView, goodsInput: EditText, quantityInput: EditText) {
        val receiver = destinations?.lastOrNull()
        // Empty or non-numeric input counts as 0, so it fails the quantity check below.
        val quantity = quantityInput.text.toString().toIntOrNull() ?: 0
        // The checks run in this order and only the first failure is shown. The receiver must have
        // both a contact and a phone, and a sender text of only spaces counts as empty.
        val message = when {
            TextUtils.isEmpty(senderAddressText?.trim()) -> "请输入始发地"
            receiver == null || TextUtils.isEmpty(receiver.contact) || TextUtils.isEmpty(receiver.phone) -> "请输入目的地"
            TextUtils.isEmpty(goodsInput.text.toString().trim()) -> "请输入货物信息"
            quantity < 1 -> "请输入货物数量"
            bookingEnabled && TextUtils.isEmpty(timeView.text) -> "请选择预约时间"
            else -> null
        }
        if (message != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            return
        }
        orderParam.goodsDesc = goodsInput.text.toString().trim()
        orderParam.clothsAmount = quantity
        // Without that argument the type id is 0.
        orderParam.vehicleTypeId = arguments?.getInt(carTypeKey) ?: 0
        orderParam.type = 1
        orderParam.isBooking = bookingEnabled
        // A booking takes the time text as shown in timeView, not the value the picker stored.
        orderParam.bookingTime = if (bookingEnabled) timeView.text.toString() else null
        orderParam.listOfAdditionalRequest = ArrayList(additionalRequests)
        if (!TextUtils.isEmpty(insuranceOrder.applicant)) {
            orderParam.insuranceOrder = insuranceOrder
            orderParam.insuranceStatus = 1
        } else {
            orderParam.insuranceOrder = null
            orderParam.insuranceStatus = 0
        }
        // A payment type of 0 is replaced by 1 before submit; any other value is kept.
        if (orderParam.paymentType == 0) {
            orderParam.paymentType = 1
        }
        CommonActivity.fragmentHelper.showFragment(LogisticsSureFragment(orderParam))
    }

    /**
     * Row layout: position 0 is the sender row, positions 1 to n are the n destinations, and
     * position n+1 is the footer with goods, quantity, services, insurance, time and the submit
     * button.
     */
    class HalfWaysAdapter(private val fragment:LogisticsCreateFragment):BaseListAdapter<LogisticsHalfWaysEntity>() {
        private val footViewType2 =1003
        private val topViewType=1002

        /**
         * Ignores page: it always reports success and serves the fragment's whole destination
         * list.
         */
        override fun loadPage(page: Int, callBack: (List<LogisticsHalfWaysEntity>?) -> Unit) {
            fragment.listView?.loadingLayout?.result = LoadingLayout.LoadingResult.Success
            // Adds a blank destination when the list is empty, so the form always has a receiver
            // row to fill.
            if (fragment.destinations != null&&fragment.destinations!!.size==0){
                val logisticsHalfWaysEntity=LogisticsHalfWaysEntity()
                fragment.destinations!!.add(logisticsHalfWaysEntity)
            }
            // The insurance lookup reads the receiver from the order parameter.
            fragment.prepareReceiverInfo()
            callBack(fragment.destinations)
        }

        override fun getItemCount(): Int {
           // Adds the sender row and the footer. With two destinations, itemCount is 4 and the
           // footer sits at position 3.
           return super.getItemCount()+2
        }

        override fun createItemView(inflater: LayoutInflater, viewType: Int): View {
           return if (viewType==topViewType){
               inflater.inflate(R.layout.logistics_create_item_top,null)
           }else if (viewType==footViewType2) {
               inflater.inflate(R.layout.logistics_create_item_foot, null)
           }
            else {
               inflater.inflate(R.layout.logistics_create_item, null)
           }
        }

        override fun getItemViewType(position: Int): Int {
            return if (position==0){
               topViewType
            }else if (position==itemCount-1){
                footViewType2
           }else{
               super.getItemViewType(position)
           }
        }

        override fun bindItemView(holder: ViewHolder<*>, entity: LogisticsHalfWaysEntity?, position: Int) {
            //起点
            if (position==0){
                val tvContact=holder.getView<TextView>(R.id.tv_contact)
                val tvContactCity = holder.getView<TextView>(R.id.tv_contactCity)
                val tvAddress = holder.getView<TextView>(R.id.tvAddress)
                val btnStart=holder.getView<LinearLayout>(R.id.btnStart)
                val line3= holder.getView<View>(R.id.line3)
                //开始不显示
                tvContact.visibility = View.GONE
                tvContactCity.visibility = View.GONE
                line3.visibility=View.INVISIBLE
                // The contact lines and line3 appear only when at least one sender field is set.
                if (!TextUtils.isEmpty(fragment.orderParam.senderAddressName)
                    ||!TextUtils.isEmpty(fragment.orderParam.senderContact)
                    ||!TextUtils.isEmpty(fragment.orderParam.senderPhone)
                    ||!TextUtils.isEmpty(fragment.orderParam.senderSiteName)
                    ||!TextUtils.isEmpty(fragment.orderParam.senderStreet)
                ) {
                   //赋值显示
                    tvContact.visibility = View.VISIBLE
                    tvContactCity.visibility = View.VISIBLE
                    tvAddress.text = fragment.orderParam.senderAddressName
                    // An empty name shows a single space, which submitOrder still treats as no
                    // sender after trimming.
                    if (TextUtils.isEmpty(fragment.orderParam.senderAddressName)){
                        tvAddress.text=" "
                    }
                    tvContact.text =
                        "${fragment.orderParam.senderContact}   ${fragment.orderParam.senderPhone}"
                    tvContactCity.text =
                        "${fragment.orderParam.senderSiteName}   ${fragment.orderParam.senderStreet}"
                    line3.visibility=View.VISIBLE
                }
                fragment.senderAddressText=tvAddress.text.toString()
                btnStart.setOnClickListener(StartPointClickListener(fragment))

            }else if (position==itemCount-1){
                //底部
                val addAddressLayout=holder.getView<LinearLayout>(R.id.btnAddAddress)
                val etGoods = holder.getView<EditText>(R.id.etGoods)
                val ivIncrement=holder.getView<ImageView>(R.id.iv_increment)
                val etQuantity = holder.getView<EditText>(R.id.etQuantity)
                val ivDecrement=holder.getView<ImageView>(R.id.iv_decrement)
                val btnInsurance=holder.getView<FrameLayout>(R.id.btnInsurance)
                val tvInsurance=holder.getView<TextView>(R.id.tvInsurance)
                val btnService=holder.getView<FrameLayout>(R.id.btnService)
                val tvService=holder.getView<TextView>(R.id.tvService)
                val radioLayout=holder.getView<RadioLayout>(R.id.radioLayout)
                val timePickLayout=holder.getView<FrameLayout>(R.id.timePickLayout)
                val tvTime=holder.getView<TextView>(R.id.tv_logisticpick)
                val tvTimeNote=holder.getView<TextView>(R.id.tvAppendFee)
                val btnCreateOrder=holder.getView<Button>(R.id.btnCreateOrder)

               //提交订单
                btnCreateOrder.setOnClickListener(SubmitOrderClickListener(fragment,tvTime,etGoods,etQuantity))
                //服务选择
                btnService.setOnClickListener(ServiceSelectClickListener(fragment,tvService))
                //添加目的地
                addAddressLayout.setOnClickListener(AddDestinationClickListener(fragment, this@HalfWaysAdapter))
                //数量加一
                ivIncrement.setOnClickListener(IncrementClickListener(etQuantity))
                //数量减1
                ivDecrement.setOnClickListener(DecrementClickListener(etQuantity))
                //时间选择
                radioLayout.setOnCheckedChangeListener(RadioCheckedListener(fragment,timePickLayout,tvTimeNote,tvTime))
                timePickLayout.setOnClickListener(RefreshItemClickListener(fragment, this@HalfWaysAdapter, tvTime, tvTimeNote, position)
                )
                btnInsurance.setOnClickListener(RouteSearchClickListener(fragment, this@HalfWaysAdapter, etGoods))
                //保险初始化
                if (!TextUtils.isEmpty(fragment.insuranceOrder.content)){
                    etGoods.setText(fragment.insuranceOrder.content)
                }
                // The summary appears only once an applicant is set, the same test submitOrder
                // uses to attach insurance.
                if (!TextUtils.isEmpty(fragment.insuranceOrder.applicant)){
                    //投保
                    tvInsurance.text = "保额￥${MoneyFormatter.formatMoney(fragment.insuranceOrder.coverage)} 保费￥${MoneyFormatter.formatMoney(fragment.insuranceOrder.insuranceAmount)}"
                }

            }else{
                val tvAddress=holder.getView<TextView>(R.id.tvaddr)
                val tvLocation=holder.getView<TextView>(R.id.tv_location)
                val tvLocationContact=holder.getView<TextView>(R.id.tv_location_contact)
                val btnEnd=holder.getView<LinearLayout>(R.id.btnEnd)
                val iv_img = holder.getView<ImageView>(R.id.iv)
                val line2 = holder.getView<View>(R.id.line2)
                val line1 = holder.getView<View>(R.id.line1)
                //隐藏
                tvLocation.visibility = View.GONE
                tvLocationContact.visibility = View.GONE
                line1.visibility = View.INVISIBLE
                line2.visibility = View.INVISIBLE
                //中间添加地址
                if (!TextUtils.isEmpty(fragment.destinations!![position-1].contact)
                    ||!TextUtils.isEmpty(fragment.destinations!![position-1].phone)){
                    tvLocationContact.text = "${fragment.destinations!![position-1].contact}   ${fragment.destinations!![position-1].phone}"
                    tvLocationContact.visibility = View.VISIBLE
                   // The last destination row shows only line1, and earlier rows show both lines.
                   // Example: with three destinations itemCount is 5, so rows 1 and 2 show both
                   // and row 3 shows only line1.
                   if (position==itemCount-2){
                       line1.visibility = View.VISIBLE
                       line2.visibility=View.INVISIBLE
                   }else{
                       line1.visibility = View.VISIBLE
                       line2.visibility=View.VISIBLE
                   }
                }
                if ( !TextUtils.isEmpty(fragment.destinations!![position-1].siteName) ||!TextUtils.isEmpty(fragment.destinations!![position-1].street)){
                    tvLocation.text = "${fragment.destinations!![position-1].siteName}  ${fragment.destinations!![position-1].street}"
                    tvLocation.visibility = View.VISIBLE
                }
                tvAddress.text = fragment.destinations!![position-1].addressName
                if (TextUtils.isEmpty(fragment.destinations!![position-1].addressName)){
                    tvAddress.text=" "
                }
                // With neither detail line shown, the row counts as unfilled: the placeholder
                // space is cleared so the hint shows.
                if (tvLocation.visibility==View.GONE&&tvLocationContact.visibility==View.GONE){
                    tvAddress.text=""
                    tvAddress.hint="请输入目的地"
                }

                //结束点选择
                btnEnd.setOnClickListener(EndPointClickListener(fragment, position))
                //删除或覆加地址
                if (fragment.destinations!!.size < 2) {
                    iv_img.setImageResource(R.mipmap.ic_right)
                    iv_img.setOnClickListener(EndPointAddClickListener(fragment, position))
                } else {
                    iv_img.setImageResource(R.mipmap.logistics_delitem)
                    iv_img.setOnClickListener(RemoveDestinationClickListener(fragment, this@HalfWaysAdapter, position))
                }
            }
        }

    }
}
