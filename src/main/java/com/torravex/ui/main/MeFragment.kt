/*
 * Shows the account screen: shop name, login mobile, certification state, available coupon count
 * and a message badge, plus buttons that open other screens. On resume, refreshView first paints
 * from the account and shop data the managers already hold. loadAccount then fetches the account
 * status and, only if that succeeds, the shop, and repaints when the shop arrives. refreshView
 * also calls updateAuditStatus, updateTicketCount and updateMessageBadge; the audit and coupon
 * lookups are asynchronous and stop early once the view is gone. The fragment registers with
 * EventBus in onViewCreated and unregisters in onDestroy to receive badge events.
 */
package com.torravex.ui.main

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.widget.LoadingLayout
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.ResultCallback2
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.AccountStatusEntity
import com.torravex.model.AuditStatusEntity
import com.torravex.model.CouponEntity
import com.torravex.model.ShopEntity
import com.torravex.ui.MainActivity
import com.torravex.ui.account.InviteFragment
import com.torravex.ui.account.LoginActivity
import com.torravex.ui.common.Permission
import com.torravex.ui.common.PermissionClickListener
import com.torravex.ui.logistics.AddressActivity
import com.torravex.ui.me.MsgActivity
import com.torravex.ui.me.SettingFragment
import com.torravex.ui.me.TicketsFragment
import com.torravex.ui.shop.LoginGate
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.main_me.*

/**
 * 我的fragment
 */
@SuppressLint("ValidFragment")
class MeFragment : CommonFragment(), View.OnClickListener{
    // Set once an account-status fetch is started, and cleared by whichever callback ends the
    // chain; while it is true, loadAccount returns at once.
    private var loading = false
    // Shop copied from shopManager on each logged-in refresh; updateAuditStatus reads its logo,
    // and a null shop leaves the logo URI null.
    private var shop: ShopEntity? = null
    // Written by updateAuditStatus and read again inside its audit callback when it picks a label.
    private var accountStatus: AccountStatusEntity? = null

