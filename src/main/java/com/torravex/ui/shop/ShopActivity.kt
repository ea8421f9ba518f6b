/*
 * Shows a seller's shop screen: name, logo, banner, three visit counters and a two-column grid of
 * goods that loads page by page. Tapping the logo or the banner opens a photo picker through a
 * permission-checking click listener. When the picker closes with a chosen file, that file is
 * uploaded, and the image is redrawn from the shop that shopManager returns. A header view slides
 * up while the grid scrolls down and slides back when the grid is at its very top, and the grid's
 * top padding follows the slide. Shop info is redrawn on every onResume, and the goods list
 * reloads when EventBus delivers a GoodsDetailFragment.PublicChangeEvent, between registering in
 * onCreate and unregistering in onDestroy.
 */
package com.torravex.ui.shop

import android.animation.ObjectAnimator
import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.baidu.mobstat.StatService
import com.quasalix.core.util.ResultCallback
import com.quasalix.core.util.ResultCallback2
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.LoadingListCallback
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.LoadingLayout
import com.quasalix.core.ui.widget.ProgressDialog
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.GoodsEntity
import com.torravex.model.ShopEntity
import com.torravex.model.VisitCountEntity
import com.torravex.ui.common.Permission
import com.torravex.ui.common.PermissionClickListener
import com.torravex.ui.common.PhotoPickerDialog
import com.torravex.ui.common.StatEvents
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener

import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.shop_activity.*

import java.io.File

class ShopActivity : CommonActivity() {

    /**
     * Created on the first QR menu tap and reused afterwards. The shop is set again before each
     * show.
     */
    private var qrCodeDialog: QrCodeDialog? = null

    /**
     * Each picker is built on its first permitted click, and its dismiss listener is attached once
     * at that point. This is why the dismiss listeners can dereference these fields with !!.
     */
    private var headDialog: PhotoPickerDialog? = null
    private var bannerDialog: PhotoPickerDialog? = null

    /**
     * Full header height in pixels. listView's top padding equals this value when the header is
     * fully shown and is 0 when the header is hidden.
     */
    val headerOffset = HsbApplication.instance.resources.getDimensionPixelSize(R.dimen.px460)

    /**
     * Runs every time the logo picker closes. A null resultUri means nothing was picked, so no
     * upload and no progress dialog.
     */
    private val headDismissListener = DialogInterface.OnDismissListener { dialogInterface ->
        val resultUri = headDialog!!.resultUri
        if (resultUri != null) {
            // The progress dialog is dismissed first in the callback, whether the upload succeeded
            // or failed.
            ProgressDialog.manager.show(this)
            HsbApplication.instance.shopManager.uploadLogo(File(resultUri.path), object : ResultCallback {
                override fun onResult(errorMsg: String?) {
                    ProgressDialog.manager.dismiss()
                    // A null or empty errorMsg counts as success. The logo URL is then read again
                    // from shopManager.getShop() rather than taken from the callback.
                    if (!TextUtils.isEmpty(errorMsg)) {
                        Toast.makeText(this@ShopActivity, errorMsg!!, Toast.LENGTH_SHORT).show()
                    } else {
                        val shop = HsbApplication.instance.shopManager.getShop()!!
                        ImageLoader.getInstance().displayImage(shop.logo, ivHead, headImageOptions)
                    }
                }
            })
        }
    }

