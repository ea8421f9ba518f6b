/*
 * Returning true overrides the search view's default clear-and-collapse behaviour when it is
 * closed.
 */
package com.torravex.ui.logistics

import android.support.v7.widget.SearchView

internal object SearchCloseListener : SearchView.OnCloseListener{
    override fun onClose(): Boolean {
        return true
    }
}
