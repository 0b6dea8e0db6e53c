/*
 * Fetches a list of CommentInfo2 entries for the filter value in code, shows them in a
 * RecyclerView and opens a detail screen when one is tapped. onActivityCreated restores code,
 * builds the adapter and then calls get(), which posts the request with message code 7 and shows a
 * loading dialog. The reply arrives on handler on the main looper; the handler dismisses the
 * dialog, parses the JSON and replaces the adapter's contents. A tap reads the fragment's list,
 * the one given to the adapter, starts MessageDetailActivity2 and reports the item through
 * send.read with the same handler.
 */
package com.wt.yc.decorate.fragment

import android.annotation.SuppressLint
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
import com.google.gson.reflect.TypeToken
import com.wt.yc.decorate.R
import com.wt.yc.decorate.activity.MessageDetailActivity2
import com.wt.yc.decorate.adapter.ItemClickListener
import com.wt.yc.decorate.adapter.MessageAdapter2
import com.wt.yc.decorate.info.CommentInfo2
import com.wt.yc.decorate.util.Config
import com.wt.yc.decorate.util.Share
import com.xin.lv.yang.utils.utils.HttpUtils
import kotlinx.android.synthetic.main.recycler_view_layout.*
import org.json.JSONObject

class MessageFragment3(var code: Int = 0) : ProFragment() {

    /**
     * The system recreates this fragment through the no-argument constructor, so code is kept
     * here and read back in onActivityCreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("code", code)
    }

    /**
     * Handed to the adapter at construction; item clicks index into this list.
     */
    val list = ArrayList<CommentInfo2>()
    var adapter: MessageAdapter2? = null
    /**
     * Runs on the main thread, so it can touch the dialog and adapter directly.
     */
    val handler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            removeLoadDialog()
            Log.i("result数据", "传递数据--------$msg")
            // Any message dismisses the loading dialog, but only what 7, the code get() passes to
            // postJsonWithHeader, is parsed.
            when (msg!!.what) {
                7 -> {
                    val result = msg.obj.toString()

                    // A body that isn't a JSON object ends handling here and leaves the list as it
                    // was.
                    val json = try { JSONObject(result) } catch (e: Exception) { return }
                    // This local code is the server's status and shadows the fragment's filter
                    // code.
                    val code = json.optInt("code")
                    if (code == Config.SUCCESS)
                        try {
                            val js = json.optJSONObject("result")
                            // result.list is taken as a raw JSON string and read by Gson through a
                            // TypeToken, so the element type survives erasure.
                            val dat = js.optString("list")
                            val listType = object : TypeToken<List<CommentInfo2>>() {}.type
                            //反序列化
                            val list = gson.fromJson<List<CommentInfo2>>(dat, listType) as ArrayList<CommentInfo2>
                            // Replaces the adapter's contents; a missing result object or bad list
                            // makes the block fail and leaves the shown list unchanged.
                            adapter!!.updateClear(list)
                        } catch (e: Exception) {
                        }

                }

            }

        }

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.recycler_view_layout, container, false)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Saved state wins; with no saved state or no key, code keeps the constructor value, 0 by
        // default.
        code = savedInstanceState?.getInt("code", code) ?: code
        // The adapter must exist before get(), because the handler dereferences it with !!.
        initAdapter()
        get()

    }

    private fun initAdapter() {

        val linearLayoutManager = LinearLayoutManager(activity)
        recycle_view_parent.layoutManager = linearLayoutManager
        recycle_view_parent.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        adapter = MessageAdapter2(activity!!, list)
        recycle_view_parent.adapter = adapter
        recycle_view_parent.setHasFixedSize(true)
        adapter!!.setListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                // position indexes the fragment's list, the one passed to MessageAdapter2.
                val info = list[position]
                val i = Intent(activity, MessageDetailActivity2::class.java)
                i.putExtra("name", info)
                i.putStringArrayListExtra("img", info.imgarr)
                startActivity(i)
                // After the detail screen starts, the item is reported by uid, id and type, with
                // replies sent to the same handler.
                send.read(Share.getUid(activity!!), info.id, info.type, handler)
            }

            override fun onLongClick(position: Int) {

            }
        })
    }

    /**
     * Always requests page 1 with 20 entries; sxtype carries code as the filter.
     */
    fun get() {


        val json = JSONObject()
        json.put("uid", uid)
        json.put("page", 1)
        json.put("num", 20)

        json.put("sxtype", code)
        Log.i("result", "传递数据--------${json}")
        println("json=$json")
        // Message code 7 is what the handler matches; the dialog shown next is dismissed when the
        // handler receives a message.
        HttpUtils.getInstance().postJsonWithHeader(Config.GET_NEW_PROGRESS_LIST, json.toString(), 7, token, handler)
        showLoadDialog(activity!!, "正在获取")
    }

}
