/*
 * Handles JPush broadcast intents by their action. Registration, custom-message and
 * notification-received broadcasts are ignored, and a tapped notification opens MyMessageActivity.
 * onReceive first looks up the notification manager and the extras, then hands opened
 * notifications to openNotification.
 */
package com.wt.yc.decorate

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.wt.yc.decorate.activity.MyMessageActivity

class JpushReceiver : BroadcastReceiver() {

    var nm: NotificationManager? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        nm = context!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Both the context and the intent extras are asserted non-null, so a broadcast without
        // extras throws here before its action is checked.
        val bundle = intent!!.extras!!
        when (intent.action) {
            "cn.jpush.android.intent.REGISTRATION" -> {
                //注册回调，不做处理
            }
            "cn.jpush.android.intent.MESSAGE_RECEIVED" -> {
                //收到自定义消息，不做处理
            }
            "cn.jpush.android.intent.NOTIFICATION_RECEIVED" -> {
                //收到推送通知，不做处理
            }
            "cn.jpush.android.intent.NOTIFICATION_OPENED" -> {
                //打开推送通知。
                openNotification(context, bundle)
            }
        }
    }

    private fun openNotification(context: Context, bundle: Bundle?) {
        Log.i("result", "执行推送到此-------")
        val myValue = bundle!!.getString("cn.jpush.android.EXTRA")
        val intent = Intent(context, MyMessageActivity::class.java)
        // NEW_TASK is needed because a receiver's context is not an activity. CLEAR_TOP brings an
        // existing MyMessageActivity forward by finishing the activities above it.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)

    }
}
