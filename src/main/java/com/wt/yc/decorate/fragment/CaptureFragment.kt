/*
 * Runs a camera barcode scanner inside a fragment and turns each decoded text, from the live
 * preview or from a gallery image, into a sign-in request. The preview surface or onResume
 * triggers checkCamera, then initCamera opens the CameraManager driver, builds a
 * CaptureActivityHandler and computes the crop rectangle that the decoder reads through the
 * OnZxing getters. A decode arrives in handleDecode, showSignIn asks the user to confirm, and
 * send.proSign answers on proHandler, which can open SendRecordActivity for a photo upload.
 * cameraManager, captureHandler and isHasSurface are shared state, rebuilt in onResume and torn
 * down in onPause.
 */
package com.wt.yc.decorate.fragment

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder
import com.google.zxing.Result
import com.wt.yc.decorate.R
import com.wt.yc.decorate.activity.SendRecordActivity
import com.wt.yc.decorate.util.Config
import com.wt.yc.decorate.util.Share
import com.xin.lv.yang.utils.utils.BitmapUtil
import com.xin.lv.yang.utils.utils.ImageUtil
import com.xin.lv.yang.utils.zxing.OnZxing
import com.xin.lv.yang.utils.zxing.camera.CameraManager
import com.xin.lv.yang.utils.zxing.utils.BeepManager
import com.xin.lv.yang.utils.zxing.utils.CaptureActivityHandler
import com.xin.lv.yang.utils.zxing.utils.InactivityTimer
import java.io.IOException
import org.json.JSONObject

/**
 * Acts as the preview surface's callback and as the OnZxing host, so the decode handler takes its
 * camera manager, handler and crop rectangle from here and reports results back to handleDecode.
 */
class CaptureFragment : ProFragment(), SurfaceHolder.Callback, OnZxing {

    @BindView(R.id.capture_preview)
    lateinit var capturePreview: SurfaceView

    @BindView(R.id.capture_containter)
    lateinit var captureContainter: RelativeLayout

    @BindView(R.id.capture_crop_layout)
    lateinit var captureCropLayout: RelativeLayout

    @BindView(R.id.capture_scan_line)
    lateinit var captureScanLine: ImageView
    @BindView(R.id.tv_right)
    lateinit var tvRight: TextView
    @BindView(R.id.tv_title)
    lateinit var tvTitle: TextView

    @BindView(R.id.ima_back)
    lateinit var imageBack: ImageView

    /**
     * Request codes that keep apart the gallery result, the storage permission request and the
     * camera permission request; onActivityResult and onRequestPermissionsResult branch on them,
     * so they must stay distinct.
     */
    private val PHOTO_CODE = 12
    private val PERMISSION = 123
    private val CAMERA_CODE = 234

    var inactivityTimer: InactivityTimer? = null

    lateinit var beepManager: BeepManager
    private lateinit var cameraManager: CameraManager

    var captureHandler: CaptureActivityHandler? = null
    /**
     * Crop area in camera resolution coordinates, set by initCrop after the driver opens; it stays
     * null until then.
     */
    var mCropRect: Rect? = null
    lateinit var surfaceHolder: SurfaceHolder
    /**
     * True once a preview surface exists; onResume uses it to choose between opening the camera
     * now and waiting for surfaceCreated.
     */
    var isHasSurface = false
    var dialog: Dialog? = null
    var signDialog: Dialog? = null
    var unBind: Unbinder? = null

