/*
 * Lets the user create a goods group or edit the name and remark of an existing one, with the mode
 * set by whether a group entity is held. The entity comes from the second constructor or, after
 * re-creation, from JSON in the arguments restored in onCreate. onViewCreated binds the views,
 * fills them in and wires the save button, which checks the input and sends a create or update
 * through the shop manager. A null or empty callback message means success: a non-cancellable
 * dialog is shown whose button goes back, and a group is posted on the EventBus.
 */
package com.torravex.ui.shop

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.google.gson.Gson
import com.quasalix.core.util.QrCodeHelper
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.widget.ConfirmDialog
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.ResultCallback
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.GoodsGroupEntity
import de.greenrobot.event.EventBus

@SuppressLint("ValidFragment")
class CreateGoodsGroupFragment : CommonFragment {
    /**
     * Null means create mode and non-null means edit mode; it also picks the title and the success
     * text.
     */
    private var goodsGroup: GoodsGroupEntity? = null

    private lateinit var nameEdit: EditText
    private lateinit var remarkEdit: EditText
    private lateinit var saveButton: Button

    /**
     * Used when the system re-creates the fragment; the group is then read from the arguments in
     * onCreate.
     */
    constructor()

    /**
     * The entity also goes into the arguments, so a fragment the system re-creates through the
     * no-argument constructor edits the same group.
     */
    @SuppressLint("ValidFragment")
    constructor(goodsGroupEntity: GoodsGroupEntity) {
        this.goodsGroup = goodsGroupEntity
        arguments = Bundle().apply {
            putString(goodsGroupKey, Gson().toJson(goodsGroupEntity))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment the system re-created has only its arguments.
        if (goodsGroup == null) goodsGroup = arguments?.getString(goodsGroupKey)?.let { Gson().fromJson(it, GoodsGroupEntity::class.java) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.shop_create_goods_group, null)
    }

    /**
     * bindViews runs first because the lateinit fields below throw if read before it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = if (goodsGroup == null) "新建分组" else "修改信息"
        bindViews()
        goodsGroup?.let {
            nameEdit.setText(it.name)
            remarkEdit.setText(it.remark)
        }

        // Both fields must be non-empty before anything is sent; a failed check shows a toast and
        // sends nothing.
        saveButton.setOnClickListener { it ->
            if (TextUtils.isEmpty(nameEdit.text)) {
                Toast.makeText(context, "名称不能为空", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(remarkEdit.text)) {
                Toast.makeText(context, "备注不能为空", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            QrCodeHelper.hideKeyboard(it)

            if (goodsGroup == null) {
                val group = GoodsGroupEntity()
                // The predicate strips every char up to the space character, so leading and
                // trailing control characters and spaces go.
                group.name = nameEdit.text.toString().trim { it <= ' ' }
                group.remark = remarkEdit.text.toString().trim { it <= ' ' }

                ProgressDialog.show(BaseActivity.currentActivity)
                HsbApplication.instance.shopManager.createGoodsGroup(group, object : ResultCallback {
                    override fun onResult(msg: String?) {
                        ProgressDialog.dismiss()
                        // A null or empty message counts as success; any other text is shown to
                        // the user as the error.
                        if (TextUtils.isEmpty(msg)) {
                            showResultDialog()
                            EventBus.getDefault().post(group)
                        } else {
                            context?.let { Toast.makeText(it, msg, Toast.LENGTH_SHORT).show() }
                        }
                    }
                })
            } else {
                val name = nameEdit.text.toString().trim { it <= ' ' }
                val remark = remarkEdit.text.toString().trim { it <= ' ' }
                // Trimmed values equal to the stored ones mean nothing changed, so no request is
                // made.
                if (name == goodsGroup!!.name && remark == goodsGroup!!.remark) {
                    Toast.makeText(context, "信息未做修改，无需提交", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }

                // A fresh entity carries only the id and the changed fields, so a name left as it
                // was stays null in the request.
                val group = GoodsGroupEntity()
                group.id = goodsGroup!!.id
                if (name != goodsGroup!!.name) {
                    group.name = name
                }
                // The remark is always sent, even when only the name changed.
                group.remark = remark

                ProgressDialog.show(context!!)
                HsbApplication.instance.shopManager.updateGoodsGroup(group, object : ResultCallback {
                    override fun onResult(msg: String?) {
                        ProgressDialog.dismiss()
                        if (TextUtils.isEmpty(msg)) {
                            showResultDialog()
                            // Posts the entity this fragment was opened with, not the request
                            // object built above.
                            EventBus.getDefault().post(goodsGroup)
                        } else {
                            context?.let { Toast.makeText(it, msg, Toast.LENGTH_SHORT).show() }
                        }
                    }
                })
            }
        }
    }

    private fun bindViews() {
        // view!! throws unless onCreateView has already returned a view, so this may only be
        // called from onViewCreated or later.
        nameEdit = view!!.findViewById(R.id.et_name) as EditText
        remarkEdit = view!!.findViewById(R.id.et_remark) as EditText
        saveButton = view!!.findViewById(R.id.btn_save) as Button
    }

    private fun showResultDialog() {
        val msg = if (goodsGroup != null) "信息修改成功！\n可通过编辑将所需显示的商品加入该组" else "分组新建成功！\n可通过编辑将所需显示的商品加入该组"
        val sp = SpannableString(msg)
        // Both messages are 25 chars: a 7-char headline ending in the full-width mark, then a
        // newline and a 17-char hint, so 0..7 styles the headline and 7..25 the rest.
        sp.setSpan(AbsoluteSizeSpan(resources.getDimension(R.dimen.px30).toInt()), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        sp.setSpan(AbsoluteSizeSpan(resources.getDimension(R.dimen.px24).toInt()), 7, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        sp.setSpan(ForegroundColorSpan(Color.parseColor("#333333")), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        sp.setSpan(ForegroundColorSpan(Color.parseColor("#cccccc")), 7, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val dialog = ConfirmDialog(BaseActivity.currentActivity)
        // The dialog cannot be dismissed by back or an outside tap, so its button is the only way
        // to leave.
        dialog.setCancelable(false)
        dialog.setMessage(sp)
                .setOkText("确定")
                .hideButtons()
                .setOnConfirmListener(DialogClickListener())
                .show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class DialogClickListener : ConfirmDialog.OnConfirmListener {
        override fun onButtonClick(index: Int) {
            // Goes back from the activity that is current at click time, not from one captured
            // when the dialog was built.
            BaseActivity.currentActivity.handleBackPress()
        }
    }

    companion object {
        /**
         * The key the entity's JSON is stored under in the fragment arguments.
         */
        private const val goodsGroupKey = "CreateGoodsGroupFragmentGoodsGroupKey"
    }
}
