/*
 * Shows a web page whose toolbar title and request type come from the launching intent's
 * toolbarTitle and type extras. onCreate shows a loading dialog and asks the send helper for the
 * agreement message of that type. The handler removes the dialog on reply and, only when the code
 * equals Config.SUCCESS, loads the result object's url into the WebView.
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

import kotlinx.android.synthetic.main.ui_text.*

import org.json.JSONObject

class WebViewActivity : ProActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_text)
        tv_title.text = getToolbarTitle()
        image_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        // The dialog goes up before the request and is removed on the reply whatever its code, so
        // on failure the page simply stays empty.
        showLoadDialog("获取中")
        send.getAgreementMessage(getType(), handler)
    }

    @SuppressLint("HandlerLeak")
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // obj is cast before what is checked, so every message delivered to this handler must
            // carry a String.
            val s: String = msg.obj as String
            when (msg.what) {
                Config.AGREEMENT_REQUEST_CODE -> {
                    removeLoadDialog()
                    val json = JSONObject(s)
                    if (json.optInt("code") == Config.SUCCESS) {
                        val result = json.optJSONObject("result")
                        val url = result!!.optString("url")
                        webView.loadUrl(url)

                    }
                }
            }
        }
    }

    private fun getToolbarTitle(): String? {
        // Both getters require extras. A missing bundle fails at !!, and a missing type key reads
        // as 0.
        return intent.extras!!.getString("toolbarTitle")
    }

    private fun getType(): Int {
        return intent.extras!!.getInt("type")
    }
}
