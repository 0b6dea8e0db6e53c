/*
 * Base fragment on TakePhotoFragment that holds shared state and UI helpers for subclasses.
 * onCreate fills send, gson, token and uid from the host activity, so subclasses can use them only
 * after super.onCreate has run. One loading dialog is created lazily, reused with new text by each
 * showLoadDialog and dismissed by removeLoadDialog. The other helpers show toasts, set window
 * alpha and read display size.
 */
package com.wt.yc.decorate.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.widget.Toast
import com.google.gson.Gson
import com.wt.yc.decorate.util.Send
import com.wt.yc.decorate.util.Share
import com.xin.lv.yang.utils.view.CustomProgressDialog
import org.devio.takephoto.app.TakePhotoFragment

open class ProFragment : TakePhotoFragment(){

    var customProgressDialog: CustomProgressDialog? = null
    var uid: Int=0
    var token: String? = null
    /**
     * Reading send or gson before onCreate throws, as both are lateinit.
     */
    open lateinit var send: Send
    open lateinit var gson: Gson


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        send= Send(activity)
        gson= Gson()
        token=Share.getToken(activity)
        // activity!! needs the fragment attached when onCreate runs.
        uid= Share.getUid(activity!!)


    }

    /**
     * time is passed to Toast.makeText as the duration; the default 0 equals Toast.LENGTH_SHORT.
     */
    fun showShortToast(activity: Activity,str:String,time:Int=0){
        Toast.makeText(activity,str,time).show()
    }



    fun setAlpha(activity:Activity,alpha:Float){
        val lp=activity.window.attributes
        // Applies to the whole window: 1.0 is opaque, 0.0 fully transparent.
        lp.alpha=alpha
        activity.window.attributes=lp
    }
    fun showToastShort(context: Context, str:String) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show()
    }

    fun showLoadDialog(context: Context, string: String = "加载中") {
        // The first call fixes the dialog's context; later calls reuse that dialog and only change
        // its text.
        if (customProgressDialog == null)
            customProgressDialog = CustomProgressDialog(context)
        customProgressDialog!!.setText(string)
        customProgressDialog!!.show()


    }
    fun getW(activity:Activity):Int{
        val display = activity.windowManager.defaultDisplay
        // Width in pixels of the default display, read through the activity's window manager.
        return display.width
    }
    fun getH(activity:Activity):Int{

        val display = activity.windowManager.defaultDisplay

        return display.height
    }

    /**

     * 移除等待动画

     */
    fun removeLoadDialog() {

        // Null when showLoadDialog has never run, so there is nothing to dismiss.
        if (customProgressDialog != null) {

            // Dismisses only while showing and while the fragment is attached to a host that
            // isn't finishing.
            if (customProgressDialog!!.isShowing && (context as Activity?)?.isFinishing == false) {

                customProgressDialog!!.dismiss()

            }

        }

    }

}
