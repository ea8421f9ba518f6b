/*
 * Shows the car types offered for whole-vehicle delivery, with an optional banner row on top, and
 * sends a chosen car to the order-creation screen. The inner adapter fetches banners of type 9
 * first and asks for car types only after that call succeeds. Each bound row recomputes its
 * night-service window and traffic-restriction status into fragment-level fields, so those fields
 * hold only the last bound car's values. A row click reads the isLimit flag written during
 * binding, recomputes the night window, and then either asks the user to confirm the night fee or
 * opens the order screen directly.
 */
package com.torravex.ui.logistics

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.baidu.mobstat.StatService
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.LoadingListCallback
import com.quasalix.core.ui.webView.WebViewActivity
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.ConfirmDialog
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.ui.widget.LoadingLayout
import com.quasalix.core.util.ResultCallback2
import com.torravex.AppConfig
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.BannerEntity
import com.torravex.model.LogisticsCarEntity
import com.torravex.model.PromotionEntity
import com.torravex.ui.main.PromotionClickListener
import com.nostra13.universalimageloader.core.ImageLoader
import java.text.SimpleDateFormat
import java.util.Date

@SuppressLint("ValidFragment")
class CarFragment : CommonFragment() {
    private lateinit var listView: DefaultListView
    private lateinit var topHintView: TextView

    /**
     * Seconds since midnight for now and for the current car's night-service start and end. Both
     * updateNightState and selectCar write these.
     */
    private var currentTime: Long? = null
    private var nightStart: Long? = null
    private var nightEnd: Long? = null
    /**
     * inNightService is reset for each bound row and drives that row's night-fee line.
     * nightHintVisible is only ever set to true, so once any row falls inside its window the top
     * hint stays visible.
     */
    private var inNightService = false
    private var limited = false
    private var nightHintVisible = false

    /**
     * Restriction windows of the row being bound. They are cleared and refilled for each car
     * before its status text is built.
     */
    private var firstForbiddenTime: LogisticsCarEntity.CarTemplateEntity.CarForbiddenTimeResultEntity.CarForbiddenTimeListEntity? = null
    private var secondForbiddenTime: LogisticsCarEntity.CarTemplateEntity.CarForbiddenTimeResultEntity.CarForbiddenTimeListEntity? = null

