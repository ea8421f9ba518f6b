package com.quasalix.core.util

object StringUtils {

    /**
     * Joins the items with the separator between them, so ["A1","B2"] and "," give "A1,B2".
     */
    fun join(items: Array<String>, separator: String): String {
        return items.joinToString(separator)
    }
}