    override fun surfaceCreated(holder: SurfaceHolder?) {
        surfaceHolder = holder!!
        // The camera is opened only while the fragment is visible and only for the first surface
        // report; when hidden, the flag stays false, so the next onResume registers for the
        // surface again.
        if (!isHasSurface && isVisible) {
            Log.i("result", "wwwwww----" + isHasSurface)
            isHasSurface = true
            checkCamera()
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder?) {
        isHasSurface = false
    }

    override fun getCameraManager(): CameraManager? {
        return cameraManager
    }

    override fun getHandler(): CaptureActivityHandler? {
        return captureHandler
    }

    override fun getCropRect(): Rect? {
        return mCropRect
    }

    override fun handleDecode(result: Result?, bundle: Bundle?) {
        // A null result throws here; the decoded text goes straight to the sign-in confirmation.
        val scanResult = result!!.text
        showSignIn(scanResult)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Keeps the screen on while the scanner is showing: the pager's other pages share this
        // window, so setUserVisibleHint adds and clears it as the scanner page comes and goes.
        if (userVisibleHint) activity!!.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val rootView = LayoutInflater.from(context).inflate(R.layout.capture_fragment_layout, container, false)
        unBind = ButterKnife.bind(this, rootView)
        initView(rootView)
        tvTitle.text = "扫一扫"
        tvTitle.setTextColor(resources.getColor(R.color.white))
        tvRight.setTextColor(resources.getColor(R.color.white))
        imageBack.visibility = View.GONE
        tvRight.visibility = View.GONE
        return rootView
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // activity is null before the fragment is attached, and then the flag change is skipped.
        if (isVisibleToUser) activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        else activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun initView(rootView: View?) {
        removeLoadDialog()
        tvRight.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                checkPre()
            }

        })
        // The timer and the beep manager both need the host activity, so this runs only from
        // onCreateView once the fragment is attached.
        inactivityTimer = InactivityTimer(activity!!)
        beepManager = BeepManager(activity)

