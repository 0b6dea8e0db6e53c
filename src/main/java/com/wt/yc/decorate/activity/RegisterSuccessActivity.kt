/*
 * Confirmation screen shown after a successful registration. It has only a title and a back button
 * that closes it.
 */
package com.wt.yc.decorate.activity

import android.os.Bundle

import com.wt.yc.decorate.R

import kotlinx.android.synthetic.main.register_success_layout.*

/**
 * 注册成功
 */
class RegisterSuccessActivity : ProActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.register_success_layout)
        tv_title.text = "注册成功"
        image_back.setOnClickListener { finish() }
    }

}
