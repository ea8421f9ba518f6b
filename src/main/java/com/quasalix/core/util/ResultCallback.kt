package com.quasalix.core.util

/**
 * Reports the end of a request: a null or empty error means success.
 */
interface ResultCallback {
    fun onResult(error: String?)
}
