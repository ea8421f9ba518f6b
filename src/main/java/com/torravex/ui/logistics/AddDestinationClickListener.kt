/*
 * Handles the add-destination button by appending a blank LogisticsHalfWaysEntity to the
 * fragment's destinations list and reloading the adapter. It only does this when the sender
 * address is filled in, the last destination has both a contact and a phone, and there are fewer
 * than five destinations. Otherwise it shows a toast.
 */
package com.torravex.ui.logistics

import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.torravex.model.LogisticsHalfWaysEntity

internal class AddDestinationClickListener(private val fragment: LogisticsCreateFragment,
                                           private val adapter: LogisticsCreateFragment.HalfWaysAdapter) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (TextUtils.isEmpty(fragment.senderAddressText)) {
            Toast.makeText(fragment.context, "请输入始发地", Toast.LENGTH_SHORT).show()
        } else {
            // The destinations list must be non-null and non-empty here, because the last entry is
            // read with !!.
            val entity = fragment.destinations!![fragment.destinations!!.size - 1]
            if (!TextUtils.isEmpty(entity.contact) && !TextUtils.isEmpty(entity.phone)) {
                // With 4 entries the add makes 5; at 5 the toast refuses.
                if (fragment.destinations!!.size < 5) {
                    fragment.destinations!!.add(LogisticsHalfWaysEntity())
                    adapter.loadData()
                } else {
                    Toast.makeText(fragment.context, "目的地最多设置5个", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(fragment.context, "请输入目的地", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
