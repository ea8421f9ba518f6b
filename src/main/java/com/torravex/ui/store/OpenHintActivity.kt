/*
 * Shows an introductory screen for opening a store; its submit button opens OpenFragment and then
 * closes this activity, and the action bar gets a title with no logo.
 */
package com.torravex.ui.store

import android.os.Bundle
import android.view.View
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonActivity
import com.torravex.R

class OpenHintActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.store_open_hint)

        findViewById<View>(R.id.bnSubmit).setOnClickListener {
            CommonActivity.fragmentHelper.showFragment(OpenFragment())
            finish()
        }

        supportActionBar!!.setLogo(null)
        supportActionBar!!.title = "我的仓库"
    }
}
