/*
 * Shows the recharge screen: it sets the layout and title and finishes the activity when the back
 * image is tapped.
 */
package com.wt.yc.decorate.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.wt.yc.decorate.R

class InMoneyActivity : ProActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.in_money_layout)
        val tv_title: TextView = findViewById(R.id.tv_title)
        tv_title.text = "充值"
        val image_back = findViewById<ImageView>(R.id.image_back)
        // The back arrow only finishes the activity, and nothing is returned to the caller.
        image_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })
    }
}
