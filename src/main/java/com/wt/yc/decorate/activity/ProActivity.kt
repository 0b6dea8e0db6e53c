/*
 * Base activity for the screens below. onCreate builds a Send helper bound to this activity and a
 * Gson instance, and the class adds shared helpers for toasts, screen size, window dimming, a
 * reusable loading dialog, device identifiers and package checks. Subclasses must call
 * super.onCreate before they use send or gson, because both are lateinit and only set there. The
 * loading dialog is created on the first showLoadDialog call and reused after that, so
 * removeLoadDialog expects that first call to have happened.
 */
package com.wt.yc.decorate.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import android.util.Log
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.google.gson.Gson
import com.wt.yc.decorate.util.Send
import com.xin.lv.yang.utils.view.CustomProgressDialog

import java.util.UUID

import org.devio.takephoto.app.TakePhotoFragmentActivity

open class ProActivity : TakePhotoFragmentActivity() {
    lateinit var send: Send
    lateinit var gson: Gson
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        send = Send(this)
        gson = Gson()
    }

    fun showToastShort(s: String) {
        Toast.makeText(this,s, Toast.LENGTH_SHORT).show()
    }
    fun getW():Int{
        val wm = windowManager
        val width = wm.defaultDisplay.width
        return width
    }
    fun getH():Int{
        val wm = windowManager
        val height = wm.defaultDisplay.height
        return height
    }

    /**
     * The alpha applies to the whole activity window. The attributes are assigned back so the
     * window picks up the change.
     */
    fun setAlpha(f: Float) {
        val params = window.attributes
        params.alpha = f
        window.attributes = params
    }

    private var loadDialog: CustomProgressDialog? = null
    /**
     * Keeps one dialog per activity and only changes its text, so repeated calls do not stack
     * dialogs. With no argument it shows the default loading text.
     */
    fun showLoadDialog(string:String="加载中"){
        if (loadDialog == null){ loadDialog = CustomProgressDialog(this) }
        loadDialog!!.setText(string)
        loadDialog!!.show()
    }

    fun removeLoadDialog(){
        // Dismisses only while the dialog is showing and the activity is not finishing. This
        // relies on showLoadDialog having created the dialog first.
        if (loadDialog!!.isShowing && !this.isFinishing) {
            loadDialog!!.dismiss()
        }
    }

    @SuppressLint("MissingPermission")
    fun getImei(context: Context):String{
        val tm = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val deviceId: String? = tm.deviceId
        Log.i("result","---ididid----"+deviceId)
        // If the telephony service gives no device id, the current time in milliseconds is
        // returned instead. The result is therefore never null, but it is not stable across calls.
        if (deviceId != null) {
            return deviceId
        }
        return System.currentTimeMillis().toString()
    }
    fun getUUID(context: Context): String {
        // Each build field adds the last digit of its length after the fixed prefix. For example,
        // a MODEL twelve characters long adds 2.
        var m_szDevIDShort = "35" + Build.BOARD.length % 10 + Build.BRAND.length % 10 + Build.CPU_ABI.length % 10 + Build.DEVICE.length % 10 + Build.DISPLAY.length % 10 + Build.HOST.length % 10 + Build.ID.length % 10 + Build.MANUFACTURER.length % 10 + Build.MODEL.length % 10 + Build.PRODUCT.length % 10 + Build.TAGS.length % 10 + Build.TYPE.length % 10 + Build.USER.length % 10 //13 digits
        var serial: String
        var uuid:String
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                var m_szAndroidID =""
                if(ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    // On Android O and later without READ_PHONE_STATE, the method returns an empty
                    // string instead of a UUID.
                    return m_szAndroidID /*return "" if not grand*/
                }
                serial = Build.getSerial()
            } else {
                serial = Build.SERIAL
            }
            //UUID made from the build fields and the serial number
            uuid = UUID(m_szDevIDShort.hashCode().toLong(), serial.hashCode().toLong()).toString()
        } catch (exception: Exception) {
            // If any exception occurs while reading the serial, the fixed text serial is hashed
            // for the low half. The result then depends only on the build fields.
            uuid =  UUID(m_szDevIDShort.hashCode().toLong(), "serial".hashCode().toLong()).toString()
        }

        return uuid
    }
    fun checkApk(activity: Activity, pack:String): Boolean {
        val packageManager = activity.packageManager
        // getApplicationInfo throws NameNotFoundException for a package that is not installed, and
        // that case is mapped to false.
        return try { packageManager.getApplicationInfo(pack, 0) != null } catch (e: PackageManager.NameNotFoundException) { false }
    }
}
