/*
 * Lists a shop's goods groups and lets the user create, edit, show or hide, delete and reorder
 * them, unless the read-only flag is set. The inner adapter loads rows through shopManager and
 * hands them to DefaultListView. It is also passed to DragSwipeCallback as its
 * OnIndexChangeListener, so drag moves reorder the list and record the drop target in
 * selectedPosition for a later sort request. The fragment is registered with EventBus from
 * onCreate to onDestroy. Any GoodsGroupEntity posted, including those this adapter posts after a
 * show/hide or sort, reloads the whole list.
 */
package com.torravex.ui.shop

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.helper.ItemTouchHelper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.LoadingListCallback
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.ConfirmDialog
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.ResultCallback
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.GoodsGroupEntity
import com.torravex.ui.widget.DragSwipeCallback
import com.torravex.ui.widget.OnIndexChangeListener

import de.greenrobot.event.EventBus

import java.util.Collections

@SuppressLint("ValidFragment")
class ManageGoodsGroupFragment() : CommonFragment() {
    /**
     * Read from arguments on every access. It is false when arguments or the key are absent, so
     * the no-argument constructor gives an editable screen.
     */
    private val readOnly: Boolean get() = arguments?.getBoolean(readOnlyKey) ?: false

    /**
     * The flag goes into the arguments bundle instead of a field, so a fragment recreated through
     * the empty constructor still sees it.
     */
    constructor(readOnly: Boolean) : this() {
        arguments = Bundle().apply {
            putBoolean(readOnlyKey, readOnly)
        }
    }

    /**
     * Both views stay null until bindViews runs in onViewCreated. Every later use dereferences
     * them with !!.
     */
    private var listView: DefaultListView? = null
    private var addLayout: FrameLayout? = null

    private var itemTouchHelper: ItemTouchHelper? = null
    /**
     * Kept so each row's touch listener can switch long-press dragging on or off for that row.
     */
    private var touchCallback: DragSwipeCallback? = null

    // Target position of the last drag; -1 means no pending reorder
    private var selectedPosition = -1

    /**
     * An inner class, so it reads readOnly, listView, addLayout, touchCallback and
     * selectedPosition of this fragment.
     */
    private val adapter: GoodsGroupAdapter = GoodsGroupAdapter()

    /**
     * Needs the fragment's view to exist, so it may only run after onCreateView has returned.
     */
    private fun bindViews() {
        addLayout = view!!.findViewById(R.id.layout_add_group) as FrameLayout
        listView = view!!.findViewById(R.id.list_view) as DefaultListView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with unregister in onDestroy. Without it, onEventMainThread would never be
        // called.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.shop_manage_group, null)
    }

    override fun onViewCreated(createView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(createView, savedInstanceState)
        bindViews()

        title = "分组管理"
        // Image and text that the loading layout shows when the list comes back empty.
        listView!!.loadingLayout.setNoneContent(R.mipmap.load_group, "暂无分组信息")
        listView!!.setDataAdapter(adapter)

        val recyclerView = listView!!.rvList
        recyclerView.setHasFixedSize(true)
        // The adapter is given to the callback, so drag moves come back into the adapter's
        // OnIndexChangeListener methods.
        touchCallback = DragSwipeCallback(adapter)
        itemTouchHelper = ItemTouchHelper(touchCallback!!)
        itemTouchHelper!!.attachToRecyclerView(recyclerView)
        addLayout!!.setOnClickListener(AddGroupClickListener)
    }

