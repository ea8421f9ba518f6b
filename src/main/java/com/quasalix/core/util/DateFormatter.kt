package com.quasalix.core.util

import java.util.Date

object DateFormatter {

    /**
     * The server sends times as milliseconds since the epoch; callers format the Date themselves,
     * e.g. with SimpleDateFormat("yyyy-MM-dd HH:mm").
     */
    fun toDate(millis: Long): Date {
        return Date(millis)
    }
}
