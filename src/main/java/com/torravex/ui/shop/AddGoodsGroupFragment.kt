/*
 * Shows a two-column, paged grid of goods for one custom group, lets the user toggle goods into a
 * selection by tapping their image, and submits that selection through the shop manager. The
 * adapter's first page decides whether the confirm menu item appears, and every tap shows it
 * again. Confirming either submits via submitGroup or just goes back; after a submit, an empty
 * message also goes back, and any other message is shown as a toast. Data reloads on every resume
 * and whenever the loading layout asks for it.
 */
package com.torravex.ui.shop

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.torravex.R
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.LoadingListCallback
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.ui.widget.LoadingLayout
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.ResultCallback
import com.torravex.HsbApplication
import com.torravex.model.GoodsEntity
import com.nostra13.universalimageloader.core.ImageLoader

@SuppressLint("ValidFragment")
class AddGoodsGroupFragment() : CommonFragment() {
    /**
     * Read on every access; this throws if no arguments were set, as with the bare no-arg
     * constructor.
     */
    private val groupId: Int get() = arguments!!.getInt(groupIdKey)

    /**
     * Keeps the id in arguments rather than a field, so an instance re-created through the no-arg
     * constructor still finds it.
     */
    constructor(groupId: Int) : this() {
        arguments = Bundle().apply {
            putInt(groupIdKey, groupId)
        }
    }

    private var listView: DefaultListView? = null
    /**
     * Shared by bindItemView, the confirm listener and submitGroup. It is never cleared on reload,
     * so choices survive the refresh in onResume. Membership relies on GoodsEntity equality.
     */
    private val selectedGoods = ArrayList<GoodsEntity>()

    // Submits the selection, or just goes back when nothing is selected
    private var confirmListener:MenuItem.OnMenuItemClickListener = MenuItem.OnMenuItemClickListener {
        if(selectedGoods.size >0){
            submitGroup()
        }else{
            BaseActivity.currentActivity.handleBackPress()
        }
        // Returning false reports the click as not consumed.
        false
    }

    private val adapter = object : BaseListAdapter<GoodsEntity>() {


        override fun loadPage(page: Int, callBack: (List<GoodsEntity>?) -> Unit) {
            // Pages hold 10 items, matching enableLoadMore(10). listView must already exist, so
            // loading can only start after onCreateView.
            HsbApplication.instance.shopManager.listCustomGroupProducts(page, 10, groupId,
                object : LoadingListCallback<List<GoodsEntity>>(page, listView!!.loadingLayout) {
                    override fun onData(data: List<GoodsEntity>?) {
                        // Only page 0 sets menu visibility. An empty first page hides the confirm
                        // item and a non-empty one shows it. A null first page makes data!! throw.
                        if(page==0){
                            if(data!!.size>0){
                                updateConfirmMenu(true)
                            }else{
                                updateConfirmMenu(false)
                            }

                        }
                        callBack(data)
                    }
                })
        }


        override fun createItemView(inflater: LayoutInflater, viewType: Int): View {
            return inflater.inflate(R.layout.shop_goods_item, null)
        }

        override fun bindItemView(holder: ViewHolder<*>, item: GoodsEntity?, position: Int) {
            val ivImage = holder.getView<ImageView>(R.id.imageView)
            val rbItem = holder.getView<CheckBox>(R.id.rbItem)
            val tvDesc = holder.getView<TextView>(com.quasalix.core.R.id.tvName)
            rbItem.visibility = View.VISIBLE
            // Reset before checking membership because item views are recycled; a view that was
            // checked for another item would otherwise stay checked.
            rbItem.isChecked = false
            if(selectedGoods.contains(item)){
                rbItem.isChecked = true
            }
            tvDesc.setText(item!!.name)
            // Falls back to the launcher icon when there is no first image or it has no medium URL.
            val mediumUrl = item.listOfProductImage?.firstOrNull()?.medium?.toString()
            if (TextUtils.isEmpty(mediumUrl)) {
                ivImage.setImageResource(R.mipmap.ic_launcher)
            } else {
                ImageLoader.getInstance().displayImage(mediumUrl, ivImage)
            }
            // Selection is toggled from the image, not the checkbox, and the checkbox state and
            // selectedGoods are changed together. The confirm item is shown after any toggle, even
            // one that empties the selection; confirming then just goes back.
            ivImage.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if(rbItem.isChecked){
                        rbItem.isChecked = false
                        if(selectedGoods.contains(item)){
                            selectedGoods.remove(item)
                        }
                    } else {
                        rbItem.isChecked = true
                        if(!selectedGoods.contains(item)){
                            selectedGoods.add(item)
                        }
                    }
                    updateConfirmMenu(true)
                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        listView = DefaultListView(context!!)
        return listView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = "选择商品"
        listView!!.loadingLayout.setNoneContent(R.mipmap.load_goods, "尚未发布任何商品\n点击添加商品")
        listView!!.loadingLayout.onLoadListener = object : LoadingLayout.OnLoadListenerAdapter() {
            override fun onLoad() {
                adapter.loadData()

            }

            // Opens a fresh GoodsDetailFragment from the empty state, in line with the "tap to add
            // goods" hint.
            override fun onNone() {
                CommonActivity.showFragment(GoodsDetailFragment())
            }

        }
        listView!!.rvList.setLayoutManager(GridLayoutManager(context, 2))
        listView!!.setDataAdapter(adapter)
        adapter.enableLoadMore(10)
    }


    override fun onResume() {
        super.onResume()
        // Reloads each time the fragment resumes, so goods added on another screen show up on
        // return.
        adapter.loadData()
    }

    private fun submitGroup() {
        ProgressDialog.show(context!!)
        HsbApplication.instance
            .shopManager.createGroupProducts(groupId,selectedGoods,object : ResultCallback {
                override fun onResult(message: String?) {
                    ProgressDialog.dismiss()
                    // A null or empty message counts as success.
                    if (TextUtils.isEmpty(message)) {
                        BaseActivity.currentActivity.handleBackPress()
                    }else{
                        // context may be null if the fragment was detached before the callback
                        // arrived, so the toast is skipped then.
                        context?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() }
                    }

                }
            })
    }

    private fun updateConfirmMenu(show: Boolean) {
        if (show) {
            addMenuItem("确定", confirmListener)
        } else {
            addMenuItem(null, null)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {
        /**
         * Bundle key shared by the constructor that writes the group id and the groupId getter
         * that reads it.
         */
        private const val groupIdKey = "AddGoodsGroupFragmentGroupIdKey"
    }
}
