package com.quasalix.core.util

/**
 * Reports the end of a request with its data: a null or empty error means success. The api layer
 * calls onResult; by default it hands both on to handleResult.
 */
abstract class ResultCallback2<T> {
    open fun onResult(error: String?, data: T?) {
        handleResult(error, data)
    }

    open fun handleResult(error: String?, data: T?) {
    }
}
