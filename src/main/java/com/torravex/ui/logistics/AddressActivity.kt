/*
 * Shows saved addresses in a tabbed pager with one paged list per service type, and has buttons to
 * add, edit and delete them. The manager's canUseXJKP flag decides at creation whether there are
 * two tabs (type 2 first, type 1 second) or only the type-1 list. Each list's AddressListAdapter
 * pages through logisticsManager.listAddresses by type. Editors and routes are pushed through
 * fragmentHelper, and every later onResume reloads the page that is showing.
 */
package com.torravex.ui.logistics

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.LoadingListCallback
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.ConfirmDialog
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.ui.widget.DefaultViewPager
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.ResultCallback
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.AddressEntity
import kotlinx.android.synthetic.main.logistics_address.*

/**
 * The editors and the routes open in their own CommonActivity (pushFragment): the lists here are
 * no fragment, so one shown over them would close this screen on back. onResume reloads the list
 * when they close.
 */
class AddressActivity : CommonActivity() {

  // Copied once in onCreate from canUseXJKP and used only there.
  private var expressEnabled: Boolean = false
  // Titles are set before the pager may drop its first view, so the order matches the two-tab
  // layout.
  private val pagerTitles = arrayOf("小件快跑", "整车配送")
  // The first onResume comes right after onCreate, so only later resumes reload a list.
  private var firstResume = true

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.logistics_address)
    supportActionBar!!.title = ""
    findViewById<LinearLayout>(R.id.btnAdd).setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        // With both tabs present the first tab holds service type 2, otherwise only type 1 is shown
        val type = if (viewPager.views.size > 1) (if (viewPager.currentItem == 0) 2 else 1) else 1
        val entity = AddressEntity()
        entity.serviceType = type
        // Type 1 reaches its editor as JSON in the arguments bundle, while type 2 passes the
        // entity to its editor's constructor.
        if (entity.serviceType == 1) {
          val fragment = AddressEditFragment()
          val bundle = Bundle()
          bundle.putString(AddressEditFragment.entityKey, Gson().toJson(entity))
          fragment.arguments = bundle
          fragmentHelper.pushFragment(fragment)
        } else
          fragmentHelper.pushFragment(AddressExpressEditFragment(entity))
      }
    })

    viewPager.setPagerTitles(pagerTitles)
    // With just two pages this limit keeps both lists alive while swiping.
    viewPager.setOffscreenPageLimit(6)
    tabs.setupWithViewPager(viewPager)
    tabs.setTabsFromPagerAdapter(viewPager.adapter)
    supportActionBar!!.title = "地址管理"

    expressEnabled = HsbApplication.instance.logisticsManager.canUseXJKP

    // The type-1 list exists in both layouts, and the type-2 list gets an adapter only when the
    // two tabs are shown.
    listViewLogistics.setDataAdapter(AddressListAdapter(listViewLogistics, 1))

    if (expressEnabled) {
      tabs.visibility = View.VISIBLE
      listViewExpress.setDataAdapter(AddressListAdapter(listViewExpress, 2))
      viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {
          // Page 1 holds type 1, so only that page shows the routes menu, and page 0 clears it.
          if (position == 1)
            setActionMenu("常用路线", resources.getDrawable(R.mipmap.logistics_path), PathMenuItemListener)
          else
            setActionMenu(null, null)
        }

        override fun onPageScrollStateChanged(state: Int) {

        }
      })
    } else {
      tabs.visibility = View.GONE
      // Dropping view 0 leaves only the type-1 list, so index 0 in onResume and the add button
      // both resolve to type 1.
      viewPager.views.removeAt(0)
      viewPager.adapter!!.notifyDataSetChanged()
      // With one page there is no page listener, so the menu is set only once, here.
      setActionMenu("常用路线", resources.getDrawable(R.mipmap.logistics_path), PathMenuListener)
    }

  }

  override fun onResume() {
    super.onResume()
    // Reload the visible list when coming back to this screen
    if (firstResume)
      firstResume = false
    else
      (viewPager.views[viewPager.currentItem] as DefaultListView)
        .loadingLayout.load()
  }

  class AddressListAdapter(private val listView: DefaultListView, private val serviceType: Int) : BaseListAdapter<AddressEntity>() {

    init {
      // Uses the same size of 10 that loadPage asks the manager for.
      this.enableLoadMore(10)
    }

    override fun loadPage(page: Int, callback: (List<AddressEntity>?) -> Unit) {
      HsbApplication.instance.logisticsManager.listAddresses(
          serviceType,
          page, 10, object : LoadingListCallback<List<AddressEntity>>(page, listView.loadingLayout, callback) {

      })
    }

    override fun createItemView(inflater: LayoutInflater, viewType: Int): View =
        inflater.inflate(R.layout.logistics_address_item, null)

    override fun bindItemView(holder: BaseListAdapter<AddressEntity>.ViewHolder<*>, entity: AddressEntity?, position: Int) {
      val nameView = holder.findView(R.id.tvName) as TextView
      val mobileView = holder.findView(R.id.tvMobile) as TextView
      val remarkView = holder.findView(R.id.tvRemark) as TextView
      val addressView = holder.findView(R.id.tvAddress) as TextView
      val deleteView = holder.findView(R.id.tvDelete) as TextView
      val editView = holder.findView(R.id.tvEdit) as TextView

      // A null entity throws here.
      if (entity!!.serviceType == 1) {
        nameView.text = entity.name
        mobileView.text = entity.mobile
        remarkView.text = entity.remark
        // TextUtils.isEmpty is true for null, so a missing street is stored as "" on the entity
        // itself, and that value then reaches the edit JSON.
        if (TextUtils.isEmpty(entity.street))
          entity.street = ""
        // For example, address "A", addressName "B" and a null street show as "A", then "B"
        // followed by two spaces on a new line.
        addressView.text = entity.address + "\n" + entity.addressName + "  " + entity.street
      } else {
        // For type 2 the mobile number is shown in the remark view, and the mobile view is
        // cleared.
        mobileView.text = ""
        nameView.text = entity.name
        addressView.text = entity.address
        remarkView.text = entity.mobile
      }

      deleteView.setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View) {
          ConfirmDialog(v.context)
            .setMessage("确定要删除该地址吗？")
            .setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
              override fun onButtonClick(which: Int) {
                // Any which value other than 1 closes the dialog without deleting.
                if (which == 1) {
                  // This adapter holds no activity reference, so dialogs and toasts go through
                  // BaseActivity.currentActivity.
                  ProgressDialog.manager.show(BaseActivity.currentActivity)
                  HsbApplication.instance.logisticsManager.deleteAddress(entity.id, object : ResultCallback {
                    override fun onResult(error: String?) {
                      // The progress dialog is dismissed before either outcome.
                      ProgressDialog.dismiss()
                      if (TextUtils.isEmpty(error))
                        // An empty or null error counts as success, and the whole list is
                        // reloaded.
                        this@AddressListAdapter.loadData()
                      else
                        Toast.makeText(BaseActivity.currentActivity, error, Toast.LENGTH_SHORT).show()
                    }
                  })
                }
              }
            }).show()
        }
      })

      editView.setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View) {
          // Same routing as the add button, but with the stored entity, so its id reaches the
          // editor.
          if (entity.serviceType == 1) {
            val fragment = AddressEditFragment()
            val bundle = Bundle()
            bundle.putString(AddressEditFragment.entityKey, Gson().toJson(entity))
            fragment.arguments = bundle
            fragmentHelper.pushFragment(fragment)
          } else
            fragmentHelper.pushFragment(AddressExpressEditFragment(entity))
        }
      })

    }

  }

  private object PathMenuListener : MenuItem.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem?): Boolean {
      fragmentHelper.pushFragment(PathFragment())
      // Returning false does not consume the click, so normal menu handling still runs.
      return false
    }
  }

  // Used when both tabs are shown, while PathMenuListener serves the one-tab layout with the same
  // behaviour.
  private object PathMenuItemListener : MenuItem.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem?): Boolean {
      fragmentHelper.pushFragment(PathFragment())
      return false
    }
  }
}
