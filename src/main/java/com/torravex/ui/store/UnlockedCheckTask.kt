/*
 * A single shared Runnable that calls LogisticsChecker.runIfUnlocked whenever it runs.
 */
package com.torravex.ui.store

import com.torravex.ui.logistics.LogisticsChecker

object UnlockedCheckTask : Runnable {

    override fun run() {
        LogisticsChecker.runIfUnlocked()
    }
}
