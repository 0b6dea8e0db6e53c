/*
 * Registration screen. It checks that name, phone, code and password are filled in and that the
 * agreement box is ticked, then asks Send to register and shows the loading dialog. A separate
 * button requests an SMS code, starts a Time countdown and disables itself. One main-thread
 * handler takes three kinds of message: TIME_CODE ticks that update or reset the code button, and
 * Config.REGISTER and Config.SENDYAN replies whose obj is a JSON string read for code and msg. A
 * successful register opens the success screen and closes this one.
 */
package com.wt.yc.decorate.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View

import com.wt.yc.decorate.R
import com.wt.yc.decorate.util.Config
import com.xin.lv.yang.utils.net.Time

import kotlinx.android.synthetic.main.register_layout.*

import org.json.JSONObject

class RegisterActivity : ProActivity() {
    /**
     * This tag goes to Time and is matched first in the handler, so it has to differ from
     * Config.REGISTER and Config.SENDYAN for the branches to stay apart.
     */
    val TIME_CODE: Int = 123
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == TIME_CODE) {
                val arg1 = msg.arg1
                // arg1 holds the remaining count. A value above zero is shown with an S suffix, so
                // 42 gives 42S. Zero or less restores the send-code label and makes the button
                // clickable again.
                if (arg1 > 0) {
                    tv_send_yan.text = "" + arg1 + "S"
                } else {
                    tv_send_yan.text = "发送验证码"
                    tv_send_yan.isClickable = true
                }
            } else if (msg.what == Config.REGISTER) {
                // The dialog is hidden before the reply is parsed, so it closes whether or not the
                // register succeeded.
                removeLoadDialog()
                val jsonObject = JSONObject(msg.obj as String)
                if (jsonObject.optInt("code") == Config.SUCCESS) {
                    startActivity(Intent(this@RegisterActivity, RegisterSuccessActivity::class.java))
                    finish()
                }
                // The server message is toasted in both outcomes, even after finish has been
                // called on success.
                showToastShort(jsonObject.optString("msg"))
            } else if (msg.what == Config.SENDYAN) {
                Log.i("result", "短信验证----" + (msg.obj as String))
                val jsonObject = JSONObject(msg.obj as String)
                showToastShort(jsonObject.optString("msg"))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.register_layout)
        tv_title.text = "注册"
        image_back.setOnClickListener { finish() }
        val spannableString = SpannableStringBuilder("已有账号，去登录")
        // The text has 8 characters, and indices 5 to 8 cover its last three, the go-to-login
        // prompt. Only those characters are coloured green.
        spannableString.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.green)),
            5,
            8,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        register_login.text = spannableString
    }

    fun click(v: View) {
        when (v.id) {
            R.id.image_back -> finish()
            R.id.bt_register -> {
                val real_string = et_real_name.text.toString()
                val phone_string = et_phone_num.text.toString()
                val yanzheng_string = et_yanzhengma.text.toString()
                val pwd_string = et_pwd.text.toString()
                // Fields are checked in order and only the first empty one is reported. Only
                // exactly empty text is rejected, so whitespace passes.
                if (real_string == "") {
                    showToastShort("请输入您的真实姓名")
                    return
                }
                if (phone_string == "") {
                    showToastShort("请输入您的手机号码")
                    return
                }
                if (yanzheng_string == "") {
                    showToastShort("请输入您获取到的验证码")
                    return
                }
                if (pwd_string == "") {
                    showToastShort("请输入您要设置的密码")
                    return
                }
                if (check_box.isChecked) {
                    // The device UUID is sent with the registration. On Android O and later
                    // without the phone-state permission, it is an empty string.
                    val uuid = this.getUUID(this)
                    //注册
                    send.register(
                        real_string,
                        phone_string,
                        yanzheng_string,
                        pwd_string,
                        uuid,
                        handler
                    )
                    // The dialog stays up until the REGISTER branch of the handler calls
                    // removeLoadDialog.
                    showLoadDialog()
                } else {
                    showToastShort("请同意注册协议")
                }
            }
            R.id.tv_send_yan -> {
                val phone_send_string = et_phone_num.text.toString()
                when (phone_send_string) {
                    ""->{
                        showToastShort("请输入手机号码")
                    }
                    else -> {
                        //发送验证码
                        val time = Time(60, TIME_CODE, handler)
                        time.start()
                        // The button stays unclickable until the handler's TIME_CODE branch sets
                        // it back. This blocks repeated code requests during the countdown.
                        tv_send_yan.isClickable = false
                        // The reply is handled by the SENDYAN branch, which logs the raw JSON and
                        // toasts its msg.
                        send.sendYan(phone_send_string,1,handler)
                    }
                }
            }
            R.id.tvAgree->{
                // WebViewActivity receives type 1 with the licence title here, and type 2 with the
                // privacy title in the next branch.
                val bundle = Bundle()
                bundle.putInt("type", 1)
                bundle.putString("toolbarTitle", "软件许可服务协议")
                val intent = Intent(this, WebViewActivity::class.java)
                intent .putExtras(bundle)
                startActivity(intent)
            }
            R.id.tvPrivacy ->{
                val bundle = Bundle()
                bundle.putInt("type", 2)
                bundle.putString("toolbarTitle", "隐私政策")
                val intent = Intent(this, WebViewActivity::class.java)
                intent .putExtras(bundle)
                startActivity(intent)
            }
        }
    }
}
