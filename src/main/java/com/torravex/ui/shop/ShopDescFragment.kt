/*
 * Shows the verification explainer, made of a tall banner image sized to the screen width and a
 * button. The button leaves this activity and opens the registration page that fits the account's
 * audit state.
 */
package com.torravex.ui.shop

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.CommonFragment
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.ui.account.RegisterFragment
import com.torravex.ui.account.RegisterStatusFragment

@SuppressLint("ValidFragment")
class ShopDescFragment : CommonFragment() {
    private var authButton: Button? = null
    private var bannerView: ImageView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with no parent, so the layout_ attributes on the XML root are not turned into
        // LayoutParams.
        return inflater.inflate(R.layout.shop_desc, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()
        title = "认证说明"
        val baseHeight = 2480
        val baseWidth = 750
        // Keeps the 750:2480 banner ratio at full screen width, scaled by 0.98. The integer
        // division runs before the multiply, so at 1080 px wide 2480*1080/750 = 3571, times 0.98 =
        // 3499.58, truncated to 3499.
        val height = (baseHeight * resources.displayMetrics.widthPixels / baseWidth * 0.98).toInt()
        val params = bannerView!!.layoutParams
        params.height = height
        params.width = resources.displayMetrics.widthPixels
        bannerView!!.layoutParams = params

        authButton!!.setOnClickListener {
            val app = HsbApplication.instance
            val accountStatus = app.accountManager.accountStatus!!
            // This activity closes first, so the next page opens where it was opened from
            // rather than inside the activity being finished.
            activity!!.finish()
            // Only an unaudited account whose info is not yet filled goes to RegisterFragment;
            // both other cases open RegisterStatusFragment.
            if (!accountStatus.isAudited) {
                if (accountStatus.isInfoFilled) {
                    CommonActivity.showFragment(RegisterStatusFragment())
                } else {
                    CommonActivity.showFragment(RegisterFragment())
                }
            } else {
                CommonActivity.showFragment((RegisterStatusFragment()))
            }
        }
    }

    private fun initViews() {
        authButton = findView<Button>(R.id.btnSubmit)
        bannerView = findView<ImageView>(R.id.imageView)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
