/*
 * Shows the signed-in user's messages in three lists, loads them page by page from the server, and
 * keeps them in step as rows are opened or deleted. Every request goes out through send with the
 * same handler. That handler runs on the main looper and routes each String reply by its what
 * code: list pages go to jsonMessage, and delete replies go to a row removal. jsonMessage splits
 * each page into system_list, sign_list and message entries and tags them with type 3, 1 and 2. It
 * then either builds that section's adapter or, when isLoad is set, appends to the existing one. A
 * delete spans two steps: the confirm dialog stores adapterCode and indexPosition, and the reply
 * reads them back to know which row to drop.
 */
package com.wt.yc.decorate.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.wt.yc.decorate.R
import com.wt.yc.decorate.adapter.ItemClickListener
import com.wt.yc.decorate.adapter.MessageAdapter
import com.wt.yc.decorate.info.CommentInfo
import com.wt.yc.decorate.util.Config
import com.wt.yc.decorate.util.Share
import com.xin.lv.yang.utils.view.CustomSwipeRefreshView

import org.json.JSONObject

class MyMessageActivity : ProActivity() {
    /**
     * Each of the three adapters stays null until a reply first brings a non-empty array for its
     * section, so every use elsewhere checks for null or only runs after initAdapter has set it.
     */
    var signAdapter: MessageAdapter? = null
    var proAdapter: MessageAdapter? = null
    var jPushAdapter: MessageAdapter? = null
    /**
     * Which list the pending delete targets: 1 sign, 2 pro, 3 jPush. It is set when a delete is
     * confirmed and read when the delete reply arrives.
     */
    var adapterCode = 0
    /**
     * Row index for the pending delete. Only one delete is tracked at a time, so a second
     * confirmed delete overwrites the first.
     */
    var indexPosition = 0
    /**
     * One-based page number sent with each list request; a bottom scroll raises it, and
     * jsonMessage lowers it again when a reply brings no data.
     */
    var page = 1
    /**
     * Page size passed to the server on every list request.
     */
    val limit = 10
    /**
     * Chooses between appending and rebuilding in jsonMessage: it is true after a bottom scroll
     * and false after pull-to-refresh or on first load.
     */
    var isLoad:Boolean = false
    /**
     * True while a bottom-scroll request waits for its reply.
     */
    var isLoading = false

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread and may touch views and
     * adapters directly.
     */
    @SuppressLint("HandlerLeak")
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            // Each reply is expected to carry the raw server response as a String in obj, whatever
            // its what code.
            val result = msg!!.obj as String
            Log.i("result", "我的消息----$result")
            when (msg.what) {
                // message list loaded
                Config.GET_MY_MESSAGE -> jsonMessage(result)
                // message marked as read
                Config.READ -> {
                    JSONObject(result).optInt("code")
                }
                // message deleted
                Config.DELETE_USER_MESSAGE -> {
                    val obj = JSONObject(result)
                    if ( obj.optInt("code") == Config.SUCCESS){
                        // adapterCode picks the section; at its initial 0 no branch matches and
                        // nothing is removed.
                        when (adapterCode) {
                            1 -> {
                                signAdapter!!.list.removeAt(indexPosition)
                                signAdapter!!.notifyDataSetChanged()
                            }
                            2 -> {
                                proAdapter!!.list.removeAt(indexPosition)
                                proAdapter!!.notifyDataSetChanged()
                            }
                            3 -> {
                                jPushAdapter!!.list.removeAt(indexPosition)
                                jPushAdapter!!.notifyDataSetChanged()
                            }
                        }
                    }
                    // The server's msg text is shown whether or not the delete succeeded.
                    showToastShort(obj.optString("msg"))

                }
                else -> {
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.my_message_layout)
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_send_message).setOnClickListener {
            startActivity(Intent(this,SendMessageActivity::class.java))
        }
        findViewById<RecyclerView>(R.id.recycler_view_sign)
                .layoutManager = LinearLayoutManager(this)
        // Nested scrolling is turned off on each of the three lists. Scrolling is then tracked on
        // message_scroll_view, whose listener below drives paging.
        findViewById<RecyclerView>(R.id.recycler_view_sign).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.recycler_view_pro)
                .layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view_pro).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.recycler_view_jpush)
                .layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view_jpush).isNestedScrollingEnabled = false
        findViewById<NestedScrollView>(R.id.message_scroll_view)
                .setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, _, _, _ ->

                    // One page at a time: further scrolls at the bottom wait for its reply.
                    if (!v!!.canScrollVertically(1) && !isLoading) {
                        isLoading = true
                        // The page is raised before the request is sent. For example, with page 1
                        // loaded, a scroll asks for page 2; if that reply has no arrays,
                        // jsonMessage sets page back to 1, so the next scroll asks for page 2
                        // again.
                        page++
                        isLoad = true
                        send.getMyMessageList(Share.getUid(this@MyMessageActivity), page, limit, handler)
                    }

                })
        findViewById<CustomSwipeRefreshView>(R.id.message_refresh_view)
                .setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
                    // A refresh restarts from page 1 with isLoad false, so jsonMessage rebuilds
                    // each section instead of appending. isLoading is cleared so a bottom scroll
                    // is not held back by an earlier pending request.
                    page = 1
                    isLoad = false
                    isLoading = false
                    // Lists are emptied at once, so a section whose refreshed reply has an empty
                    // array stays visibly empty rather than showing old rows.
                    if(jPushAdapter != null){
                        jPushAdapter!!.list.clear()
                        jPushAdapter!!.notifyDataSetChanged()
                    }
                    if(proAdapter != null){
                        proAdapter!!.list.clear()
                        proAdapter!!.notifyDataSetChanged()
                    }
                    if(signAdapter != null){
                        signAdapter!!.list.clear()
                        signAdapter!!.notifyDataSetChanged()
                    }
                    send.getMyMessageList(Share.getUid(this@MyMessageActivity), page, limit, handler)

                })
        // First page request. The loading dialog opened after it is closed by removeLoadDialog
        // once jsonMessage handles the reply.
        send.getMyMessageList(Share.getUid(this), page, limit, handler)
        showLoadDialog("获取中")
    }

    /**
     * Adds nothing to the base class; the lists are not reloaded when the user comes back from
     * another screen.
     */
    override fun onResume() {
        super.onResume()
    }

    fun jsonMessage(str: String) {
        // The dialog, the refresh spinner and the isLoading guard are all released first, whether
        // the reply succeeds or not.
        removeLoadDialog()
        findViewById<CustomSwipeRefreshView>(R.id.message_refresh_view).isRefreshing = false
        isLoading = false
        val jsonObject = JSONObject(str)
        if (jsonObject.optInt("code") == Config.SUCCESS) {
            val result = jsonObject.optJSONObject("result")
            val systemArray = result.optJSONArray("system_list")
            val system = ArrayList<CommentInfo>()
            if (systemArray != null && systemArray.length() != 0) {
                // Each entry's JSON text is parsed by gson into a CommentInfo. The imgarr field is
                // then read again as a plain string and set as the image, and state and type are
                // stamped with the section's code.
                for (i in 0..systemArray.length() - 1) {
                    val string = systemArray.optString(i)
                    val info = gson.fromJson(string, CommentInfo::class.java)
                    val imgArr = systemArray.optJSONObject(i).optString("imgarr")
                    info.setImage(imgArr)
                    info.setState(3)
                    info.setType(3)
                    system.add(info)
                }
                // Appends only when this reply came from a bottom scroll and the adapter already
                // exists. If an earlier page had no entries for this section, a later page creates
                // the adapter holding only that page's rows.
                if(isLoad && jPushAdapter != null){
                    updateData(jPushAdapter!!,system)
                }else{
                    initAdapter(system, 3)
                }
            }
            val signArray = result.optJSONArray("sign_list")
            val signList = ArrayList<CommentInfo>()
            if (signArray != null && signArray.length() != 0) {
                for (i in 0..signArray.length() - 1) {
                    val string = signArray.optString(i)
                    val info = gson.fromJson(string, CommentInfo::class.java)
                    val imgArr = signArray.optJSONObject(i).optString("imgarr")
                    info.setImage(imgArr)
                    info.setState(1)
                    info.setType(1)
                    signList.add(info)
                }
                if(isLoad && signAdapter != null){
                    updateData(signAdapter!!,signList)
                }else{
                    initAdapter(signList, 1)
                }
            }
            val proArray = result.optJSONArray("message")
            val proList = ArrayList<CommentInfo>()
            if (proArray != null && proArray.length() != 0) {
                for (i in 0..proArray.length() - 1) {
                    val string = proArray.optString(i)
                    val info = gson.fromJson(string, CommentInfo::class.java)
                    val imgArr = proArray.optJSONObject(i).optString("imgarr")
                    info.setImage(imgArr)
                    info.setState(2)
                    info.setType(2)
                    proList.add(info)
                }
                if(isLoad && proAdapter != null){
                    updateData(proAdapter!!,proList)
                }else{
                    initAdapter(proList, 2)
                }
            }
            // This fires only when all three arrays are missing; arrays that are present but empty
            // skip their sections without lowering page.
            if(systemArray == null && signArray == null && proArray == null){
                page--
                showToastShort("无更多数据")
            }

        } else {
            // A non-success code is treated like an empty page: the page number is rolled back so
            // the same page is asked for again next time.
            page--
            showToastShort("无更多数据")
        }
    }

    /**
     * Adds the new rows after the existing ones and redraws the whole list.
     */
    private fun updateData(adapter: MessageAdapter,arr: ArrayList<CommentInfo>){
        adapter.list.addAll(arr)
        adapter.notifyDataSetChanged()
    }
    /**
     * Replaces any adapter already set for the section identified by code (1 sign, 2 pro, 3 jPush)
     * and attaches click and long-click listeners. Those listeners look up rows in the list
     * captured here.
     */
    private fun initAdapter(list: ArrayList<CommentInfo>, code: Int) {
        when (code) {
            1 -> {
                signAdapter = MessageAdapter(this, list)
                findViewById<RecyclerView>(R.id.recycler_view_sign).adapter = signAdapter
                signAdapter!!.setListener(object :ItemClickListener{
                    override fun onItemClick(position: Int) {
                        // Opens the detail screen with the whole CommentInfo under the extra
                        // "name", then reports the message as read by id and type. The reply
                        // arrives at the handler's READ branch.
                        val info = list[position]
                        val intent = Intent(this@MyMessageActivity,MessageDetailActivity::class.java)
                        intent.putExtra("name",info)
                        startActivity(intent)
                        send.read(Share.getUid(this@MyMessageActivity),info.id,info.getType(),handler)
                    }
                    override fun onLongClick(position: Int) {
                        // Records which section and row to remove once the delete reply (case 25)
                        // arrives, when the delete is confirmed.
                        val info = list[position]
                        // Pressing Cancel only closes the dialog, leaving adapterCode and
                        // indexPosition untouched.
                        AlertDialog.Builder(this@MyMessageActivity)
                                .setTitle("提示")
                                .setMessage("删除该条消息")
                                .setPositiveButton("删除", { dialog, which ->
                                    adapterCode = code
                                    indexPosition = position
                                    Log.i("result","type-----"+info.getType())
                                    send.deleteUserMessage(info.id,Share.getUid(this@MyMessageActivity),info.getType(),handler)
                                    dialog.dismiss()
                                })
                                .setNegativeButton("取消", { dialog, which ->
                                })
                                .show()
                    }
                })
            }
            2 -> {
                // Same wiring as the sign section, for entries from the message array.
                proAdapter = MessageAdapter(this, list)
                findViewById<RecyclerView>(R.id.recycler_view_pro).adapter = proAdapter
                proAdapter!!.setListener(object :ItemClickListener{
                    override fun onItemClick(position: Int) {
                        val info = list[position]
                        val intent = Intent(this@MyMessageActivity,MessageDetailActivity::class.java)
                        intent.putExtra("name",info)
                        startActivity(intent)
                        // Sends the message's own type, 2 for this section, with the read request.
                        send.read(Share.getUid(this@MyMessageActivity),info.id,info.getType(),handler)
                    }
                    override fun onLongClick(position: Int) {
                        val info = list[position]
                        AlertDialog.Builder(this@MyMessageActivity)
                                .setTitle("提示")
                                .setMessage("删除该条消息")
                                .setPositiveButton("删除", { dialog, which ->
                                    adapterCode = code
                                    // The position captured at long-click time is the one removed
                                    // when the delete reply succeeds.
                                    indexPosition = position
                                    Log.i("result","type-----"+info.getType())
                                    send.deleteUserMessage(info.id,Share.getUid(this@MyMessageActivity),info.getType(),handler)
                                    dialog.dismiss()
                                })
                                .setNegativeButton("取消", { dialog, which ->
                                })
                                .show()
                    }
                })
            }
            3 -> {
                // Same wiring as the other sections, for entries from system_list tagged type 3.
                jPushAdapter = MessageAdapter(this, list)
                findViewById<RecyclerView>(R.id.recycler_view_jpush).adapter = jPushAdapter
                jPushAdapter!!.setListener(object :ItemClickListener{
                    override fun onItemClick(position: Int) {
                        val info = list[position]
                        val intent = Intent(this@MyMessageActivity,MessageDetailActivity::class.java)
                        intent.putExtra("name",info)
                        startActivity(intent)
                        send.read(Share.getUid(this@MyMessageActivity),info.id,info.getType(),handler)
                    }
                    override fun onLongClick(position: Int) {
                        val info = list[position]
                        AlertDialog.Builder(this@MyMessageActivity)
                                .setTitle("提示")
                                .setMessage("删除该条消息")
                                .setPositiveButton("删除", { dialog, which ->
                                    adapterCode = code
                                    // The stored code 3 routes the later successful delete reply
                                    // to jPushAdapter.
                                    indexPosition = position
                                    Log.i("result","type-----"+info.getType())
                                    send.deleteUserMessage(info.id,Share.getUid(this@MyMessageActivity),info.getType(),handler)
                                    dialog.dismiss()
                                })
                                .setNegativeButton("取消", { dialog, which ->
                                })
                                .show()
                    }
                })
            }
        }

    }
}
