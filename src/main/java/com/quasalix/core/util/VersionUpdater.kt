/*
 * Drives an in-app upgrade. An alert offers the update, a background thread downloads the APK over
 * HTTP into the image cache directory, a progress dialog tracks it, and the finished file goes to
 * the system package installer. Shared state ties these steps together: isDownloading blocks a
 * second download, progressDialog is the dialog that the handler and the failure path update, and
 * downloadProgress throttles progress messages. Control runs showUpdateDialog, UpdateNowListener,
 * startDownload, ApkDownloadTask.run, then installApk, with progress sent to UpdateMessageHandler
 * as messages 1002 and 1003. Forced updates replace the postpone choices with buttons that call
 * BaseActivity.finishAll and exit the process.
 */
package com.quasalix.core.util

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v4.content.FileProvider
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.ImageCacheManager
import com.quasalix.core.ui.widget.ProcessDialog
import cz.msebera.android.httpclient.HttpStatus
import cz.msebera.android.httpclient.client.methods.HttpGet
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

internal object VersionUpdater {

    /**
     * Handler() binds to the Looper of the thread that first initializes this object, so that
     * first access must happen on a thread that has one, normally the main thread.
     */
    private val progressHandler = UpdateMessageHandler()
    /**
     * Set to true by startDownload and cleared on every path out of ApkDownloadTask.run, including
     * the exception path.
     */
    var isDownloading: Boolean = false
    var progressDialog: ProcessDialog? = null

    /**
     * Because setCancelable(false) is used, the dialog can only be left through its buttons.
     * forceUpdate chooses between an exit button and a postpone button.
     */
    fun showUpdateDialog(context: Context, url: String, intro: String,
                         forceUpdate: Boolean = false,
                         onPostpone: Runnable? = null,
                         okText: String? = null,
                         onCancel: Runnable? = null) {
        val builder = AlertDialog.Builder(context)
        builder.setCancelable(false)
        builder.setTitle("版本升级")
        builder.setMessage("发现新版本，是否马上升级\n$intro")
        builder.setPositiveButton("立即更新", UpdateNowListener(context, url, forceUpdate, onCancel, okText))
        if (forceUpdate) {
            builder.setNeutralButton("退出", ExitClickListener)
        } else {
            builder.setNeutralButton("暂不更新", PostponeClickListener(onPostpone))
        }
        builder.create().show()
    }


    /**
     * While a download is running, a call here only shows a toast. A null handler means the task
     * sends no progress messages.
     */
    fun startDownload(context: Context, url: String, handler: Handler?) {
        if (isDownloading) {
            Toast.makeText(context, "正在后台下载，请等待下载完成...", Toast.LENGTH_SHORT).show()
            return
        }

        Toast.makeText(context, "正在后台下载，完成后提示安装...", Toast.LENGTH_SHORT).show()
        isDownloading = true
        // The network work runs on a plain thread, so everything it does to the UI must be posted
        // back to the main looper.
        val thread = Thread(ApkDownloadTask(url, handler, context))
        thread.start()
    }