    // The same default head image covers both an empty logo URI and a failed image load.
    private val displayOptions = DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.shop_head_default)
            .showImageOnFail(R.mipmap.shop_head_default)
            .build()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.main_me, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onViewCreated can run again when the view is rebuilt, but unregistering happens only in
        // onDestroy, and this EventBus rejects a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)

        loadingLayout!!.result = LoadingLayout.LoadingResult.Success
        btnLogin!!.setOnClickListener(this)
        btnIdManager!!.setOnClickListener(this)

        btnTicket!!.setOnClickListener(this)
        btnAddress!!.setOnClickListener(this)
        btnMessage!!.setOnClickListener(this)
        btnAccount!!.setOnClickListener(this)
        btnSetting!!.setOnClickListener(this)

        // A load requested by the layout goes through loadAccount, so it obeys the same loading
        // guard.
        loadingLayout!!.onLoadListener = object : LoadingLayout.OnLoadListenerAdapter() {
            override fun onLoad() {
                loadAccount()
            }
        }
    }

    // The requests are chained: account status first, then the shop only on success. An error at
    // either step clears loading, returns the layout to Success and toasts the message. When
    // logged out, no request is made and only the layout state is reset.
    private fun loadAccount() {
        if (loading)
            return

        if (HsbApplication.instance.isLoggedIn) {
            HsbApplication.instance.accountManager.fetchAccountStatus(object : ResultCallback2<AccountStatusEntity>() {
                override fun onResult(error: String?, result: AccountStatusEntity?) {
                    if (!TextUtils.isEmpty(error)) {
                        this@MeFragment.loading = false
                        // After onDestroyView the synthetic view is null, so the callback stops
                        // here, but only after the flag is cleared, which lets a later resume
                        // fetch again.
                        val loadingLayout2 = loadingLayout ?: return
                        loadingLayout2.result = LoadingLayout.LoadingResult.Success

                        Toast.makeText(BaseActivity.currentActivity, error, Toast.LENGTH_SHORT).show()
                    } else {
                        HsbApplication.instance.shopManager.fetchMyShop(object : ResultCallback2<ShopEntity>() {
                            override fun onResult(error: String?, result: ShopEntity?) {
                                this@MeFragment.loading = false
                                val loadingLayout2 = loadingLayout ?: return
                                loadingLayout2.result = LoadingLayout.LoadingResult.Success

                                if (!TextUtils.isEmpty(error)) {
                                    Toast.makeText(BaseActivity.currentActivity, error, Toast.LENGTH_SHORT).show()
                                } else {
                                    refreshView()
                                }
                            }
                        })
                    }
                }
            })

            loading = true
        } else {
            loadingLayout!!.result = LoadingLayout.LoadingResult.Success
        }
    }

    override fun onResume() {
        super.onResume()
        // The order matters: the screen is painted from cached manager data first, and the fetch
        // started next repaints only when both requests succeed.
        refreshView()

        loadAccount()
    }

    private fun refreshView() {
        ivAuditRight!!.visibility = View.VISIBLE

        if (HsbApplication.instance.isLoggedIn) {
            btnLogin!!.visibility = View.GONE
            tvName!!.visibility = View.VISIBLE
            tvNumber!!.visibility = View.VISIBLE

            // Asserted non-null, so when isLoggedIn is true the account status must already be
            // loaded; otherwise this line throws.
            val accountStatus = HsbApplication.instance.accountManager.accountStatus!!
            shop = HsbApplication.instance.shopManager.getShop()

            val shop = this@MeFragment.shop
            // The name is shown only when a shop exists, the account info is filled and the name
            // is not "--". Otherwise the text is cleared and the row is hidden.
            if (shop != null && accountStatus.isInfoFilled()
                    && "--" != this@MeFragment.shop!!.getName()) {
                tvName!!.text = this@MeFragment.shop!!.getName()
            } else {
                tvName!!.text = ""
                tvName!!.visibility = View.GONE
            }
            tvNumber!!.text = HsbApplication.instance.accountManager.lastLoginMobile
            updateAuditStatus()

            updateTicketCount()

            updateMessageBadge()

        } else {
            ivHead!!.setImageResource(R.mipmap.me_head_default)
            btnLogin!!.visibility = View.VISIBLE
            tvName!!.visibility = View.GONE
            tvNumber!!.visibility = View.GONE
            tvIdManager!!.text = "未认证"
            tvTicket!!.text = ""
            ivMessage!!.visibility = View.GONE
        }

        // This runs on every refresh and replaces the plain listener set in onViewCreated with a
        // PermissionClickListener built for SellerAuthority, with this fragment passed in.
        btnAccount!!.setOnClickListener(PermissionClickListener(btnAccount, Permission.SellerAuthority, this))
    }

    private fun updateMessageBadge() {
        // The badge state is held by MainActivity; under any other current activity the badge
        // keeps its previous visibility.
        if (BaseActivity.currentActivity is MainActivity) {
            ivMessage!!.visibility = if ((BaseActivity.currentActivity as MainActivity).getPointShown())
                View.VISIBLE
            else
                View.GONE
        }
    }

    // 显示可用优惠券数量
    private fun updateTicketCount() {
        // Example: a successful result with 3 coupons shows a red "3" before the label; an error,
        // a null list or an empty list clears the text.
        HsbApplication.instance.meManager.getCouponsByType(1, object : ResultCallback2<List<CouponEntity>>() {
            override fun onResult(s: String?, list: List<CouponEntity>?) {
                // view is null once the view is destroyed, so a late reply leaves the synthetic
                // views alone.
                if (view == null) return
                if (TextUtils.isEmpty(s) && list != null && list.size > 0) {
                    tvTicket!!.text = Html.fromHtml("<font color='#ff5555'>" + list.size + "</font>张可用")
                } else {
                    tvTicket!!.text = ""
                }
            }
        })
    }

    fun onEventMainThread(event: MainActivity.OrderPointEvent) {
        // Only events of type 4 change this badge; all other types are ignored here.
        if (event.type == 4) {
            ivMessage!!.visibility = if (event.visible) View.VISIBLE else View.GONE
        }
    }

    //认证审核状态修改
    private fun updateAuditStatus() {
        // There are three outcomes. An audited account shows the shop logo and the certified
        // label. Info that is not filled shows the uncertified label. Otherwise an audit-status
        // request chooses between the in-review and rejected states.
        accountStatus = HsbApplication.instance.accountManager.accountStatus!!

        if (accountStatus!!.isAudited()) {
            // The first time an audited account is seen, the audited image shows for 3000 ms
            // before the logo replaces it. The flag is cleared straight away, so later refreshes
            // show the logo directly.
            if (HsbApplication.instance.meManager.isFirstLogin) {
                HsbApplication.instance.meManager.setFirstLogin(false)
                ivHead!!.setImageResource(R.mipmap.ic_audited)

                val handler = Handler()
                // ivHead?.let skips the swap if the view has been destroyed during the delay.
                handler.postDelayed({ ivHead?.let { ImageLoader.getInstance().displayImage(shop?.getLogo(), it, displayOptions) } }, 3000)
            } else {
                ImageLoader.getInstance().displayImage(shop?.getLogo(), ivHead!!, displayOptions)
            }


            // INVISIBLE keeps the arrow's space in the layout; refreshView sets it back to VISIBLE
            // on every pass.
            ivAuditRight!!.visibility = View.INVISIBLE
            tvIdManager!!.text = "已认证"//IdManager认证状态
        } else {
            if (!accountStatus!!.isInfoFilled()) {
                tvIdManager!!.text = "未认证"//IdManager认证状态
            } else {
                HsbApplication.instance.shopManager.getAuditStatus(object : ResultCallback2<List<AuditStatusEntity>>() {
                    override fun onResult(s: String?, list: List<AuditStatusEntity>?) {
                        if (view == null) return
                        if (TextUtils.isEmpty(s)) {
                            // A single entry with status -3 makes isFresh false, and an empty list
                            // counts as fresh. For example, statuses [0, -3] give the not-audited
                            // image and the rejected label. A null list with no error throws here.
                            val isFresh = list!!.none { it.status == -3 }

                            ivHead!!.setImageResource(if (isFresh) R.mipmap.ic_auditing else R.mipmap.ic_not_audit)

                            if (!isFresh)
                                tvIdManager!!.text = "审核未通过"//IdManager认证状态
                            else {
                                if (accountStatus!!.isInfoFilled())
                                    tvIdManager!!.text = "审核中"//IdManager认证状态
                                else
                                    tvIdManager!!.text = "未认证"//IdManager认证状态
                            }

                        } else {
                            Toast.makeText(context, "获取信息失败" + s!!, Toast.LENGTH_SHORT).show()
                        }
                    }
                })
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnLogin -> BaseActivity.currentActivity.launch(LoginActivity::class.java)

            R.id.btnIdManager -> LoginGate.check()

            R.id.btnTicket -> if (ensureLoggedIn()) {
                CommonActivity.showFragment(TicketsFragment())
            }


            R.id.btnAddress ->

                if (ensureLoggedIn()) {
                    // The progress dialog covers the XJKP check and is dismissed first in the
                    // callback on both paths; AddressActivity opens only when no error comes back.
                    ProgressDialog.show(context!!)
                    HsbApplication.instance.logisticsManager.checkCanUseXJKP(object : ResultCallback2<Boolean>() {
                        override fun onResult(error: String?, result: Boolean?) {
                            ProgressDialog.dismiss()
                            if (!TextUtils.isEmpty(error)) {
                                Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
                            } else {
                                BaseActivity.currentActivity.launch(AddressActivity::class.java)
                            }
                        }
                    })
                }

            R.id.btnMessage ->

                if (ensureLoggedIn()) {//跳转到我的消息
                    BaseActivity.currentActivity.launch(MsgActivity::class.java)
                }

            // This branch is gated by LoginGate.check rather than ensureLoggedIn, and
            // InviteFragment opens only when that returns true.
            R.id.btnAccount -> if (LoginGate.check()) {
                CommonActivity.showFragment(InviteFragment())
            }

            R.id.btnSetting -> if (ensureLoggedIn()) {
                CommonActivity.showFragment(SettingFragment())
            }
        }
    }

    //账号登录判断
    private fun ensureLoggedIn(): Boolean {
        // When logged out, this also launches the login screen, so callers only need to skip their
        // action on false.
        if (!HsbApplication.instance.isLoggedIn) {
            BaseActivity.currentActivity.launch(LoginActivity::class.java)
            return false
        } else
            return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // This is the counterpart to the guarded registration in onViewCreated, so the
        // subscription lasts for the fragment's whole life, not just the life of its view.
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
