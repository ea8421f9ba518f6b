/*
 * Receives JPush broadcasts and branches on the intent action. A new registration ID is sent to
 * the server when an account is logged in. Custom messages go to handleMessage, and a tapped
 * notification opens MsgActivity carrying the push extras. Received notifications, rich-push
 * callbacks, connection changes and unknown actions are only logged. formatBundle builds the log
 * text for the extras, reading each known key with its own type and expanding the JSON extra into
 * one line per field.
 */
package com.torravex.ThirdParty

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import cn.jpush.android.api.JPushInterface
import com.torravex.HsbApplication
import com.torravex.ui.me.MsgActivity
import org.json.JSONException
import org.json.JSONObject

class PushReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val extras: Bundle = intent.extras
        Log.d(tag, "[MyReceiver] onReceive - " + intent.action + ", extras: " + formatBundle(extras))
        if (JPushInterface.ACTION_REGISTRATION_ID == intent.action) {
            val registrationID = extras.getString(JPushInterface.EXTRA_REGISTRATION_ID)
            if (HsbApplication.instance.accountManager.isLoggedIn()) {
                // The null callback means the result is ignored. When nobody is logged in,
                // registration is left to StartupLoader's registerPush after login.
                HsbApplication.instance.commonManager.registerDevice(registrationID, null)
            }
            Log.d(tag, "[MyReceiver] 接收Registration Id : ${registrationID!!}")
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED == intent.action) {
            Log.d(tag, "[MyReceiver] 接收到推送下来的自定义消息: " + extras.getString(JPushInterface.EXTRA_MESSAGE)!!)
            handleMessage(context, extras)
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED == intent.action) {
            Log.d(tag, "[MyReceiver] 接收到推送下来的通知")
            val notifactionId = extras.getInt(JPushInterface.EXTRA_NOTIFICATION_ID)
            Log.d(tag, "[MyReceiver] 接收到推送下来的通知的ID: $notifactionId")
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED == intent.action) {
            Log.d(tag, "[MyReceiver] 用户点击打开了通知")
            val msgIntent = Intent(context, MsgActivity::class.java)
            msgIntent.putExtras(extras)
            // A receiver's context is not an Activity, so Android requires FLAG_ACTIVITY_NEW_TASK
            // to start one from here.
            msgIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(msgIntent)
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK == intent.action) {
            Log.d(tag, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: ${extras.getString(JPushInterface.EXTRA_EXTRA)!!}")
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE == intent.action) {
            // Defaults to false when the extra is missing.
            val connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false)
            Log.w(tag, "[MyReceiver]" + intent.action + " connected state change to " + connected)
        } else {
            Log.d(tag, "[MyReceiver] Unhandled intent - " + intent.action)
        }
    }

    /**
     * 消息处理，自己整理
     */
    private fun handleMessage(context: Context, extras: Bundle) {

    }

    companion object {
        /**
         * Log tag shared by every log call in this class.
         */
        private var tag = "JPush"

        private fun formatBundle(bundle: Bundle): String {
            val sb = StringBuilder()
            // Any exception ends the loop, and the text built so far is still returned.
            try {
                for (key in bundle.keySet()) {
                    // Notification ID is stored as an int and connection change as a boolean, so
                    // each is read with its matching getter rather than getString.
                    if (key == JPushInterface.EXTRA_NOTIFICATION_ID) {
                        sb.append("\nkey:" + key + ", value:" + bundle.getInt(key))
                    } else if (key == JPushInterface.EXTRA_CONNECTION_CHANGE) {
                        sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key))
                    } else if (key == JPushInterface.EXTRA_EXTRA) {
                        // An empty extra is logged and skipped, and nothing is appended for it.
                        if (bundle.getString(JPushInterface.EXTRA_EXTRA)!!.isEmpty()) {
                            Log.i(tag, "This message has no Extra data")
                            continue
                        }
                        try {
                            // Each JSON field becomes its own line. For example, {"a":1} appends
                            // "key:" plus the extra's key name, then ", value: [a - 1]".
                            val json = JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA))
                            val it = json.keys()
                            while (it.hasNext()) {
                                val myKey = it.next().toString()
                                sb.append("\nkey:" + key + ", value: [" +
                                        myKey + " - " + json.optString(myKey) + "]")
                            }
                        } catch (e: JSONException) {
                            // Malformed JSON only logs an error; the remaining bundle keys are
                            // still formatted.
                            Log.e(tag, "Get message extra JSON error!")
                        }

                    } else {
                        // Any other key is read as a String, which yields null for non-string
                        // values.
                        sb.append("\nkey:" + key + ", value:" + bundle.getString(key))
                    }
                }
            } catch (e: Exception) {
            }
            return sb.toString()
        }
    }

}
