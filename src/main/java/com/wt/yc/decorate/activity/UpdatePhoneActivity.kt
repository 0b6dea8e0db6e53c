/*
 * Changes the user's phone number. The send button starts a sixty-second countdown and requests a
 * verification code for the entered number. The confirm button then submits the new number with
 * that code and the stored user id. Both requests reply through one main-looper handler, which
 * toasts the server's msg text and closes the loading dialog after the save. It finishes the
 * activity only when the save code equals Config.SUCCESS, while its countdown branch relabels the
 * send button each tick and unlocks it at zero.
 */
package com.wt.yc.decorate.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View

import com.wt.yc.decorate.R
import com.wt.yc.decorate.util.Config
import com.wt.yc.decorate.util.Share
import com.xin.lv.yang.utils.net.Time

import kotlinx.android.synthetic.main.update_phone_layout.*

import org.json.JSONObject

class UpdatePhoneActivity : ProActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.update_phone_layout)
        tv_title.text = "修改电话号码"
        image_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    /**
     * Shared click target for the send and confirm buttons; any other view id falls through the
     * when and does nothing.
     */
    fun click(view: View) {
        when (view.id) {
            R.id.bt_send_yan -> {
                val phone: String = et_new_phone.text.toString()
                // An empty field only shows a prompt, so no countdown starts and the button stays
                // clickable.
                when (phone) {
                    "" -> showToastShort("请输入新手机号码")
                    else -> {
                        //发送验证码
                        Time(60, 123, handler).start()
                        // The countdown is started with 123, the same what value the handler's
                        // countdown branch handles. The button stays unclickable until that branch
                        // sees a count of zero, so taps during the wait send nothing.
                        bt_send_yan.isClickable = false
                        send.sendYan(phone, 1, handler)
                    }
                }
            }
            R.id.update_phone_qr -> {
                //确定修改
                val newNumber: String = et_new_phone.text.toString()
                val yan: String = et_yan_number.text.toString()
                // Checks run top-down and the first match wins, so with both fields empty only the
                // phone prompt shows.
                when {
                    newNumber == "" -> showToastShort("请输入新手机号码")
                    yan == "" -> showToastShort("请输入获取的验证码")
                    else -> {

                        // The SAVE_USER reply is what removes the loading dialog shown next.
                        send.saveUser(newNumber, yan, 0, Share.getUid(this), 1, handler)
                        showLoadDialog("正在保存")
                    }
                }
            }
        }
    }

    /**
     * Bound to the main looper, so every branch can touch views directly; each reply body is cast
     * from obj to String before parsing.
     */
    @SuppressLint("HandlerLeak")
    val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg!!.what) {
                Config.SENDYAN -> {
                    val msgContent: String = msg.obj as String
                    // Only msg is read from this reply, and the countdown keeps running whatever
                    // the outcome.
                    val msgJson = JSONObject(msgContent)
                    val message = msgJson.optString("msg")
                    showToastShort(message)
                }
                Config.SAVE_USER -> {
                    removeLoadDialog()
                    val result = msg.obj as String
                    val json = JSONObject(result)
                    val message = json.optString("msg")
                    showToastShort(message)
                    // On any other code the screen stays open with the server message shown, so
                    // the user can try again.
                    if (json.optInt("code") == Config.SUCCESS) {
                        finish()
                    }
                }
                123 -> {
                    val time: Int = msg.arg1
                    // Example: an arg1 of 42 labels the button 42S, and an arg1 of 0 restores the
                    // send label and re-enables the button.
                    if (time > 0) {
                        bt_send_yan.text = "${time}S"
                    } else {
                        bt_send_yan.text = "发送验证码"
                        bt_send_yan.isClickable = true
                    }
                }
            }

        }
    }
}
