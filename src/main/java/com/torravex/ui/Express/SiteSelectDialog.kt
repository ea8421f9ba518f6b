/*
 * Shows distribution sites in a dialog and records the one the user taps. The init block sets the
 * layout, finds the views and attaches SiteListAdapter. The adapter's loadPage requests sites from
 * the logistics manager through a LoadingListCallback tied to the list's loading layout. Tapping a
 * row stores that site and dismisses the dialog, so a caller reads getSelectedSite after
 * dismissal. It stays null if the dialog closes without a choice.
 */
package com.torravex.ui.Express

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.quasalix.core.ui.dialog.BaseDialog
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.ui.LoadingListCallback
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.ExpressOrderEntity

class SiteSelectDialog(context: Context) : BaseDialog(context){

    fun getSelectedSite() : ExpressOrderEntity.DistributionSiteEntity?{
        return selectedSite
    }

    private var titleView: TextView? = null
    private var listView: DefaultListView? = null
    private var selectedSite: ExpressOrderEntity.DistributionSiteEntity? = null
    /**
     * Declared above init, so it already exists when setupViews attaches it.
     */
    private val adapter = SiteListAdapter()

    init {
        setContentView(R.layout.express_type)
        bindViews()
        setupViews()
    }

    private fun bindViews() {
        titleView = findViewById(R.id.tvTitle) as TextView
        listView = findViewById(R.id.listView) as DefaultListView
    }

    private fun setupViews() {
        titleView!!.text = "站点选择"
        listView!!.setDataAdapter(adapter);
    }
    inner class SiteListAdapter() : BaseListAdapter<ExpressOrderEntity.DistributionSiteEntity>() {

        override fun loadPage(page: Int, callBack: (List<ExpressOrderEntity.DistributionSiteEntity>?) -> Unit) {
            // The page number goes only to the LoadingListCallback; listDistributionSites itself
            // takes no page argument.
            HsbApplication.instance.logisticsManager.listDistributionSites(object : LoadingListCallback<List<ExpressOrderEntity.DistributionSiteEntity>>(page, listView!!.loadingLayout, callBack) {

            })
        }

        override fun createItemView(inflater: LayoutInflater, viewType: Int): View {
            return inflater.inflate(R.layout.express_type_item2, null)
        }

        /**
         * The tvPhone view shows the site's address. Both the entity and the found views are
         * unwrapped with !!.
         */
        override fun bindItemView(holder: ViewHolder<*>, entity: ExpressOrderEntity.DistributionSiteEntity?, position: Int) {
            var nameView: TextView? = holder.findView(R.id.tvName)
            var addressView: TextView? = holder.findView(R.id.tvPhone)

            nameView!!.text = entity!!.name
            addressView!!.text = entity.address
        }

        /**
         * Indexes the adapter's loaded items by the clicked position, then closes the dialog.
         */
        override fun onItemClick(view: View, position: Int) {
            super.onItemClick(view, position)
            selectedSite = getItems()[position]
            dismiss()
        }
    }

}
