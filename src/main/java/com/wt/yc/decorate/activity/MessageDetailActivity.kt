/*
 * Shows one CommentInfo passed in the intent: an address line, a sender line, a time line, the
 * content, and an optional three-column grid of images. The labels depend on type: 3 hides the
 * sender and uses message labels, while every other type shows the sender with publish labels.
 * Tapping any image opens ShowPicActivity with the full image list.
 */
package com.wt.yc.decorate.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.google.gson.reflect.TypeToken
import com.wt.yc.decorate.R
import com.wt.yc.decorate.adapter.ImageAdapter
import com.wt.yc.decorate.adapter.ItemClickListener
import com.wt.yc.decorate.info.CommentInfo
import com.xin.lv.yang.utils.utils.BitmapUtil
import kotlinx.android.synthetic.main.message_detail_layout.*
import java.lang.reflect.Type

class MessageDetailActivity : ProActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.message_detail_layout)
        tv_title.text = "消息详情"
        image_back.setOnClickListener {
            finish()
        }

        // The "name" extra must hold a CommentInfo; a missing extra fails at this non-null
        // assignment.
        val commentInfo: CommentInfo = intent.getParcelableExtra("name")
        var address = "项目地址: "
        // A null address, an empty one, or the literal text "null" all leave only the label, so
        // "null" gives "项目地址: ".
        address += if (commentInfo.address == null) {
            ""
        } else if (commentInfo.address == "") {
            ""
        } else if (commentInfo.address == "null") {
            ""
        } else {
            commentInfo.address
        }
        tvMessageAddress.text = address
        when (commentInfo.type) {
            2 -> {
                tvMessageName.text = "发布人: ${commentInfo.project_name}-${commentInfo.username}-${commentInfo.userfz}"
                tvMessageName.visibility = View.VISIBLE
                // A non-empty times wins. Otherwise update_time is formatted as a year-month-day
                // date, and a zero update_time leaves the time view with its layout text.
                if (commentInfo.times == null || commentInfo.times == "") {
                    if (commentInfo.update_time.toInt() != 0) {
                        tvMessageTime.text = "发布时间: ${BitmapUtil.longToTime(
                            commentInfo.update_time,
                            "yyyy年MM月dd日"
                        )}"
                    }
                } else {
                    tvMessageTime.text = "发布时间: ${commentInfo.times}"
                }
                tvMessageContent.text = "发布内容: ${commentInfo.content}"
            }
            3 -> {
                tvMessageName.text = ""
                tvMessageName.visibility = View.GONE
                if (commentInfo.times == null || commentInfo.times == "") {
                    if (commentInfo.update_time.toInt() != 0) {
                        tvMessageTime.text = "消息时间: ${BitmapUtil.longToTime(
                            commentInfo.update_time,
                            "yyyy年MM月dd日"
                        )}"
                    }
                } else {
                    tvMessageTime.text = "消息时间: ${commentInfo.times}"
                }
                tvMessageContent.text = "消息内容: ${commentInfo.content}"
            }
            else -> {
                tvMessageName.text = "发布人: ${commentInfo.project_name}-${commentInfo.username}-${commentInfo.userfz}"
                tvMessageName.visibility = View.VISIBLE
                if (commentInfo.times == null || commentInfo.times == "") {
                    if (commentInfo.update_time.toInt() != 0) {
                        tvMessageTime.text = "发布时间: ${BitmapUtil.longToTime(
                            commentInfo.update_time,
                            "yyyy年MM月dd日"
                        )}"
                    }
                } else {
                    tvMessageTime.text = "发布时间: ${commentInfo.times}"
                }
                tvMessageContent.text = "发布内容: ${commentInfo.content}"
            }
        }
        // No image string hides the grid and ends onCreate, so no adapter is set.
        if (commentInfo.image == null || commentInfo.image == "") {
            messageRecyclerView.visibility = View.GONE
            return
        } else {
            messageRecyclerView.visibility = View.VISIBLE
        }
        // image holds a JSON array of strings, e.g. ["a.jpg","b.jpg"] gives a two-item list.
        val type: Type = object : TypeToken<java.util.ArrayList<String>>() {}.type

        val arr=gson.fromJson<ArrayList<String>>(commentInfo.image, type)
        messageRecyclerView.layoutManager = GridLayoutManager(this, 3)
        val adapter: ImageAdapter =ImageAdapter(this, arr, 3)
        messageRecyclerView.setAdapter(adapter)
        adapter.setListener(object : ItemClickListener {
            // pos is not passed on, so the viewer gets the whole list without the tapped index.
            override fun onItemClick(pos: Int) {
                val intent =Intent(this@MessageDetailActivity,ShowPicActivity::class.java)
                intent.putExtra("list", arr)
                startActivity(intent)
            }

            // Long presses do nothing.
            override fun onLongClick(pos: Int) {

            }
        })
    }
}
