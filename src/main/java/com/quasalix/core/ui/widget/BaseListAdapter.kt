/*
 * Keeps a list of items for a RecyclerView and fills it through the subclass's loadPage, which
 * gets the offset to load from and hands back a list through a callback. loadData replaces the
 * whole list from offset 0, either when called directly or from a linked SwipeRefreshLayout. Once
 * enableLoadMore is on, an extra last row acts as a footer, and binding it requests the next page
 * at offset items.size and appends the result. The flags isRefreshing and isLoadingMore stop loads
 * from overlapping, and a next page that arrives during a refresh is dropped.
 */
package com.quasalix.core.ui.widget

import android.os.Handler
import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.quasalix.core.R

abstract class BaseListAdapter<TData>() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object Const {
        /**
         * getItemViewType returns this for the footer row and onCreateViewHolder builds a footer
         * for it, so a subclass that overrides getItemViewType must not return the same value.
         */
        val footViewType = 1024865319
    }

    /**
     * True from the start of loadData until its callback has run; while it is set, further reloads
     * are ignored and the footer does not page.
     */
    private var isRefreshing = false
    private var isLoadingMore = false
    private var loadMoreEnabled = false
    private var bound = false
    /**
     * Stays 0 until enableLoadMore is called; a total item count below it means there is nothing
     * more to page.
     */
    private var pageSize = 0
    private val mainHandler: Handler
    private val items = ArrayList<TData>()
    /**
     * Returns the adapter's own list, so changes made through it are not notified to the view.
     */
    fun getItems(): ArrayList<TData> {
        return items
    }

    private var footerVisible = true
    private var refreshLayout: SwipeRefreshLayout? = null

    /**
     * 重新加载数据
     * @param onLoaded 加载完成回调
     */
    fun loadData(onLoaded: Runnable? = null) {
        // A call made while a reload is pending returns here, and its onLoaded is never run.
        if (isRefreshing) return
        isRefreshing = true
        loadPage(0) { list ->
            if (list == null || list.size < 1)
                items.clear()
            else {
                items.clear()
                items.addAll(list)
            }
            refreshLayout?.isRefreshing = false
            notifyDataSetChanged()
            onLoaded?.run()
            // Cleared only after onLoaded, so a loadData call made from inside onLoaded is
            // ignored.
            isRefreshing = false
        }
    }

    open fun onItemClick(view: View, position: Int) {
    }

    /**
     * 为列表关联 SwipeRefreshLayout 实现刷新更新数据
     */
    fun setRefreshLayout(refreshLayout: SwipeRefreshLayout) {
        this.refreshLayout = refreshLayout
        this.refreshLayout?.setOnRefreshListener {
            this.refreshLayout!!.isRefreshing = true
            loadData()
        }
    }

    /**
     * 关联 GridLayoutManager 实现底部加载条独占一行
     */
    fun attachGridLayoutManager(gridLayoutManager: GridLayoutManager) {
        val lookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // With spanCount 3 a visible footer spans all 3 columns; a hidden footer is an
                // empty placeholder and takes one cell.
                return if (getItemViewType(position) == Const.footViewType && footerVisible)
                    gridLayoutManager.spanCount
                else 1
            }
        }
        gridLayoutManager.spanSizeLookup = lookup
    }

    /**
     * 启用分页加载
     * @param pageSize 每页显示条目
     * @param footerVisible 底部是否显示加载条
     */
    fun enableLoadMore(pageSize: Int, footerVisible: Boolean = true) {
        // A size below 1, such as 0, falls back to 10.
        this.pageSize = if (pageSize < 1) 10 else pageSize
        this.loadMoreEnabled = true
        this.footerVisible = footerVisible
        if (bound)
            notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // With paging on, the footer is the last position, and getItemCount adds it only when
        // there is at least one item.
        return if (loadMoreEnabled && position == itemCount - 1)
            Const.footViewType
        else super.getItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: ViewHolder<TData>
        if (viewType == Const.footViewType) {
            if (footerVisible) {
                val inflater = LayoutInflater.from(parent.context)
                val view = createFootView(inflater)
                viewHolder = ViewHolder(view, viewType)
            } else {
                val view = LinearLayout(parent.context)
                viewHolder = ViewHolder(view, viewType)
            }
        } else {
            val inflater = LayoutInflater.from(parent.context)
            val view = createItemView(inflater, viewType)
            // A row inflated with no parent has no layout params: full width, height of its content.
            if (view != null && view.layoutParams == null) view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            viewHolder = ViewHolder(view, viewType)
        }
        return viewHolder
    }

    /**
     * 创建底部加载条 View
     */
    protected fun createFootView(inflater: LayoutInflater): View {
        val view = inflater.inflate(R.layout.widget_list_foot, null)
        // MATCH_PARENT width and WRAP_CONTENT height are set here because the view is inflated with
        // no parent.
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return view
    }

    /**
     * 没有更多数据了
     */
    protected open fun onNoMoreData(footView: View) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ViewHolder<TData>

        if (loadMoreEnabled && position == (itemCount - 1)) {
            viewHolder.itemView.visibility = View.VISIBLE
            // Nothing is requested while a page is pending, while the list is empty or reloading,
            // or while fewer than pageSize items are held. With pageSize 10 and 7 items, the
            // footer hides and onNoMoreData runs. The test is on the total, so with 23 items from
            // pages of 10, 10 and 3 the footer still asks for offset 23, and only an empty result
            // then hides it.
            if (isLoadingMore || items.size < 1 || isRefreshing || items.size < pageSize) {
                viewHolder.itemView.visibility = View.GONE
                onNoMoreData(viewHolder.itemView)
                return
            }
            isLoadingMore = true
            // The request is posted rather than made here, so a callback that answers at once
            // calls notifyDataSetChanged after this bind pass instead of during it.
            mainHandler.post {
                loadPage(items.size) { list ->
                    if (!isLoadingMore) return@loadPage
                    isLoadingMore = false
                    // A page that arrives during a reload is discarded, because the reload
                    // replaces the list.
                    if (isRefreshing) return@loadPage
                    if (list != null && list.size > 0) {
                        items.addAll(list)
                        notifyDataSetChanged()
                    } else {
                        viewHolder.itemView.visibility = View.GONE
                        onNoMoreData(viewHolder.itemView)
                    }
                }
            }
            return
        }
        holder.itemView
            .setOnClickListener { view ->
                itemClickListener?.onItemClick(view, position)
                onItemClick(view, position)
            }
        if (position >= items.size)
            bindItemView(viewHolder, null, position)
        else
            bindItemView(viewHolder, items[position], position)
    }

    override fun getItemCount(): Int {
        bound = true
        // With paging on, 5 items count as 6 including the footer; an empty list counts 0 and
        // shows no footer.
        var count = items.size
        if (count < 1)
            count = 0
        else if (loadMoreEnabled)
            count += 1
        return count
    }

    /**
     * 创建一个列表项视图
     * @param inflater 由于创建项目视图的 layout inflater
     * @param viewType 当前 ViewHolder 的类型
     */
    abstract fun createItemView(inflater: LayoutInflater, viewType: Int): View?

    /**
     * 绑定数据
     * @param viewHolder 当前的 ViewHolder
     * @param data 当前数据
     * @param position 当前数据的位置
     */
    abstract fun bindItemView(viewHolder: ViewHolder<*>, data: TData?, position: Int)

    /**
     * 加载指定位置的页面
     * @param page 起始位置，即已加载的条目数
     * @param callback 加载完成回调
     */
    abstract fun loadPage(page: Int, callback: (List<TData>?) -> Unit)

    init {
        mainHandler = Handler(Looper.getMainLooper())
    }

    /**
     * Caches child views by id in a SparseArray, so each id is searched for in itemView only once.
     */
    inner class ViewHolder<T>(view: View?, private val viewType: Int) : RecyclerView.ViewHolder(view!!) {
        private val views: SparseArray<View>

        @Suppress("unused")
        fun getViewType(): Int {
            return viewType
        }

        @Suppress("unchecked_cast")
        fun <T : View> findView(id: Int): T {
            val view = views.get(id)
            // An id that is not found stores null, so that id is searched for again on the next
            // call.
            if (view == null) {
                if (itemView != null)
                    views.put(id, itemView.findViewById(id))
            }
            return views.get(id) as T
        }

        @Suppress("unused")
        fun <T : View> getView(id: Int): T {
            return findView(id)
        }

        init {
            views = SparseArray()
        }
    }

    private var itemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }
}