        // Moves the scan line from its own top down by 0.9 of its own height, so a 400 px image
        // travels 360 px per second and jumps back to the top on each repeat.
        val translateAnimation = TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF,
                0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.9f)
        translateAnimation!!.duration = 1000
        translateAnimation.repeatCount = Animation.INFINITE
        translateAnimation.repeatMode = Animation.RESTART
        captureScanLine.startAnimation(translateAnimation)
    }

    private fun checkPre() {
        // Reading a gallery image needs the storage permission; when it is missing, the gallery
        // opens from onRequestPermissionsResult once the user grants it.
        if (ActivityCompat.checkSelfPermission(activity as Activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), PERMISSION)
        } else {
            openPhoto(PHOTO_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openPhoto(PHOTO_CODE)
            } else {
                showShortToast(activity!!, "请开启存储权限")
            }
        } else if (requestCode == CAMERA_CODE) {
            // Only the first entry is checked; checkCamera lists the camera permission first, so
            // this tests the camera grant.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // After the grant, the camera opens 1200 ms later on the main looper.
                proHandler.postDelayed(object : Runnable {
                    override fun run() {
                        initCamera()
                    }

                }, 1200)

            } else {
                showShortToast(activity!!, "请开启照相机权限")
            }
        }
    }


    private fun openPhoto(photoCode: Int) {
        startActivityForResult(BitmapUtil.openPhoto(), photoCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.i("result", "执行到此=-----")
        // Only a successful gallery pick is handled; request 2345 from showSignAndUpPic also
        // arrives here and falls through.
        if (resultCode == Activity.RESULT_OK && requestCode == PHOTO_CODE) {
            val uri = data!!.data
            if (uri != null) {
                var bitmap = MediaStore.Images.Media.getBitmap(activity!!.contentResolver, uri)

                // A successful decode of the picked image follows the same sign-in path as a live
                // scan; onAnalyzeFailed does nothing, so no dialog appears.
                ImageUtil.analyticBitmap(bitmap, object : ImageUtil.AnalyticCallback {
                    override fun onAnalyzeSuccess(mBitmap: Bitmap?, result: String?) {
                        Log.i("result", "结果-----" + result)
                        showSignIn(result!!)
                    }

                    override fun onAnalyzeFailed() {
                    }

                })
            }

        }
    }

    private fun showSignIn(result: String) {
        Log.i("result", "扫描返回结果-----" + result)
        var signResult = ""
        // For a text that starts with http, only the part after the last '=' is kept: one ending
        // in ?a=1&id=42 splits into three parts and yields 42. Without any '=' the split gives one
        // element, so the whole text is kept.
        if (result.startsWith("http")) {
            var list = result.split("=")
            signResult = list[list.size - 1]
        } else {
            signResult = result
        }
        val builder = AlertDialog.Builder(activity)
        // Confirming sends the user id and the extracted value; the server reply comes back to
        // proHandler as a PRO_SIGN message.
        builder.setTitle("提示").setMessage("您将要签到").setPositiveButton("签到") { dial, _ ->
            send.proSign(Share.getUid(activity!!), signResult, proHandler)
            dial!!.dismiss()
        }.setNegativeButton("取消") { dial, _ ->
            dial.dismiss()
            // Cancelling resumes scanning after 1000 ms, since the camera is still open and
            // initCamera only restarts the preview.
            proHandler.postDelayed(object : Runnable {
                override fun run() {
                    initCamera()
                }
            }, 1000)
        }
        signDialog = builder.create()
        signDialog!!.show()
    }

    /**
     * Runs on the main thread; for PRO_SIGN it parses msg.obj as a JSON string and, when code
     * equals Config.SUCCESS, offers a photo upload, otherwise it shows the server's msg text.
     */
    internal val proHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            // Reading msg.obj in the log requires a non-null message for every message, not only
            // PRO_SIGN.
            Log.i("result", "返回结果----" + msg!!.obj)
            if (msg.what == Config.PRO_SIGN) {
                var result = msg.obj as String
                var json = JSONObject(result)
                if (json.optInt("code") == Config.SUCCESS) {
                    showSignAndUpPic(json)
                } else {
                    showToastShort(activity!!, json.optString("msg"))
                }
            }
        }
    }

    /**
     * Passes the reply's comment_id as the Int extra "name", together with code 2, and starts
     * SendRecordActivity with request code 2345.
     */
    internal fun showSignAndUpPic(json: JSONObject) {
        AlertDialog.Builder(activity).setMessage("已签到，是否上传图片?").setPositiveButton("上传图片") { dialog: DialogInterface, which: Int ->
            dialog.dismiss()
            var commentId = json.optInt("comment_id")
            var intent = Intent(activity, SendRecordActivity::class.java)
            intent.putExtra("name", commentId)
            intent.putExtra("code", 2)
            startActivityForResult(intent, 2345)
        }.setNegativeButton("取消") { dialog: DialogInterface, which: Int -> dialog.dismiss() }.show()
    }

    /**
     * A new CameraManager is built on every resume and the handler is cleared, so initCamera
     * creates a fresh CaptureActivityHandler bound to this manager. As onPause closed the camera,
     * it opens again here on a surface that is still there, or once surfaceCreated reports one.
     */
    override fun onResume() {
        super.onResume()
        cameraManager = CameraManager(activity!!.application)
        captureHandler = null
        surfaceHolder = capturePreview.holder
        inactivityTimer!!.onResume()
        if (isHasSurface) initCamera() else surfaceHolder.addCallback(this)
    }

    /**
     * Runs the same permission check and camera start as surfaceCreated, but without its
     * visibility test.
     */
    fun openStart() {
        Log.i("result", "执行openStart方法")
        checkCamera()
    }

    private fun checkCamera() {
        Log.i("result", "---检测权限")
        if (ActivityCompat.checkSelfPermission(activity as Activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Storage is requested along with the camera so that the gallery path works later; the
            // result comes back under CAMERA_CODE.
            requestPermissions(arrayOf(Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE), CAMERA_CODE)
        } else {
            initCamera()
        }
    }

    override fun onPause() {
        // The decode handler is stopped and waited for before the driver closes, so decoding does
        // not touch a closed camera; clearing it lets the next initCamera build a new one.
        if (captureHandler != null) {
            captureHandler!!.quitSynchronously()
            captureHandler = null
        }
        inactivityTimer!!.onPause()
        beepManager.close()
        cameraManager!!.closeDriver()
        // onResume adds the callback only when no surface was known, so it is removed only in the
        // same case.
        if (!isHasSurface) {
            capturePreview!!.holder.removeCallback(this)
        }
        super.onPause()
    }

    /**
     * An open camera returns early, so repeated calls from surfaceCreated, openStart or the
     * delayed runnables open the driver only once; it only restarts decoding, which stops after a
     * code was found, so a cancelled sign-in scans again.
     */
    internal fun initCamera() {
        if (cameraManager.isOpen) {
            captureHandler?.sendEmptyMessage(R.id.restart_preview)
            return
        }
        try {
            cameraManager!!.openDriver(surfaceHolder)
            // 768 is passed on to CaptureActivityHandler as is.
            if (captureHandler == null) {
                captureHandler = CaptureActivityHandler(activity, cameraManager,
                        this, 768)
            }
            initCrop()
        } catch (e: IOException) {
            displayFrameworkBugMessageAndExit()
        } catch (e: RuntimeException) {
            displayFrameworkBugMessageAndExit()
        }

    }

    private fun displayFrameworkBugMessageAndExit() {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(getString(R.string.app_name))
        builder.setMessage("请开启照相机权限")
        builder.setPositiveButton("确定") { dialog, _ ->
            goToSettingIntent(activity!!)
            dialog.dismiss()
        }
        builder.setOnCancelListener { }
        dialog = builder.create()
        dialog!!.show()

    }

    /**
     * From API 16 the standard app details action takes a package URI; below that, the settings
     * app's details screen is named directly. FLAG_ACTIVITY_NEW_TASK lets any Context start it.
     */
    private fun goToSettingIntent(context: Context) {
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (Build.VERSION.SDK_INT >= 16) {
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.data = Uri.fromParts("package", context.packageName, null)
        } else if (Build.VERSION.SDK_INT < 16) {
            intent.action = Intent.ACTION_VIEW
            intent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails")
            intent.putExtra("com.android.settings.ApplicationPkgName",
                    context.packageName)
        }
        context.startActivity(intent)
    }

    fun restartPreviewAfterDelay(delayMS: Long) {
        // Needs a live captureHandler, that is, a call after initCamera and before onPause;
        // otherwise this throws.
        captureHandler!!.sendEmptyMessageDelayed(R.id.restart_preview, delayMS)
    }

    /**
     * Scales the crop layout's bounds from container pixels to camera resolution, using the
     * resolution's y as width and x as height. With a 1920x1080 resolution, a 720x1280 container
     * and a 400x400 crop at left 160, top 320: x=1080*160/720=240, y=1920*320/1280=480, and each
     * side becomes 600, giving Rect(240,480,840,1080). It needs laid-out views, and the divisions
     * are integer.
     */
    private fun initCrop() {
        val cameraWidth = cameraManager!!.getCameraResolution().y
        val cameraHeight = cameraManager!!.getCameraResolution().x
        val widthPixels = captureCropLayout.width

        val heightPixels = captureCropLayout.height
        val width = captureContainter.width
        val height = captureContainter.height
        val x = cameraWidth * captureCropLayout.left / width
        val y = cameraHeight * captureCropLayout.top / height

        val cropWidth = widthPixels * cameraWidth / width
        val cropHeight = heightPixels * cameraHeight / height
        Log.i("result", "---xxx=" + x + "-----yyy=" + y + "----www=" + (x + cropWidth) + "----hhh=" + (y + cropHeight))
        mCropRect = Rect(x, y, x + cropWidth,
                y + cropHeight)
    }

    /***
     * 获取通知栏高度
     * @return
     */
    private fun getStatusBarHeight(): Int {
        var result = 0
        try {
            // Looks up the internal resource class by reflection, reads the status_bar_height id
            // from its field and converts that dimension to pixels; any exception is printed and
            // leaves the result at 0.
            val c = Class.forName("com.android.internal.R\$dimen")
            val instance = c.newInstance()
            val field = c.getField("status_bar_height")
            val resId = Integer.parseInt(field.get(instance).toString())
            result = resources.getDimensionPixelSize(resId)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    override fun onDestroy() {
        // Stops the inactivity timer and releases the view bindings; the bound views must not be
        // used after this.
        if (inactivityTimer != null) {
            inactivityTimer?.shutdown()
        }
        unBind?.unbind()
        super.onDestroy()
    }
}
