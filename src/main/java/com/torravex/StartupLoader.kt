/*
 * Runs a fixed chain of startup requests: an optional token refresh, then the app version check,
 * account status, the user's shop and push-device registration, and finally resumes push and runs
 * the caller's callback. Each step starts the next only from its success callback, so they run
 * strictly one after another. On a non-empty error, a step queues a retry task that reissues the
 * same request with the same callback object, so a later success still continues the chain. All
 * steps share pendingTasks, which keeps errors from several steps down to one dialog.
 */
package com.torravex

import android.text.TextUtils
import cn.jpush.android.api.JPushInterface
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.widget.ConfirmDialog
import com.quasalix.core.util.ResultCallback
import com.quasalix.core.util.ResultCallback2
import com.torravex.model.AccountStatusEntity
import com.torravex.model.ShopEntity
import com.torravex.model.VersionEntity

class StartupLoader {

    /**
     * Retry tasks waiting on the one open dialog; showRetryDialog adds to it and empties it when
     * the user confirms.
     */
    private val pendingTasks = mutableListOf<Runnable>()

    /**
     * With register true the chain starts with a token refresh, otherwise with the version check.
     * callBack runs only after every step has succeeded, perhaps after retries; if the user
     * declines a retry it never runs.
     */
    fun loadAll(callBack: Runnable, register: Boolean = true) {
        if (register) {
            fetchToken(Runnable {
                loadVersion(Runnable {
                    loadAccountStatus(Runnable {
                        loadShop(Runnable {
                            registerPush(Runnable {
                                // 恢复推送
                                JPushInterface.resumePush(HsbApplication.instance)
                                callBack.run()
                            })
                        })
                    })
                })
            })
        } else {
            loadVersion(Runnable {
                loadAccountStatus(Runnable {
                    loadShop(Runnable {
                        registerPush(Runnable {
                            // 恢复推送
                            JPushInterface.resumePush(HsbApplication.instance)
                            callBack.run()
                        })
                    })
                })
            })
        }
    }

    /**
     * The dialog is created only when the list held nothing before. For example, a first error
     * brings the size to 1 and shows the dialog. A second error while it is open brings the size
     * to 2 and shows nothing new, and confirming then reruns both tasks.
     */
    private fun showRetryDialog(errorMsg: String?, retryCallback: Runnable) {
        pendingTasks.add(retryCallback)
        // 只弹出一个对话框，重试时执行所有待重试的任务
        if (pendingTasks.size <= 1) {
            val confirmDialog = ConfirmDialog(BaseActivity.currentActivity)
            confirmDialog.setCancelable(false)
            confirmDialog.setMessage("数据加载出错\n${errorMsg}\n是否重试？")
            confirmDialog.setOnConfirmListener { button ->
                if (button == 1) {
                    // Copying and clearing before running means a retry that fails again lands in
                    // an empty list and opens a fresh dialog.
                    val runnables = pendingTasks.toTypedArray()
                    pendingTasks.clear()
                    runnables.forEach {
                        it.run()
                    }
                } else {
                    // Any button other than 1 closes every activity instead of retrying.
                    BaseActivity.finishAll()
                }
            }
            confirmDialog.show()
        }
    }

    private fun loadVersion(callBack: Runnable) {
        HsbApplication.instance.commonManager.fetchAppVersion(false, VersionCallback(callBack))
    }

    /**
     * Logged-out users have no shop, so the chain moves straight on.
     */
    private fun loadShop(callBack: Runnable) {
        if (HsbApplication.instance.isLoggedIn) {
            HsbApplication.instance.shopManager.fetchMyShop(ShopCallback(callBack))
        } else {
            callBack.run()
        }
    }

    private fun loadAccountStatus(callBack: Runnable) {
        if (HsbApplication.instance.accountManager.isLoggedIn()) {
            HsbApplication.instance.accountManager.fetchAccountStatus(AccountStatusCallback(callBack))
        } else {
            callBack.run()
        }
    }

    /**
     * 登记推送
     */
    private fun registerPush(callBack: Runnable) {
        // 登记推送
        val registrationId = JPushInterface.getRegistrationID(HsbApplication.instance)
        // Registration needs a logged-in user and a non-empty JPush registration ID; without
        // either the chain continues without registering.
        if (HsbApplication.instance.isLoggedIn && !!!TextUtils.isEmpty(registrationId)) {
            HsbApplication.instance.commonManager.registerDevice(registrationId, object : ResultCallback {
                override fun onResult(error: String?) {
                    if (!!!TextUtils.isEmpty(error)) {
                        showRetryDialog(error, Runnable {
                            // Passing this, the same anonymous callback, lets a retried success
                            // still run callBack.
                            HsbApplication.instance.commonManager.registerDevice(registrationId, this)
                        })
                    } else {
                        callBack.run()
                    }
                }
            })
        } else {
            callBack.run()
        }
    }

    private fun fetchToken(callBack: Runnable) {
        HsbApplication.instance.accountManager.refreshToken(RegistrationCallback(callBack))
    }

    /**
     * Wraps the token refresh result. The retry task reuses this same instance, so its callBack
     * survives any number of retries.
     */
    inner class RegistrationCallback(private val callBack: Runnable) : ResultCallback {

        override fun onResult(error: String?) {
            if (!!!TextUtils.isEmpty(error)) {
                showRetryDialog(error, RegistrationRetryTask())
            } else {
                callBack.run()
            }
        }

        private inner class RegistrationRetryTask : Runnable {
            override fun run() {
                HsbApplication.instance.accountManager.refreshToken(this@RegistrationCallback)
            }
        }
    }

    /**
     * Works like RegistrationCallback for the version request; the returned entity is not used
     * here.
     */
    inner class VersionCallback(private val callBack: Runnable) : ResultCallback2<VersionEntity>() {
        override fun onResult(error: String?, entity: VersionEntity?) {
            if (!!!TextUtils.isEmpty(error)) {
                showRetryDialog(error, VersionRetryTask())
            } else {
                callBack.run()
            }
        }

        private inner class VersionRetryTask : Runnable {
            override fun run() {
                HsbApplication.instance.commonManager.fetchAppVersion(false, this@VersionCallback)
            }
        }
    }

    inner class AccountStatusCallback(private val callBack: Runnable) : ResultCallback2<AccountStatusEntity>() {
        override fun onResult(error: String?, entity: AccountStatusEntity?) {
            if (!!!TextUtils.isEmpty(error)) {
                showRetryDialog(error, AccountStatusRetryTask())
            } else {
                callBack.run()
            }
        }

        private inner class AccountStatusRetryTask : Runnable {
            override fun run() {
                HsbApplication.instance.accountManager.fetchAccountStatus(this@AccountStatusCallback)
            }
        }
    }

    inner class ShopCallback(private val callBack: Runnable) : ResultCallback2<ShopEntity>() {
        override fun onResult(error: String?, entity: ShopEntity?) {
            if (!!!TextUtils.isEmpty(error)) {
                showRetryDialog(error, ShopRetryTask())
            } else {
                callBack.run()
            }
        }

        private inner class ShopRetryTask : Runnable {
            override fun run() {
                HsbApplication.instance.shopManager.fetchMyShop(this@ShopCallback)
            }
        }
    }
}
