/*
 * Works like the CommentInfo message list, but holds CommentInfo2 items, asks for 20 rows and
 * opens MessageDetailActivity2. code is sent as sxtype and is restored from saved state before
 * initAdapter and get() run, in that order. The main-thread handler dismisses the loading dialog
 * and, on a successful reply tagged 7, replaces the adapter's rows. A tap passes the item and its
 * imgarr list to the detail screen, then sends a read notice whose reply also reaches this
 * handler.
 */
package com.wt.yc.decorate.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.reflect.TypeToken
import com.wt.yc.decorate.R
import com.wt.yc.decorate.activity.MessageDetailActivity2
import com.wt.yc.decorate.adapter.ItemClickListener
import com.wt.yc.decorate.adapter.MessageAdapter2
import com.wt.yc.decorate.info.CommentInfo2
import com.wt.yc.decorate.util.Config
import com.wt.yc.decorate.util.Share
import com.xin.lv.yang.utils.utils.HttpUtils

import org.json.JSONObject

/**
 * The default of 0 applies whenever no category is passed in.
 */
class MessageFragment2(var code: Int = 0) : ProFragment() {

    /**
     * The system recreates this fragment through the no-argument constructor, so code is kept
     * here and read back in onActivityCreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("code", code)
    }

    var adapter: MessageAdapter2? = null
    /**
     * Shared with the adapter; taps index into it by position.
     */
    val list: ArrayList<CommentInfo2> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.recycler_view_layout, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A saved value takes precedence over the one given to the constructor.
        code = savedInstanceState?.getInt("code", code) ?: code
        // The adapter must exist before get(), since the handler uses it with !!.
        initAdapter()
        get()
    }

    private fun initAdapter() {
        // 使用线性布局
        requireView().findViewById<RecyclerView>(R.id.recycle_view_parent).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recycle_view_parent).addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        adapter = MessageAdapter2(activity!!, list)
        requireView().findViewById<RecyclerView>(R.id.recycle_view_parent).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recycle_view_parent).setHasFixedSize(true)
        // 设置条目点击响应的监听
        adapter!!.setListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                val info = list[position]
                val intent = Intent(activity, MessageDetailActivity2::class.java)
                intent.putExtra("name", info)
                // The image list is sent as its own string-array extra, next to the item itself.
                intent.putStringArrayListExtra("img", info.imgarr)

                startActivity(intent)

                // The read notice is sent after the detail screen starts, and it reuses this
                // fragment's handler.
                send.read(Share.getUid(activity!!), info.id, info.type, handler)
            }

            override fun onLongClick(position: Int) {

            }
        })
    }

    fun get() {
        val jsonObject = JSONObject()
        jsonObject.put("uid", uid)
        jsonObject.put("page", 1)
        // Only the first page is requested, with at most 20 rows.
        jsonObject.put("num", 20)
        jsonObject.put("sxtype", code)
        Log.i("result", "传递数据--------" + jsonObject.toString())
        HttpUtils.getInstance().postJsonWithHeader(Config.GET_NEW_PROGRESS_LIST, jsonObject.toString(), 7, token, handler)
        showLoadDialog(activity!!, "正在获取")
    }

    val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            // The dialog is dismissed for every message, including replies to send.read.
            removeLoadDialog()
            Log.i("result", "传递数据--------" + msg)
            if (msg!!.what == 7) {
                val result = msg.obj.toString()
                val jo = JSONObject(result)
                if (jo.optInt("code") == Config.SUCCESS) {
                    try {
                        // A missing result object throws here, and the catch below keeps the
                        // current rows.
                        val data = jo.optJSONObject("result").optString("list")
                        // Gson maps each element of list directly to CommentInfo2.
                        val data2: ArrayList<CommentInfo2> = gson.fromJson(data, object : TypeToken<List<CommentInfo2>>() {}.getType())
                        adapter!!.updateClear(data2)
                    } catch (e: Exception) {
                    }

                }
            }
        }
    }
}
