package com.wt.yc.decorate.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat's callback screen. A login reply goes to the OnBackText set by LoginActivity: errCode 0
 * passes the auth code in the openId slot (sex, name and icon stay null); any other errCode is
 * passed alone.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {
    private val api by lazy { WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false) }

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
                onBackText?.get(0, resp.code, null, null, null)
            } else {
                onBackText?.get(resp.errCode, null, null, null, null)
            }
        }
        finish()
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
