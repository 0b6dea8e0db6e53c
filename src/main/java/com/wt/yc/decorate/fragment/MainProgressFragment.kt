/*
 * Shows a list of CommentInfo items and reloads it from the server each time the fragment resumes.
 * get() clears the list, posts a JSON request tagged 7 and shows a loading dialog. The main-thread
 * handler dismisses the dialog and passes the reply to jsonMainResult, which builds the items and
 * hands them to the adapter. The adapter is built in onActivityCreated over the same list, and a
 * tap opens MessageDetailActivity with the item at that position.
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

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.reflect.TypeToken
import com.wt.yc.decorate.R
import com.wt.yc.decorate.activity.MessageDetailActivity
import com.wt.yc.decorate.adapter.ItemClickListener
import com.wt.yc.decorate.adapter.MainPageNewAdapter
import com.wt.yc.decorate.info.CommentInfo
import com.wt.yc.decorate.util.Config
import com.xin.lv.yang.utils.utils.HttpUtils

import org.json.JSONObject

class MainProgressFragment : ProFragment() {

    var adapter: MainPageNewAdapter? = null
    /**
     * This is the same instance given to the adapter; get() empties it and onClickList indexes it
     * by adapter position.
     */
    val list: ArrayList<CommentInfo> = ArrayList()
    /**
     * Every call to get() resets this to 1, so only the first page is ever requested.
     */
    var page = 1
    /**
     * Sent as "num", so one request asks for at most 50 rows.
     */
    val limit = 50

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.recycler_view_layout, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The adapter stays null until this runs, which is why get() reaches it with a null-safe
        // call.
        adapter = MainPageNewAdapter(activity!!, list)
        // 使用线性布局
        requireView().findViewById<RecyclerView>(R.id.recycle_view_parent).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recycle_view_parent).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recycle_view_parent).setHasFixedSize(true)
        // 设置条目点击响应的监听
        adapter!!.setListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                // The position comes from the adapter and is used directly as an index into list.
                onClickList(position)
            }

            override fun onLongClick(position: Int) {

            }
        })
    }

    /**
     * This runs on every resume, so coming back from the detail screen fetches the list again.
     */
    override fun onResume() {
        super.onResume()
        get()
    }

    fun get() {
        page = 1
        // The old rows are removed before the request goes out, so a failed or non-success reply
        // leaves the screen empty.
        list.clear()
        adapter?.notifyDataSetChanged()
        val jsonObject = JSONObject()
        jsonObject.put("uid", uid)
        jsonObject.put("page", page)
        jsonObject.put("num", limit)
        // The category is fixed at 1 here, while the message fragments send their own code.
        jsonObject.put("sxtype", 1)
        Log.i("result", "传递数据--------" + jsonObject.toString())
        // The what value 7 is the only one the handler reacts to.
        HttpUtils.getInstance().postJsonWithHeader(Config.GET_NEW_PROGRESS_LIST, jsonObject.toString(), 7, token, handler)
        showLoadDialog(activity!!, "正在获取")
    }


    fun onClickList(position : Int) {
        val data = list[position]
        val intent = Intent(activity, MessageDetailActivity::class.java)
        intent.putExtra("name", data)
        startActivity(intent)
    }


    /**
     * Bound to the main looper, so parsing and adapter updates run on the UI thread.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            // msg.obj is cast to String, so a reply tagged 7 must carry text.
            if (msg!!.what == 7) {
                val result = msg.obj as String
                removeLoadDialog()
                jsonMainResult(result)
            }
        }
    }

    private fun jsonMainResult(str: String) {
        Log.i("result", "主界面数据111111------" + str)
        val jsonObject = JSONObject(str)
        val code = jsonObject.optInt("code")
        // On any other code nothing is updated and the list cleared by get() stays empty.
        if (code == Config.SUCCESS) {
            val result = jsonObject.optJSONObject("result")
            // A missing result object changes nothing, while a missing list array clears the
            // adapter.
            if (result != null) {
                val data = result.optJSONArray("list")
                if (data != null) {
                    val arr = ArrayList<CommentInfo>()
                    for (i in 0 until data.length()) {
                        // Each element is read twice: as an object to reach imgarr and as text for
                        // Gson.
                        val jsonObject = data.optJSONObject(i)
                        val itemJson = data.optString(i)
                        val info: CommentInfo = gson.fromJson<CommentInfo>(itemJson, CommentInfo::class.java)
                        // optString returns the text of imgarr whether it is stored as a JSON
                        // array or as a string. For example, ["a.jpg","b.jpg"] becomes a two-item
                        // img list, and the raw text is kept in image.
                        val img = jsonObject.optString("imgarr")
                        try {
                            val imgList: ArrayList<String> = gson.fromJson<ArrayList<String>>(img, object : TypeToken<ArrayList<String>>() {}.getType())
                            info.img = imgList
                            info.image = img
                        } catch (e: Exception) {
                        }
                        arr.add(info)
                    }
                    // The adapter receives a fresh list rather than the shared list field.
                    adapter!!.updateClear(arr)
                } else {
                    adapter!!.updateClear(ArrayList())
                }
            }
        }
    }
}