    /**
     * Same flow as the logo listener, but the banner is fetched as a Bitmap and set on ivBg
     * directly. An empty banner URL, a failed load or a cancelled load each clear the background.
     */
    private val bannerDismissListener = DialogInterface.OnDismissListener { dialogInterface ->
        val resultUri = bannerDialog!!.resultUri
        if (resultUri != null) {
            ProgressDialog.manager.show(this)
            HsbApplication.instance.shopManager.uploadBanner(File(resultUri.path), object : ResultCallback {
                override fun onResult(errorMsg: String?) {
                    ProgressDialog.manager.dismiss()
                    if (!TextUtils.isEmpty(errorMsg)) {
                        Toast.makeText(this@ShopActivity, errorMsg!!, Toast.LENGTH_SHORT).show()
                    } else {
                        val shop = HsbApplication.instance.shopManager.getShop()!!
                        if (!TextUtils.isEmpty(shop.banner)) {
                            ImageLoader.getInstance().loadImage(shop.banner, object : ImageLoadingListener {

                                override fun onLoadingStarted(imageUri: String?, view: View?) {

                                }

                                override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                                    ivBg.setImageBitmap(null)
                                }

                                override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                                    ivBg.setImageBitmap(loadedImage)
                                }

                                override fun onLoadingCancelled(imageUri: String?, view: View?) {
                                    ivBg.setImageBitmap(null)
                                }
                            })
                        } else {
                            ivBg.setImageBitmap(null)
                        }
                    }
                }
            })
        }
    }

    private var goodsAdapter: GoodsAdapter? = null

    private var headerAnimator: ObjectAnimator? = null

    // Slides the top header out (isTop = true) or back in, moving the list's top padding along with it
    private fun animateHeader(isTop: Boolean): Boolean {
        // Cancelling a running slide lets a new one start from the current padding, so a reversal
        // mid-way continues from where the header is instead of jumping.
        if (headerAnimator != null && headerAnimator!!.isRunning()) {
            headerAnimator!!.cancel()
            headerAnimator = null
        }

        if (isTop) {//滑到头部
            if (listView.paddingTop == 0) {
                return false
            }

            headerAnimator = ObjectAnimator.ofFloat<View>(llTop, View.TRANSLATION_Y, (listView.paddingTop - headerOffset).toFloat(), (-headerOffset).toFloat())
        } else {//滑道底部
            if (listView.paddingTop == headerOffset) {
                return false
            }

            headerAnimator = ObjectAnimator.ofFloat<View>(llTop, View.TRANSLATION_Y, (listView.paddingTop - headerOffset).toFloat(), 0f)
        }

        // Keeps padding equal to headerOffset plus the translation, so the top of the list stays
        // flush with the bottom of the header. At y = -460 the padding is 0.
        headerAnimator!!.addUpdateListener { animation ->
            val y = animation.animatedValue as Float
            listView.setPadding(listView.paddingLeft, (headerOffset + y).toInt(), listView.paddingRight, listView.paddingBottom)
        }

        headerAnimator!!.setDuration(500)
        headerAnimator!!.start()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.shop_activity)
        getSupportActionBar()!!.setTitle("")

        // The picker code runs in onPermitted of a PermissionClickListener keyed to
        // Permission.SellerShopAdmin. The logo and banner handlers differ only in their stat
        // event, their picker size arguments and their dismiss listener.
        ivHead.setOnClickListener(object : PermissionClickListener(Permission.SellerShopAdmin, false) {

            override fun onPermitted() {
                StatService.onEvent(this@ShopActivity, StatEvents.instance.shopHeadEvent, "点击定义微铺头像")
                if (headDialog == null) {
                    headDialog = PhotoPickerDialog(this@ShopActivity, true, 1, 1, 512, 512)
                    headDialog!!.setOnDismissListener(headDismissListener)
                }
                headDialog!!.show()
            }
        })
        ivBg.setOnClickListener(object : PermissionClickListener(Permission.SellerShopAdmin, false) {
            override fun onPermitted() {
                StatService.onEvent(this@ShopActivity, StatEvents.instance.shopBgEvent, "")
                if (bannerDialog == null) {
                    bannerDialog = PhotoPickerDialog(this@ShopActivity, true, 720, 350, 720, 350)
                    bannerDialog!!.setOnDismissListener(bannerDismissListener)
                }
                bannerDialog!!.show()
            }
        })

        // Two columns. The same layoutManager is handed to the adapter and read by both scroll
        // checks below.
        val layoutManager = GridLayoutManager(this, 2)
        listView.rvList.layoutManager = layoutManager
        goodsAdapter = GoodsAdapter()
        goodsAdapter!!.enableLoadMore(10)
        goodsAdapter!!.attachGridLayoutManager(layoutManager)
        listView.setDataAdapter(goodsAdapter)

        // Needed for onEventMainThread at the end of the class. It is paired with unregister in
        // onDestroy.
        EventBus.getDefault().register(this)

        // anchor stays 0, so only the sign of dy matters. Content moving up (dy > 0) hides the
        // header. Content moving down shows it only when item 0 is first visible and its top is at
        // 0.
        listView.rvList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            private var anchor: Int = 0
            private var current: Int = 0

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                current = dy
                if (current - anchor > 0) {
                    animateHeader(true)
                } else if (current - anchor < 0) {
                    // findViewByPosition can return null, and then ?.top is null and the check
                    // fails.
                    if (layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition())?.top == 0 && layoutManager.findFirstVisibleItemPosition() == 0) {
                        animateHeader(false)
                    }
                }
            }
        })

        // Detects a downward swipe from the y values at ACTION_DOWN and ACTION_UP. If the grid is
        // at its top, the swipe brings the header back.
        listView.loadingLayout.refreshLayout.setOnTouchListener(object : View.OnTouchListener {
            private var downY: Int = 0
            private var upY: Int = 0

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // While the header is not fully shown, every touch is reported as consumed. For
                // example, with padding 0 a move event returns true. At ACTION_UP at the top, the
                // result becomes animateHeader's return value instead.
                var consumed = listView.paddingTop != headerOffset

                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        downY = event.y.toInt()
                    }
                    MotionEvent.ACTION_UP -> {
                        upY = event.y.toInt()
                        if (upY - downY > 0) {
                            if (layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition())?.top == 0 && layoutManager.findFirstVisibleItemPosition() == 0) {
                                consumed = animateHeader(false)
                            }
                        }
                        downY = 0
                    }
                }
                return consumed
            }
        })
    }

    /**
     * Assumes a shop is always loaded. Redrawing on every resume picks up changes made in pushed
     * fragments such as ShopSettingFragment.
     */
    override fun onResume() {
        super.onResume()

        val shop = HsbApplication.instance.shopManager.getShop()!!
        showShopInfo(shop)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    val headImageOptions: DisplayImageOptions

    /**
     * Shows shop_head_default when the logo URL is empty or fails to load. The options are used
     * for the initial logo and for the one shown after an upload.
     */
    init {
        headImageOptions = DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.shop_head_default)
                .showImageOnFail(R.mipmap.shop_head_default)
                .build()
    }

    private fun showShopInfo(shop: ShopEntity) {
        var name = shop.name
        if (!TextUtils.isEmpty(shop.mainCategoryName)) {
            // The added strings are empty, so the category name is appended directly after the
            // shop name.
            name += "" + shop.mainCategoryName + ""
        }
        tvName.text = name

        ImageLoader.getInstance().displayImage(shop.logo, ivHead, headImageOptions)

        if (!TextUtils.isEmpty(shop.banner)) {
            ImageLoader.getInstance().loadImage(shop.banner, object : ImageLoadingListener {

                override fun onLoadingStarted(imageUri: String?, view: View?) {

                }

                override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                    ivBg.setImageBitmap(null)
                }

                override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                    ivBg.setImageBitmap(loadedImage)
                }

                // Unlike the banner upload listener, a cancel here leaves the current background
                // unchanged.
                override fun onLoadingCancelled(imageUri: String?, view: View?) {

                }
            })
        } else {
            ivBg.setImageBitmap(null)
        }

        // Counters are fetched again on each call. On an error the previous values stay on screen.
        HsbApplication.instance.shopManager.getVisitCount(object : ResultCallback2<VisitCountEntity>() {
            override fun onResult(errorMsg: String?, result: VisitCountEntity?) {
                if (TextUtils.isEmpty(errorMsg)) {
                    tvFavorites.setText(result!!.collectionNum.toString())
                    tvContacts.setText(result.totalPhoneCalls.toString())
                    tvVisits.setText(result.totalVisits.toString())
                }
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.shop_activity_actions, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.getItemId()

        when (id) {

            R.id.action_qrcode -> {
                if (qrCodeDialog == null) {
                    qrCodeDialog = QrCodeDialog(this)
                }
                // getShop() is passed without !!, so the dialog receives whatever value
                // shopManager holds at the time of the tap.
                qrCodeDialog!!.setShop(HsbApplication.instance.shopManager.getShop())
                qrCodeDialog!!.show()
                return true
            }

            R.id.action_setting -> {
                fragmentHelper.pushFragment(ShopSettingFragment())
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * An inner class so it can reach listView and fragmentHelper. Its init wires the loading
     * layout: onLoad calls loadData, and onNone, the empty state, opens GoodsDetailFragment with
     * no argument.
     */
    inner class GoodsAdapter : BaseListAdapter<GoodsEntity>() {

        init {

            listView.loadingLayout.setNoneContent(R.mipmap.load_goods, "")
            listView.loadingLayout.onLoadListener = object : LoadingLayout.OnLoadListenerAdapter() {
                override fun onLoad() {
                    loadData()
                }

                override fun onNone() {
                    fragmentHelper.pushFragment(GoodsDetailFragment())
                }
            }
        }

        override fun loadPage(page: Int, callBack: (List<GoodsEntity>?) -> Unit) {
            // Requests 20 items per page with null as the third argument. LoadingListCallback
            // receives the page, the loading layout and the adapter's callBack.
            HsbApplication.instance.shopManager.listGoods(page, 20, null, object : LoadingListCallback<List<GoodsEntity>>(page, listView.loadingLayout, callBack) {

            })
        }

        override fun createItemView(inflater: LayoutInflater, viewType: Int): View {
            // Inflated with no parent, so the item's own root layout params are not applied from a
            // parent.
            return inflater.inflate(R.layout.shop_goods_item, null)
        }

        override fun bindItemView(holder: BaseListAdapter<GoodsEntity>.ViewHolder<*>, entity: GoodsEntity?, position: Int) {
            val imageView = holder.findView<ImageView>(R.id.imageView)
            val nameView = holder.findView<TextView>(com.quasalix.core.R.id.tvName)

            nameView.text = entity!!.name
            val images = entity.listOfProductImage
            // Uses the medium URL of the first product image. With no images, an empty URL is
            // still passed to the ImageLoader call.
            if (images!!.size > 0) {
                ImageLoader.getInstance().displayImage(entity.listOfProductImage!![0].medium, imageView)
            } else {
                ImageLoader.getInstance().displayImage("", imageView)
            }
            // The click listener is set again on every bind because views are recycled. It
            // captures this position's entity, so the tap opens GoodsDetailFragment with that
            // goods id.
            imageView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    fragmentHelper.pushFragment(GoodsDetailFragment(entity!!.id))
                }
            })
        }
    }

    /**
     * EventBus calls this on the main thread after a goods item is published or changed. The whole
     * list reloads through loadData.
     */
    fun onEventMainThread(event: GoodsDetailFragment.PublicChangeEvent) {
        goodsAdapter!!.loadData()
    }
}
