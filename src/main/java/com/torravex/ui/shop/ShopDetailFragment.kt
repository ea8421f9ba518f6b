/*
 * Shows the shop's profile fields as read from the repository and routes taps on the editable rows
 * to their edit screens. Views are looked up once in onViewCreated, but the data is bound on every
 * onResume. Coming back from ContactFragment, MajorFragment or NoticeFragment therefore shows
 * whatever getShop returns at that point. bindShop needs a non-null shop record and throws
 * otherwise.
 */
package com.torravex.ui.shop

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.widget.CircleImageView
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.api.ShopApi
import com.torravex.model.ShopEntity
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

@SuppressLint("ValidFragment")
class ShopDetailFragment : CommonFragment(), View.OnClickListener {

    private var nameView: TextView? = null
    private var contactsLayout: FrameLayout? = null
    private var contactsView: TextView? = null
    private var noticeLayout: View? = null
    private var noticeView: TextView? = null
    private val repository: ShopApi = HsbApplication.instance.shopManager
    private var majorView: TextView? = null
    private var majorLayout: FrameLayout? = null
    private var addressView: TextView? = null
    private var phoneView: TextView? = null
    private var phoneLayout: FrameLayout? = null
    private var mobileView: TextView? = null
    private var mobileLayout: FrameLayout? = null
    private var logoView: CircleImageView? = null

    /**
     * Needs the inflated view. Every lookup is cast to a concrete type, so an id bound to a
     * different widget class throws ClassCastException here. The name id comes from the core
     * library's R, not this module's. The fragment itself is the click listener for the five rows.
     */
    private fun initViews() {
        logoView = view!!.findViewById<View>(R.id.imageView) as CircleImageView
        nameView = view!!.findViewById<View>(com.quasalix.core.R.id.tvName) as TextView
        addressView = view!!.findViewById<View>(R.id.tvAddress) as TextView
        phoneLayout = view!!.findViewById<View>(R.id.flPhone) as FrameLayout
        phoneView = view!!.findViewById<View>(R.id.tvPhone) as TextView
        mobileLayout = view!!.findViewById<View>(R.id.flMobile) as FrameLayout
        mobileView = view!!.findViewById<View>(R.id.tvMobile) as TextView
        contactsLayout = view!!.findViewById<View>(R.id.flContects) as FrameLayout
        contactsView = view!!.findViewById<View>(R.id.tvContects) as TextView
        noticeLayout = view!!.findViewById<View>(R.id.flNotice)
        noticeView = view!!.findViewById<View>(R.id.tvNotice) as TextView
        majorLayout = view!!.findViewById<View>(R.id.flMajor) as FrameLayout
        majorView = view!!.findViewById<View>(R.id.tvMajor) as TextView

        contactsLayout!!.setOnClickListener(this)
        majorLayout!!.setOnClickListener(this)
        mobileLayout!!.setOnClickListener(this)
        noticeLayout!!.setOnClickListener(this)
        phoneLayout!!.setOnClickListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.shop_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    override fun onResume() {
        super.onResume()
        title = "微铺信息"
        // Rebinding here rather than in onViewCreated refreshes the fields each time the screen
        // returns to the front.
        bindShop(repository.getShop())

    }

    /**
     * Expects a non-null entity; null throws a NullPointerException at the first field.
     */
    private fun bindShop(entity: ShopEntity?) {
        nameView!!.text = entity!!.name
        addressView!!.text = entity.address
        mobileView!!.text = entity.contactMobile
        if (!TextUtils.isEmpty(entity.contactPhone)) {
            // Puts a dash after the first three characters, so "01012345678" becomes
            // "010-12345678"; three characters or fewer are shown as they are.
            if (entity.contactPhone!!.length > 3) {
                phoneView!!.text = StringBuilder(entity.contactPhone).insert(3, '-')
            } else {
                phoneView!!.text = entity.contactPhone
            }
        } else {
            phoneView!!.text = ""
        }
        // Applies the same dash rule again, and this assignment is the one left on screen. When
        // contactPhone is null or empty, the raw value is set.
        if (!TextUtils.isEmpty(entity.contactPhone) && entity.contactPhone!!.length > 3) {
            phoneView!!.text = StringBuilder(entity.contactPhone).insert(3, '-')
        } else {
            phoneView!!.text = entity.contactPhone
        }
        contactsView!!.text = entity.contacts
        noticeView!!.text = entity.notice
        majorView!!.text = entity.mainCategoryName

        // An empty or missing logo URI and a failed load both fall back to the default shop head
        // image.
        val options = DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.shop_head_default)
                .showImageOnFail(R.mipmap.shop_head_default)
                .build()
        ImageLoader.getInstance().displayImage(entity.logo, logoView!!, options)
    }

    override fun onClick(view: View) {
        // The mobile, phone and contacts rows all open the same ContactFragment; any other id does
        // nothing.
        when (view.id) {
            R.id.flMobile, R.id.flPhone, R.id.flContects //联系人
            -> CommonActivity.showFragment(ContactFragment())
            R.id.flMajor //主营
            -> CommonActivity.showFragment(MajorFragment())
            R.id.flNotice //公告
            -> CommonActivity.showFragment(NoticeFragment())
            else -> {
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
