/*
 * Base class for SMS verification codes. requestCode checks the mobile, asks commonManager to send
 * a code, and starts a 60-second countdown. A daemon Timer ticks every second: it decrements the
 * countdown under a lock on this instance and posts the result to a Handler. The Handler saves the
 * end time in timerStore and calls onCountdownTick. The constructor resumes an unfinished
 * countdown from timerStore and registers an SMS receiver that pulls 6-character codes into
 * onCodeReceived. stopTimer cancels the timer and unregisters that receiver.
 */
package com.torravex.ui.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.telephony.SmsMessage
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.baidu.mobstat.StatService
import com.quasalix.core.ui.RefreshResultCallback
import com.quasalix.core.util.MobileValidator
import com.torravex.HsbApplication
import com.torravex.model.SmsCodeEntity
import java.util.Timer
import java.util.TimerTask
import java.util.regex.Pattern

abstract class VerifyCode(private val context: Context) {

    private val smsUri = Uri.parse("content://sms/")
    private var smsHandler: Handler? = SmsHandler()

    private var timer: Timer? = null
    @Volatile
    private var countdown: Int = 0
    private val countdownTask = object : TimerTask() {
        // Created during construction with the constructing thread's Looper, so ticks are handled
        // on that thread.
        private val countdownHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                // The timer keeps running past zero. Negative counts are posted but ignored, so
                // subclasses see only 59 down to 0.
                if (msg.what >= 0) {
                    // The end time is stored as remaining seconds from now. For example, countdown
                    // 42 stores now + 42000 ms, which lets a new instance pick up where this one
                    // left off.
                    HsbApplication.instance.timerStore.put(timerKeyName, countdown * 1000 + System.currentTimeMillis())
                    onCountdownTick(msg.what)
                }
            }
        }

        override fun run() {
            // Same lock as requestCode's reset to 60, so a tick and a new request can't interleave
            // their writes.
            val remaining = synchronized(this@VerifyCode) { --countdown }
            countdownHandler.sendEmptyMessage(remaining)
        }
    }

    private class SmsHandler : Handler() {

        override fun handleMessage(msg: Message) {
            println("smsHandler 执行了.....")

        }

    }

    private val smsReceiver = SmsReciver()
    /**
     * The flag makes registerReceiver and unregisterReceiver safe to call more than once.
     */
    private var receiverRegistered = false

    /**
     * A stored end 30,500 ms ahead gives countdown 30 and restarts the timer. Five seconds or
     * fewer left counts as finished and resets to 0.
     */
    init {
        if (HsbApplication.instance.timerStore.containsKey(timerKeyName)) {
            val loadedEnd = HsbApplication.instance.timerStore[timerKeyName] as Long

            if (System.currentTimeMillis() < loadedEnd) {
                countdown = (loadedEnd - System.currentTimeMillis()).toInt() / 1000
                if (countdown > 5)
                    startTimer()
                else
                    countdown = 0
            }
        }

        // The receiver is registered at construction, so stopTimer or unregisterReceiver must be
        // called before the context goes away.
        registerReceiver()
    }

    /**
     * Scans runs of digits and dots and returns the last run exactly 6 characters long, or "" if
     * there is none. "Code 123456, valid 5 min" gives "123456".
     */
    fun extractCode(str: String): String {
        var code = ""

        val p = Pattern.compile("[0-9\\.]+")
        val m = p.matcher(str)
        while (m.find()) {
            if (m.group().length == 6) {
                code = m.group()
                System.out.print(code)
            }
        }
        return code
    }

    /**
     * Subclasses receive showInvite from the send-code response; by default it does nothing.
     */
    protected open fun onInviteShown(mobile: String,showInvite: Boolean){

    }

    /**
     * Leaves the timer running. The next tick takes the count negative, which mutes ticks and
     * allows a new request.
     */
    fun resetCountdown() {
        countdown = 0
    }

    /**
     * While a countdown is running the call returns silently. The countdown starts right after
     * sending, without waiting for the response.
     */
    fun requestCode(type: Int, mobile: String) {
        if (countdown > 0)
            return

        if (!MobileValidator.isValid(mobile)) {
            Toast.makeText(context, "手机号码格式错误", Toast.LENGTH_SHORT).show()
        }
        else {
            //百度统计
            StatService.onEvent(context, StatEvents.instance.codeEvent, "点击获取验证码")

            HsbApplication.instance.commonManager.sendSmsCode(type, mobile, object : RefreshResultCallback<SmsCodeEntity>() {
                override fun onSuccess(t: SmsCodeEntity?) {
                    if(t != null){
                        onInviteShown(mobile,t.showInvite)

                        // If the server returns the code itself, it is delivered straight to
                        // onCodeReceived.
                        if (!TextUtils.isEmpty(t.code)) {
                            onCodeReceived(t.code)
                        }
                    }
                }
            })

            synchronized(this) { countdown = 60 }
            // Does nothing if a timer already exists; the running timer just continues from the
            // new 60.
            startTimer()
        }
    }

    fun registerReceiver() {
        if (!receiverRegistered) {
            var filter = IntentFilter()
            filter.addAction("android.provider.Telephony.SMS_RECEIVED")
            filter.priority = 9999
            context.registerReceiver(smsReceiver, filter)
            receiverRegistered = true
        }
    }

    fun unregisterReceiver() {
        if (receiverRegistered) {
            context.unregisterReceiver(smsReceiver)
            receiverRegistered = false
        }
    }

    private fun startTimer() {
        if (timer == null) {
            // The daemon flag keeps the timer thread from holding the process alive. The zero
            // delay makes the first tick immediate, so 60 shows as 59 at once.
            timer = Timer(true)

            timer?.schedule(object : TimerTask() {
                override fun run() {
                    countdownTask.run()
                }
            }, 0, 1000)
        }
    }

    /**
     * countdown is not reset, and the saved end time stays in timerStore for the next instance.
     */
    fun stopTimer() {
        unregisterReceiver()

        if (timer != null) {
            timer!!.cancel()
            timer!!.purge()
            timer = null
        }
    }

    /**
     * Each PDU in the broadcast is decoded and its body passed through extractCode. A message
     * without a 6-character run reports "".
     */
    inner class SmsReciver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val bundle = intent.extras
            if (bundle != null) {
                val pdus = bundle.get("pdus") as Array<Any>
                var i = 0
                while (i < pdus.size) {
                    val b = pdus[i] as ByteArray
                    val msg = SmsMessage.createFromPdu(b)
                    Log.e("ssss", "number:" + msg!!.originatingAddress + "  time:" + msg.timestampMillis)
                    if (msg.displayMessageBody != null) {
                        onCodeReceived(extractCode(msg.displayMessageBody))
                    }
                    i++
                }
            }
        }
    }

    protected abstract fun onCodeReceived(code: String?)
    /**
     * Called with the remaining seconds, once per tick, on the Handler's thread.
     */
    protected abstract fun onCountdownTick(seconds: Int)

    companion object {

        // One key shared by every instance, so every VerifyCode in the app shares a single
        // countdown.
        private var timerKeyName = "CodeTimer"

        init {
            timerKeyName = "CodeTimer"
        }
    }
}
