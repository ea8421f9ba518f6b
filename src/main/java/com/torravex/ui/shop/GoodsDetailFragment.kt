package com.torravex.ui.shop

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.RefreshResultCallback
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.ResultCallback2
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.GoodsEntity
import com.torravex.model.IDEntity
import com.torravex.model.ShopUpdateGoodsParams
import com.torravex.model.UploadImageEntity
import com.torravex.ui.common.UploadImageAdapter
import de.greenrobot.event.EventBus

/**
 * Creates a goods item (no id) or edits the one with goodsId: pictures, name, serial number,
 * category with its attributes (GoodsCategoryFragment), custom groups (ChoiceGoodsGroupFragment)
 * and whether the shop shows it or only a shared link does. A save posts PublicChangeEvent so the
 * goods lists reload.
 */
@SuppressLint("ValidFragment")
class GoodsDetailFragment() : CommonFragment() {
    private val goodsId: Int get() = arguments?.getInt(goodsIdKey) ?: 0

    constructor(goodsId: Int) : this() {
        arguments = Bundle().apply {
            putInt(goodsIdKey, goodsId)
        }
    }

    /**
     * Which filtered goods list changed: true the public one, false the shared-only one, null
     * both (a goods item moved from one to the other).
     */
    class PublicChangeEvent(val publicState: Boolean?)

    /** The goods item being edited; GoodsCategoryFragment and ChoiceGoodsGroupFragment write into it. */
    private var goods = GoodsEntity()
    /** isPublic as loaded, to tell which lists a save changes. */
    private var loadedPublic: Boolean? = null

    private lateinit var imageAdapter: UploadImageAdapter
    private lateinit var nameEdit: EditText
    private lateinit var serialEdit: EditText
    private lateinit var categoryText: TextView
    private lateinit var groupText: TextView
    private lateinit var publicBox: CheckBox

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.shop_goods_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = if (goodsId > 0) "编辑商品" else "添加商品"
        nameEdit = findView(R.id.etName)
        serialEdit = findView(R.id.etSerial)
        categoryText = findView(R.id.tvCategory)
        groupText = findView(R.id.tvGroup)
        publicBox = findView(R.id.cbPublic)
        imageAdapter = UploadImageAdapter(activity as BaseActivity, findView<RecyclerView>(R.id.rvImages), true)

        // The category screen finishes its own activity when confirmed, so it gets one.
        findView<View>(R.id.flCategory).setOnClickListener {
            CommonActivity.fragmentHelper.pushFragment(GoodsCategoryFragment(goods))
        }
        findView<View>(R.id.flGroup).setOnClickListener {
            CommonActivity.fragmentHelper.showFragment(ChoiceGoodsGroupFragment(goods))
        }
        findView<Button>(R.id.btnSave).setOnClickListener { save() }

        if (goodsId > 0) {
            ProgressDialog.show(context!!)
            HsbApplication.instance.shopManager.getGoods(goodsId, object : RefreshResultCallback<GoodsEntity>() {
                override fun onSuccess(data: GoodsEntity?) {
                    ProgressDialog.dismiss()
                    if (data != null && !isViewDestroyed) {
                        goods = data
                        loadedPublic = data.isPublic
                        bindGoods()
                    }
                }
            })
        } else {
            bindGoods()
        }
    }

    private fun bindGoods() {
        nameEdit.setText(goods.name)
        serialEdit.setText(goods.serialNumber)
        publicBox.isChecked = goods.isPublic
        imageAdapter.imageList.clear()
        goods.listOfProductImage?.forEach {
            val image = UploadImageEntity()
            image.source = it.source
            image.thumbnail = it.thumbnail
            image.medium = it.medium
            image.large = it.large
            imageAdapter.imageList.add(image)
        }
        imageAdapter.loadData()
        bindChoices()
    }

    /** The category path and the group count, as the two choice screens left them. */
    private fun bindChoices() {
        val categories = goods.categories
        categoryText.text = if (categories != null && categories.isNotEmpty())
            categories.joinToString(" > ") { it.name ?: "" }
        else
            goods.productCategory?.name ?: ""
        val groups = goods.customGroups
        groupText.text = if (groups == null || groups.isEmpty()) "" else "已选" + groups.size + "个分组"
    }

    /** Posted by GoodsCategoryFragment once a category and its required attributes are chosen. */
    fun onEventMainThread(event: GoodsCategoryFragment.GoodsEvent) {
        goods = event.goodsEntity
        if (!isViewDestroyed) bindChoices()
    }

    /** Posted by ChoiceGoodsGroupFragment with the chosen groups (other screens post other lists). */
    fun onEventMainThread(groups: List<*>) {
        if (!groups.all { it is IDEntity }) return
        @Suppress("UNCHECKED_CAST")
        goods.customGroups = groups as List<IDEntity>
        if (!isViewDestroyed) bindChoices()
    }

    private fun save() {
        val name = nameEdit.text.toString().trim()
        when {
            imageAdapter.imageList.isEmpty() -> toast("请添加商品图片")
            name.isEmpty() -> toast("请输入商品名称")
            goods.categoryId < 1 -> toast("请选择分类")
            // Local pictures go up first; the goods then carry their server addresses.
            else -> imageAdapter.uploadImages("product", Runnable { submit(name) })
        }
    }

    private fun submit(name: String) {
        val params = ShopUpdateGoodsParams()
        params.name = name
        params.serialNumber = serialEdit.text.toString().trim()
        params.categoryId = goods.categoryId
        params.listOfProductAttribute = goods.listOfProductAttribute
        params.listOfProductImage = ArrayList(imageAdapter.imageList)
        params.customGroups = goods.customGroups
        params.isPublic = publicBox.isChecked

        val callback = object : ResultCallback2<GoodsEntity>() {
            override fun onResult(error: String?, data: GoodsEntity?) {
                ProgressDialog.dismiss()
                if (!TextUtils.isEmpty(error)) {
                    toast(error!!)
                    return
                }
                toast("保存成功")
                // A goods item that changed sides leaves one filtered list and joins the other.
                val changed: Boolean? = if (loadedPublic != null && loadedPublic != params.isPublic) null else params.isPublic
                EventBus.getDefault().post(PublicChangeEvent(changed))
                BaseActivity.currentActivity.handleBackPress()
            }
        }
        ProgressDialog.show(context!!)
        if (goodsId > 0) {
            HsbApplication.instance.shopManager.updateGoods(goodsId, params, callback)
        } else {
            HsbApplication.instance.shopManager.createGoods(params, callback)
        }
    }

    private fun toast(text: String) {
        Toast.makeText(BaseActivity.currentActivity, text, Toast.LENGTH_SHORT).show()
    }

    companion object {
        private const val goodsIdKey = "GoodsDetailFragmentGoodsIdKey"
    }
}
