/*
 * Receives JPush tag-operation callbacks and passes each one to the base class. Tag results are
 * also logged with the message alias.
 */
package com.wt.yc.decorate

import android.content.Context
import android.util.Log

import cn.jpush.android.api.JPushMessage
import cn.jpush.android.service.JPushMessageReceiver

class MessageReceiver: JPushMessageReceiver(){
    override fun onTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        super.onTagOperatorResult(context, jPushMessage)
        // The message is asserted non-null, so a null result throws after the base call.
        Log.i("result","---消息消息----" + jPushMessage!!.alias )

    }

    override fun onCheckTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        super.onCheckTagOperatorResult(context, jPushMessage)

    }
}
