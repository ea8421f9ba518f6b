/*
 * Keeps an attribute's chosen values as one comma-separated string. getAttributeListValues splits
 * it into a fresh list each time, and addValue and removeValue read that list and write the string
 * back.
 */
package com.torravex.model

import android.text.TextUtils

class GoodsAttributeEntity {
    var categoryAttributeId: Int = 0
    var attributeId: Int = 0
    var attributeValues: String? = null

    fun getAttributeListValues(): MutableList<String> {
        val values = ArrayList<String>()
        if (!TextUtils.isEmpty(this.attributeValues)) {
            // Splitting "a,b," yields a, b and an empty tail, which dropLastWhile removes; inner
            // empties, as in "a,,b", stay.
            for (item in this.attributeValues!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray())
                values.add(item)
        }
        return values
    }

    fun addValue(value: String) {
        val values = getAttributeListValues()
        if (!values.contains(value)) {
            if (values.size > 0)
                // Adding "c" to "a,b" gives "a,b,c"; a value already present leaves the string
                // untouched.
                this.attributeValues += ",$value"
            else
                this.attributeValues = value
        }
    }

    fun removeValue(value: String) {
        val values = getAttributeListValues()
        if (values.contains(value)) {
            values.remove(value)
            if (values.size < 1)
                // Removing the only value leaves null rather than an empty string.
                this.attributeValues = null
            else
                this.attributeValues = values.joinToString(",")
        }
    }
}
