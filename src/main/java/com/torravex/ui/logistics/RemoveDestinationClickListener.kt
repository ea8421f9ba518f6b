/*
 * Deletes one destination from the fragment's list and reloads the adapter.
 */
package com.torravex.ui.logistics

import android.view.View

internal class RemoveDestinationClickListener(private val fragment: LogisticsCreateFragment,
                                              private val adapter: LogisticsCreateFragment.HalfWaysAdapter,
                                              private val position: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        // position is one ahead of the list index, so position 1 removes the first equal entry to
        // destinations[0].
        fragment.destinations?.remove(fragment.destinations!![position - 1])
        adapter.loadData()
    }
}
