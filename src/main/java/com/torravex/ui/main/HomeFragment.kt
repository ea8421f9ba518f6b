/*
 * Builds the home screen as one vertical RecyclerView whose first row is a header of service
 * buttons, headlines, a banner carousel and a red‑packet activity block, followed by one row per
 * promotion and a footer row. Promotions come from commonManager through promotionAdapter. Binding
 * the header row also fires the version, headline, banner and account‑status requests, and their
 * callbacks fill views held by that row. Button taps reach onClick through this fragment, which
 * checks login first and may consult a server before opening a page. A Timer thread computes the
 * activity countdown into text fields, and timerHandler applies that text on the main thread.
 */
package com.torravex.ui.main

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.baidu.mobstat.StatService
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.RefreshResultCallback
import com.quasalix.core.ui.webView.WebViewActivity
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.ConfirmDialog
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.ResultCallback2
import com.torravex.AppConfig
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.AccountStatusEntity
import com.torravex.model.BannerEntity
import com.torravex.model.DeliverySendAddressEntity
import com.torravex.model.HeadlineEntity
import com.torravex.model.LogisticeCircleLineEntity
import com.torravex.model.PromotionEntity
import com.torravex.model.VersionEntity
import com.torravex.ui.Express.CreateExpressOrderFragment
import com.torravex.ui.account.LoginActivity
import com.torravex.ui.activities.RedPacketDialog
import com.torravex.ui.activities.WechatBindHelper
import com.torravex.ui.circleLine.CircleOrderActivity
import com.torravex.ui.common.Permission
import com.torravex.ui.common.PermissionClickListener
import com.torravex.ui.delivery.DeliveryCreateFragment
import com.torravex.ui.delivery.DeliveryHintFragment
import com.torravex.ui.faceGive.FaceCreateFragment
import com.torravex.ui.logistics.LogisticsChecker
import com.torravex.ui.search.SearchImageFragment
import com.torravex.ui.shop.LoginGate
import com.torravex.ui.shop.ShopActivity
import com.torravex.ui.store.StoreUtil
import com.torravex.ui.widget.StrokeTextView
import com.torravex.ui.widget.UpDownTextView
import com.nostra13.universalimageloader.core.ImageLoader
import com.youth.banner.Banner
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

@SuppressLint("ValidFragment")
class HomeFragment : CommonFragment(), View.OnClickListener {

    /**
     * Counter label in the header row; it stays null until the header is bound, so the lottery
     * callback in onResume checks for null before writing to it.
     */
    private var redPacketCountView: TextView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var recyclerView: RecyclerView? = null

    /**
     * Milliseconds left before the pending activity starts; the countdown task lowers it by 1000
     * on each tick.
     */
    private var countdownMillis: Long = 0
    var timer: Timer? = null
    /**
     * Carousel captured when the header row is bound; onStart and onStop use it with ?. because it
     * stays null until that bind happens.
     */
    private var banner: Banner? = null

    private val enabled = true
    /**
     * Zero‑padded countdown parts written by the Timer thread and read by timerHandler when it
     * gets message 1.
     */
    private var hourText = ""
    private var minuteText = ""
    private var secondText = ""

    /**
     * Horizontal strip adapter for a type‑2 promotion; it holds a fixed image list and does no
     * network work.
     */
    class PromotionImageAdapter(private val images: List<PromotionEntity.ListOfPromotionImageEntity>?) : BaseListAdapter<PromotionEntity.ListOfPromotionImageEntity>() {

        /**
         * Returns the same list for every page index, so loadData on this adapter just shows the
         * images it was given.
         */
        override fun loadPage(pageIndex: Int, callBack: (List<PromotionEntity.ListOfPromotionImageEntity>?) -> Unit) {
            callBack(images)
        }

        override fun createItemView(inflater: LayoutInflater, viewType: Int): View {
            val contentView = inflater.inflate(R.layout.main_home_image, null)
            val imageView = contentView.findViewById<View>(R.id.imageView) as ImageView
            val resource = HsbApplication.instance.resources
            // 一屏显示三张图片
            val width = (resource.displayMetrics.widthPixels - 4 * resource.getDimensionPixelOffset(R.dimen.px18)) / 3
            imageView.layoutParams.width = width
            // in a row across the screen: the width of the image, the height of the row
            contentView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return contentView
        }