    private val adapter = CarListAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so no container layout parameters are applied to the root
        // view.
        return inflater.inflate(R.layout.logistics_car, null)
    }

    /**
     * Needs the view created by onCreateView; the !! throws if this runs before that view exists,
     * which is why it is called from onViewCreated.
     */
    private fun findViews() {
        listView = view!!.findViewById(R.id.listView) as DefaultListView
        topHintView = view!!.findViewById(R.id.tvTopHint) as TextView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findViews()

        title = "整车配送"
        addMenuItem("收费标准", RuleMenuItemListener)

        listView.setDataAdapter(adapter)
    }

    /**
     * Opens the logistics fee page in a web view on the current activity and passes the account
     * token. Returning false leaves the click unconsumed.
     */
    private object RuleMenuItemListener : MenuItem.OnMenuItemClickListener {
        override fun onMenuItemClick(item: MenuItem): Boolean {
            WebViewActivity.launcher.launch(BaseActivity.currentActivity,
                    AppConfig.instance.logisticFeeUrl,
                    null,
                    null,
                    HsbApplication.instance.accountManager.getToken())
            return false
        }
    }

    private inner class CarListAdapter : BaseListAdapter<LogisticsCarEntity>() {
        private var banners: List<BannerEntity>? = null
        /**
         * Key used both to request the banner group and to look it up in the returned map.
         */
        private val bannerType: Int = 9

        /**
         * Every page load first fetches banners and then chains the car-type request inside the
         * banner callback, so car types are never requested in parallel with banners.
         */
        override fun loadPage(page: Int, callBack: (List<LogisticsCarEntity>?) -> Unit) {
            HsbApplication.instance.commonManager.fetchBanners(intArrayOf(bannerType), object : ResultCallback2<HashMap<Int, List<BannerEntity>>>() {
                override fun handleResult(error: String?, result: HashMap<Int, List<BannerEntity>>?) {
                    // A non-empty error marks the loading layout as failed and skips the car-type
                    // request, so no rows load. When the error is empty, result must be non-null
                    // or the !! throws.
                    if (!TextUtils.isEmpty(error)) {
                        listView.loadingLayout.result = LoadingLayout.LoadingResult.Error
                    } else {
                        if (result!!.containsKey(getBannerType())) {
                            setBanners(result[getBannerType()])
                        }
                        // The callback gets the page, the loading layout and the adapter's
                        // callBack, which is how the car list reaches BaseListAdapter.
                        HsbApplication.instance.logisticsManager.listCarTypes(object : LoadingListCallback<List<LogisticsCarEntity>>(
                                page, listView.loadingLayout, callBack) {})
                    }
                }
            })

        }

        /**
         * Adds one slot for the banner row only when at least one banner exists; for example, 3
         * cars plus banners gives 4 rows.
         */
        override fun getItemCount(): Int {
            return if (banners != null && banners!!.size > 0)
                super.getItemCount() + 1
            else
                super.getItemCount()
        }

        override fun getItemViewType(position: Int): Int {
            // 1000 marks the banner row, and createItemView checks for it to inflate the banner
            // layout.
            return if (banners != null && banners!!.size > 0 && position == 0) 1000
            else super.getItemViewType(position)
        }

        override fun createItemView(inflater: LayoutInflater, viewType: Int): View {
            return if (1000 == viewType)
                inflater.inflate(R.layout.logistics_car_item_banner, null)
            else
                inflater.inflate(R.layout.logistics_car_item, null)
        }

        /**
         * With banners present, position 0 shows only the first banner and later positions map to
         * items at position - 1, so row 2 binds item 1. Without banners, the passed item is used
         * as is.
         */
        override fun bindItemView(holder: ViewHolder<*>, item: LogisticsCarEntity?, position: Int) {
            var entity = item
            if (banners != null && banners!!.size > 0) {
                if (position == 0) {
                    val iv = holder.findView(R.id.ivBanner) as ImageView
                    ImageLoader.getInstance().displayImage(banners!![0].image, iv)

                    // Copies the banner into a promotion entity so the shared promotion click
                    // handler can route by target type and value.
                    val promotion = PromotionEntity.ListOfPromotionImageEntity()
                    promotion.id = banners!![0].id
                    promotion.targetType = banners!![0].targetType
                    promotion.targetValue = banners!![0].targetValue
                    iv.setOnClickListener(PromotionClickListener(promotion))
                    return
                } else
                    entity = getItems()[position - 1]
            }


            // Runs before the night row is filled, because it refreshes inNightService for this
            // car.
            updateNightState(entity)

            val tvStartPrice = holder.getView<TextView>(R.id.tvStartPrice)
            val tvLoad = holder.getView<TextView>(R.id.tvWeight)
            val tvSize = holder.getView<TextView>(R.id.tvSize)
            val tvLimit = holder.getView<TextView>(R.id.tvLimit)
            val ivLimit =
                    holder.getView<ImageView>(R.id.imgLimit)
            val llNight = holder.getView<View>(R.id.llNight)
            val tvNight = holder.getView<TextView>(R.id.tvNight)
            if (inNightService) {
                llNight.visibility = View.VISIBLE
                tvNight.text = "夜间服务: " + entity!!.nightServiceFee + "元/次"
            } else
                llNight.visibility = View.GONE

            val tvName = holder.getView<View>(com.quasalix.core.R.id.tvName) as TextView
            val ivIcon = holder.getView<View>(R.id.ivIcon) as ImageView

            // For example, startPrice 30, startRange 5 and price 2 give "(起步30元5公里,后续2/公里)". Both
            // load and loadUnit must be non-null.
            tvStartPrice.text = "(起步" + entity!!.startPrice + "元" + entity.startRange + "公里," + "后续" + entity.price + "/公里)"
            tvLoad.text = (entity.load!! + entity.loadUnit!!)
            tvSize.text = entity.volume

            tvName.text = entity.name
            ImageLoader.getInstance().displayImage(entity.icon, ivIcon)

            if (entity.carTemplate != null) {
                if (entity.carTemplate!!.carForbiddenTimeResult != null) {
                    val carForbiddenTimeResult = entity.carTemplate!!.carForbiddenTimeResult
                    // status picks the label. 0 means a restriction is coming in diffMinute
                    // minutes, 10 means the car is restricted now, and 20 means no restriction.
                    // Any other value leaves the label, the icon and isLimit as they were.
                    val workState = carForbiddenTimeResult!!.status

                    val forbiddenTimeList = carForbiddenTimeResult.carForbiddenTimeList
                    // Cleared before the list is read so an earlier car's windows do not carry
                    // into this one.
                    firstForbiddenTime = null
                    secondForbiddenTime = null
                    if (forbiddenTimeList != null) {
                        // Only lists of exactly one or two entries set the windows for this car.
                        if (forbiddenTimeList.size == 1) {
                            firstForbiddenTime = forbiddenTimeList[0]
                            secondForbiddenTime = null
                        }
                        if (forbiddenTimeList.size == 2) {
                            firstForbiddenTime = forbiddenTimeList[0]
                            secondForbiddenTime = forbiddenTimeList[1]
                        }
                    }

                    if (workState == 0) {
                        tvLimit.setTextColor(resources.getColor(R.color.limitYellow))
                        tvLimit.text = carForbiddenTimeResult.diffMinute!! + "分钟后本车禁行"
                        ivLimit.setImageResource(R.mipmap.logistics_limit_yellow)
                        limited = false
                        // isLimit on the entity is the value selectCar checks later when the row
                        // is clicked.
                        entity.isLimit = limited
                    } else if (workState == 10) {
                        limited = true
                        entity.isLimit = limited

                        // Shows both windows when two exist, or one window when only one exists.
                        // The bare restricted label appears when the list is missing, empty or
                        // longer than two.
                        if (firstForbiddenTime != null && secondForbiddenTime != null) {
                            tvLimit.setTextColor(resources.getColor(R.color.limitRed))
                            tvLimit.text = "禁行中(" + firstForbiddenTime!!.startTime +
                                    "-" + firstForbiddenTime!!.endTime + " , " +
                                    secondForbiddenTime!!.startTime + "-" + secondForbiddenTime!!.endTime + ")"
                        } else if (firstForbiddenTime != null) {
                            tvLimit.setTextColor(resources.getColor(R.color.limitRed))
                            tvLimit.text = "禁行中(" + firstForbiddenTime!!.startTime +
                                    "-" + firstForbiddenTime!!.endTime + ")"

                        } else {
                            tvLimit.setTextColor(resources.getColor(R.color.limitRed))
                            tvLimit.text = "禁行中"
                        }

                        ivLimit.setImageResource(R.mipmap.logistics_limit_red)
                    } else if (workState == 20) {
                        tvLimit.setTextColor(resources.getColor(R.color.limitGreen))
                        tvLimit.text = "无禁行"
                        limited = false
                        entity.isLimit = limited
                        ivLimit.setImageResource(R.mipmap.logistics_limit_green)
                    }
                }
            }


            // The listener captures this row's entity. Analytics events fire only for items at
            // indexOf 0, 1 and 2, so later cars send none.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    selectCar(entity!!)
                    if (getItems().indexOf(entity) == 0) {
                        StatService.onEvent(getContext(), "SelectSmallCar", "小型面包")
                    } else if (getItems().indexOf(entity) == 1) {
                        StatService.onEvent(getContext(), "SelectMiddleCar", "中型面包")
                    } else if (getItems().indexOf(entity) == 2) {
                        StatService.onEvent(getContext(), "SelectMiddleBigCar", "中型厢货")
                    }
                }
            })

        }

        fun setBanners(banners: List<BannerEntity>?) {
            this.banners = banners
        }

        fun getBannerType(): Int {
            return bannerType
        }
    }

    /**
     * Converts the current clock time and the car's start and end times to seconds since midnight.
     * Each car time must split into three colon-separated parts, or the indexing throws.
     */
    private fun updateNightState(entity: LogisticsCarEntity?) {
        val d = SimpleDateFormat("yyyy-MM-dd/HH/mm/ss").format(Date())
        // Splitting the "yyyy-MM-dd/HH/mm/ss" string on "/" gives date, hour, minute and second,
        // so indices 1 to 3 hold the clock parts.
        val d2 = d.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val tStart = entity!!.nightServiceStartTime!!.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val tEnd = entity.nightServiceEndTime!!.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // For example, 21:30:15 becomes 21*3600 + 30*60 + 15 = 77415.
        currentTime = d2[1].toLong() * 60 * 60 + d2[2].toLong() * 60 + d2[3].toLong()
        nightStart = tStart[0].toLong() * 60 * 60 + tStart[1].toLong() * 60 + tStart[2].toLong()
        nightEnd = tEnd[0].toLong() * 60 * 60 + tEnd[1].toLong() * 60 + tEnd[2].toLong()

        // The first test covers a same-day window. The second covers a window that wraps past
        // midnight. For a window of 22:00:00 to 06:00:00, start is 79200 and end is 21600. A time
        // of 23:00 (82800) falls inside, and so does 05:00 (18000), but 12:00 (43200) does not.
        // Both bounds are inclusive.
        if (nightStart!! <= currentTime!! && currentTime!! <= nightEnd!!) {
            inNightService = true
            nightHintVisible = true
        } else if (nightStart!! > nightEnd!! && (nightStart!! <= currentTime!! || currentTime!! <= nightEnd!!)) {
            inNightService = true
            nightHintVisible = true
        } else
            inNightService = false

        if (nightHintVisible)
            topHintView.visibility = View.VISIBLE
        else
            topHintView.visibility = View.GONE
    }

    /**
     * The toast only informs the user; the flow goes on to the night check and the order screen
     * anyway.
     */
    private fun selectCar(entity: LogisticsCarEntity) {

        if (entity.isLimit) {
            Toast.makeText(BaseActivity.currentActivity, "该车正在禁行", Toast.LENGTH_SHORT).show()
        }

        // Repeats updateNightState's calculation for the clicked car and overwrites the shared
        // time fields, but leaves inNightService and the top hint unchanged.
        val d = SimpleDateFormat("yyyy-MM-dd/HH/mm/ss").format(Date())
        val d2 = d.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val tStart = entity.nightServiceStartTime!!.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val tEnd = entity.nightServiceEndTime!!.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        currentTime = d2[1].toLong() * 60 * 60 + d2[2].toLong() * 60 + d2[3].toLong()
        nightStart = tStart[0].toLong() * 60 * 60 + tStart[1].toLong() * 60 + tStart[2].toLong()
        nightEnd = tEnd[0].toLong() * 60 * 60 + tEnd[1].toLong() * 60 + tEnd[2].toLong()

        var inRange = false
        //判断是否在夜间服务时间，弹出提示
        if (nightStart!! <= currentTime!! && currentTime!! <= nightEnd!!)
            inRange = true
        else if (nightStart!! > nightEnd!! && (nightStart!! <= currentTime!! || currentTime!! <= nightEnd!!))
            inRange = true

        if (inRange) {
            // Inside the window, the order screen opens only after the dialog reports which equal
            // to 1; any other value does nothing here.
            ConfirmDialog(context!!)
                    .setMessage(Html.fromHtml(
                            "现在是夜间服务时间！<br>需加收夜间服务费：<font color = #ff5555>" + entity.nightServiceFee + "元</font>"))
                    .setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                        override fun onButtonClick(which: Int) {
                            if (which == 1) {
                                val nextFragment = LogisticsCreateFragment()
                                val args = Bundle()
                                // The order screen receives the car's name as its title and the
                                // car's id as the car type.
                                args.putString(LogisticsCreateFragment.titleKey, entity.name!!)
                                args.putInt(LogisticsCreateFragment.carTypeKey, entity.id)
                                nextFragment.arguments = args
                                CommonActivity.fragmentHelper.showFragment(nextFragment)
                            }
                        }
                    })
                    .setOkText("继续下单")
                    .show()
        } else {
            // Outside the night window, the order screen opens at once with the same arguments as
            // the confirmed path.
            val nextFragment = LogisticsCreateFragment()
            val args = Bundle()
            args.putString(LogisticsCreateFragment.titleKey, entity.name!!)
            args.putInt(LogisticsCreateFragment.carTypeKey, entity.id)
            nextFragment.arguments = args
            CommonActivity.fragmentHelper.showFragment(nextFragment)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
