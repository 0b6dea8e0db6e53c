/*
 * Builds a full-width bottom popup with three options and forwards each tap to the listener given
 * to show(). The popup and its click handlers are set up once in init. show() then stores the
 * listener and places the popup at the bottom of the activity's window. The permission checks only
 * report state and request nothing.
 */
package com.wt.yc.decorate.view

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.wt.yc.decorate.R

/**
 * Bottom popup offering 拍照 / 相册 / 取消. The callbacks do not dismiss it; callers do.
 */
class CustomPop(private val context: Context) : PopupWindow(context) {
    val CAMERA_PERMISSION_CODE = 555
    val PHOTO_PERMISSION_CODE = 666
    val CAMERA_CODE = 333
    val PHOTO_CODE = 444
    val tvPhoto: TextView
    private var listener: OnCheckListener? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.custom_pop_layout, null)
        tvPhoto = view.findViewById(R.id.pop_photo)
        // listener is null until show() runs, so a tap handled before then does nothing.
        view.findViewById<TextView>(R.id.pop_camera).setOnClickListener { listener?.onCamera() }
        tvPhoto.setOnClickListener { listener?.onPhoto() }
        view.findViewById<TextView>(R.id.pop_cancel).setOnClickListener { listener?.onClose() }
        contentView = view
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Being focusable and outside-touchable with a background set, the popup closes on the
        // back key or a tap outside it.
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(BitmapDrawable())
        animationStyle = R.style.bottom_to_up_style
    }

    /**
     * Shows the popup at the bottom of the activity the popup was built with.
     */
    fun show(onCheckListener: OnCheckListener) {
        listener = onCheckListener
        // The context passed to the constructor must be an Activity, or this cast fails.
        showAtLocation((context as Activity).window.decorView, Gravity.BOTTOM, 0, 0)
    }

    /**
     * True when the camera and storage permissions, the ones the callers request, are granted.
     */
    fun checkCameraPermission(): Boolean {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Checks read access to storage alone, without the camera.
     */
    fun checkPhotoPermission(): Boolean {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    interface OnCheckListener {
        fun onCamera()
        fun onPhoto()
        fun onClose()
    }
}
