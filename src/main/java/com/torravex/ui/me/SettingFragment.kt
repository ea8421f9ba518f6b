/*
 * Settings screen for the signed-in account. It shows the selected industry, the last login
 * mobile, a push switch and the cache size, and routes taps to logout, feedback, about, sharing,
 * market rating and cache clearing. onViewCreated sends every clickable view to the single onClick
 * dispatcher and fills the fixed fields. onResume refreshes the industry label, so a choice made
 * in the industry picker shows when the user returns. Account and settings state goes through the
 * HsbApplication.instance managers, and clearing the cache runs as a background task that then
 * recomputes the size label through updateCacheSize.
 */
package com.torravex.ui.me

import android.annotation.SuppressLint
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import com.baidu.mobstat.StatService
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.widget.ConfirmDialog
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.FileUtil
import com.quasalix.core.util.MarketLauncher
import com.quasalix.core.util.ResultCallback
import com.torravex.AppConfig
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.ThirdParty.ShareHelper
import com.torravex.ui.common.StatEvents
import com.nostra13.universalimageloader.core.ImageLoader
import java.io.File

@SuppressLint("ValidFragment")
class SettingFragment : CommonFragment(), View.OnClickListener {
    override fun onResume() {
        super.onResume()
        updateBusinessName()
    }

    private fun updateBusinessName() {
        // accountStatus is force-unwrapped, so this throws if no status is loaded. The label shows
        // fixed placeholder text unless an industry is both marked as selected and has a non-empty
        // name.
        with(HsbApplication.instance.accountManager.accountStatus!!) {
            if (!isSelectedIndustry || TextUtils.isEmpty(selectedIndustryName)) {
                view!!.findViewById<TextView>(R.id.tvBusniess).setText("未设置")
            } else {
                view!!.findViewById<TextView>(R.id.tvBusniess).setText(selectedIndustryName)
            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflating with a null parent means the layout's root layout params are not resolved
        // against the container.
        return inflater.inflate(R.layout.me_setting, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = "设置"

        view!!.findViewById<FrameLayout>(R.id.flBusiness).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.btnOk).setOnClickListener(this);
        view!!.findViewById<TextView>(R.id.tvMobile).setText(HsbApplication.instance.accountManager.lastLoginMobile)
        view!!.findViewById<FrameLayout>(R.id.flSuggestion).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.btnShare).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.btnComment).setOnClickListener(this)
        view!!.findViewById<FrameLayout>(R.id.flAbout).setOnClickListener(this)

        // The switch starts checked only when appNotificationStatus is exactly 10; any other value
        // shows it unchecked.
        view!!.findViewById<CheckBox>(R.id.cbPush).isChecked = HsbApplication.instance.accountManager.accountStatus!!.appNotificationStatus == 10
        // The listener is attached only after the initial isChecked is set, so showing the stored
        // state never calls updateNotificationStatus or sends a stat event.
        view!!.findViewById<CheckBox>(R.id.cbPush).setOnCheckedChangeListener({ buttonView, isChecked ->
            HsbApplication.instance.settingManager.updateNotificationStatus(isChecked, object : ResultCallback {
                override fun onResult(error: String?) {
                    if (!TextUtils.isEmpty(error)) {
                        // The toast uses the static BaseActivity.currentActivity, so it does not
                        // depend on this fragment still being attached when the callback arrives.
                        Toast.makeText(BaseActivity.currentActivity, error, Toast.LENGTH_SHORT).show()
                    }
                }
            })

            if (isChecked) {
                StatService.onEvent(context, StatEvents.instance.pushOpenEvent, "启用推送")
            } else {
                StatService.onEvent(context, StatEvents.instance.pushCloseEvent, "关闭推送")
            }
        })

        view!!.findViewById<FrameLayout>(R.id.flClearCache).setOnClickListener(this)
        updateCacheSize()
    }


    /**
     * This is the single dispatcher for all clicks registered in onViewCreated; ids not listed
     * here are ignored.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.flBusiness -> {
                val intent = Intent(context, ChoiceBusniessActivity::class.java);
                intent.putExtra("isFrom", 2)
                // The picker is started from the current activity, and onResume shows the new
                // selection when the user comes back.
                BaseActivity.currentActivity.startActivity(intent);
            }
            R.id.btnOk -> {
                // Logout runs before the screen is popped, so whatever is shown next already sees
                // the logged-out state.
                HsbApplication.instance.accountManager.logout()
                BaseActivity.currentActivity.handleBackPress()
            }
            R.id.flSuggestion -> {
                CommonActivity.showFragment(SettingSuggestionFrament())
            }
            R.id.flAbout -> {
                CommonActivity.showFragment(SettingAboutFrament())
            }
            R.id.btnComment -> {
                MarketLauncher.openMarket(requireContext(), "com.torravex", "")
            }
            R.id.btnShare -> {
                ShareHelper.shareApp()
                StatService.onEvent(context, StatEvents.instance.shareAppEvent, "分享app")
            }
            R.id.flClearCache -> {
                ConfirmDialog(requireContext())
                        .setMessage("确定清除缓存吗？")
                        .setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                            override fun onButtonClick(position: Int) {
                                // Only position 1 starts clearing; any other position does nothing
                                // here.
                                if (position == 1) {
                                    clearCache()
                                }
                            }
                        })
                        .show()
            }
        }
    }

    private fun updateCacheSize() {
        // Exceptions from sizing the folder, or from a null view, are caught and only logged, and
        // the label keeps its previous text.
        try {
            val file = File(AppConfig.instance.getFileDir())
            val s = FileUtil.folderSize(file)
            view!!.findViewById<TextView>(R.id.tvCache).setText(FileUtil.formatSize(FileUtil.folderSize(file)))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun clearCache() {
        // onPreExecute and onPostExecute run on the main thread around doInBackground. The
        // progress dialog therefore covers the whole deletion, and the size is recomputed only
        // after the files are gone.
        object : AsyncTask<String, Void, String>() {
            override fun onPreExecute() {
                ProgressDialog.show(requireContext());
            }

            /**
             * Clears the image loader's memory and disk caches, then deletes the directory from
             * AppConfig. The empty string returned only fills the result type.
             */
            override fun doInBackground(vararg params: String): String {
                ImageLoader.getInstance().clearMemoryCache();// 清除内存缓存
                ImageLoader.getInstance().clearDiscCache();// 清除文件缓存
                val file = File(AppConfig.instance.getFileDir())
                FileUtil.deleteFile(file);
                return ""
            }

            override fun onPostExecute(result: String) {
                super.onPostExecute(result)
                // If the view was destroyed meanwhile, the null view is absorbed by
                // updateCacheSize's catch. The toast is guarded by the null check on getContext.
                updateCacheSize()
                getContext()?.let { Toast.makeText(it, "清除成功", Toast.LENGTH_SHORT).show() }
                ProgressDialog.dismiss();
            }
        }
                .execute()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
