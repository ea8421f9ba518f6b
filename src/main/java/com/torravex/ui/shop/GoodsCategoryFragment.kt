/*
 * Lets the user pick a category for a goods entity level by level, then pick values for that
 * category's attributes, and hands the result back through EventBus. Each level is a view built by
 * createCateItemView and tagged with its level number. Checking an entry prunes deeper levels,
 * then either adds the next level or, for a leaf, loads attribute views whose
 * AttributeValueAdapter instances write into selectedAttributes. The confirm menu item checks
 * required attributes, copies the chosen category, attributes and per-level categories onto the
 * goods entity, posts a GoodsEvent and finishes the current activity.
 */
package com.torravex.ui.shop

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.RefreshResultCallback
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.RadioLayout
import com.quasalix.core.ui.widget.ScrollLayout
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.CateAttributeEntity
import com.torravex.model.CateAttributeValueEntity
import com.torravex.model.CateEntity
import com.torravex.model.GoodsAttributeEntity
import com.torravex.model.GoodsEntity
import com.torravex.model.ShopEntity
import de.greenrobot.event.EventBus

@SuppressLint("ValidFragment")
class GoodsCategoryFragment() : CommonFragment() {
    private lateinit var goodsEntity: GoodsEntity

    /**
     * Stores the entity as JSON in the arguments so onCreate can rebuild it when the system
     * re-creates the fragment through the empty constructor.
     */
    constructor(goodsEntity: GoodsEntity) : this() {
        this.goodsEntity = goodsEntity
        arguments = Bundle().apply {
            putString(goodsEntityKey, Gson().toJson(goodsEntity))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment the system re-created has only its arguments.
        if (!this::goodsEntity.isInitialized) goodsEntity = Gson().fromJson(arguments!!.getString(goodsEntityKey), GoodsEntity::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.shop_goods_cate, null)
    }

    private var viewCache: HashMap<*, *>? = null
    private val handler: Handler = Handler()

    private lateinit var scrollLayout: ScrollLayout
    private lateinit var cateViewsLayout: ViewGroup
    private lateinit var attrViewsLayout: LinearLayout

    /**
     * Chosen category per level number, with the root level as 0; later copied to
     * goodsEntity.categories.
     */
    private val selectedCategories = HashMap<Int, CateEntity>()

    /**
     * Full attribute list of the last loaded leaf category, including type 2 entries that get no
     * view; while it is null, the required check on confirm has nothing to reject.
     */
    var attributes: List<CateAttributeEntity>? = null
    private fun findViews() {
        attrViewsLayout = view!!.findViewById(R.id.llAttrViews) as LinearLayout
        cateViewsLayout = view!!.findViewById(R.id.llCateViews) as ViewGroup
        scrollLayout = view!!.findViewById(R.id.scrollLayout) as ScrollLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findViews()

        // Starts from the entity's current category so confirming without a new pick keeps it.
        selectedCategory.id = goodsEntity.categoryId

        // Seeds the selection from the attributes the entity already carries, keyed by attribute
        // id, so the value grids show them checked.
        selectedAttributes.clear()
        for (attr in goodsEntity.listOfProductAttribute.orEmpty()) {
            var e = GoodsAttributeEntity()
            e.attributeId = attr.attributeId
            e.attributeValues = attr.attributeValues
            e.categoryAttributeId = attr.categoryAttributeId

            selectedAttributes[attr.attributeId] = e
        }



        title = "选择分类"
        addMenuItem("确定", MenuItem.OnMenuItemClickListener {
            // Ids below 1 count as no category chosen.
            if (selectedCategory.id >= 1) {

                for (a in attributes.orEmpty()) {
                    // A required attribute passes when its type is 2 or its entry has non-empty
                    // attributeValues; otherwise a toast names it and the handler returns true
                    // without saving.
                    if (a.required) {
                        when (a.type) {
                            2 -> {
                                continue;
                            }
                        }
                        if (selectedAttributes.containsKey(a.attributeId) && !TextUtils.isEmpty(selectedAttributes[a.attributeId]!!.attributeValues)) {
                            continue;
                        }
                        Toast.makeText(context, a.attributeName!! + "为必选项", Toast.LENGTH_SHORT).show()
                        return@OnMenuItemClickListener true;

                    }
                }
                goodsEntity.categoryId = selectedCategory.id

                goodsEntity.productCategory = selectedCategory

                goodsEntity.listOfProductAttribute = ArrayList<GoodsAttributeEntity>(selectedAttributes.values)

                goodsEntity.categories = ArrayList(selectedCategories.values)
                EventBus.getDefault().post(GoodsEvent(goodsEntity))
                // After the event is posted the current activity is closed, and the listener then
                // returns false.
                BaseActivity.currentActivity.finish()
            } else {
                Toast.makeText(context, "请选择分类", Toast.LENGTH_SHORT).show()
                return@OnMenuItemClickListener true
            }
            false
        })

        var shop: ShopEntity? = HsbApplication.instance.shopManager.getShop();
        // The root level comes from the shop's industry category, at level 0 and with no arrow.
        createCateItemView(shop!!.industryCategoryId, false, 0)
    }

    class GoodsEvent(val goodsEntity: GoodsEntity)

    var selectedCategory: CateEntity = CateEntity()

    /**
     * Shared with AttributeValueAdapter, which adds and removes value ids here as boxes change.
     */
    val selectedAttributes = HashMap<Int, GoodsAttributeEntity>()


    private fun createCateItemView(parentId: Int, children: Boolean, level: Int): View {
        val cateView = LayoutInflater.from(context).inflate(R.layout.shop_goods_cate_item, null)
        cateView.tag = level;
        val rcbCate = cateView.findViewById(R.id.rlCate) as RadioLayout
        val rvCates = cateView.findViewById(R.id.rvCate) as RecyclerView
        val ivArrow = cateView.findViewById<View>(R.id.ivArrow)
        ivArrow.visibility = if (children) View.VISIBLE else View.GONE

        val adapter = CateAdapter(context!!, rvCates, parentId, goodsEntity.categories)

        adapter.loadData(null)

        rcbCate.setOnCheckedChangeListener(object : RadioLayout.OnCheckedButtonChangeListener {

            override fun onButtonChecked(layout: RadioLayout?, button: CompoundButton?) {
                if (button != null) {
                    val cate = button.tag as CateEntity;
                    selectedCategories[level] = cate
                    // Keeping only keys up to this level forgets picks in deeper levels: checking
                    // again at level 0 while levels 0 to 2 are shown leaves only key 0.
                    selectedCategories.keys.retainAll { it <= level }

                    val nextLevel = level + 1;
                    var i = 0;
                    // drop every child view that is not a category level up to the checked one
                    while(i<cateViewsLayout.childCount){
                        val sub = cateViewsLayout.getChildAt(i);
                        if(sub.tag !is Int || sub.getTag() as Int > level){
                            cateViewsLayout.removeViewAt(i);
                            // After a removal the next child shifts into index i, so i is stepped
                            // back before the increment.
                            i--;
                        }
                        i++;
                    }

                    attrViewsLayout.removeAllViews();

                    if (!cate!!.isLeaf) {
                        createCateItemView(cate.id, true, nextLevel)
                    }else{
                        // Switching to a different leaf discards the old attribute picks; checking
                        // the same leaf again keeps them.
                        if(cate.id != selectedCategory.id)
                            selectedAttributes.clear()

                        selectedCategory = cate!!
                        // Loading is posted so it runs after this click handler returns; the old
                        // attribute views were already removed above.
                        attrViewsLayout.post(object :Runnable{
                            override fun run() {
                                loadAttributes(selectedCategory.id)
                            }
                        })
                    }


                }
            }
        })

        /**
         * The view is attached on a later pass of the main loop, so the returned view is not yet
         * in the layout.
         */
        cateViewsLayout.post(object : Runnable {
            override fun run() {
                cateViewsLayout.addView(cateView);
            }
        })



        return cateView
    }


    private fun loadAttributes(categoryId: Int) {
        HsbApplication.instance.commonManager.fetchCategoryAttributes(categoryId, object : RefreshResultCallback<List<CateAttributeEntity>>(){
            override fun onSuccess(data: List<CateAttributeEntity>?) {
                attributes = data
                // Views are added in the order the list arrives; attributes of type 2 get none.
                for (attr in data!!) {
                    when (attr.type) {
                        2 -> {
                            continue;
                        }
                    }
                    val attrView = createAttributeView(attr, attrViewsLayout)
                    attrViewsLayout.addView(attrView)
                }
            }
        })
    }

    private fun createAttributeView(attr: CateAttributeEntity, parent: ViewGroup): View {
        val view: View = LayoutInflater.from(context).inflate(R.layout.shop_goods_cate_attr_item, null)
        val tvName: TextView = view.findViewById(R.id.tvName) as TextView
        val rvValues = view.findViewById(R.id.rvValues) as RecyclerView
        tvName.text = attr.attributeName
        val valueAdapter = createValueAdapter(attr, rvValues)
        valueAdapter.loadData(null)
        return view;
    }


    private fun createValueAdapter(attr:CateAttributeEntity,view: RecyclerView): BaseListAdapter<CateAttributeValueEntity> {
        return AttributeValueAdapter(this,attr,view)
    }

    fun releaseViews() {
        viewCache?.clear();
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseViews()
    }



    companion object {
        private const val goodsEntityKey = "GoodsCategoryFragmentGoodsEntityKey"
    }
}
