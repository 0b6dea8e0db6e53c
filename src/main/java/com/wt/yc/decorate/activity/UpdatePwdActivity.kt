/*
 * Changes the password for a phone number. The send button starts a sixty-second countdown and
 * requests a verification code. The confirm button checks, in order, that the phone, code and both
 * password entries are filled and that the two entries match, then sends them. Replies come back
 * through one main-looper handler that toasts the server msg. When the change succeeds, the
 * handler stores user id 0, opens LoginActivity, calls App.clear() and finishes, so the user has
 * to log in again. The countdown branch relabels the send button each tick and unlocks it at zero.
 */
package com.wt.yc.decorate.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View

import com.wt.yc.decorate.App
import com.wt.yc.decorate.R
import com.wt.yc.decorate.util.Config
import com.wt.yc.decorate.util.Share
import com.xin.lv.yang.utils.net.Time

import kotlinx.android.synthetic.main.update_pwd_layout.*

import org.json.JSONObject

class UpdatePwdActivity : ProActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.update_pwd_layout)
        tv_title.text = "修改密码"
        image_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    fun click(view: View) {
        // The phone is read once, up front, for both branches; the confirm branch reuses it rather
        // than reading the field again.
        val phone = et_new_number.text.toString()
        when (view.id) {
            R.id.bt_send_yan -> {
                // An empty phone only shows a prompt, with no countdown, and the button stays
                // clickable.
                when (phone) {
                    "" -> showToastShort("请输入手机号码")
                    else -> {
                        //获取验证码
                        Time(60, 123, handler).start()
                        // Locked here and unlocked only by the handler's countdown branch at zero;
                        // 123 ties the Time instance to that branch.
                        bt_send_yan.isClickable = false
                        send.sendYan(phone, 2, handler)
                    }
                }
            }
            R.id.update_pwd_qr -> {
                //确定修改
                //验证码
                val yan = et_up_yan.text.toString()
                //新密码
                val pwd = et_new_pwd.text.toString()
                //再次输入密码
                val pwdAgain = et_pwd_again.text.toString()
                // The first failing check wins. Example: matching passwords with an empty code
                // show the code prompt, and entries "abc" and "abd" reach the mismatch toast.
                when {
                    phone == "" -> showToastShort("请您输入您的手机号码")
                    yan == "" -> showToastShort("请输入您获取的验证码")
                    pwd == "" || pwdAgain == "" -> showToastShort("请输入新密码")
                    pwd != pwdAgain -> showToastShort("两次密码输入不同")
                    else -> {
                        // Both password entries are passed along, and at this point they are known
                        // to be equal.
                        send.getForgetPwd(phone, yan, pwd, pwdAgain, 2, handler)
                        showLoadDialog("修改中")
                    }
                }
            }
        }

    }

    @SuppressLint("HandlerLeak")
    val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)

            // Unlisted what values are ignored.
            when (msg!!.what) {
                Config.SENDYAN -> {
                    // The raw reply is logged under the tag result before it is parsed.
                    Log.i("result", "验证码" + msg.obj)
                    val msgContent = msg.obj as String
                    val msgJson = JSONObject(msgContent)
                    val message = msgJson.optString("msg")
                    showToastShort(message)
                }
                Config.GET_OR_UPDATE_PWD -> {
                    removeLoadDialog()
                    val result = msg.obj as String
                    val json = JSONObject(result)
                    if (json.optInt("code") == Config.SUCCESS) {
                        //成功后要跳转登录
                        Share.saveUserId(this@UpdatePwdActivity, 0)
                        startActivity(Intent(this@UpdatePwdActivity, LoginActivity::class.java))
                        App.clear()
                        finish()
                    }
                    // Runs for every code, including after finish() above, since the success
                    // branch does not return; only a success asks to log in again.
                    val message = json.optString("msg")
                    // Example: with msg "ok", a success toasts ok followed by the re-login suffix,
                    // and any other code toasts ok alone.
                    showToastShort(if (json.optInt("code") == Config.SUCCESS) "${message},请重新登录" else message)
                }
                123 -> {
                    //倒计时
                    val time: Int = msg.arg1
                    // Example: an arg1 of 5 shows 5S, and an arg1 of 0 restores the send label and
                    // re-enables the button.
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
