/*
 * Settings screen. It shows the app's version name, opens the phone and password change screens,
 * opens the licence and privacy pages in WebViewActivity, and offers confirm dialogs for clearing
 * the cache and logging out. Logging out stores user id 0 through Share, starts LoginActivity,
 * calls App.clear and finishes this activity. The activity registers itself with App.add in
 * onCreate.
 */
package com.wt.yc.decorate.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.wt.yc.decorate.App
import com.wt.yc.decorate.R
import com.wt.yc.decorate.util.Share

import kotlinx.android.synthetic.main.set_layout.*

class SetActivity : ProActivity() {
    // Holds the logout dialog after it is created. The cache dialog is shown straight from its
    // builder and is not kept.
    var dialog:Dialog?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.set_layout)
        App.add(this)
        tv_title.text = "设置"
        image_back.setOnClickListener { finish() }
        tv_ban_code.text = getVersionName()
    }

    private fun getVersionName(): String {
        val packgeMan = packageManager
        //packageName :应用的包名
        // flags : 传0就可以了
        val info = packgeMan.getPackageInfo(packageName, 0)
        // Looks up this app's own package, so getPackageInfo is asked for a package that is always
        // installed.
        return info.versionName
    }
    fun click(v: View){
        when(v.id) {
            R.id.phone_linear ->startActivity(Intent(this@SetActivity, UpdatePhoneActivity::class.java))
            R.id.pwd_linear ->startActivity(Intent(this@SetActivity, UpdatePwdActivity::class.java))
            R.id.clear_linear ->showClear()
            R.id.login_out->showOutDialog()
            R.id.agreeLayout->{
                val bundle = Bundle()
                bundle.putInt("type", 1)
                bundle.putString("toolbarTitle", "软件许可服务协议")
                val intent = Intent(this, WebViewActivity::class.java)
                intent .putExtras(bundle)
                startActivity(intent)
            }
            R.id.privacyLayout->{
                val bundle = Bundle()
                bundle.putInt("type", 2)
                bundle.putString("toolbarTitle", "隐私政策")
                val intent = Intent(this, WebViewActivity::class.java)
                intent .putExtras(bundle)
                startActivity(intent)
            }
        }
    }

    private fun showOutDialog() {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog
            .setTitle("提示")
                .setMessage("是否退出当前账号?")
                .setPositiveButton("退出") { dialog, which ->
                    Share.saveUserId(this@SetActivity,0)
                    startActivity(Intent(this@SetActivity, LoginActivity::class.java))
                    dialog.dismiss()
                    App.clear()
                    finish()
                }
        .setNegativeButton("取消") { dialog, which -> }

        dialog = alertDialog.create()
        dialog!!.show()
    }

    private fun showClear() {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog
                .setTitle("提示")
                .setMessage("是否清除缓存?")
                .setPositiveButton("清除") { dialog, which -> cacheDir.listFiles()?.forEach { it.deleteRecursively() } }
                .setNegativeButton("取消") { dialog, which -> }
                .show()
    }
}
