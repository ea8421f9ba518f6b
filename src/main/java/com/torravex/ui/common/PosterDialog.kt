/*
 * Shows a poster either as a text card or as an image card, chosen by poster.type, and routes a
 * tap to a destination. Type 1 opens TicketsFragment. Type 2 opens an announcement page built from
 * apiBaseUrl and targetId, with the account token. Other types open targetUrl, and pass the token
 * only when isApiUrl finds the same scheme and host as the API. Each navigation dismisses the
 * dialog, except when targetUrl is empty: then a tap does nothing and only the close button
 * dismisses.
 */
package com.torravex.ui.common

import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.webView.WebViewActivity
import com.torravex.AppConfig
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.PosterEntity
import com.torravex.ui.me.TicketsFragment
import com.nostra13.universalimageloader.core.ImageLoader

class PosterDialog(context: Context, poster: PosterEntity) : Dialog(context, R.style.FloatDialogStyle) {

    private val poster = poster

    private lateinit var ivClose: ImageView

    private lateinit var flImage: FrameLayout
    private lateinit var ivImage: ImageView
    private lateinit var tvImageTitle: TextView

    private lateinit var flText: RelativeLayout
    private lateinit var tvTextTitle: TextView
    private lateinit var tvTextBody: TextView
    private lateinit var btnTextOk: TextView

    /**
     * findViews must run after setContentView, since the branch below reads every lateinit view.
     */
    init {
        setContentView(R.layout.comm_poster)
        findViews()

        ivClose.setOnClickListener {
            dismiss()
        }

        // type 2 is shown as a text poster, everything else as an image poster
        if (poster.type == 2) {
            flText.setVisibility(View.VISIBLE)
            flImage.setVisibility(View.GONE)

            tvTextTitle.setText(poster.title)
            tvTextBody.setText(poster.description)

            btnTextOk.setOnClickListener {
                navigate()
            }
        } else {
            flText.setVisibility(View.GONE)
            flImage.setVisibility(View.VISIBLE)

            showImagePoster()
        }
    }

    private fun findViews() {
        ivClose = findViewById(R.id.btnClose) as ImageView

        flImage = findViewById(R.id.flImage) as FrameLayout
        ivImage = findViewById(R.id.imageView) as ImageView
        tvImageTitle = findViewById(R.id.tvImageTitle) as TextView

        flText = findViewById(R.id.flText) as RelativeLayout
        tvTextTitle = findViewById(R.id.tvTextTitle) as TextView
        tvTextBody = findViewById(R.id.tvTextBody) as TextView
        btnTextOk = findViewById(R.id.btnTextOk) as TextView
    }

    private fun showImagePoster() {
        // The image is loaded asynchronously, so the card can appear before the picture does.
        ImageLoader.getInstance().displayImage(poster.image, ivImage)

        // A null or empty title hides the caption instead of showing a blank strip.
        if (TextUtils.isEmpty(poster.title)) {
            tvImageTitle.setVisibility(View.GONE)
        } else {
            tvImageTitle.setVisibility(View.VISIBLE)
            tvImageTitle.setText(poster.title)
        }

        ivImage.setOnClickListener {
            navigate()
        }
    }

    /**
     * Type 1 can only be reached from the image card, because the text card is limited to type 2.
     */
    private fun navigate() {
        if (poster.type == 1) {
            CommonActivity.showFragment(TicketsFragment())
            dismiss()
        } else if (poster.type == 2) {
            WebViewActivity.launcher.launch(context,
                    AppConfig.instance.apiBaseUrl + "announcement/" + poster.targetId,
                    token = HsbApplication.instance.accountManager.getToken())
            dismiss()
        } else {
            // With no target URL the tap is ignored and the dialog stays open.
            if (TextUtils.isEmpty(poster.targetUrl)) {
                return
            } else {
                val url = poster.targetUrl!!
                // The session token is attached only for URLs on the API's own host, so other
                // sites open without it.
                if (isApiUrl(url)) {
                    WebViewActivity.launcher.launch(context, url, token = HsbApplication.instance.accountManager.getToken())
                } else {
                    WebViewActivity.launcher.launch(context, url)
                }
                dismiss()
            }
        }
    }

    /**
     * Hosts and schemes are compared without regard to case: a URL with the same host in upper
     * case and the same scheme matches, while the same host under a different scheme does not.
     */
    private fun isApiUrl(url: String): Boolean {
        val target = Uri.parse(url)
        val api = Uri.parse(AppConfig.instance.apiBaseUrl)
        // A URL with no host, such as a relative path, never counts as an API URL.
        val host = target.host ?: return false
        val apiHost = api.host ?: return false
        return host.equals(apiHost, ignoreCase = true) &&
                (target.scheme ?: "").equals(api.scheme ?: "", ignoreCase = true)
    }
}
