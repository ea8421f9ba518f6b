package com.torravex.ui

import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.os.Bundle
import android.os.Looper
import android.support.v7.view.menu.ActionMenuItemView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.ImageViewerActivity
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.util.ResultCallback
import com.quasalix.core.util.ResultCallback2
import com.torravex.AppConfig
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.api.DeliveryApi
import com.torravex.model.AddressEntity
import com.torravex.model.DeliverySendAddressEntity
import com.torravex.model.ExpressCreatOrderEntity
import com.torravex.model.ExpressOrderEntity
import com.torravex.standin.DeliveryRoutes
import com.torravex.standin.ExpressRoutes
import com.torravex.standin.StandInServer
import com.torravex.ui.Express.CreateExpressOrderFragment
import com.torravex.ui.Express.ExpressCollectionInfoFragment
import com.torravex.ui.Express.ExpressLogisticsChoiceActivity
import com.torravex.ui.Express.ExpressLogisticsChoiceFragment
import com.torravex.ui.Express.ExpressOrderAdapter
import com.torravex.ui.Express.ExpressOrderFragment
import com.torravex.ui.Express.ExpressOrderStatusFragment
import com.torravex.ui.Express.ExpressUnKnowFreightFragment
import com.torravex.ui.Express.InsuranceFragment
import com.torravex.ui.delivery.CameraActivity
import com.torravex.ui.logistics.CarFragment
import com.torravex.ui.me.PayWayFragment
import com.torravex.ui.delivery.DeliveryCreateFragment
import com.torravex.ui.delivery.DeliveryHintFragment
import com.torravex.ui.delivery.DeliverySendAddressFragment
import com.torravex.ui.ScreenDriver.closeAll
import com.torravex.ui.ScreenDriver.open
import com.torravex.ui.ScreenDriver.toast
import com.torravex.ui.tools.WeightCalculateActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ExpressDeliveryTest {
    private val server = StandInServer.start()
    private val app get() = HsbApplication.instance
    private val mobile = "13800138000"

    @Before
    fun resetServer() = server.reset()

    @After
    fun tearDown() = closeAll(server)

    /** Runs the main looper half a second on: progress dialogs show, dialog animations end. */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS)

    private fun waitFor(done: () -> Boolean) = ScreenDriver.waitFor("the screen", done)

    /**
     * A non-null result is the login error text, which the assertion then shows.
     */
    private fun logIn() = assertNull(ScreenDriver.logIn(mobile))

    /**
     * This is an unchecked cast, so it must only be called while a CommonActivity is current;
     * otherwise a ClassCastException ends the test.
     */
    private fun host(): CommonActivity = BaseActivity.currentActivity as CommonActivity
    /**
     * Searches the current fragment's view when there is one, so an id that exists only in the
     * activity around it is not found. Without a fragment view it falls back to the whole window.
     * Dialog views live in other windows and are read through dialog() instead.
     */
    private fun <T : View> find(id: Int): T = (host().currentFragment?.view ?: host().window.decorView).findViewById(id)
    private fun type(id: Int, text: String) = find<EditText>(id).setText(text)
    private fun click(id: Int) = find<View>(id).performClick()

    /** Row i of the list, once laid out. */
    private fun row(list: RecyclerView, i: Int): View {
        // Measures and lays out again on every pass, because rows are bound only after the list's
        // data arrives. The list is 720 px wide and as tall as its content, up to 4000 px.
        waitFor {
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
            list.layout(0, 0, 720, list.measuredHeight)
            list.findViewHolderForAdapterPosition(i) != null
        }
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun clickRow(list: RecyclerView, i: Int) {
        row(list, i).performClick()
        // The half-second idle lets what the click opens, such as a dialog or a fragment, settle
        // before the caller reads it.
        idle()
    }

    private fun dialog() = ShadowDialog.getLatestDialog()
    /** The list of the dialog showing now (a progress dialog may show first). */
    private fun dialogList(): RecyclerView {
        // Both checks are needed: a progress dialog can be the latest dialog first and has no
        // list, so the wait lasts until the list dialog replaces it.
        waitFor { dialog()?.isShowing == true && dialog().findViewById<View>(R.id.listView) is DefaultListView }
        return (dialog().findViewById<View>(R.id.listView) as DefaultListView).rvList
    }

    /** Logged in with one express receiver in the address book. */
    private fun addReceiver() {
        // Logs in first and then waits for the save, so the form opened next finds the receiver in
        // the address book.
        logIn()
        // the receiver as the address book's express tab keeps it (天河区 is district 111 there)
        val receiver = AddressEntity()
        // The ids are kept as the address book keeps them. districtId 111 is the same district
        // later passed to InsuranceFragment and set on createOrder's orders.
        receiver.serviceType = 2
        receiver.name = "张三"
        receiver.mobile = "13900139000"
        receiver.address = "广东省广州市天河区体育西路1号"
        receiver.addressName = "体育西路1号"
        receiver.provinceId = 1
        receiver.cityId = 11
        receiver.districtId = 111
        var saved = false
        app.logisticsManager.saveAddress(receiver, object : ResultCallback {
            override fun onResult(error: String?) {
                saved = error == null
            }
        })
        // saved turns true only for a null error, so a failed save times out here rather than
        // later in the form.
        waitFor { saved }
    }

    /** On the express order form, as HomeFragment opens it once the service is open here. */
    private fun openForm() {
        addReceiver()
        open(CreateExpressOrderFragment())
    }

    private fun pickReceiver() {
        // Typing in the receiver field lists matching address-book entries in rvAddress; with one
        // receiver saved, row 0 is 张三.
        type(R.id.etReceiver, "张")
        clickRow(find(R.id.rvAddress), 0)
    }

    private fun submitExpecting(message: String) {
        // The toast is read straight after the click without idling, so each field check must show
        // its toast before any request.
        click(R.id.btnSubmit)
        assertEquals(message, toast())
    }

    @Test
    fun expressOrderIsCreatedFromTheAddressBookAndCancelledBeforePickup() {
        addReceiver()
        // the choice screen: its fragment form opens the car types, its activity the express form
        open(ExpressLogisticsChoiceFragment())
        click(R.id.btnLogistics)
        waitFor { host().currentFragment is CarFragment }
        val choice = Robolectric.buildActivity(ExpressLogisticsChoiceActivity::class.java).setup().get()
        choice.findViewById<View>(R.id.btnExpress).performClick()
        idle()
        assertTrue(choice.currentFragment is CreateExpressOrderFragment)

        pickReceiver()
        assertEquals("13900139000", find<EditText>(R.id.etPhone).text.toString())
        assertEquals("广东省广州市天河区", find<TextView>(R.id.tvRegion).text.toString())
        // The estimate comes from a request, hence the wait; startsWith leaves room for anything
        // after the fixed text.
        waitFor { find<TextView>(R.id.tvEstimate).text.startsWith("预估运费：￥10.00起") }
        type(R.id.etGoods, "衣服")
        type(R.id.etAmount, "2")
        click(R.id.btnServiceType)
        // In the service type dialog, row 1 is 当日达. In the pay type dialog, row 0 is 寄付, while row
        // 1 later shows as 到付 on a created order.
        clickRow(dialogList(), 1)
        waitFor { find<TextView>(R.id.tvServiceType).text.toString() == "当日达" }
        click(R.id.btnPayType)
        clickRow(dialogList(), 0)
        waitFor { find<TextView>(R.id.tvPayType).text.toString() == "寄付" }
        click(R.id.btnSubmit)
        // Success toasts come after the server's answer, so they are waited for rather than read
        // at once.
        waitFor { toast() == "下单成功" }

        idle()
        val main = host()
        // The host that is current after the submit shows ExpressOrderFragment, with the receiver
        // and service type just chosen.
        assertTrue(main.currentFragment is ExpressOrderFragment)
        assertEquals("张三  13900139000", find<TextView>(R.id.tvReceiver).text.toString())
        assertEquals("当日达", find<TextView>(R.id.tvServiceType).text.toString())
        click(R.id.btnCancel)
        // The confirm dialog comes from the core library, so its OK button has the core package's
        // id.
        ShadowDialog.getLatestDialog().findViewById<View>(com.quasalix.core.R.id.btnOk).performClick()
        waitFor { toast() == "订单已取消" }
        // The order screen leaves only once the server has confirmed the cancel.
        waitFor { main.currentFragment !is ExpressOrderFragment }
    }

    @Test
    fun expressFormChecksItsFieldsQuotesFreightAndInsurance() {
        openForm()
        // The coupon is added after the form opened; it still appears in the quotes and the coupon
        // list, which load later.
        server.addCoupon(mobile, "运费券", 5.0, 8.0, 30, false)
        submitExpecting("请选择收件人")
        pickReceiver()
        // A five-digit number fails the phone check, while the hyphenated landline number passes,
        // so the next complaint moves on to the goods.
        type(R.id.etPhone, "12345")
        submitExpecting("请输入正确的收件人电话")
        type(R.id.etPhone, "020-87654321")
        submitExpecting("请输入物品描述")
        type(R.id.etGoods, "样品")
        // Zero pieces count as no amount entered.
        type(R.id.etAmount, "0")
        submitExpecting("请输入物品件数")
        type(R.id.etAmount, "1")
        submitExpecting("请选择快递类型")

        // freight: both weight and volume above zero; a leading "." reads "0."; the best coupon is shown
        click(R.id.btnFreight)
        val freight = dialog()
        // The weight field turns a lone "." into "0.". With a weight alone, OK stays disabled; it
        // is enabled once the volume is above zero too.
        freight.findViewById<EditText>(R.id.etWeight).setText(".")
        assertEquals("0.", freight.findViewById<EditText>(R.id.etWeight).text.toString())
        freight.findViewById<EditText>(R.id.etWeight).setText("4")
        assertFalse(freight.findViewById<View>(R.id.btnOk).isEnabled)
        freight.findViewById<EditText>(R.id.etVolume).setText("0.01")
        freight.findViewById<View>(R.id.btnOk).performClick()
        val quotes = freight.findViewById<RecyclerView>(R.id.listView)
        // Row 0 is the 10.00 quote, and row 1 the 15.00 one with the coupon tip. Picking row 1
        // closes the dialog and sets its service, 当日达, and its price as the estimate.
        assertEquals("￥10.00", row(quotes, 0).findViewById<TextView>(R.id.tvFee).text.toString())
        assertEquals("￥15.00", row(quotes, 1).findViewById<TextView>(R.id.tvFee).text.toString())
        assertEquals("用券优惠5.0元", row(quotes, 1).findViewById<TextView>(R.id.tvTip).text.toString())
        row(quotes, 1).findViewById<View>(R.id.ivSelect).performClick()
        idle()
        assertFalse(freight.isShowing)
        assertEquals("当日达", find<TextView>(R.id.tvServiceType).text.toString())
        assertEquals("预估运费：￥15.00", find<TextView>(R.id.tvEstimate).text.toString())

        submitExpecting("请选择支付方式")
        click(R.id.btnPayType)
        clickRow(dialogList(), 1)
        // With cash on delivery on and delivery off, the form asks first for the collection amount
        // and then for a site.
        find<CheckBox>(R.id.cbCod).isChecked = true
        find<CheckBox>(R.id.cbDelivery).isChecked = false
        submitExpecting("请输入代收货款金额")
        type(R.id.etCod, "100")
        submitExpecting("请选择配送点")
        click(R.id.btnSite)
        clickRow(dialogList(), 0)
        assertEquals("白云配送点", find<TextView>(R.id.tvSite).text.toString())

        // insurance: value and insured name are required; the quote is rounded half-even to 0.1
        click(R.id.btnInsurance)
        idle()
        // The insurance form takes the goods description from the order form and hides the
        // applicant field and the confirm button.
        assertEquals("样品", find<EditText>(R.id.etContent).text.toString())
        assertEquals(View.GONE, find<View>(R.id.etApplicant).visibility)
        assertEquals(View.GONE, find<View>(R.id.btnConfirm).visibility)
        submitExpecting("货物价值不能为空")
        type(R.id.etValue, "40000")
        // The 30000 limit is checked while the value is typed, without a submit, so its toast is
        // waited for.
        waitFor { toast() == "货物价值不能超过30000元" }
        type(R.id.etValue, "2450")
        // 12.2 is the full premium and 9.8 the discounted one that tvPromotion names. Both show
        // one decimal, while the order form shows the discounted one as ￥9.80.
        waitFor { find<TextView>(R.id.tvRealPrice).text.toString() == "12.2" }
        assertEquals("9.8", find<TextView>(R.id.tvPrice).text.toString())
        assertEquals("保费8折优惠", find<TextView>(R.id.tvPromotion).text.toString())
        submitExpecting("被保险人姓名不能为空")
        type(R.id.etName, "李四")
        click(R.id.btnSubmit)
        waitFor { host().currentFragment is CreateExpressOrderFragment }
        // Back on the order form, the insured value and the premium are shown with two decimals.
        assertEquals("保额￥2450.00，保费￥9.80", find<TextView>(R.id.tvInsurance).text.toString())

        // the coupon comes from the coupon list
        click(R.id.btnCoupon)
        idle()
        // The coupon list replaces the form as the host's fragment. Picking row 0 returns to the
        // form, which names the coupon by amount and title.
        clickRow((host().currentFragment!!.view as DefaultListView).rvList, 0)
        waitFor { host().currentFragment is CreateExpressOrderFragment }
        assertEquals("￥5 运费券", find<TextView>(R.id.tvCoupon).text.toString())

        click(R.id.btnSubmit)
        waitFor { toast() == "下单成功" }
        idle()
        // The created order shows the pay type chosen as row 1 and the discounted premium. Its
        // collection screen shows the amount as a Double.
        assertEquals("到付", find<TextView>(R.id.tvPayType).text.toString())
        assertEquals("￥9.80", find<TextView>(R.id.tvInsurance).text.toString())
        click(R.id.llCod)
        idle()
        assertEquals("100.0", find<TextView>(R.id.tvCollection).text.toString())
    }

    @Test
    fun expressScreensKeepTheirOrderAndInsuranceFormWhenRecreated() {
        logIn()
        val order = ExpressOrderEntity()
        order.codAmount = 100.0
        // openController returns the controller, so recreate() can rebuild the activity as after a
        // rotation. Each fragment must keep its constructor argument across the re-creation for
        // these values to show.
        val collection = ScreenDriver.openController(ExpressCollectionInfoFragment(order))
        collection.recreate()
        idle()
        assertEquals("100.0", find<TextView>(R.id.tvCollection).text.toString())

        // the re-created insurance form still has the goods and the district: a value is quoted
        ScreenDriver.openController(InsuranceFragment("样品", 111)).recreate()
        idle()
        assertEquals("样品", find<EditText>(R.id.etContent).text.toString())
        type(R.id.etValue, "2450")
        waitFor { find<TextView>(R.id.tvRealPrice).text.toString() == "12.2" }
    }

    /** Stands in for the Orders tab (OrderFragment): one express order list of a search type. */
    class OrdersTab(private val type: Int) : CommonFragment() {
        /**
         * Each list is a DefaultListView bound to an ExpressOrderAdapter on its loading layout.
         * type chooses the search: 2 lists the picked-up order and 4 the cancelled one in the
         * tests below.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
                DefaultListView(inflater.context).also { it.setDataAdapter(ExpressOrderAdapter(it.loadingLayout, type)) }
    }

    /**
     * Creates an order directly through the manager, with a fixed receiver and goods in district
     * 111. coupon, when given, is the code addCoupon returned. data!! fails the test if the server
     * refuses the order.
     */
    private fun createOrder(coupon: String?): Int {
        val order = ExpressCreatOrderEntity()
        order.receiverDistrictId = 111
        order.receiverContact = "张三"
        order.receiverPhone = "13900139000"
        order.receiverAddress = "广东省广州市天河区体育西路1号"
        order.goodsDesc = "样品"
        order.goodsAmount = 1
        order.serviceTypeId = 1
        order.paymentType = 1
        order.needDelivery = true
        order.couponCode = coupon
        var id = 0
        app.logisticsManager.createExpressOrder(order, object : ResultCallback2<ExpressOrderEntity>() {
            override fun onResult(error: String?, data: ExpressOrderEntity?) {
                id = data!!.id
            }
        })
        // Order ids are above zero, so 0 means no answer yet.
        waitFor { id > 0 }
        return id
    }

    private fun tips(list: RecyclerView, i: Int) = row(list, i).findViewById<TextView>(R.id.tvTips).text.toString()

    @Test
    fun orderScreensKeepTheirOrderWhenRecreated() {
        logIn()
        val id = createOrder(null)
        var order: ExpressOrderEntity? = null
        // loadOrder fetches the order as the screens receive it, so each screen below starts from
        // the server's copy.
        ExpressOrderFragment.loadOrder(id) { order = it }
        waitFor { order != null }
        // opened as ExpressOrderAdapter opens them, then re-created as after a rotation
        for (screen in listOf(ExpressOrderFragment(order!!), ExpressOrderStatusFragment(order!!), ExpressUnKnowFreightFragment(order!!))) {
            val controller = ScreenDriver.openController(screen)
            // Settling before recreate lets each screen's own loads finish, so it is the
            // re-created screen that is checked, not a late answer.
            ScreenDriver.settle { server.requests().size }
            controller.recreate()
            idle()
            assertEquals(id.toString(), controller.get().findViewById<TextView>(R.id.tvOrderNo).text.toString())
            assertEquals("张三  13900139000", controller.get().findViewById<TextView>(R.id.tvReceiver).text.toString())
        }
    }

    @Test
    fun orderListOpensEachOrderByStatusAndSettlesTheFreight() {
        logIn()
        val picked = createOrder(server.addCoupon(mobile, "运费券", 5.0, 8.0, 30, false))
        ExpressRoutes.pickUp(server, picked)
        open(OrdersTab(2))
        val orders = (host().currentFragment!!.view as DefaultListView).rvList
        // Search type 2 lists the picked-up order. Its tip, its freight screen and the hidden pay
        // button all show that the freight is not yet known.
        assertEquals("待揽件", tips(orders, 0))
        clickRow(orders, 0)
        assertTrue(host().currentFragment is ExpressUnKnowFreightFragment)
        waitFor { find<TextView>(R.id.tvTips).text.toString() == "快递员已揽件，称重后确认运费" }
        assertEquals("运费待确认", find<TextView>(R.id.tvFreight).text.toString())
        assertEquals(View.GONE, find<View>(R.id.btnPay).visibility)

        // weighed: 3 kg, 0.02 m³ by 标准快递 is the 10 元 start price; the 5 元 coupon applies from 8 元
        ExpressRoutes.weigh(server, picked, 3.0, 0.02)
        // After weighing, going back and refreshing reloads the list: the 10 元 freight minus the 5
        // 元 coupon leaves 待付 5.0.
        host().handleBackPress()
        idle()
        (host().currentFragment!!.view as DefaultListView).refresh()
        waitFor { tips(orders, 0) == "待付：¥5.0" }
        clickRow(orders, 0)
        waitFor { find<TextView>(R.id.tvFreight).text.toString() == "￥10.00" }
        assertEquals("￥5.00", find<TextView>(R.id.tvPayAmount).text.toString())
        assertEquals(View.VISIBLE, find<View>(R.id.btnPay).visibility)

        // the cashier asks for the 5 元; leaving it unpaid leaves the order unpaid
        val freightHost = host()
        click(R.id.btnPay)
        // Pay starts a new CommonActivity with the cashier, sent as a started intent that follow
        // builds.
        waitFor { shadowOf(freightHost).peekNextStartedActivity() != null }
        val cashier = follow(freightHost)
        assertTrue(cashier.currentFragment is PayWayFragment)
        assertEquals("¥5.00", find<TextView>(R.id.tvPrice).text.toString())
        // Leaving the cashier unpaid returns to the freight screen with its pay button still
        // shown.
        cashier.handleBackPress()
        idle()
        assertEquals(View.VISIBLE, find<View>(R.id.btnPay).visibility)
        // paid (as WeChat would confirm): the cashier answers at once and the order shows it
        assertTrue(server.markPaid("EXPRESS", picked))
        click(R.id.btnPay)
        waitFor { find<TextView>(R.id.tvTips).text.toString() == "运费已支付，等待配送" }
        assertEquals(View.GONE, find<View>(R.id.btnPay).visibility)

        // a cancelled order opens its tracking
        val cancelled = createOrder(null)
        var result: Boolean? = null
        app.logisticsManager.cancelExpressOrder(cancelled, object : ResultCallback2<Boolean>() {
            override fun onResult(error: String?, data: Boolean?) {
                result = data
            }
        })
        // The wait holds only for a true answer, so an error or false times out here.
        waitFor { result == true }
        open(OrdersTab(4))
        clickRow((host().currentFragment!!.view as DefaultListView).rvList, 0)
        assertEquals("已取消", find<TextView>(R.id.tvStatus).text.toString())
        val tracking = find<DefaultListView>(R.id.listView).rvList
        // Tracking loads on its own, hence the wait for two entries, with the cancel entry on row
        // 0.
        waitFor { tracking.adapter!!.itemCount == 2 }
        assertEquals("订单已取消", row(tracking, 0).findViewById<TextView>(R.id.tvDesc).text.toString())
    }

    /** The CommonActivity that from started last (pushFragment), now running. */
    private fun follow(from: BaseActivity): CommonActivity {
        // nextStartedActivity takes the intent off the shadow's queue, so each started screen is
        // followed only once.
        val next = Robolectric.buildActivity(CommonActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        idle()
        return next
    }

    /** Opens the camera from the waybill list's add row, takes count photos and returns them. */
    private fun takePhotos(count: Int): CameraActivity {
        val create = host()
        val rows = find<RecyclerView>(R.id.rvList)
        // The last row of the waybill list is the add row, whose image opens the camera for a
        // result.
        row(rows, rows.adapter!!.itemCount - 1).findViewById<View>(R.id.imageView).performClick()
        // Kept in cameraIntent because returnPhotos must answer this same request, so takePhotos
        // has to run before returnPhotos.
        cameraIntent = shadowOf(create).nextStartedActivityForResult.intent
        val camera = Robolectric.buildActivity(CameraActivity::class.java, cameraIntent).setup().get()
        repeat(count) {
            camera.findViewById<View>(R.id.btnCapture).performClick()
            // Reads the activity's camera field by reflection. Firing its autofocus callback with
            // success lets each capture go on to take the photo.
            val device = ReflectionHelpers.getField<Camera>(camera, "camera")
            shadowOf(device).invokeAutoFocusCallback(true, device)
            idle()
        }
        // Robolectric's camera hands over an empty picture: the sensor's bytes are put in its place
        File(AppConfig.instance.getFileDir(), "Temp").listFiles()!!.filter { it.length() == 0L }.forEach { it.writeBytes(byteArrayOf(-1, -40, -1, -39)) }
        return camera
    }

    private var cameraIntent: Intent? = null

    private fun returnPhotos(camera: CameraActivity) {
        camera.findViewById<View>(R.id.tvSubmit).performClick()
        // The camera's result intent is handed back to the host for the request takePhotos saved,
        // as the system would after the camera finishes.
        shadowOf(host()).receiveResult(cameraIntent, Activity.RESULT_OK, shadowOf(camera).resultIntent)
        idle()
    }

    @Test
    fun deliveryGoesFromTheHintThroughTheSenderAddressToAnOrderWithWaybillPhotos() {
        logIn()
        // HomeFragment shows the hint while there is no sender address
        var answered = false
        var address: DeliverySendAddressEntity? = null
        app.deliveryManager.fetchSendAddress(object : ResultCallback2<DeliverySendAddressEntity>() {
            override fun onResult(error: String?, data: DeliverySendAddressEntity?) {
                address = data
                answered = true
            }
        })
        waitFor { answered }
        assertNull(address)
        open(DeliveryHintFragment())
        val hint = host()
        click(R.id.btnSubmit)
        // The hint finishes and starts the sender address screen, which follow builds. That screen
        // in turn finishes after its save and starts the create form.
        assertTrue(hint.isFinishing)
        follow(hint)
        type(R.id.etContact, "王五")
        type(R.id.etPhone, "13700137000")
        type(R.id.etAddressDetail, "白云区机场路1号")
        val addressHost = host()
        click(R.id.btnSubmit)
        waitFor { addressHost.isFinishing }
        follow(addressHost)
        assertTrue(host().currentFragment is DeliveryCreateFragment)

        returnPhotos(takePhotos(1))
        // One photo gives three rows: the header, the photo and the add row.
        assertEquals(3, find<RecyclerView>(R.id.rvList).adapter!!.itemCount)
        click(R.id.btnSubmit)
        waitFor { toast() == "下单成功" }
        // back to the running tabs: MainActivity comes to the front and the forms above it close
        val tabs = app.packageManager.resolveActivity(shadowOf(host()).nextStartedActivity, 0)!!.activityInfo
        assertEquals(MainActivity::class.java.name to android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK, tabs.name to tabs.launchMode)
        val order = DeliveryRoutes.orders(server).single()
        assertEquals(1, order.get("expressCompanyId").asInt)
        assertEquals(1, order.getAsJsonArray("listOfSpExpressImage").size())
        assertEquals("王五", order.getAsJsonObject("sender").get("contact").asString)
    }

    private fun menuItem(view: View, title: String): View? {
        // Depth-first search for the toolbar's menu item view with the title; returns null when no
        // such item is shown as a view.
        if (view is ActionMenuItemView && view.itemData.title == title) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) menuItem(view.getChildAt(i), title)?.let { return it }
        return null
    }

    @Test
    fun senderAddressAndWaybillPhotoRules() {
        logIn()
        open(DeliverySendAddressFragment())
        submitExpecting("请输入发货人姓名")
        type(R.id.etContact, "王五")
        submitExpecting("请输入发货人联系电话")
        type(R.id.etPhone, "13700137000")
        submitExpecting("请输入发货详细地址")
        type(R.id.etAddressDetail, "白云区机场路1号")
        val addressHost = host()
        click(R.id.btnSubmit)
        waitFor { addressHost.isFinishing }
        follow(addressHost)
        // With the address saved, submitting without photos stops at the waybill photo check.
        submitExpecting("请拍照快递单")

        // ten photos at most, in the camera and in the waybill list (header, photos, no add row)
        val camera = takePhotos(10)
        // An eleventh capture is refused with a toast, and the camera keeps ten.
        camera.findViewById<View>(R.id.btnCapture).performClick()
        assertEquals("只能拍照十张图片", toast())
        assertEquals(10, camera.findViewById<RecyclerView>(R.id.rvList).adapter!!.itemCount)
        returnPhotos(camera)
        val rows = find<RecyclerView>(R.id.rvList)
        // Ten photos give eleven rows: the header and ten photos, with the add row dropped at the
        // limit.
        assertEquals(11, rows.adapter!!.itemCount)

        // the viewer opens on the tapped photo and deletes it; the add row comes back
        row(rows, 1).findViewById<View>(R.id.imageView).performClick()
        val viewerIntent = shadowOf(host()).nextStartedActivityForResult.intent
        // Row 1 is the first photo and opens the viewer at position 0, since the header takes row
        // 0.
        assertEquals(0, viewerIntent.getIntExtra(ImageViewerActivity.positionKey, -1))
        val viewer = Robolectric.buildActivity(ImageViewerActivity::class.java, viewerIntent).setup().get()
        idle()
        menuItem(viewer.window.decorView, "删除")!!.performClick()
        viewer.finish()
        shadowOf(host()).receiveResult(viewerIntent, Activity.RESULT_OK, shadowOf(viewer).resultIntent)
        idle()
        // After one deletion there are nine photos, so the add row returns and the count stays at
        // 11; row 1 is numbered 1.
        assertEquals(11, rows.adapter!!.itemCount)
        assertEquals("1", row(rows, 1).findViewById<TextView>(R.id.tvNum).text.toString())

        // the menu edits the saved sender address
        menuItem(host().window.decorView, "设置发件地址")!!.performClick()
        idle()
        // The menu opens the address form filled from the saved address, hence the wait.
        waitFor { find<EditText>(R.id.etContact).text.toString() == "王五" }
        type(R.id.etContact, "赵六")
        click(R.id.btnSubmit)
        waitFor { host().currentFragment is DeliveryCreateFragment }
        var saved: DeliverySendAddressEntity? = null
        // Read back through DeliveryApi, so the check is against what the server stored.
        DeliveryApi().fetchSendAddress(object : ResultCallback2<DeliverySendAddressEntity>() {
            override fun onResult(error: String?, data: DeliverySendAddressEntity?) {
                saved = data
            }
        })
        waitFor { saved != null }
        assertEquals("赵六", saved!!.contact)
    }

    @Test
    fun weightCalculatorAppliesTheFabricFormula() {
        val activity = Robolectric.buildActivity(WeightCalculateActivity::class.java).setup().get()
        fun weight(vararg values: String): String {
            listOf(R.id.etWarpDensity, R.id.etWarpBranch, R.id.etWeftDensity, R.id.etWeftBranch, R.id.etBreadth, R.id.etLength)
                    .forEachIndexed { i, id -> activity.findViewById<EditText>(id).setText(values[i]) }
            activity.findViewById<View>(R.id.btnCalculate).performClick()
            return activity.findViewById<TextView>(R.id.tvResultWeight).text.toString()
        }
        // (100/40 + 80/40) × 1.5 m × 0.582 × (91.44 m / 0.9144) / 1000
        assertEquals("0.39KG", weight("100", "40", "80", "40", "1.5", "91.44"))
        // thousands are grouped as typed and still read: (1000/40 + 80/40) × 1.5 × 0.582 × 100 / 1000
        assertEquals("2.36KG", weight("1000", "40", "80", "40", "1.5", "91.44"))
        // For the second case, 25 + 2 = 27; × 1.5 × 0.582 × 100 / 1000 = 2.357, shown as 2.36. The
        // typed 1000 stays in the field grouped as 1,000.
        assertEquals("1,000", activity.findViewById<EditText>(R.id.etWarpDensity).text.toString())
        // A zero warp branch or an empty breadth gives 0.00KG rather than an error.
        assertEquals("0.00KG", weight("100", "0", "80", "40", "1.5", "91.44"))
        assertEquals("0.00KG", weight("100", "40", "80", "40", "", "91.44"))
    }
}