        /**
         * The item must be non‑null. Each thumbnail is loaded with the shared ImageLoader, and a
         * tap goes to PromotionClickListener for that image.
         */
        override fun bindItemView(viewHolder: ViewHolder<*>, item: PromotionEntity.ListOfPromotionImageEntity?, position: Int) {
            val imageView = viewHolder.getView<View>(R.id.imageView) as ImageView
            val imageLoader = ImageLoader.getInstance()
            val url = item!!.getThumbnail()
            imageLoader.displayImage(url, imageView)
            imageView.setOnClickListener(PromotionClickListener(item))
        }
    }

    /**
     * Main list adapter: row 0 is the header, the last row is the footer, and each row between
     * them shows promotion position − 1.
     */
    val promotionAdapter = object : BaseListAdapter<PromotionEntity>() {

        // Row types used by getItemViewType and createItemView; the three template types match
        // promotion type ids 1, 2 and 3.
        private val typeTop = 1000
        private val typeTemp1 = 1001
        private val typeTemp2 = 1002
        private val typeTemp3 = 1003
        private val typeFoot = 1099

        // 额外的顶部和底部两项
        override fun getItemCount(): Int {
            // With 3 promotions there are 5 rows: header at 0, promotions at 1–3, footer at 4.
            // With no promotions only the header and footer show.
            return super.getItemCount() + 2
        }

        // The header and footer are chosen by position first, so they never read getItems(); other
        // rows map position p to item p − 1 and pick a template from that item's promotion type
        // id.
        override fun getItemViewType(position: Int): Int {
            val type: Int
            if (position == 0) {
                type = typeTop
            } else if (position == itemCount - 1) {
                type = typeFoot
            } else if (getItems().size > 0 && getItems().size > position - 1 && getItems()[position - 1].getPromotionType()!!.getId() == 1) {
                type = typeTemp1
            } else if (getItems().size > 0 && getItems().size > position - 1 && getItems()[position - 1].getPromotionType()!!.getId() == 2) {
                type = typeTemp2
            } else if (getItems().size > 0 && getItems().size > position - 1 && getItems()[position - 1].getPromotionType()!!.getId() == 3) {
                type = typeTemp3
            } else {
                // Promotion type ids other than 1, 2 or 3 fall back to the base adapter's type,
                // and createItemView below inflates nothing for that type.
                type = super.getItemViewType(position)
            }
            return type
        }

        // Inflates the layout for one row type; any type not matched here returns null.
        override fun createItemView(inflater: LayoutInflater, viewType: Int): View? {
            var view: View? = null
            if (viewType == typeTop) {
                view = inflater.inflate(R.layout.main_home_top, null)
            } else if (viewType == typeFoot) {
                view = inflater.inflate(R.layout.main_home_foot, null)
            } else if (viewType == typeTemp1) {
                view = inflater.inflate(R.layout.main_home_temp1, null)
            } else if (viewType == typeTemp2) {
                view = inflater.inflate(R.layout.main_home_temp2, null)
            } else if (viewType == typeTemp3) {
                view = inflater.inflate(R.layout.main_home_temp3, null)
            }
            return view
        }

        // Fetches every promotion in one request whatever pageIndex is; the result goes to the
        // callback even on error, so a failed request hands it whatever result the manager
        // supplies.
        override fun loadPage(pageIndex: Int, callBack: (List<PromotionEntity>?) -> Unit) {
            HsbApplication.instance.commonManager.fetchPromotions(
                object : ResultCallback2<List<PromotionEntity>>() {
                    override fun onResult(errorMessage: String?, result: List<PromotionEntity>?) {
                        callBack(result)
                    }
                }
            )
        }

        // The header branch starts several requests each time the header row is bound, so
        // reloading the list also refreshes the header.
        override fun bindItemView(viewHolder: ViewHolder<*>, item: PromotionEntity?, position: Int) {
            if (viewHolder.getViewType() == typeTop) {
                // Stored in the fragment field so the banner callback below and onStart/onStop can
                // reach the carousel.
                banner = viewHolder.getView<View>(R.id.bannerView) as Banner?
                viewHolder.getView<View>(R.id.btnLogistics).setOnClickListener(PermissionClickListener(Permission.SellerLogistics, this@HomeFragment));
                viewHolder.getView<View>(R.id.btnDelivery).setOnClickListener(PermissionClickListener(Permission.SellerLogistics, this@HomeFragment));
                viewHolder.getView<View>(R.id.btnExpress).setOnClickListener(PermissionClickListener(Permission.SellerLogistics, this@HomeFragment));
                viewHolder.getView<View>(R.id.btnStore).setOnClickListener(PermissionClickListener(Permission.SellerStore, this@HomeFragment));
                viewHolder.getView<View>(R.id.btnCollection).setOnClickListener(PermissionClickListener(Permission.SellerOrder, this@HomeFragment));
                viewHolder.getView<View>(R.id.btnShop).setOnClickListener(PermissionClickListener(Permission.SellerMicroshop, this@HomeFragment));
                val btnCircleLine = viewHolder.getView<View>(R.id.btnCircleLine)
                btnCircleLine.setOnClickListener(PermissionClickListener(Permission.SellerLogistics, this@HomeFragment))

                val llAudit = viewHolder.getView<View>(R.id.llAudit)
                val btnActivity = viewHolder.getView<View>(R.id.btnActivity)
                // Kept in a field so onResume can update the unclaimed red packet text later.
                redPacketCountView = viewHolder.getView<View>(R.id.tvActivity) as TextView

                val llHeadline = viewHolder.getView<View>(R.id.llHeadline)
                val tvHeadline = viewHolder.getView<View>(R.id.tvHeadline) as UpDownTextView
                val tvHeadline1 = viewHolder.getView<View>(R.id.tvHeadline1) as TextView

                // 处理与viewPager的滑动冲突问题
                banner?.setOnTouchListener { _, event ->
                    when (event.action) {
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            // 启用下拉刷新
                            swipeRefreshLayout!!.isEnabled = true
                        }
                        MotionEvent.ACTION_MOVE -> {
                            // 暂时禁用下拉刷新
                            swipeRefreshLayout!!.isEnabled = false
                        }
                    }
                    // Returning false lets the carousel keep handling the touch; the listener only
                    // toggles pull‑to‑refresh around a swipe.
                    false
                }

                // The audit prompt shows when logged out or when the account is not audited; its
                // button is wired only in those cases, and onClick then sends logged‑out users to
                // login first.
                if (HsbApplication.instance.isLoggedIn) {
                    // Assumes accountStatus has been loaded whenever isLoggedIn is true; the !!
                    // throws otherwise.
                    val entity = HsbApplication.instance.accountManager.accountStatus!!
                    if (entity.isAudited) {
                        llAudit.visibility = View.GONE
                    } else {
                        viewHolder.getView<View>(R.id.btnAudit).setOnClickListener(this@HomeFragment)
                        llAudit.visibility = View.VISIBLE
                    }
                } else {
                    viewHolder.getView<View>(R.id.btnAudit).setOnClickListener(this@HomeFragment)
                    llAudit.visibility = View.VISIBLE
                }
                // Refreshes the red‑packet activity block whenever the header is bound for a
                // logged‑in user, on top of the call made in onResume.
                if (HsbApplication.instance.isLoggedIn) {
                    loadActivityStatus()
                }

                // The circle‑line button stays invisible rather than gone, so it keeps its space
                // in the button grid; it only shows when the account has loop‑line permission.
                if (HsbApplication.instance.isLoggedIn) {
                    val entity = HsbApplication.instance.accountManager.accountStatus!!
                    if (entity.loopLineAuthorityPermit) {
                        btnCircleLine.visibility = View.VISIBLE
                    } else {
                        btnCircleLine.visibility = View.INVISIBLE
                    }
                } else {
                    btnCircleLine.visibility = View.INVISIBLE
                }

                // Hidden until the version config confirms cash back is enabled; on a request
                // error it stays hidden.
                btnActivity.visibility = View.GONE
                HsbApplication.instance.commonManager.fetchAppVersion(true, object : ResultCallback2<VersionEntity>() {
                    override fun onResult(errorMessage: String?, result: VersionEntity?) {
                        if (TextUtils.isEmpty(errorMessage)) {
                            val appConfig = result!!.appConfig!!
                            if (appConfig.getCashBackEnabled()) {
                                btnActivity.setOnClickListener(
                                    PermissionClickListener(
                                        Permission.SellerLottery,
                                        this@HomeFragment
                                    )
                                )
                                btnActivity.visibility = View.VISIBLE
                            } else {
                                btnActivity.visibility = View.GONE
                            }
                        }
                    }

                });

                // Hidden until at least one headline arrives; on error or a null result it stays
                // hidden.
                llHeadline.visibility = View.GONE
                HsbApplication.instance.commonManager.fetchHeadlines(object : ResultCallback2<List<HeadlineEntity>>() {
                    override fun onResult(errorMessage: String?, result: List<HeadlineEntity>?) {
                        if (TextUtils.isEmpty(errorMessage) && result != null) {
                            // Titles are copied in order, so list[i] and result[i] describe the
                            // same headline; getTitle() must be non‑null.
                            val list = ArrayList<String>()
                            for (h in result) {
                                list.add(h.getTitle()!!)
                            }

                            if (result.size > 0) {
                                llHeadline.visibility = View.VISIBLE
                                // Several headlines use the auto‑scrolling view with a 2000 still
                                // time; a single headline uses the static TextView instead.
                                if (result.size > 1) {
                                    tvHeadline.visibility = View.VISIBLE
                                    tvHeadline1.visibility = View.GONE
                                    tvHeadline.setTextColor(0xFF4E4E4E.toInt())
                                    tvHeadline.setStillTime(2000)
                                    tvHeadline.setTextSize(resources.getDimensionPixelSize(R.dimen.px24))
                                    tvHeadline.setTextList(list)
                                    tvHeadline.startAutoScroll()
                                } else {
                                    tvHeadline.visibility = View.GONE
                                    tvHeadline1.visibility = View.VISIBLE
                                    tvHeadline1.text = list[0]
                                }
                                // Opens the announcement page at apiBaseUrl + "announcement/" +
                                // id, passing the account token.
                                llHeadline.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        if (list.size > 0) {
                                            if (list.size == 1) {
                                                WebViewActivity.launcher.launch(
                                                    context!!,
                                                    AppConfig.instance.apiBaseUrl + "announcement/" + result.get(0).getId(),
                                                    token = HsbApplication.instance.accountManager.getToken()
                                                )
                                            } else {
                                                // With several headlines the id comes from result at
                                                // getCurrentIndex() − 1; the size check only keeps
                                                // that index below the result count.
                                                val i = tvHeadline.getCurrentIndex() - 1
                                                if (result.size > i) {
                                                    WebViewActivity.launcher.launch(
                                                        context!!,
                                                        AppConfig.instance.apiBaseUrl + "announcement/" + result.get(i).getId(),
                                                        token = HsbApplication.instance.accountManager.getToken()
                                                    )
                                                }
                                            }
                                        }
                                    }
                                })
                            }
                        }
                    }

                })

                // 加载焦点图（type 2）
                HsbApplication.instance.commonManager.fetchBanners(intArrayOf(2),
                    object : ResultCallback2<HashMap<Int, List<BannerEntity>>>() {
                        override fun onResult(
                            errorMessage: String?,
                            result: HashMap<Int, List<BannerEntity>>?
                        ) {
                            // Stops the pull‑to‑refresh spinner when the banner request returns,
                            // whether it failed or not.
                            swipeRefreshLayout!!.isRefreshing = false
                            if (TextUtils.isEmpty(errorMessage)) {
                                // Banners are requested for type 2 and come back in a map keyed by
                                // that type; if the key is missing the carousel is left as it was.
                                if (result!!.containsKey(2)) {
                                    val list = arrayListOf<BannerEntity>()
                                    for (bannerEntity in result!!.get(2)!!) {
                                        // Entries without an image are dropped, so the carousel
                                        // gets only banners it can draw.
                                        if (bannerEntity.image != null) {
                                            list.add(bannerEntity)
                                        }
                                    }
                                    // The carousel loader gets each BannerEntity back as path,
                                    // which is why the cast below is needed.
                                    banner!!.setImages(list.toList()).setIndicatorGravity(7)
                                        .setImageLoader(object : com.youth.banner.loader.ImageLoader() {
                                            override fun displayImage(
                                                context: Context?,
                                                path: Any?,
                                                imageView: ImageView?
                                            ) {
                                                path as BannerEntity
                                                ImageLoader.getInstance().displayImage(path.image, imageView!!)
                                                imageView.scaleType = ImageView.ScaleType.FIT_XY

                                                // Copies the banner's id, target type, target value
                                                // and need‑login flag into a promotion image entity,
                                                // so a banner tap goes through
                                                // PromotionClickListener the same way a promotion
                                                // image does.
                                                val entity = PromotionEntity.ListOfPromotionImageEntity()
                                                entity.setId(path.getId())
                                                entity.setTargetType(path.getTargetType())
                                                entity.setTargetValue(path.getTargetValue())
                                                entity.setNeedLogin(path.getNeedLogin())
                                                imageView.setOnClickListener(
                                                    object : PromotionClickListener(entity) {
                                                        override fun onClick(v: View) {
                                                            super.onClick(v)
                                                            // After the normal click handling, an
                                                            // "Advertisement" event is logged through
                                                            // StatService.
                                                            StatService.onEvent(
                                                                context,
                                                                "Advertisement",
                                                                "焦点图"
                                                            )
                                                        }
                                                    }
                                                )
                                            }
                                        }).start()

                                }
                            }
                        }

                    })

            } else if (viewHolder.getViewType() == typeTemp1) {
                // Template 1 shows title, short description and the first image; position − 1
                // offsets the header row.
                val promotion = getItems()[position - 1]
                val tvName = viewHolder.getView<View>(com.quasalix.core.R.id.tvName) as TextView
                val tvDesc = viewHolder.getView<View>(R.id.tvDesc) as TextView
                val imageView = viewHolder.getView<View>(R.id.imageView) as ImageView
                val btnSee = viewHolder.getView<View>(R.id.btnSee)
                tvName.text = promotion.title
                tvDesc.text = promotion.getShortDesc()
                var url = ""
                // With no images, an empty URL is passed to the loader and neither the image nor
                // btnSee gets a click listener in this bind.
                if (promotion.getListOfPromotionImage()!!.size > 0) {
                    url = promotion.getListOfPromotionImage()!!.get(0).getThumbnail()
                    btnSee.setOnClickListener(PromotionClickListener(promotion.getListOfPromotionImage()!!.get(0)));
                    imageView.setOnClickListener(PromotionClickListener(promotion.getListOfPromotionImage()!!.get(0)));
                }
                ImageLoader.getInstance().displayImage(url, imageView)
            } else if (viewHolder.getViewType() == typeTemp2) {
                val promotion = getItems()[position - 1]
                val tvName = viewHolder.getView<View>(com.quasalix.core.R.id.tvName) as TextView
                val tvDesc = viewHolder.getView<View>(R.id.tvDesc) as TextView
                tvName.text = promotion.title
                tvDesc.text = promotion.getShortDesc()

                // Template 2 builds a fresh horizontal LinearLayoutManager and
                // PromotionImageAdapter on every bind; loadData then hands that adapter the
                // promotion's image list.
                val recyclerView = viewHolder.getView<View>(R.id.rvImages) as RecyclerView
                val flowLayoutManager = LinearLayoutManager(context)
                flowLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
                recyclerView.layoutManager = flowLayoutManager
                val images = promotion.getListOfPromotionImage()
                val adapter = PromotionImageAdapter(images)
                recyclerView.adapter = adapter
                adapter.loadData()
            } else if (viewHolder.getViewType() == typeTemp3) {
                // Template 3 shows only the first image, with no title or description, and ties
                // taps on it and on btnSee to that image.
                val promotion = getItems()[position - 1]
                val imageView = viewHolder.getView<View>(R.id.imageView) as ImageView
                val btnSee = viewHolder.getView<View>(R.id.btnSee)
                var url = ""
                if (promotion.getListOfPromotionImage()!!.size > 0) {
                    url = promotion.getListOfPromotionImage()!!.get(0).getThumbnail()
                    btnSee.setOnClickListener(PromotionClickListener(promotion.getListOfPromotionImage()!!.get(0)));
                    imageView.setOnClickListener(PromotionClickListener(promotion.getListOfPromotionImage()!!.get(0)));
                }
                ImageLoader.getInstance().displayImage(url, imageView)
            }
        }
    }

    /**
     * The root layout must contain swipe_refresh, rvList, btnQrCode and btnRedPActivity, which
     * later code looks up.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.main_home, null)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before the lines below, which dereference recyclerView and swipeRefreshLayout
        // with !!.
        initViews()
        // The red‑packet block starts hidden; loadActivityStatus shows it only when a type‑3
        // activity qualifies.
        view!!.findViewById<LinearLayout>(R.id.btnRedPActivity).visibility = View.GONE

        val linearLayoutManager = LinearLayoutManager(context)
        recyclerView!!.layoutManager = linearLayoutManager
        recyclerView!!.adapter = promotionAdapter
        swipeRefreshLayout!!.setColorSchemeColors(0xFFFF5555.toInt())
        // Hands the refresh layout to the adapter; the banner callback also clears the spinner
        // when it returns.
        promotionAdapter.setRefreshLayout(swipeRefreshLayout!!)
        // A pull reloads the promotion list, which rebinds the header row and so re‑runs its
        // requests.
        swipeRefreshLayout!!.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                promotionAdapter.loadData()
            }
        })

        // The QR button sits outside the list, so it is wired here rather than in the header bind.
        findView<View>(R.id.btnQrCode).setOnClickListener(this@HomeFragment)
    }

    /**
     * Handles every button that uses this fragment as listener, directly or through
     * PermissionClickListener. Only the QR search works without login; every other id first sends
     * logged‑out users to LoginActivity.
     */
    override fun onClick(v: View) {
        if (R.id.btnQrCode == v.id) {
            CommonActivity.showFragment(SearchImageFragment())
            return
        }
        if (!HsbApplication.instance.isLoggedIn) {
            BaseActivity.currentActivity.launch(LoginActivity::class.java)
            return
        }
        if (R.id.btnRedPActivity == v.id) {
            val redPacketDialog = RedPacketDialog(BaseActivity.currentActivity)
            // After the dialog closes, a logged‑in user gets a fresh activity status; a logged‑out
            // user is sent to login.
            redPacketDialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(dialog: DialogInterface?) {
                    if (HsbApplication.instance.isLoggedIn) {
                        loadActivityStatus()
                    } else {
                        BaseActivity.currentActivity.launch(LoginActivity::class.java)
                    }
                }
            })
            redPacketDialog.show()
        } else if (R.id.btnLogistics == v.id) {
            // The logistics button delegates wholly to LogisticsChecker.runIfUnlocked.
            LogisticsChecker.runIfUnlocked()
        } else if (R.id.btnExpress == v.id) {
            // A progress dialog covers the availability check and is dismissed as soon as the
            // result arrives.
            ProgressDialog.manager.show(BaseActivity.currentActivity)
            HsbApplication.instance.logisticsManager.checkCanUseXJKP(
                object : ResultCallback2<Boolean>() {
                    override fun onResult(errorMessage: String?, result: Boolean?) {
                        ProgressDialog.dismiss()
                        if (!TextUtils.isEmpty(errorMessage)) {
                            Toast.makeText(BaseActivity.currentActivity, errorMessage, Toast.LENGTH_SHORT).show()
                        } else if (result!!) {
                            CommonActivity.showFragment(CreateExpressOrderFragment())
                        } else {
                            ConfirmDialog(BaseActivity.currentActivity)
                                .setMessage("您所在区域暂未开放该服务")
                                .setOkText("知道了")
                                .hideButtons()
                                .show()
                        }

                    }
                }
            )
        } else if (R.id.btnActivity == v.id) {
            WechatBindHelper.openCashBack()
        } else if (R.id.btnDelivery == v.id) {
            ProgressDialog.manager.show(BaseActivity.currentActivity)
            HsbApplication.instance.deliveryManager.fetchSendAddress(object : ResultCallback2<DeliverySendAddressEntity>() {
                override fun onResult(errorMessage: String?, result: DeliverySendAddressEntity?) {
                    ProgressDialog.dismiss()
                    if (!TextUtils.isEmpty(errorMessage)) {
                        Toast.makeText(BaseActivity.currentActivity, errorMessage, Toast.LENGTH_SHORT).show()
                    } else if (result == null) {
                        CommonActivity.showFragment(DeliveryHintFragment())
                    } else {
                        CommonActivity.showFragment(DeliveryCreateFragment())
                    }
                }
            })
        } else if (R.id.btnCircleLine == v.id) {
            // The loop‑line notice gives the day's opening and closing times used below; only
            // onSuccess is handled here.
            ProgressDialog.manager.show(context!!)
            HsbApplication.instance.logisticsManager.getLoopLineNotice(object : RefreshResultCallback<LogisticeCircleLineEntity>() {
                override fun onSuccess(result: LogisticeCircleLineEntity?) {
                    // Each time string is prefixed with today's day string and parsed with
                    // seconds, so an opening time of "08:00:00" becomes 08:00:00 today; at 07:59
                    // the else branch runs.
                    val formatDay = SimpleDateFormat("yyyy.MM.dd")
                    val format = SimpleDateFormat("yyyy.MM.dd HH:mm:ss")
                    val openTime = format.parse(formatDay.format(Date()) + " " + result!!.openingTime)
                    val closeTime = format.parse(formatDay.format(Date()) + " " + result!!.closingTime)
                    val currentTime = System.currentTimeMillis()
                    // 营业时间内先检查，否则直接打开环线下单页
                    if (currentTime > openTime.getTime()
                        && currentTime < closeTime.getTime()) {
                        // Inside the window the order page opens only after
                        // LogisticsChecker.checkUnpaidOrders runs the callback.
                        LogisticsChecker.checkUnpaidOrders(Runnable {
                            BaseActivity.currentActivity.launch(CircleOrderActivity::class.java)
                        })
                    } else {
                        // Outside the open window, including exactly at the opening or closing
                        // second, the order page is launched with true.
                        CircleOrderActivity.launcher.launch(true)
                    }
                }
            })
        } else if (R.id.btnAudit == v.id || R.id.btnShop == v.id) {
            // The audit prompt and shop button both open ShopActivity, but only when
            // LoginGate.check() passes.
            if (LoginGate.check()) {
                BaseActivity.currentActivity.launch(ShopActivity::class.java)
            }
        } else if (R.id.btnStore == v.id) {
            // The store button hands the audit check and what follows to StoreUtil.
            StoreUtil.checkAuditStatus(context!!)

        } else if (R.id.btnCollection == v.id) {
            if (LoginGate.check()) {
                CommonActivity.showFragment(FaceCreateFragment())
            }
        }
    }

    /**
     * Reloads promotions on every resume, which rebinds the header row; logged‑in users also get a
     * fresh activity status and red packet count.
     */
    override fun onResume() {
        super.onResume()
        promotionAdapter.loadData()
        if (HsbApplication.instance.isLoggedIn) {
            loadActivityStatus()
            // 加载未领取的返现红包数量
            HsbApplication.instance.activityManager.getLotteryTickets(object : ResultCallback2<Int>() {
                override fun onResult(errorMessage: String?, result: Int?) {
                    // Skips the update on error, or when the header row has not been bound yet and
                    // the label does not exist.
                    if (TextUtils.isEmpty(errorMessage) && redPacketCountView != null) {
                        // A positive count puts the number into the message; zero shows the fixed
                        // promotional text instead.
                        if (result!! > 0) {

                            redPacketCountView!!.text = "您有${result}个返现红包未领取！"
                        } else {
                            redPacketCountView!!.text = "100%现金红包返现！        "
                        }
                    }
                }
            })
        } else {
            // Logged‑out users never see the red‑packet block.
            view!!.findViewById<LinearLayout>(R.id.btnRedPActivity).visibility = View.GONE
        }
    }

    /**
     * Reads the account status and sets up the red‑packet block for the first enabled type‑3
     * activity that has not ended: "in progress" with the dialog click, or a countdown with a web
     * page click. If none qualifies, or the status has no activities, the block is hidden.
     */
    private fun loadActivityStatus() {
        HsbApplication.instance.accountManager.fetchAccountStatus(
            object : ResultCallback2<AccountStatusEntity>() {
                override fun onResult(errorMessage: String?, result: AccountStatusEntity?) {
                    // The response may arrive after the view is destroyed; returning here keeps
                    // the view!! calls below from throwing.
                    if (view == null) return
                    if (result != null) {
                        if (result.getActivities() != null && result.getActivities()!!.size > 0) {
                            // Server time is used instead of the device clock, so the window and
                            // countdown follow the server.
                            val nowTime = result.getServerTime()
                            // Entries before a shown type 3 activity may hide the button; once
                            // the button is shown the loop ends.
                            for (i in 0 until result.getActivities()!!.size) {
                                val activity = result.getActivities()!!.get(i)!!
                                if (activity.getType() == 3) {
                                    // Qualifies when enabled and the server time is not past the
                                    // end; an ended or disabled type‑3 entry hides the block and
                                    // the loop goes on.
                                    if (activity.getEnabled() && nowTime <= activity.getEndTime()) {
                                        val startTime = activity.getStartTime()
                                        val endTime = activity.getEndTime()
                                        // Inside start..end inclusive the activity is running: any
                                        // countdown is stopped and the block opens the red packet
                                        // dialog through onClick.
                                        if (nowTime >= startTime && nowTime <= endTime) {
                                            cancelTimer()
                                            view!!.findViewById<StrokeTextView>(R.id.tvRADowmTime)
                                                .setText("活动进行中")

                                            view!!.findViewById<LinearLayout>(R.id.btnRedPActivity)
                                                .setOnClickListener(this@HomeFragment)

                                        } else {
                                            // Otherwise the activity has not started, since
                                            // nowTime ≤ endTime here, and a tap opens the
                                            // countdown web page with the account token.
                                            view!!.findViewById<LinearLayout>(R.id.btnRedPActivity)
                                                .setOnClickListener(object : View.OnClickListener {
                                                    override fun onClick(v: View?) {
                                                        WebViewActivity.launcher.launch(
                                                            context!!,
                                                            AppConfig.instance.getWebBaseUrl() + "/ghb-web/countdown/index.html",
                                                            token = HsbApplication.instance.accountManager.getToken()
                                                        )
                                                    }
                                                })
                                            // Clears any previous countdown, so timer is null and
                                            // the check below always starts a fresh Timer.
                                            cancelTimer()
                                            if (timer == null) {
                                                timer = Timer()
                                                // Remaining time before the start, in milliseconds;
                                                // the task first runs after 1 s and then every 1 s.
                                                countdownMillis = startTime - nowTime;
                                                // 每秒刷新活动开始倒计时
                                                timer!!.schedule(object : TimerTask() {
                                                    // Runs on the Timer's own thread, so it only
                                                    // computes the text into fields and leaves the view
                                                    // update to timerHandler.
                                                    override fun run() {
                                                        countdownMillis -= 1000;
                                                        // Worked example: 3,725,000 ms left becomes
                                                        // 3,724,000 after a tick, giving 3724 s → hour 1,
                                                        // minute (3724 − 3600) / 60 = 2, second 3724 − 3600
                                                        // − 120 = 4, shown as "01:02:04".
                                                        val hour = countdownMillis / 1000 / 3600;
                                                        val minute =
                                                            (countdownMillis / 1000 - 60 * 60 * hour) / 60;
                                                        val second =
                                                            countdownMillis / 1000 - 60 * 60 * hour - 60 * minute
                                                        if (hour < 10) {
                                                            hourText = "0$hour"
                                                        } else {
                                                            hourText = hour.toString() + ""
                                                        }
                                                        if (minute < 10) {
                                                            minuteText = "0$minute"
                                                        } else {
                                                            minuteText = minute.toString() + ""
                                                        }
                                                        if (second < 10) {
                                                            secondText = "0$second"
                                                        } else {
                                                            secondText = second.toString() + ""
                                                        }
                                                        // Integer division rounds toward zero, so 0 ms gives
                                                        // "00:00:00"; the next tick gives −1000 ms, second
                                                        // becomes −1, and the timer stops and switches to
                                                        // the in‑progress text.
                                                        if (second >= 0) {
                                                            timerHandler.sendEmptyMessage(1);
                                                        } else {
                                                            cancelTimer()
                                                            timerHandler.sendEmptyMessage(2);
                                                        }
                                                    }
                                                }, 1000, 1000);
                                            }
                                        }
                                        // Any qualifying type‑3 activity, running or pending,
                                        // shows the block and ends the loop.
                                        view!!.findViewById<LinearLayout>(R.id.btnRedPActivity)
                                            .visibility = View.VISIBLE
                                        break
                                    } else {
                                        view!!.findViewById<LinearLayout>(R.id.btnRedPActivity)
                                            .visibility = View.GONE
                                    }
                                } else {
                                    view!!.findViewById<LinearLayout>(R.id.btnRedPActivity)
                                        .visibility = View.GONE
                                }
                            }
                            // Skips the final hide below because the loop has already set
                            // visibility for each entry it checked.
                            return
                        }
                    }
                    // Reached when the status is null or lists no activities.
                    view!!.findViewById<LinearLayout>(R.id.btnRedPActivity).visibility =
                        View.GONE
                }
            })
    }

    /**
     * Receives countdown messages from the Timer thread. It uses view?. because a message can
     * arrive after the view is gone.
     */
    val timerHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {    // 此方法在ui线程运行
            // 1 shows the current HH:MM:SS text; 2 means the countdown reached zero and shows the
            // in‑progress text.
            when (msg.what) {
                1 -> {
                    view?.findViewById<StrokeTextView>(R.id.tvRADowmTime)
                        ?.setText("$hourText:$minuteText:$secondText")
                }
                2 -> {
                    view?.findViewById<StrokeTextView>(R.id.tvRADowmTime)
                        ?.setText("活动进行中")
                }
            }
        }
    }

    /**
     * Resumes carousel auto‑play when the fragment becomes visible; it does nothing if the header
     * has not been bound yet.
     */
    override fun onStart() {
        super.onStart()
        banner?.startAutoPlay()
    }

    /**
     * Stops auto‑play while the fragment is not visible.
     */
    override fun onStop() {
        super.onStop()
        banner?.stopAutoPlay()
    }

    /**
     * Also stops the countdown here, in case it is still running when the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancelTimer()
    }

    /**
     * Cancelling stops future ticks, and clearing the field lets loadActivityStatus start a new
     * Timer.
     */
    private fun cancelTimer() {
        timer?.cancel()
        timer = null
    }

    /**
     * Stops the countdown when the view goes, so later ticks stop posting text for a view that no
     * longer exists.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        cancelTimer()
    }

    /**
     * Looks up the refresh layout and list from the inflated root; onViewCreated relies on these
     * fields being set before it uses them.
     */
    private fun initViews() {
        swipeRefreshLayout = findView<View>(R.id.swipe_refresh) as SwipeRefreshLayout
        recyclerView = findView<View>(R.id.rvList) as RecyclerView
    }
}
