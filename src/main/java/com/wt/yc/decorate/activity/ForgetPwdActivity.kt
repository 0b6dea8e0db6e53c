/*
 * Resets a forgotten password in two steps driven by click: the send-code label requests a
 * verification code for the phone and starts a 60-step Time countdown, and the reset button sends
 * phone, code and new password. Replies and countdown ticks all arrive on one main-thread handler,
 * split by what.
 */
package com.wt.yc.decorate.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.wt.yc.decorate.R
import com.wt.yc.decorate.util.Config
import com.xin.lv.yang.utils.net.Time

import org.json.JSONObject

class ForgetPwdActivity:ProActivity() {
    /**
     * Tag for countdown ticks; the handler tests it first, so it must differ from Config.SENDYAN
     * and Config.GET_OR_UPDATE_PWD.
     */
    var TIME_CODE=444

    val handler=object : Handler(Looper.getMainLooper()) {//@desc:主线程
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if(msg.what==TIME_CODE){
                // arg1 is the remaining count, shown with an S suffix; at 0 or below the label
                // resets and becomes clickable again.
                val time=msg.arg1
                if(time>0){
                    findViewById<TextView>(R.id.tv_forget_send_yan).text="${time}S"
                }else{
                    findViewById<TextView>(R.id.tv_forget_send_yan).text="发送验证码"
                    findViewById<TextView>(R.id.tv_forget_send_yan).isClickable=true
                }
            }else if(msg.what==Config.SENDYAN){//获取验证码
                val result=msg.obj as String
                val json= JSONObject(result)
                val msg=json.optString("msg")
                showToastShort(msg)
            }else if(msg.what==Config.GET_OR_UPDATE_PWD){
                val result=msg.obj as String
                val json=JSONObject(result)
                val code=json.optInt("code")
                // On success the login screen opens and this one finishes; the server msg is
                // toasted either way.
                if(code==Config.SUCCESS){
                    startActivity(Intent(this@ForgetPwdActivity,LoginActivity::class.java))
                    finish()
                }
                val msg=json.optString("msg")
                showToastShort(msg)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.forget_pwd_layout)
        findViewById<TextView>(R.id.tv_title).text="忘记密码"
        findViewById<ImageView>(R.id.image_back).setOnClickListener {
            finish()
        }
    }

    fun click(v:View){
        when(v.id){
            R.id.bt_forget_pwd->{//修改密码
                val phone=findViewById<EditText>(R.id.et_forget_phone_num).text.toString()
                val yan=findViewById<EditText>(R.id.et_forget_yan).text.toString()
                val pwd=findViewById<EditText>(R.id.et_forget_pwd).text.toString()
                // Fields are checked in order and only the first empty one is reported; nothing
                // else is validated before sending.
                if(phone==""){
                    showToastShort("请输入手机号")
                }else if(yan==""){
                    showToastShort("请输入获取到的验证码")
                }else if(pwd==""){
                    showToastShort("请输入新密码")
                }else{
                    send.getForgetPwd(phone,yan,pwd,"",1,handler)
                }
            }
            R.id.tv_forget_send_yan->{
                val phone=findViewById<EditText>(R.id.et_forget_phone_num).text.toString()
                if(phone==""){
                    showToastShort("请输入电话号码")
                }else{
                    val time=Time(60,TIME_CODE,handler)
                    time.start()
                    // The label stays unclickable until the countdown reaches 0, even if the code
                    // request fails.
                    findViewById<TextView>(R.id.tv_forget_send_yan).isClickable=false
                    send.sendYan(phone,2,handler)
                }
            }
        }
    }
}
