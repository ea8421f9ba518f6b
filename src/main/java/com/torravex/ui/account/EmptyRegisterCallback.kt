/*
 * Callback that ignores the registration result it is given.
 */
package com.torravex.ui.account

import com.quasalix.core.util.ResultCallback

//忽略注册结果
internal class EmptyRegisterCallback : ResultCallback {
    override fun onResult(msg: String?) {
        //do nothing
    }
}