    /**
     * A single shared listener. Each click opens a new CreateGoodsGroupFragment with no group,
     * unlike the edit button, which passes the row's entity.
     */
    private object AddGroupClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            CommonActivity.fragmentHelper.showFragment(CreateGoodsGroupFragment())
        }
    }

    /**
     * Only button type 1 starts the deletion; any other type just closes the prompt. On success
     * the list is reloaded from the server instead of removing the row locally.
     */
    private fun showDeleteConfirm(position: Int, groupId: Int) {
        val confirmDialog = ConfirmDialog(context!!)
        confirmDialog.setMessage("请确认是否将选中的自定义组删除？")
        confirmDialog.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
            override fun onButtonClick(type: Int) {
                if (type == 1) {
                    ProgressDialog.manager.show(context!!)
                    HsbApplication.instance.shopManager.deleteGoodsGroup(groupId, object : ResultCallback {
                        override fun onResult(error: String?) {
                            ProgressDialog.dismiss()
                            if(!TextUtils.isEmpty(error)) {
                                context?.let { Toast.makeText(it, error, Toast.LENGTH_SHORT).show() }
                            } else {
                                adapter.loadData()
                                adapter.notifyDataSetChanged()
                            }
                        }
                    })
                }
            }
        })
        confirmDialog.show()
    }

    /**
     * EventBus finds this handler by its name and delivers it on the main thread. Any posted
     * GoodsGroupEntity triggers a full reload, whatever its content.
     */
    fun onEventMainThread(goodsGroupEntity: GoodsGroupEntity) {
        adapter.loadData()
        adapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Supplies rows, view types and bindings for the list, and receives reorder callbacks from the
     * drag helper.
     */
    private inner class GoodsGroupAdapter : BaseListAdapter<GoodsGroupEntity>(), OnIndexChangeListener {
        /**
         * These codes are compared with GoodsGroupEntity.type and also used as the adapter's view
         * types.
         */
        private val defaultType = 0
        private val customType = 1

        /**
         * At most one row shows its delete icon at a time. swipeOpen is true while swipedHolder's
         * icon is visible.
         */
        private var swipeOpen = false
        private var swipedHolder: ViewHolder<*>? = null

        override fun loadPage(pageSize: Int, callBack: (List<GoodsGroupEntity>?) -> Unit) {
            // The request value is 1 for read-only mode and 3 otherwise.
            val viewType = if (readOnly) 1 else 3
            HsbApplication.instance.shopManager.listGoodsGroups(viewType, object : LoadingListCallback<List<GoodsGroupEntity>>(pageSize, listView!!.loadingLayout) {
                override fun onData(data: List<GoodsGroupEntity>?) {
                    super.onData(data)
                    if (data != null && data.isNotEmpty()) {
                        // Counts only custom groups. For example, 3 default and 9 custom groups
                        // give size 9, so the add button shows; a tenth custom group hides it.
                        // Null or empty data leaves the button as it was.
                        var size = 0;
                        for (item in data) {
                            if (item.type == customType) {
                                size++
                            }
                        }

                        // Hide the add button once 10 custom groups exist
                        if (size < 10) {
                            addLayout!!.visibility = View.VISIBLE
                        } else {
                            addLayout!!.visibility = View.GONE
                        }
                    }

                    // Called for null and empty data too, so the adapter and loading layout still
                    // get the result.
                    callBack(data)
                }
            })
        }

        /**
         * Rows whose type is neither 0 nor 1 fall back to the base view type, and createItemView
         * inflates the custom layout for them.
         */
        override fun getItemViewType(position: Int): Int {
            return when {
                getItems()[position].type == defaultType -> defaultType
                getItems()[position].type == customType -> customType
                else -> super.getItemViewType(position)
            }
        }

        override fun createItemView(inflater: LayoutInflater, viewType: Int): View {
            return when (viewType) {
                defaultType -> {
                    inflater.inflate(R.layout.shop_default_goods_item, null)
                }
                customType -> {
                    inflater.inflate(R.layout.shop_custom_goods_item, null)
                }
                else -> {
                    inflater.inflate(R.layout.shop_custom_goods_item, null)
                }
            }
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        override fun bindItemView(holder: ViewHolder<*>, item: GoodsGroupEntity?, position: Int) {
            val groupType = holder.getView<TextView>(R.id.tvGoodsType)
            val remark = holder.getView<TextView>(R.id.tvRemark)
            val llGoods = holder.getView<View>(R.id.llGoods)
            val tvStatus = holder.getView<TextView>(R.id.tvDisplay)
            val llStatus = holder.getView<View>(R.id.llStatus)
            val statusBtn = holder.getView<ImageView>(R.id.ivDisplay);

            // Assumes the base adapter never passes a null item.
            groupType.text = item!!.name
            remark.text = item.remark;
            // The label names the action to take: a shown group offers to hide itself, and a
            // hidden one offers to show itself.
            if (item.isShow) {
                tvStatus.text = "隐藏该组"
                statusBtn.setImageDrawable(resources.getDrawable(R.mipmap.shop_goods_display))
            } else {
                tvStatus.text = "显示该组"
                statusBtn.setImageDrawable(resources.getDrawable(R.mipmap.shop_goods_undisplay))
            }

            val rlGoodsGroupView = holder.getView<View>(R.id.rlGoodsGroup)
            // Edit and long-press delete are wired only for custom rows. Default rows get only the
            // show/hide, open and touch handlers below.
            if (getItemViewType(position) == customType) {
                val llEditor = holder.getView<View>(R.id.llEditer)
                llEditor.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        hideDeleteIcon()
                        CommonActivity.fragmentHelper.showFragment(CreateGoodsGroupFragment(item))
                    }
                })

                rlGoodsGroupView.setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(p0: View?): Boolean {
                        // The delete icon appears only in editable mode and only when no other
                        // row's icon is open. Returning false leaves the long press unconsumed.
                        if(!readOnly) {
                            if(!swipeOpen) {
                                val deleteView = holder.getView<ImageView>(R.id.ivDelete)
                                deleteView.visibility = View.VISIBLE
                                swipedHolder = holder;

                                deleteView.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(p0: View?) {
                                        // Hides the icon before the prompt, but swipeOpen stays
                                        // true until the next hideDeleteIcon call.
                                        deleteView.visibility = View.GONE
                                        showDeleteConfirm(position, item.id)
                                    }
                                })
                                swipeOpen = true;
                            }
                        }

                        return false
                    }

                })
            }

            if (readOnly) {
                llGoods.visibility = View.GONE
            }

            // Runs on every touch of the row. It turns long-press drag off for default groups and
            // on for all others, so default groups cannot be dragged. A press-down closes any open
            // delete icon. Returning false lets click and long-click handling go on.
            rlGoodsGroupView.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                    if (item.type == defaultType) {
                        touchCallback!!.setLongPressDragEnabled(false)
                    } else {
                        touchCallback!!.setLongPressDragEnabled(true)
                    }

                    if(motionEvent.action == MotionEvent.ACTION_DOWN) {
                        hideDeleteIcon()
                    }
                    return false
                }
            })

            llGoods.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    CommonActivity.fragmentHelper.showFragment(GoodsGroupFragment(item))
                    hideDeleteIcon()
                }
            })

            llStatus.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // Flips the flag before the request. On success the label and icon follow the
                    // new value, for example true becomes false and shows the undisplay icon. On
                    // error the flag is flipped back.
                    item.isShow = !item.isShow
                    HsbApplication.instance.shopManager.showGoodsGroup(item, object : ResultCallback {
                        override fun onResult(error: String?) {
                            if (TextUtils.isEmpty(error)) {
                                val ivDisplay = holder.getView<ImageView>(R.id.ivDisplay)
                                if (!item.isShow) {
                                    tvStatus.text = "显示该组";
                                    ivDisplay.setImageDrawable(resources.getDrawable(R.mipmap.shop_goods_undisplay))
                                    item.isShow = false;
                                } else {
                                    tvStatus.text = "隐藏该组";
                                    ivDisplay.setImageDrawable(resources.getDrawable(R.mipmap.shop_goods_display))
                                    item.isShow = true;
                                }

                                // Posting the item reaches this fragment's own onEventMainThread,
                                // which reloads the list.
                                EventBus.getDefault().post(item)
                            } else {
                                item.isShow = !item.isShow
                                context?.let { Toast.makeText(it, error, Toast.LENGTH_SHORT).show() }
                            }
                        }
                    })

                    hideDeleteIcon()
                }
            })
        }

        /**
         * Safe to call when nothing is open. It clears both swipeOpen and swipedHolder so a later
         * long press can open a new icon.
         */
        private fun hideDeleteIcon() {
            if(swipeOpen) {
                swipeOpen = false
                if(swipedHolder != null) {
                    val deleteView = swipedHolder!!.getView<View>(R.id.ivDelete)
                    deleteView.visibility = View.GONE
                    swipedHolder = null;
                }
            }
        }

        /**
         * Each step swaps only the two given positions and overwrites selectedPosition. For
         * example, moves 2→3 and then 3→4 carry the item from 2 to 4 and leave selectedPosition at
         * 4.
         */
        override fun shouldSelectIndex(from: Int, to: Int): Boolean {
            Collections.swap(getItems(), from, to)
            selectedPosition = to;
            hideDeleteIcon()
            notifyItemMoved(from, to);
            return true
        }

        /**
         * Removes the row only from the local list. No server call is made here.
         */
        override fun onIndexSelected(index: Int) {
            getItems().removeAt(index)
            notifyItemRemoved(index)
        }

        override fun onIndexCleared(index: Int) {
            // Sends the whole list order to the server only when a target was recorded and it
            // differs from index. A value of -1 counts as no recorded target.
            if (index != selectedPosition && selectedPosition != -1) {
                // On error the server's order is reloaded to undo the local swaps. On success the
                // entity now at the drop target is posted, which also reloads the list.
                ProgressDialog.manager.show(context!!)
                HsbApplication.instance.shopManager.sortGoodsGroups(getItems(), object : ResultCallback {
                    override fun onResult(error: String?) {
                        ProgressDialog.dismiss()
                        if (!TextUtils.isEmpty(error)) {
                            context?.let { Toast.makeText(it, error, Toast.LENGTH_SHORT).show() }
                            adapter.loadData()
                            notifyDataSetChanged()
                        } else {
                            // Still the drop target here, because selectedPosition is reset only
                            // after this branch.
                            EventBus.getDefault().post(adapter.getItems()[selectedPosition])
                        }
                        selectedPosition = -1
                    }
                })
            }
        }
    }

    companion object {
        /**
         * Bundle key under which the secondary constructor stores the read-only flag.
         */
        private const val readOnlyKey = "ManageGoodsGroupFragmentReadOnlyKey"
    }
}
