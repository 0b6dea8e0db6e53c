/*
 * Runs the sign-in screen: it first requests a server token, then opens MainActivity if a user id
 * is already stored or shows the login form. Password, QQ and WeChat logins all send through send
 * with one handler, which closes the loading dialog and acts on each reply code. QQ goes through
 * QQLoginListener and UserCallBack to bang, and WeChat goes through a WXEntryActivity callback to
 * bang. bang stores type and openId so that a later password login can bind that id.
 */
package com.wt.yc.decorate.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import cn.jpush.android.api.JPushInterface
import com.tencent.connect.UserInfo
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.wt.yc.decorate.R
import com.wt.yc.decorate.util.Config
import com.wt.yc.decorate.util.Send
import com.wt.yc.decorate.util.Share
import com.wt.yc.decorate.util.dialog.AlertDialog
import com.wt.yc.decorate.wxapi.WXEntryActivity
import org.json.JSONException
import org.json.JSONObject

class LoginActivity : ProActivity() {
    /**
     * Login type sent with a password login: it is 0 until bang sets 1 for QQ or 2 for WeChat.
     */
    var type = 0
    companion object {
        // WXEntryActivity reads them too, to trade WeChat's auth code for the user's openid.
        val WEIXIN_ID ="YOUR_WEIXIN_APP_ID"
        val WEIXIN_SECRET ="YOUR_WEIXIN_APP_SECRET"
    }
    val QQ_APP_ID ="YOUR_QQ_APP_ID"
    val APP_KEY ="YOUR_QQ_APP_KEY"
    val SCOPE = "all"
    /**
     * Created in onCreate. qqLogin checks it for null, but the listeners and getUserInfo
     * dereference it with !!.
     */
    var tencent: Tencent? = null
    private var api: IWXAPI? = null
    /**
     * Token from the getToken reply, saved by jsonToken and sent with every password login.
     */
    var token ="";
    /**
     * Third-party id from QQ or WeChat, filled by the QQ listener or bang, and empty for a plain
     * password login.
     */
    var openId ="";

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_layout)
        val tv_title:TextView= findViewById(R.id.tv_title)
        tv_title.text = "登录"
        api = WXAPIFactory.createWXAPI(this,WEIXIN_ID,false)

        tencent = Tencent.createInstance(QQ_APP_ID, applicationContext)
        val image_back: ImageView = findViewById(R.id.image_back)
        image_back.setOnClickListener { finish() }
        // The token request goes first, and its GET_TOKEN reply closes the dialog shown next and
        // decides whether the form appears.
        send.getToken(handler)
        showLoadDialog("获取中")
        getImeiPermission()
        showAlertDialog()
    }
    /**
     * Registers JPush at once if READ_PHONE_STATE is already granted; otherwise it asks under
     * request code 1234 and leaves registration to onRequestPermissionsResult.
     */
    private fun getImeiPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            // 申请一个（或多个）权限，并提供用于回调返回的获取码（用户定义）
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.READ_PHONE_STATE), 1234
            );
        } else {
            setJpush();
        }

    }
    /**
     * 申请权限回调
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a grant for request 1234 registers JPush; a denial or an empty result array leaves
        // push unregistered, with no message.
        if (requestCode == 1234 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setJpush();
        }
    }
    private fun setJpush() {
        // toInt keeps the low 32 bits of the millisecond clock, so the value may be negative; the
        // same number is the sequence for both the alias and the tag call.
        val i: Int = System.currentTimeMillis().toInt();
        JPushInterface.setAlias(this, i, getUUID(this));//设置别名
        val set = HashSet<String>()
        set.add(getUUID(this))
        JPushInterface.setTags(this, i, set)
    }

    private fun showAlertDialog() {
        // FIRST defaults to true and nothing here writes it, so the dialog, which cannot be
        // cancelled, shows whenever the key is missing or true.
        val first = getSharedPreferences("FIRST_FLAG", MODE_PRIVATE).getBoolean("FIRST", true)
        if (first) {
            AlertDialog(this).builder().setCancelable(false).setCanceledOnTouchOutside(false).show()
        }
    }

    /**
     * Handles every reply passed to send: msg.what picks the request, and msg.obj is cast to a
     * JSON string on the main looper.
     */
    private val handler: Handler =
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    // Token reply: the onCreate dialog closes before jsonToken picks between
                    // MainActivity and the login form.
                    Config.GET_TOKEN -> {
                        val result = msg.obj as String
                        removeLoadDialog()
                        jsonToken(result)
                    }
                    Config.LOGIN -> {
                        val result = msg.obj as String
                        Log.i("result", "----执行登录")
                        removeLoadDialog()
                        val json = JSONObject(result)
                        val code = json.optInt("code")
                        // The stored uid lets jsonToken skip this form on the next launch. Any
                        // other code shows the server msg with a register prompt appended.
                        if (code == Config.SUCCESS) {
                            val uid = json.optInt("uid")
                            Share.saveUserId(this@LoginActivity, uid)
                            startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                            showToastShort(json.optString("msg"))
                            finish()
                        } else {
                            showToastShort(json.optString("msg") + ",请注册")
                        }
                    }
                    Config.QQ_OR_WEIXIN -> {
                        removeLoadDialog()
                        val result = msg.obj as String
                        Log.i("result", "----$result")
                        val json = JSONObject(result)
                        val code = json.optInt("code")
                        // On success this matches LOGIN. Code 202 relabels the button, so the next
                        // password login sends the type and openId that bang stored; other codes
                        // only close the dialog.
                        if (code == Config.SUCCESS) {
                            val uid = json.optInt("uid")
                            Share.saveUserId(this@LoginActivity, uid)
                            startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                            finish()
                            showToastShort("登录成功")

                        } else if (code == 202) {
                            showToastShort("请登录绑定信息")
                            val bt_login: Button =
                                findViewById(R.id.bt_login)
                            bt_login.text = "登录绑定"
                        }

                    }
                    // The dialog closes, a network error toast shows and the screen finishes.
                    404 -> {
                        removeLoadDialog()
                        showToastShort("网络连接失败,请稍后重试")
                        finish()
                    }
                }
            }
        }

    /**
     * Parses the token reply. On SUCCESS it saves the token, rebuilds send and checks the stored
     * uid: a nonzero uid, for example 15, opens MainActivity and finishes, while 0 reveals the
     * login form. Any other code changes nothing.
     */
    private fun jsonToken(requestResult: String) {
        val jsons = JSONObject(requestResult)
        val code = jsons.optInt("code")
        Log.i("result", "token返回-----$code")
        if (code == Config.SUCCESS) {
            token = jsons.optString("token")
            Share.saveToken(this, token)
            send = Send(this)
            val uid: Int = Share.getUid(this)
            if (uid != 0) {
                startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                finish()
            } else {
                val layout: LinearLayout = findViewById(R.id.linear_layout)
                layout.visibility = View.VISIBLE
            }
        }
    }

    fun click(view: View) {
        when (view.id) {
            R.id.tv_forget -> startActivity(Intent(this, ForgetPwdActivity::class.java))
            R.id.tv_register -> startActivity(Intent(this, RegisterActivity::class.java))
            // The dialog shows first, so a login that fails at once can close it again.
            R.id.qq_login -> {
                showLoadDialog("登录中")
                qqLogin()
            }
            R.id.weixin_login -> {
                showLoadDialog("登录中")
                weixinLogin()
            }
            R.id.bt_login -> {
                val et_account = findViewById<EditText>(R.id.et_account)
                val account: String = et_account.text.toString()
                val et_pwd = findViewById<EditText>(R.id.et_pwd)
                val pwd: String = et_pwd.text.toString()

                if (account == "") {
                    showToastShort("请输入账号")
                } else if (pwd == "") {
                    showToastShort("请输入密码")
                } else {
                    // type and openId are 0 and empty for a plain login, or they hold the values
                    // bang stored after a 202 reply.
                    val imei: String = getUUID(this)
                    send.login(type, account, pwd, imei, openId, token, handler)
                    showLoadDialog("登录中")
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every activity result goes to the QQ SDK with a new QQLoginListener, which is how the
        // result of tencent.login reaches that listener.
        Tencent.onActivityResultData(requestCode, resultCode, data, QQLoginListener())
    }

    private fun qqLogin() {
        if (tencent != null) {
            // Login starts only when a QQ session is not already valid; a valid one goes on to
            // the user's info. A null client falls through to the failure toast.
            if (!tencent!!.isSessionValid) {
                tencent!!.login(this, SCOPE, QQLoginListener())
                return
            }
            openId = tencent!!.openId
            getUserInfo()
            return
        }
        showToastShort("调用qq登录失败，请重试")
        removeLoadDialog()
    }

    /**
     * On success it stores the openid and access token on tencent and continues to getUserInfo;
     * cancel and error close the dialog with a toast.
     */
    inner class QQLoginListener : IUiListener {
        override fun onComplete(response: Any?) {
            val jsonObject = response as JSONObject
            val responses = jsonObject.toString()
            Log.i("result", "==login====")
            try {
                val json = JSONObject(responses)
                openId = json.optString("openid")
                val accessToken = json.optString("access_token")
                val expires = json.optString("expires_in")
                // getUserInfo builds its request from tencent.qqToken, so these must be set first.
                tencent!!.openId = openId
                tencent!!.setAccessToken(accessToken, expires)
                getUserInfo()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

    override fun onCancel() {
        showToastShort("QQ登录已取消")
        removeLoadDialog()
    }

        override fun onError(error: UiError?) {
            showToastShort("QQ登录授权失败")
            removeLoadDialog()
        }
    }


    private fun getUserInfo() {
        val qqToken = tencent!!.qqToken
        val info = UserInfo(applicationContext, qqToken)
        info.getUserInfo(UserCallBack())
    }

    inner class UserCallBack : IUiListener {
        override fun onComplete(response: Any?) {
            Log.i("result", "获取用户信息" + response.toString())
            bangInformation(response as JSONObject)
        }
        override fun onCancel() {
            showToastShort("获取用户信息已取消")
            removeLoadDialog()
        }
        override fun onError(error: UiError?) {
            showToastShort("获取用户信息失败")
            removeLoadDialog()
        }

    }

    private fun bangInformation(json: JSONObject) {
        val name = json.optString("nickname")
        val picture = json.optString("figureurl_qq_2")
        val sex = json.optString("gender")
        bang(1, openId, sex, name, picture)
    }

    /**
     * Starts WeChat auth only if the app package is installed, asking for snsapi_userinfo with
     * this package name as state; the WXEntryActivity callback receives the code and the profile
     * fields.
     */
    private fun weixinLogin() {
        if (checkApk(this, "com.tencent.mm")) {
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = packageName
            api!!.sendReq(req)
            WXEntryActivity.setOnBackText(
                object : WXEntryActivity.OnBackText {
                    override fun get(
                        code: Int, openId: String?, sex: String?, name: String?, icon: String?
                    ) {
                        Log.i("result", "code-----$code")
                        // Only code 0 goes on to a request, whose reply closes the dialog.
                        if (code != 0) removeLoadDialog()
                        // Code 0 binds with type 2; -2, -4 and -6 each show a toast, and any other
                        // nonzero code only closes the dialog.
                        when (code) {
                            0 -> {
                                bang(2, openId, sex, name, icon)
                            }
                            -2 -> {
                                showToastShort("微信登录已取消")
                            }
                            -4 -> {
                                showToastShort("用户拒绝登录，请重新登录")
                            }
                            -6 -> {
                                showToastShort("微信授权失败，请使用其他方式登录")
                            }
                        }
                    }
                }
            )
        } else {
            showToastShort("请安装微信")
            removeLoadDialog()
        }
    }



    /**
     * Sends only type and openId, and the reply arrives as QQ_OR_WEIXIN. For example, bang(2, id,
     * ...) followed by a 202 reply makes the next password login send type 2 with that id.
     */
    private fun bang(type: Int, openId: String?, sex: String?, name: String?, icon: String?) {
        send.bangSanLogin(type, openId, handler)
        // Remembered so that a later password login binds this id under this type.
        this.type = type
        this.openId = openId ?: ""
    }

}
