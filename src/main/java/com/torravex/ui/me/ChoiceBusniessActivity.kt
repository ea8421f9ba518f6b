/*
 * Shows a three-column grid of industry categories fetched from commonManager and, when one is
 * tapped, sends its id to shopManager. On success it writes the chosen industry into the saved
 * account status and closes. The "isFrom" launch extra sets the mode. In mode 1 swipe-back is off,
 * a successful choice opens RegisterFragment or RegisterStatusFragment, and leaving without one
 * logs the account out. The selection callback sets the selected flag, and onDestroy reads it to
 * decide on that logout.
 */
package com.torravex.ui.me

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.LoadingListCallback
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.ui.widget.LoadingLayout
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.ResultCallback
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.CateIndustryEntity
import com.torravex.ui.account.RegisterFragment
import com.torravex.ui.account.RegisterStatusFragment
import com.nostra13.universalimageloader.core.ImageLoader

// 注册首先选择行业
class ChoiceBusniessActivity : BaseActivity() {

    /**
     * Matched against the "isFrom" extra; only these two values drive any branch.
     */
    private val modeLogin = 1
    private val modeFrom = 2

    private var mode = modeFrom
    private var listView: DefaultListView? = null

    /**
     * Set only after a successful choice in login mode, so onDestroy can tell a finished selection
     * from an abandoned one.
     */
    private var selected = false// 是否已经成功选择行业

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.me_choice_busniess)
        this.supportActionBar!!.hide()
        if (intent != null) {
            // A missing extra keeps modeFrom; any value other than 1 or 2 matches neither mode, so
            // nothing mode-specific runs.
            mode = intent.getIntExtra("isFrom", modeFrom)
        }

        bindListView()
        setupList()
    }



    private fun bindListView() {
        listView = findViewById<DefaultListView>(R.id.listView)
    }

    private fun setupList() {
        // The grid uses the base class's current activity as its context.
        val layoutManager = GridLayoutManager(BaseActivity.currentActivity,3)
        listView!!.rvList!!.layoutManager = layoutManager
        listView!!.setDataAdapter(adapter)
        if (mode == modeLogin) {
            setSwipeBackEnabled(false)
        }
    }

    /**
     * In login mode, backing out logs the account out and shows a login-failed toast.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        // prevent user login before select a industry
        if (mode == modeFrom) {
            finish()
        }else
            if( mode == modeLogin){
                HsbApplication.instance.accountManager.logout()
                Toast.makeText(BaseActivity.currentActivity, "没有选择行业，登录失败", Toast.LENGTH_SHORT).show()
            }
    }

    inner class IndustryAdapter : BaseListAdapter<CateIndustryEntity>() {

        override fun loadPage(page: Int, callBack: (List<CateIndustryEntity>?) -> Unit) {
            // The same page number is passed as both the position and the page argument.
            val callback = IndustryListCallback(callBack, page, page, listView!!.loadingLayout)
            HsbApplication.instance.commonManager.fetchIndustryCategories(callback)
        }

        override fun onItemClick(view: View, pos: Int) {
            // The dialog stays up until IndustrySelectCallback.onResult dismisses it, whatever the
            // result.
            ProgressDialog.manager.show(this@ChoiceBusniessActivity)
            val callback = IndustrySelectCallback(pos)
            HsbApplication.instance.shopManager.setIndustryCategory(getItems()[pos].id, callback)
        }

        override fun createItemView(inflater: LayoutInflater, viewType: Int): View? {
            return inflater.inflate(R.layout.me_choice_busniess_item, null)
        }

        override fun bindItemView(holder: ViewHolder<*>, entity: CateIndustryEntity?, pos: Int) {
            val imageView = holder.findView<ImageView>(R.id.imageView)
            val nameView = holder.findView<TextView>(com.quasalix.core.R.id.tvName)
            val imageLoader = ImageLoader.getInstance()
            imageLoader.displayImage(entity!!.icon, imageView)
            nameView.text = entity.name
        }

        /**
         * A null or empty msg means success; any other text is shown as a toast and the activity
         * stays open for another try.
         */
        inner class IndustrySelectCallback(private val position: Int) : ResultCallback {

            override fun onResult(msg: String?) {
                ProgressDialog.manager.dismiss()
                if (TextUtils.isEmpty(msg)) {
                    val oldStatus = HsbApplication.instance.accountManager.accountStatus
                    // The account status must already exist here, or this throws.
                    oldStatus!!.isSelectedIndustry = true
                    oldStatus.selectedIndustryName = getItems()[position].name
                    oldStatus.selectedIndustryId = getItems()[position].id
                    HsbApplication.instance.accountManager.saveAccountStatus(oldStatus)
                    // In the other mode the choice is only saved before finishing, with no
                    // registration screen.
                    if (mode == modeLogin) {
                        selected = true
                        if (!oldStatus.isInfoFilled) {
                            CommonActivity.fragmentHelper.showFragment(RegisterFragment())
                        } else {
                            CommonActivity.fragmentHelper.showFragment(RegisterStatusFragment())
                        }
                    }
                    // This runs after showFragment in login mode, so the registration fragment is
                    // requested before this screen closes.
                    this@ChoiceBusniessActivity.finish()
                } else {
                    Toast.makeText(BaseActivity.currentActivity, msg, Toast.LENGTH_SHORT).show()
                }
            }
        }

        inner class IndustryListCallback(private val callBack: (List<CateIndustryEntity>?) -> Unit, private val position: Int, page: Int, loadingLayout: LoadingLayout) : LoadingListCallback<List<CateIndustryEntity>>(page, loadingLayout) {

            override fun onData(obj: List<CateIndustryEntity>?) {
                // Base-class handling of the loading layout runs before the list reaches the
                // adapter.
                super.onData(obj)
                callBack.invoke(obj)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This covers every exit without a successful choice, such as back or swipe, so an account
        // never stays logged in without an industry.
        if (mode == modeLogin && !selected) {
            HsbApplication.instance.accountManager.logout()
        }
    }

    /**
     * Created at construction, before onCreate, so setupList can hand it to the list even though
     * it is declared last.
     */
    private var adapter = IndustryAdapter()
}
