/*
 * Lists child accounts grouped under their roles and lets the user edit or delete them. The
 * adapter loads through getSellers and flattens each role followed by its sellers into one mixed
 * list, choosing header or row layouts by view type. A long press confirms and calls deleteSeller,
 * then reloads on success; a click finds the row's role by scanning the flat list and opens the
 * edit screen. The fragment subscribes to EventBus from onCreate to onDestroy, and any
 * InviteEditFragment posted as an event reloads the list.
 */
package com.torravex.ui.account

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.LoadingListCallback
import com.quasalix.core.ui.widget.ConfirmDialog
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.util.DateFormatter
import com.quasalix.core.util.ResultCallback
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.InviteAndRoleEntity
import com.torravex.model.InviteEntity
import com.torravex.model.InviteRoleEntity
import de.greenrobot.event.EventBus
import java.text.SimpleDateFormat

@SuppressLint("ValidFragment")
class InviteListFragment : CommonFragment() {

    /**
     * Created in onCreateView; loadPage and the delete callback dereference it with !!.
     */
    private var listView: DefaultListView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here, paired with unregister in onDestroy, keeps the subscription for the
        // fragment's whole lifetime rather than the view's.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        title = "子帐号管理"
    }

    /**
     * EventBus calls onEventMainThread methods on the main thread for events of the parameter
     * type, here an InviteEditFragment instance; the payload is ignored and the list is simply
     * reloaded.
     */
    fun onEventMainThread(edit: InviteEditFragment) {
        dataAdapter.loadData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        listView = DefaultListView(context!!)
        return listView
    }

    /**
     * Typed Any because the list mixes InviteRoleEntity headers and InviteEntity rows.
     */
    private val dataAdapter: BaseListAdapter<Any> = object : BaseListAdapter<Any>() {

        override fun loadPage(page: Int, callBack: (List<Any>?) -> Unit) {
            // The callback is built from the requested page and the list's loading layout;
            // super.onData runs before the flattened list is handed back.
            HsbApplication.instance.accountManager.getSellers(object : LoadingListCallback<List<InviteAndRoleEntity>>(page, listView!!.loadingLayout) {
                override fun onData(result: List<InviteAndRoleEntity>?) {
                    super.onData(result)
                    // Flatten into role headers, each followed by its sellers
                    val list = ArrayList<Any>()
                    // Roles A with sellers [x, y] and B with [z] become [A, x, y, B, z]; a null
                    // result yields an empty list, while a null srole or sellers throws.
                    result?.forEach { role ->
                        list.add(role.srole!!)
                        role.sellers!!.forEach { list.add(it) }
                    }
                    callBack(list)
                }
            })
        }

        // Arbitrary distinct constants; items of any other class keep the superclass view type.
        private val roleViewType = 1000
        private val userViewType = 2000

        override fun getItemViewType(position: Int): Int {
            return when {
                getItems()[position] is InviteRoleEntity -> roleViewType
                getItems()[position] is InviteEntity -> userViewType
                else -> super.getItemViewType(position)
            }
        }

        override fun createItemView(inflater: LayoutInflater, viewType: Int): View {
            // Every type except the role header, including the fallback, gets the invite row
            // layout.
            return if (viewType == roleViewType) {
                inflater.inflate(R.layout.account_invite_role_item, null)
            } else {
                inflater.inflate(R.layout.account_invite_item, null)
            }
        }

        override fun bindItemView(holder: ViewHolder<*>, item: Any?, position: Int) {
            // Binding dispatches on the holder's view type, so an item of the fallback type is
            // left unbound.
            if (holder.getViewType() == roleViewType) {
                val role = item as InviteRoleEntity?
                holder.findView<TextView>(R.id.tvName).text = role!!.name
            } else if (holder.getViewType() == userViewType) {
                val invite = item as InviteEntity?

                val mobileText = holder.findView<TextView>(R.id.tvMobile)
                val activeText = holder.findView<TextView>(R.id.tvActive)
                val activeTimeText = holder.findView<TextView>(R.id.tvActiveTime)
                val lastTimeText = holder.findView<TextView>(R.id.tvLastTime)

                mobileText!!.text = "${invite!!.mobile}   ${invite.name}"
                if (invite.lastLoginTime != null) {
                    // A new SimpleDateFormat is built per bind from the value DateFormatter.toDate
                    // returns; a null time shows empty text.
                    lastTimeText!!.text = "最后登录：${SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(DateFormatter.toDate(invite.lastLoginTime!!))}"
                } else {
                    lastTimeText!!.text = ""
                }

                if (invite.activateTime != null) {
                    activeTimeText!!.text = "激活：${SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(DateFormatter.toDate(invite.activateTime!!))}"
                } else {
                    activeTimeText!!.text = ""
                }
                if (invite.isActivated) {
                    activeText!!.text = "已激活"
                    // The literals exceed Int range, so they are Longs and toInt() keeps the low
                    // 32 bits as an opaque ARGB colour.
                    activeText.setTextColor(0xff00c144.toInt())
                } else {
                    activeText!!.text = "未激活"
                    activeText.setTextColor(0xffff5555.toInt())
                }

                // The listener is replaced on every bind so it captures the item currently shown.
                holder.itemView.setOnLongClickListener {
                    showDeleteConfirm(invite)
                    // Returning true consumes the long press so no click follows.
                    return@setOnLongClickListener true
                }

                holder.itemView.setOnClickListener {
                    // The role is the last header seen before this invite in the flattened list
                    var role: InviteRoleEntity? = null
                    // For [A, x, y, B, z], clicking z sets role to A, then B, then stops at z,
                    // giving B; the match uses equals, not identity.
                    for (entry in getItems()) {
                        if (entry is InviteRoleEntity) {
                            role = entry
                        } else if (entry == invite) {
                            break
                        }
                    }
                    // role!! requires at least one header before the invite in the list.
                    CommonActivity.pushFragment(InviteEditFragment(role!!, invite))
                }

            }
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Configures the empty state image and message shown when the load returns no items.
        listView!!.loadingLayout!!.setNoneContent(R.mipmap.load_card, "无子帐号信息")
        listView!!.setDataAdapter(dataAdapter)
    }

    private fun showDeleteConfirm(invite: InviteEntity) {
        val dialog = ConfirmDialog(context!!)
        dialog.setMessage("请确认是否删除子帐号\n${invite.mobile!!}")
        dialog.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
            override fun onButtonClick(buttonIndex: Int) {
                // Only button index 1 starts the deletion.
                if (buttonIndex == 1) {
                    // The progress dialog is dismissed in the result callback whether the delete
                    // succeeded or not.
                    ProgressDialog.show(context!!)
                    HsbApplication.instance.accountManager.deleteSeller(invite.id, object : ResultCallback {
                        override fun onResult(errorMessage: String?) {
                            ProgressDialog.dismiss()
                            if (TextUtils.isEmpty(errorMessage)) {
                                // On success the whole list is reloaded through the loading layout
                                // instead of removing the row locally.
                                listView!!.loadingLayout!!.load()
                            } else {
                                // context?.let skips the toast if the fragment has detached before
                                // the delete result arrives.
                                context?.let { Toast.makeText(it, errorMessage, Toast.LENGTH_SHORT).show() }
                            }
                        }
                    })
                }
            }
        })
        dialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate so the bus stops delivering to a destroyed
        // fragment.
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
