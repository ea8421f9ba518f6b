/*
 * Shows details for one searched product: a header row built from the detailMap and keys passed
 * in, then rows loaded through storeManager.getProductDetail. The two values travel as JSON
 * strings in the fragment arguments, so onCreate can rebuild them when the system re-creates the
 * fragment through the no-argument constructor. DetailsAdapter reads the fragment's detailMap both
 * for the request and for the header. It keeps its own key list from the response for the detail
 * rows. Each load result also sets the list's LoadingLayout to Error, None or Success.
 */
package com.torravex.ui.store

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quasalix.core.util.ResultCallback2
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.ui.widget.LoadingLayout
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.StoreSearchResultEntity

@SuppressLint("ValidFragment")
class StoreSearchDetailsFragment() : CommonFragment() {
    private lateinit var detailMap: Map<String, String>
    private lateinit var keys: List<String>

    /**
     * Fills the fields directly and also saves both values as JSON under the companion keys, where
     * onCreate can read them back.
     */
    constructor(detailMap: Map<String, String>, keys: List<String>) : this() {
        this.detailMap = detailMap
        this.keys = keys
        arguments = Bundle().apply {
            putString(detailMapKey, Gson().toJson(detailMap))
            putString(keysKey, Gson().toJson(keys))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment the system re-created has only its arguments.
        if (!this::detailMap.isInitialized) detailMap = Gson().fromJson(arguments!!.getString(detailMapKey), object : TypeToken<Map<String, String>>() {}.type)
        // arguments!! throws if the fragment was made with the no-argument constructor and never
        // given arguments.
        if (!this::keys.isInitialized) keys = Gson().fromJson(arguments!!.getString(keysKey), object : TypeToken<List<String>>() {}.type)
    }

    private lateinit var titleLayout: FrameLayout
    private lateinit var listView: DefaultListView

    /**
     * Built when the fragment object is constructed, before detailMap is set. It reads the
     * fragment's fields only later, from loadPage and bindItemView.
     */
    private val adapter: BaseListAdapter<Map<String, String>> = DetailsAdapter(this)

    private fun initViews() {

        titleLayout = view!!.findViewById(R.id.flTitle) as FrameLayout
        listView = view!!.findViewById(R.id.listView) as DefaultListView
    }

    override fun onResume() {
        super.onResume()

        // Set again on every resume, so coming back to this fragment restores the title.
        title = "明细"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        return inflater.inflate(R.layout.store_search_result, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()
        setupList()
    }

    private fun setupList() {

        // The layout's own title area is hidden; the product summary appears as the adapter's
        // first row.
        titleLayout.visibility = View.GONE

        listView.setDataAdapter(adapter)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Lists a header row at position 0 followed by the loaded detail rows, so every position after
     * 0 is shifted by one against the loaded items.
     */
    class DetailsAdapter(private val fragment: StoreSearchDetailsFragment)
        : BaseListAdapter<Map<String, String>>() {

        private val titleType = 0
        private val itemType = 1

        /**
         * These keys come from the response, not from the fragment's keys. They are set by the
         * first response that has a non-empty key list; until then the rows stay unfilled.
         */
        private var keys: List<String> = listOf()

        /**
         * The page number is not sent, so every call requests the same fragment.detailMap. That
         * map must already be set by the constructor or by onCreate.
         */
        override fun loadPage(page: Int, callBack: (List<Map<String, String>>?) -> Unit) {

            val repository = HsbApplication.instance.storeManager
            repository.getProductDetail(fragment.detailMap,
                DetailsLoadCallback(callBack))
        }

        inner class DetailsLoadCallback(private val loadCallback: ((List<Map<String, String>>?) -> Unit)?)
            : ResultCallback2<StoreSearchResultEntity>() {

            override fun onResult(
                errorMessage: String?,
                entity: StoreSearchResultEntity?
            ) {

                // A non-empty error message wins even if an entity came with it; the entity is
                // dropped and the list gets null. The !! means this path needs a non-null load
                // callback, while the success path below accepts a null one.
                if (!TextUtils.isEmpty(errorMessage)) {
                    fragment.listView.loadingLayout!!.result = LoadingLayout.LoadingResult.Error
                    Toast.makeText(BaseActivity.currentActivity, errorMessage, Toast.LENGTH_SHORT).show()

                    loadCallback!!.invoke(null)
                } else {

                    // A null entity, a null body or an empty body shows the empty state. The body
                    // is still passed on below, possibly as null.
                    if(entity == null || entity.body == null || entity.body!!.size < 1){
                        fragment.listView.loadingLayout!!.result = LoadingLayout.LoadingResult.None
                    } else {
                        fragment.listView.loadingLayout!!.result = LoadingLayout.LoadingResult.Success
                    }

                    loadCallback?.invoke(entity?.body)

                    // The keys are stored only after loadCallback has run, so any rows bound
                    // during that call still use the earlier keys.
                    val keys = entity?.keys
                    // Only a non-empty key list replaces the stored keys. A missing or empty one
                    // keeps the earlier keys.
                    if(keys != null && keys.size > 0){
                        this@DetailsAdapter.keys = keys
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            // Adds one for the header row. With 3 loaded items the list has 4 positions, and
            // positions 1 to 3 map to items 0 to 2.
            return super.getItemCount() + 1
        }

        override fun getItemViewType(position: Int): Int {

            return if(position == 0){
                 titleType
            } else{
                itemType
            }
        }

        @SuppressLint("InflateParams")
        override fun createItemView(
            inflater: LayoutInflater,
            viewType: Int
        ): View {

            // Both layouts get MATCH_PARENT width and WRAP_CONTENT height here, because inflating
            // with a null parent gives them no layout params.
            return if(viewType == titleType){
                inflater.inflate(R.layout.store_search_result_item, null).apply {
                    layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                }
            } else{
                inflater.inflate(R.layout.store_details_item, null).apply {
                    layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                }
            }
        }

        override fun bindItemView(
            holder: BaseListAdapter<Map<String, String>>.ViewHolder<*>,
            item: Map<String, String>?,
            position: Int
        ) {

            val resultTextArray: MutableList<TextView>

            // The header reads keys 0 to 5 from the fragment's key list, not the adapter's. That
            // list needs at least six entries, or the lookup throws. A missing or empty value
            // shows a dash.
            if(getItemViewType(position) == titleType){
                val tvCode: TextView = holder.getView(R.id.tvCode)
                val tvName: TextView = holder.getView(com.quasalix.core.R.id.tvName)
                val tvColor: TextView = holder.getView(R.id.tvColor)
                val tvLong: TextView = holder.getView(R.id.tvLong)
                val tvWeight: TextView = holder.getView(R.id.tvWeight)
                val tvCount: TextView = holder.getView(R.id.tvCount)

                tvCode.text = if(!TextUtils.isEmpty(fragment.detailMap[fragment.keys[0]])){
                    fragment.detailMap[fragment.keys[0]]
                } else "—"

                tvName.text = if(!TextUtils.isEmpty(fragment.detailMap[fragment.keys[1]])){
                    fragment.detailMap[fragment.keys[1]]
                } else "—"

                tvColor.text = if(!TextUtils.isEmpty(fragment.detailMap[fragment.keys[2]])){
                    fragment.detailMap[fragment.keys[2]]
                } else "—"

                tvLong.text = if(!TextUtils.isEmpty(fragment.detailMap[fragment.keys[3]])){
                    fragment.detailMap[fragment.keys[3]]
                } else "—"

                tvWeight.text = if(!TextUtils.isEmpty(fragment.detailMap[fragment.keys[4]])){
                    fragment.detailMap[fragment.keys[4]]
                } else "—"

                tvCount.text = if(!TextUtils.isEmpty(fragment.detailMap[fragment.keys[5]])){
                    fragment.detailMap[fragment.keys[5]]
                } else "—"

            } else {
                val tvPile: TextView = holder.getView(R.id.tvPile)
                val tvNum: TextView = holder.getView(R.id.tvNum)
                val tvLong: TextView = holder.getView(R.id.tvLong)
                val tvWeight: TextView = holder.getView(R.id.tvWeight)
                val tvCount: TextView = holder.getView(R.id.tvCount)

                resultTextArray = ArrayList()

                resultTextArray.add(tvPile)
                resultTextArray.add(tvNum)
                resultTextArray.add(tvLong)
                resultTextArray.add(tvWeight)
                resultTextArray.add(tvCount)

                // Position 0 is the header, so row position 1 reads item 0.
                val map = getItems()[position - 1]

                // Keys from index 3 on fill the row's text views in order
                if(3 <= keys.size - 1){
                    // With 6 keys, indices 3, 4 and 5 fill tvPile, tvNum and tvLong and leave
                    // tvWeight and tvCount as they were. Past index 7 the (i - 3) check skips
                    // every key. With 3 or fewer keys, nothing is set.
                    for(i in 3..(keys.size - 1)){
                        if((i - 3) < resultTextArray.size){
                            val value: String? = map[keys[i]]
                            if(!TextUtils.isEmpty(value)){
                                resultTextArray[i - 3].text = value
                            } else{
                                resultTextArray[i - 3].text = "—"
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Bundle names for the JSON copies of detailMap and keys written by the secondary
         * constructor.
         */
        private const val detailMapKey = "StoreSearchDetailsFragmentDetailMapKey"
        private const val keysKey = "StoreSearchDetailsFragmentKeysKey"
    }
}
