package com.wt.yc.decorate.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.wt.yc.decorate.activity.LoginActivity
import com.wt.yc.decorate.util.Config
import java.io.IOException
import java.net.URL
import org.json.JSONException
import org.json.JSONObject

/**
 * WeChat's callback screen. A login reply goes to the OnBackText set by LoginActivity: on errCode 0
 * the auth code is traded at WeChat's API for the user's openid, then for the user's sex, name and
 * icon, and these are handed on with code 0; a failed exchange is handed on as -6 (shown as
 * 微信授权失败). Any other errCode is passed alone.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {
    private val api by lazy { WXAPIFactory.createWXAPI(this, LoginActivity.WEIXIN_ID, false) }

    // 1 is the access_token reply, 2 the user info reply, 404 a failed request or a reply that is
    // not JSON. obj is the reply's JSONObject.
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            val json = msg.obj as JSONObject
            // WeChat answers a refused code or token with errcode and errmsg instead of openid.
            if (msg.what == 404 || json.optString("openid") == "") {
                onBackText?.get(-6, null, null, null, null)
                return
            }
            when (msg.what) {
                1 -> get(Config.WEIXIN_USER_INFO_URL + "?access_token=" + json.optString("access_token")
                        + "&openid=" + json.optString("openid"), 2)
                2 -> onBackText?.get(BaseResp.ErrCode.ERR_OK, json.optString("openid"), json.optString("sex"),
                        json.optString("nickname"), json.optString("headimgurl"))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        if (resp is SendAuth.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                get(Config.WEIXIN_TOKEN_URL + "?appid=" + LoginActivity.WEIXIN_ID + "&secret="
                        + LoginActivity.WEIXIN_SECRET + "&code=" + resp.code + "&grant_type=authorization_code", 1)
            } else {
                onBackText?.get(resp.errCode, null, null, null, null)
            }
        }
        finish()
    }

    /** GETs the url off the main thread and hands its JSON reply to the handler as what. */
    private fun get(url: String, what: Int) {
        Thread {
            val msg = try {
                handler.obtainMessage(what, JSONObject(URL(url).readText()))
            } catch (e: IOException) {
                handler.obtainMessage(404, JSONObject())
            } catch (e: JSONException) {
                handler.obtainMessage(404, JSONObject())
            }
            handler.sendMessage(msg)
        }.start()
    }

    interface OnBackText {
        fun get(code: Int, openId: String?, sex: String?, name: String?, icon: String?)
    }

    companion object {
        private var onBackText: OnBackText? = null

        @JvmStatic
        fun setOnBackText(l: OnBackText) {
            onBackText = l
        }
    }
}
