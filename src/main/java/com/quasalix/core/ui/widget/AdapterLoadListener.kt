/*
 * Forwards LoadingLayout load requests to the adapter's loadData; a null adapter does nothing.
 */
package com.quasalix.core.ui.widget

internal class AdapterLoadListener(private val adapter: BaseListAdapter<*>?): LoadingLayout.OnLoadListenerAdapter() {

    override fun onLoad() {
        adapter?.loadData()
    }

}