    /**
     * Called from the download thread, which is why the invalid-file toast is posted to the main
     * looper. FLAG_ACTIVITY_NEW_TASK is required because context may not be an activity.
     */
    fun installApk(context: Context, fileName: String) {
        if (isValidApk(context, fileName)) {
            val file = File(fileName)
            try {

                // Mode 604 gives other users read access to the cached file, so the installer can
                // open it through the plain file Uri used before Android N.
                Runtime.getRuntime().exec(arrayOf("chmod", "604", file.path))
            } catch (sdfe: IOException) {
                sdfe.printStackTrace()
            }

            val intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val uri: Uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//版本在7.0以上是不能直接通过uri访问的
                // The authority must match a FileProvider declared in the manifest as packageName
                // plus ".fileprovider", or getUriForFile throws.
                uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
                //添加这一句表示对目标应用临时授权该Uri所代表的文件
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.setDataAndType(uri, "application/vnd.android.package-archive")
            } else {
                uri = Uri.fromFile(file)
                intent.setDataAndType(uri, "application/vnd.android.package-archive")
            }

            context.startActivity(intent)
        } else {
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(context, "文件还没下载完成，请耐心等待。", Toast.LENGTH_SHORT).show()
            }
        }

    }

    /**
     * A file counts as valid when PackageManager can parse its package info. A missing or
     * truncated file yields either null or an exception, and both give false.
     */
    fun isValidApk(context: Context, filePath: String): Boolean {
        try {
            if (context.packageManager.getPackageArchiveInfo(filePath,
                            PackageManager.GET_ACTIVITIES) != null) {
                // apk 文件完整
                return true
            }
        } catch (e: Exception) {
            Log.e("lilei", "*****  解析未安装的 apk 出现异常 *****" + e.message, e)
        }

        return false
    }

    /**
     * Called from the worker thread, so the dialog and toast updates are posted to the main
     * looper.
     */
    private fun reportDownloadFailure(context: Context) {
        Handler(Looper.getMainLooper()).post {
            progressDialog?.setMessage("下载失败，请稍后重试")
            Toast.makeText(context, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The last percentage sent to the handler. It is reset to -1 before each download, so the
     * first chunk always reports.
     */
    var downloadProgress = -1

    /**
     * Both message codes set the dialog progress from msg.obj as an Int. The task always sends
     * 1003 with 100.
     */
    class UpdateMessageHandler internal constructor() : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // download progress
                1002 -> {
                    progressDialog?.setProgress(msg.obj as Int)
                }

                // download finished
                1003 -> {
                    progressDialog?.setProgress(msg.obj as Int)
                }
            }
        }
    }

    class ApkDownloadTask(private val url: String, private val handler: Handler?, private val context: Context) : Runnable {

        override fun run() {
            try {
                // The local name is the text after the last slash; for a URL ending in /app-2.apk
                // this is app-2.apk.
                val fileName = url.substring(url.lastIndexOf("/") + 1)

                val hRequest = HttpGet(url)
                val hClient = DefaultHttpClient()
                val hResponse = hClient.execute(hRequest)

                val hStatus = hResponse.statusLine.statusCode
                if (hStatus == HttpStatus.SC_OK) {

                    val file = File(ImageCacheManager.instance.getCacheDir().toString() + "/" + fileName)

                    // The download is skipped when the cached file's length equals Content-Length.
                    // An unknown length is reported as -1, which no file length equals, so the
                    // file is then always fetched again.
                    if (!(file.exists() && file.length() == hResponse.entity.contentLength)) {
                        val `is` = hResponse.entity.content
                        var size = 0f
                        var downsize = 0f
                        downloadProgress = -1
                        if (handler != null) {
                            Log.e("VersionUpdateUtil", "hResponse.getEntity().getContentLength():" + hResponse.entity.contentLength)
                            Log.e("VersionUpdateUtil", "hResponse.getEntity().getContentType():" + hResponse.entity.contentType)
                            // The total size is read only when there is a handler, because only
                            // the progress calculation uses it.
                            size = hResponse.entity.contentLength.toFloat()
                        }
                        val fos = FileOutputStream(file)
                        try {
                        val buffer = ByteArray(8192)
                        var readsize: Int
                        while (true) {
                            readsize = `is`.read(buffer)
                            if (readsize == -1) {
                                break
                            }
                            if (handler != null) {
                                downsize += readsize.toFloat()
                                // Example: with size 1,000,000, after 13 full buffers (106,496
                                // bytes) p is 10. A message is sent only when p rises, so each
                                // percentage is reported at most once.
                                val p = (downsize / size * 100).toInt()
                                if (downloadProgress < p) {
                                    Log.e("lilei", "下载进度" + (downsize / size * 100).toInt() + "% downsize=" + downsize + " size=" + size)
                                    handler.obtainMessage(1002, (downsize / size * 100).toInt()).sendToTarget()
                                    downloadProgress = (downsize / size * 100).toInt()
                                }
                            }//==>将文件进度显示
                            fos.write(buffer, 0, readsize)
                        }
                        } finally {
                            fos.close()
                            `is`.close()
                            hClient.connectionManager.shutdown()
                        }
                    }
                    if (handler != null) {
                        // Completion is reported even when a matching cached file was reused
                        // without downloading.
                        handler.obtainMessage(1003, 100).sendToTarget()
                    }

                    // Installation is started directly from this worker thread. The flag is
                    // cleared only after installApk returns.
                    installApk(context, file.absolutePath)
                    isDownloading = false
                } else {
                    // A non-200 status creates no file and goes straight to the failure notice.
                    isDownloading = false
                    reportDownloadFailure(context)
                }

            } catch (e: Exception) {
                isDownloading = false
                e.printStackTrace()
                reportDownloadFailure(context)
            }

        }

    }

    /**
     * Runs the optional callback first, then dismisses the alert.
     */
    class PostponeClickListener(private val onPostpone: Runnable?) : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            if (onPostpone != null) onPostpone.run()
            di.dismiss()
        }
    }

    /**
     * dismiss runs first, then finishAll, and System.exit(0) ends the process, so nothing after
     * this call runs.
     */
    object ExitClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            BaseActivity.finishAll()
            System.exit(0)
        }
    }

    class UpdateNowListener(private val context: Context,
                            private val url: String,
                            private val forceUpdate: Boolean,
                            private val onCancel: Runnable?,
                            private val okText: String?) : DialogInterface.OnClickListener {

        /**
         * The alert is dismissed and the download started with the shared progressHandler. A new
         * progress dialog is then built and stored in progressDialog, so the handler and
         * reportDownloadFailure update this dialog.
         */
        override fun onClick(di: DialogInterface, i: Int) {
            di.dismiss()
            startDownload(context, url, progressHandler)

            progressDialog = ProcessDialog(context)
            progressDialog!!.setCancelable(false)
            progressDialog!!.setTitle("版本升级")
            progressDialog!!.setMessage("正在更新，请稍等")
            if (forceUpdate) {
                progressDialog!!.setCancelText("退出")
                progressDialog!!.setOnButtonClickListener(object : ProcessDialog.OnButtonClickListener {
                    override fun onButtonClick(which: Int) {
                        // Button 0 exits the app the same way ExitClickListener does. Button 1
                        // runs onCancel when one is given.
                        if (which == 0) {
                            progressDialog!!.cancel()
                            di.dismiss()
                            BaseActivity.finishAll()
                            System.exit(0)
                        }
                        if (which == 1 && onCancel != null) onCancel.run()
                    }
                })
                // okText is applied only in forced mode and only when it is non-empty.
                if (!TextUtils.isEmpty(okText)) {
                    progressDialog!!.setOkText(okText!!)
                }

            } else {
                // In non-forced mode no button listener is set, so the download keeps running in
                // the background whatever the user presses.
                progressDialog!!.setCancelText("暂不更新")
            }
            progressDialog!!.show()
        }
    }
}
