/*
 * Shows one project's details and its comment feed, along with the popups that act on that
 * project. onCreate reads the project id from the intent and sends requests through send and
 * HttpUtils. Every reply comes back to the single main-thread handler as a String keyed by
 * msg.what, and each branch there updates fields and views. The feed is paged through page, limit
 * and moreList: bottom scrolling, onResume, a successful post and the filter panel's confirm
 * button each raise or reset page before asking for the list again. The header carousel
 * reschedules itself on that same handler until onDestroy, and the share paths read proInfo, so
 * they need the details reply first.
 */
package com.wt.yc.decorate.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.Spinner
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.flexbox.FlexboxLayout
import com.google.gson.reflect.TypeToken
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.wt.yc.decorate.R
import com.wt.yc.decorate.adapter.DetailsAdapter
import com.wt.yc.decorate.adapter.ItemClickListener
import com.wt.yc.decorate.adapter.KanDetailsAdapter
import com.wt.yc.decorate.adapter.TextAdapter
import com.wt.yc.decorate.info.CommentInfo
import com.wt.yc.decorate.info.Info
import com.wt.yc.decorate.info.ProInfo
import com.wt.yc.decorate.info.UserInfo
import com.wt.yc.decorate.util.Config
import com.wt.yc.decorate.util.Share
import com.xin.lv.yang.utils.adapter.AdapterCallBack
import com.xin.lv.yang.utils.utils.BitmapUtil
import com.xin.lv.yang.utils.utils.HttpUtils
import com.xin.lv.yang.utils.utils.ImageUtil
import org.json.JSONArray
import org.json.JSONObject

class DetailsActivity : ProActivity(), ItemClickListener {

    /**
     * Set by showInfo from the details reply and null until then; the comment button and both
     * share paths read it.
     */
    var proInfo: ProInfo? = null
    var proGongxuId: Int = 0
    /**
     * Popup listing the process nodes; kanDetailsDialog builds a new one on each call.
     */
    var kanPop: PopupWindow? = null
    /**
     * Project chosen in the filter panel's first grid. getList sends its id, or 0 when it is null,
     * so null means no project filter.
     */
    var userInfo: ProInfo? = null
    var commentAdapter: DetailsAdapter? = null
    /**
     * Label picked from twoStr in the filter panel; searchList turns it into a number, and null or
     * "" means no time filter.
     */
    var timeStr: String? = null
    /**
     * Label picked from threeStr; searchList turns it into the order code, and null or "" means
     * none.
     */
    var typeStr: String? = null
    val oneStr = arrayListOf<String>("项目经理", "监察", "设计师", "业主")
    /**
     * Projects from the classify reply. A non-empty list lets the right-hand button open the panel
     * without another request.
     */
    var proList: List<ProInfo> = ArrayList()
    var proList2: List<ProInfo> = ArrayList()
    val twoStr = arrayListOf<String>("三天内", "一周内", "一月内", "三月内")
    val threeStr = arrayListOf<String>("由近到远", "由远到近")
    /**
     * Rows for the panel's three grids; initPopView clears and refills all three each time the
     * panel opens.
     */
    var oneList = ArrayList<Info>()
    var twoList = ArrayList<Info>()
    var threeList = ArrayList<Info>()
    var adapter1: TextAdapter? = null
    var adapter2: TextAdapter? = null
    var adapter3: TextAdapter? = null
    var popupWindow: PopupWindow? = null
    var proId: Int = 0
    /**
     * One-based page number for the comment request. Bottom scrolling raises it, a reply with no
     * result array lowers it again, and onResume, a successful post and a confirmed filter put it
     * back to 1.
     */
    var page = 1
    val limit = 10
    /**
     * True while the comment list sits at its bottom. The comment reply reads it on arrival, not
     * when the request was sent, to choose between updateData and initAdapter.
     */
    var isLoadMore = false
    /**
     * People from the details reply's person_list. It stays null until that reply arrives, so the
     * call button does nothing before then.
     */
    var phoneArr: ArrayList<UserInfo>? = null
    /**
     * Number picked in showChoosePhone, kept in a field so the permission callback can still dial
     * it after the request dialog closes.
     */
    var phone: String = ""
    /**
     * Receives every network reply on the main thread. Each message carries the raw response body
     * in obj and the request kind in what.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val result = msg.obj as String
            Log.i("result", "=====$result")
            when (msg.what) {
                Config.GET_PROGRAM_DETAILS -> { //根据项目id，查看项目详情
                    removeLoadDialog()
                    val jsonObject = JSONObject(result)
                    val code = jsonObject.optInt("code")
                    if (code == Config.SUCCESS) {
                        // The same result object is read twice: as text for Gson to build ProInfo,
                        // and as a JSONObject to reach imgarr and person_list.
                        val resultStr = jsonObject.optString("result")
                        val jsonObject1 = jsonObject.optJSONObject("result")
                        val string = jsonObject1.optString("imgarr")
                        val info = gson.fromJson(resultStr, ProInfo::class.java)
                        if (string != "") {
                            // imgarr replaces info.img only when it is JSON array text. For
                            // example, ["a.jpg","b.jpg"] gives a two-item list; any other
                            // non-empty text leaves whatever Gson put in img.
                            if (string.startsWith("[")) {
                                val imgArr = JSONArray(string)
                                val imgArrList = ArrayList<String>()
                                for (i in 0 until imgArr.length()) {
                                    val string1 = imgArr.optString(i)
                                    imgArrList.add(string1)
                                }
                                info.img = imgArrList
                            }
                        }
                        // Both the views and phoneArr are filled while handling this one message,
                        // so the call button never sees one without the other.
                        showInfo(info)
                        val personStr = jsonObject1.optString("person_list")
                        phoneArr = gson.fromJson(personStr, object : TypeToken<ArrayList<UserInfo>>() {}.type)
                    }
                }

                Config.GET_CLASSIFY -> { ///根据用户id获取项目列表
                    removeLoadDialog()
                    val jsonObject = JSONObject(result)
                    val code = jsonObject.optInt("code")
                    if (code == Config.SUCCESS) {
                        val string = jsonObject.optString("result")
                        // The list is replaced only when the result text is neither empty nor the
                        // literal "null"; otherwise the earlier proList stays.
                        if (string != "" && string != "null") {
                            proList = gson.fromJson(string, object : TypeToken<List<ProInfo>>() {}.type)

                        }
                    }
                    // The panel opens even when the code is not SUCCESS or nothing came back, and
                    // the first grid is then empty.
                    showRightPop()
                }

                Config.PRO_GONG -> { //查看项目施工流程
                    val jsonObject = JSONObject(result)
                    val code = jsonObject.optInt("code")
                    if (code == Config.SUCCESS) {
                        // This reply is read under "data", not "result". end_list fills gongxuList
                        // for the history list and noend_list fills noFinishList for the spinner;
                        // the popup opens only on SUCCESS.
                        val jsonObject1 = jsonObject.optJSONObject("data")
                        val endStr = jsonObject1.optString("end_list")
                        if (endStr != "" && endStr != "null") {
                            gongxuList = gson.fromJson(endStr, object : TypeToken<ArrayList<ProInfo>>() {}.type)
                        }
                        val noendStr = jsonObject1.optString("noend_list")
                        if (noendStr != "") {
                            noFinishList = gson.fromJson(noendStr, object : TypeToken<ArrayList<ProInfo>>() {}.type)
                        }
                        kanDetailsDialog()
                    }
                }

                Config.SURE_CODE -> {//选择工序、项目
                    removeLoadDialog()
                    val jsonObject = JSONObject(result)
                    // The server msg is shown whatever the code was; nothing else is refreshed
                    // here.
                    val msg = jsonObject.optString("msg")
                    showToastShort(msg)
                }

                Config.GET_COMMENT_LIST -> { //获取评论列表
                    removeLoadDialog()
                    val obj = JSONObject(result)
                    val code = obj.optInt("code")
                    if (code == Config.SUCCESS) {
                        val array = obj.optJSONArray("result")
                        if (array != null) {
                            val commentList = ArrayList<CommentInfo>()
                            for (i in 0 until array.length()) {
                                // Each element is read twice: Gson builds the CommentInfo, then
                                // imgarr and son_list are copied into image and sonList as raw
                                // text without being parsed.
                                val string = array.optString(i)
                                val info = gson.fromJson(string, CommentInfo::class.java)
                                val jsonObject = array.optJSONObject(i)
                                val string1 = jsonObject.optString("imgarr")
                                info.image = string1
                                val sonStr = jsonObject.optString("son_list")
                                if (sonStr != "") {
                                    info.sonList = sonStr
                                }
                                commentList.add(info)
                            }
                            // An empty first page still replaces the rows, so a filter that
                            // matches nothing shows nothing.
                            if (commentList.isNotEmpty() || page == 1) {
                                // A non-empty later page that arrives while the list is at its
                                // bottom is appended; otherwise the adapter is rebuilt from this
                                // page alone. A later page that comes back empty leaves both the
                                // rows and page as they were.
                                if (isLoadMore) {
                                    updateData(commentList)
                                } else {
                                    initAdapter(commentList)
                                }
                            }

                        } else {
                            // A reply without a result array undoes the page raise. For example, a
                            // bottom scroll asks for page 3, nothing comes back, and page drops to
                            // 2, so the next bottom scroll asks for page 3 again. The toast
                            // appears only during load-more.
                            if (isLoadMore) {
                                showToastShort("无更多的评论信息")
                            }
                            page -= 1
                        }
                    }
                }

                Config.SEND_COMMENT -> {//发表评论
                    removeLoadDialog()
                    val jsonObject = JSONObject(result)
                    val code = jsonObject.optInt("code")
                    if (code == Config.SUCCESS) {
                        // After a successful post, the list reloads from page 1 with no filters
                        // and no rows kept. The server msg is shown either way.
                        page = 1
                        moreList.clear()
                        // getList still sends userInfo's id, so a chosen project filter survives
                        // the reload while the time and order codes go back to 0.
                        getList(0, 0)
                    }
                    val msg = jsonObject.optString("msg")
                    showToastShort(msg)

                }

            }
        }
    }
    /**
     * Id of the comment whose reply button was last tapped, sent with bt_send as the parent. It is
     * 0 until onPing sets it and keeps its last value afterwards.
     */
    var commentId: Int = 0
    /**
     * Every comment row loaded since the last reset. initAdapter seeds it, updateData appends to
     * it, and the adapter is diffed against it.
     */
    val moreList = ArrayList<CommentInfo>()
    /**
     * Delay in milliseconds between carousel page turns.
     */
    private val TIME = 5000
    var viewpagerRunnable: Runnable? = null
    /**
     * Filled by the PRO_GONG reply. A non-empty gongxuList lets tv_kan_details reopen the popup
     * without sending the request again.
     */
    var gongxuList = ArrayList<ProInfo>()
    var noFinishList = ArrayList<ProInfo>()
    /**
     * Node picked in the popup's spinner; sure sends its id and returns early while it is null.
     */
    var choosePro: ProInfo? = null
    var sharePop: PopupWindow? = null
    /**
     * Created again by every WeChat share attempt.
     */
    var iweixin: IWXAPI? = null
    val QQ_APP_ID="YOUR_QQ_APP_ID"
    /**
     * A comment id is appended to this. For example, id 42 gives Config.IP followed by
     * /Home/Share/index?id=42.
     */
    val share_url=Config.IP+"/Home/Share/index?id="
    /**
     * Kept after qqShare so onActivityResult can pass the returning result to the QQ SDK.
     */
    var tencent: Tencent? = null

    /**
     * Wires the views, then asks for the details of the id in the "name" extra. The first comment
     * request comes from onResume, which runs after onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.details_layout)
        findViewById<ImageView>(R.id.image_right).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.image_back).setOnClickListener { finish() }
        val detailsRecycler = findViewById<RecyclerView>(R.id.detail_recycler_view)
        detailsRecycler.layoutManager = LinearLayoutManager(this)
        // proList serves as a cache here: once it is filled the panel opens at once; otherwise the
        // classify reply opens it.
        findViewById<ImageView>(R.id.image_right).setOnClickListener {
            if (proList.isNotEmpty()) {
                showRightPop()
            } else {
                send.getUserClassify(handler)
                showLoadDialog()
            }
        }
        // No loading dialog is shown for this request, and the PRO_GONG branch removes none.
        findViewById<TextView>(R.id.tv_kan_details).setOnClickListener {
            if (gongxuList.isNotEmpty()) {
                kanDetailsDialog()
            } else {
                send.getGongList(proId, handler)//获取项目工序节点
            }
        }
        // A missing extra gives id 0, and that id is still sent.
        proId = intent.getIntExtra("name", 0)
        send.getDetails(proId, handler)//根据项目id，查看该项目详情
        showLoadDialog()
        // Opens the record screen with the project id, proInfo (still null if the details have not
        // arrived) and code 1. Coming back runs onResume, which reloads the feed.
        findViewById<TextView>(R.id.bt_comment).setOnClickListener {
            startActivity(Intent(this, SendRecordActivity::class.java).apply {
                putExtra("name", proId)
                putExtra("shop", proInfo)
                putExtra("code", 1)
            })
        }
        // Empty text only shows a toast. Otherwise the comment is posted with commentId as its
        // parent and "" in the image argument, and the input row is hidden.
        findViewById<Button>(R.id.bt_send).setOnClickListener { //发送评论
            val content = findViewById<EditText>(R.id.et_comment_et).text.toString()
            if (content != "") {
                val uid = Share.getUid(this)
                send.sendComment(proId, uid, content, "", commentId, handler)
                findViewById<LinearLayout>(R.id.send_linear).visibility = View.GONE
                showLoadDialog("正在发送")
            } else {
                showToastShort("写点什么吧")
            }
        }

        detailsRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // This is recomputed on every scroll event. canScrollVertically(1) is false only
                // at the bottom, and only a scroll down that reaches it raises page and sends
                // another request; layout passes report no movement. The reply in case 10 reads
                // this flag to choose between appending and rebuilding.
                isLoadMore = !recyclerView.canScrollVertically(1)
                Log.i("result", "是否到底部---" + isLoadMore)
                if (isLoadMore && dy > 0) {
                    page++
                    searchList()
                }
            }
        })
        findViewById<Button>(R.id.bt_call_phone).setOnClickListener {
            phoneArr?.let {
                showChoosePhone(it)
            }


        }

    }

    /**
     * Each row joins username, title and mobile with two spaces. Positions in the list match arr,
     * so a tap stores that person's mobile in phone and dials it.
     */
    private fun showChoosePhone(arr: ArrayList<UserInfo>) {
        val list = ArrayList<String>()
        for (i in arr) {
            list.add(i.username + "  " + i.title + "  " + i.mobile)
        }
        val builder = AlertDialog.Builder(this)
        val listView = ListView(this)
        listView.adapter = ArrayAdapter<String>(
            this,
            android.R.layout.simple_list_item_1,
            android.R.id.text1,
            list
        )
        builder.setView(listView)
        builder.create().show()
        listView.setOnItemClickListener { parent, view, position, id ->
            phone = arr[position].mobile
            callPhone()
        }
    }

    /**
     * Dials phone with ACTION_CALL only when CALL_PHONE is already granted. Otherwise it asks for
     * the permission with request code 444, and the call is made later in
     * onRequestPermissionsResult.
     */
    fun callPhone() {
        //1、判断有没有拨打电话的权限
        val permission = Manifest.permission.CALL_PHONE
        //2、获得是否有权限，如果没有则申请权限
        val checkSelfPermission = ActivityCompat.checkSelfPermission(this, permission);
        //3、判断有还是没有
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {//没有
            ActivityCompat.requestPermissions(
                this,
                arrayOf(permission),
                444
            )
        } else {
            val intent = Intent(Intent.ACTION_CALL)
            intent.data = Uri.parse("tel:$phone")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }

    @SuppressLint("MissingPermission")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 444 must match the code used in callPhone. Only the first result is checked, because
        // only one permission was requested.
        if (requestCode == 444) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                val intent = Intent(Intent.ACTION_CALL)
                intent.data = Uri.parse("tel:$phone")
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            } else {
                showToastShort("请开启拨打电话的权限")
            }
        }
    }

    /**
     * Runs after onCreate and on every return from another screen, so the feed starts again from
     * page 1 each time, with time and order codes 0.
     */
    override fun onResume() {
        super.onResume()
        moreList.clear()
        page = 1
        getList(0, 0)
    }

    /**
     * Appends the page to moreList and has the adapter diff its current list against moreList.
     * Rows match by id. Because areContentsTheSame always returns false, every matched row is
     * rebound with a Bundle payload holding the new item under "name". Nothing happens while
     * commentAdapter is null.
     */
    private fun updateData(commentList: ArrayList<CommentInfo>) {
        if (commentAdapter != null) {
            moreList.addAll(commentList)
            val diffCallBack = object : AdapterCallBack<CommentInfo>(commentAdapter!!.list, moreList) {
                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    return oldList[oldItemPosition].id == newList[newItemPosition].id
                }

                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    return false
                }

                override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
                    val b = Bundle()
                    b.putParcelable("name", newList[newItemPosition])
                    return b
                }
            }
            commentAdapter!!.update(moreList, diffCallBack)
        }

    }

    /**
     * time and index are the codes from searchList, where 0 means none, and id is the filter
     * project's id or 0. The reply arrives as GET_COMMENT_LIST.
     */
    private fun getList(time: Int, index: Int) {
        val id = userInfo?.id ?: 0
        send.getCommentList(proId, page, limit, id, time, index, handler)
    }

    /**
     * Fills the header texts, the tag chips and the image carousel from the ProInfo. create_time
     * is shown as yyyy-MM-dd.
     */
    private fun showInfo(info: ProInfo) {
        proInfo = info
        findViewById<TextView>(R.id.tv_title).text = info.title
        findViewById<TextView>(R.id.shop_title).text = info.title
        if (info.descriptions == "") {
            findViewById<TextView>(R.id.shop_ms).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.shop_ms).visibility = View.VISIBLE
            findViewById<TextView>(R.id.shop_ms).text = info.descriptions
        }
        findViewById<TextView>(R.id.tv_time).text =
            BitmapUtil.longToTime(info.create_time, "yyyy-MM-dd")
        findViewById<TextView>(R.id.tv_address).text = info.address
        val progress = "当前进度: ${info.jin_du}"
        findViewById<TextView>(R.id.tv_index_jin).text = progress
        val imgList = info.img
        val tags = arrayListOf(info.style, info.house_type)
        // Once either value is non-empty, a chip is inflated for each of the two values. Chips are
        // added to the layout without removing earlier ones.
        if (info.style != "" || info.house_type != "") {
            findViewById<FlexboxLayout>(R.id.flex_box_layout).visibility = View.VISIBLE
            for (string in tags) {
                val view = layoutInflater.inflate(R.layout.green_text_item, null)
                view.findViewById<TextView>(R.id.tv_house_type).text = string
                findViewById<FlexboxLayout>(R.id.flex_box_layout).addView(view)
            }
        } else {
            findViewById<FlexboxLayout>(R.id.flex_box_layout).visibility = View.GONE
        }


        // The pager is set and the carousel started only when there is at least one image.
        if (imgList!!.isNotEmpty()) {
            val viewList = ArrayList<View>()
            for (string in imgList) {
                Log.i("result", "图片地址-----$string")
                val picView = layoutInflater.inflate(R.layout.image_pic_item, null) //加载单个View
                val imageViewItem = picView.findViewById<ImageView>(R.id.imageViewItem)
                imageViewItem.scaleType = ImageView.ScaleType.CENTER_CROP
                ImageUtil.getInstance()
                    .loadImageNoTransformation(this, imageViewItem, 0, Config.IP + string)
                // Tapping any image opens ShowPicActivity with the whole list, not just the tapped
                // picture.
                imageViewItem.setOnClickListener {
                    val intent = Intent(this, ShowPicActivity::class.java)
                    intent.putExtra("list", imgList)
                    startActivity(intent)
                }
                viewList.add(picView)
            }
            // Each page's View is its own key, so isViewFromObject compares by identity, and
            // destroyItem removes that same View.
            findViewById<ViewPager>(R.id.shop_view_pager).adapter = object : PagerAdapter() {
                override fun getCount(): Int {
                    return viewList.size
                }

                override fun isViewFromObject(view: View, obj: Any): Boolean {
                    return view == obj
                }

                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    container.addView(viewList[position])
                    return viewList[position]
                }

                override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                    container.removeView(viewList[position])
                }
            }
            initRunnable(handler)
        }
    }

    /**
     * Example: with 3 images and item 2 showing, the next index is 3, which is not below 3, so the
     * pager wraps back to item 0.
     */
    private fun initRunnable(handler: Handler) {//ViewPager轮播setCurrentItem自动播放
        viewpagerRunnable = Runnable {
            var imgCurrentItem = findViewById<ViewPager>(R.id.shop_view_pager).currentItem
            val count: Int =
                findViewById<ViewPager>(R.id.shop_view_pager).adapter!!.count //轮播图数量
            imgCurrentItem++
            if (imgCurrentItem >= count) {
                findViewById<ViewPager>(R.id.shop_view_pager).setCurrentItem(0) //此处数值代表翻滚位置
            } else {
                findViewById<ViewPager>(R.id.shop_view_pager).setCurrentItem(imgCurrentItem) //此处数值代表翻滚位置
            }

            // Posting a Runnable on this Handler runs the Runnable itself, not handleMessage, so
            // the String cast on msg.obj never sees these posts. Each run schedules the next one,
            // so the carousel keeps advancing every TIME milliseconds until onDestroy.
            handler.postDelayed(viewpagerRunnable, (TIME).toLong()) //此处为翻滚时间
        }
        handler.postDelayed(viewpagerRunnable, (TIME).toLong())
    }

    //看细节弹窗
    private fun kanDetailsDialog() {
        setAlpha(0.6f)
        val kanView = layoutInflater.inflate(R.layout.kan_pop_layout, null)
        val kanClose = kanView.findViewById<ImageView>(R.id.kan_close)
        kanClose.setOnClickListener {
            kanPop?.dismiss()
        }
        kanView.findViewById<Button>(R.id.bt_determine).setOnClickListener {
            sure()
        }

        initKanView(kanView, gongxuList)
        val spProject = kanView.findViewById<Spinner>(R.id.sp_project)
        val tvSelect = kanView.findViewById<TextView>(R.id.tv_select)
        val arrList = ArrayList<String>()
        for (i in noFinishList) {
            arrList.add(i.title)
        }
        val spAdapter =
            ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrList)
        spAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line)
        spProject.adapter = spAdapter
        // Spinner positions match noFinishList indices because arrList is built in that same
        // order.
        spProject.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                choosePro = noFinishList[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        kanPop = PopupWindow(kanView, getW() - 40, getH() / 2, true)
        kanPop!!.animationStyle = R.style.bottom_to_up_style
        kanPop!!.showAtLocation(kanView, Gravity.BOTTOM, 0, 0)
        kanPop!!.setBackgroundDrawable(BitmapDrawable())
        kanPop!!.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                setAlpha(1f)
                kanPop!!.dismiss()
            }
        })


    }

    /**
     * Posts a JSON body holding the chosen node's id and the project id; the reply shows only the
     * server msg.
     */
    private fun sure() {
        // The token from Share.getToken goes in as the header. The reply comes back as Config.SURE_CODE,
        // which only shows the server msg.
        val token = Share.getToken(this)
        // With every node finished there is nothing to choose, and nothing is sent.
        val pro = choosePro ?: return
        val alterGongxu = JSONObject()
            .apply {
                put("gongxu_id", pro.id)
                put("id", proId)
            }
        HttpUtils.getInstance().postJsonWithHeader(
            Config.SURE_GONGXU_LIST_URL,
            alterGongxu.toString(),
            Config.SURE_CODE,
            token,
            handler
        )
        showLoadDialog("加载中")
        kanPop?.dismiss()
    }

    /**
     * Builds a newest-first copy of the list: [a, b, c] becomes [c, b, a]. end_status is set to 2
     * on the same objects that gongxuList holds. This also replaces the close listener set in
     * kanDetailsDialog, so closing restores alpha too.
     */
    private fun initKanView(kanView: View, proList: ArrayList<ProInfo>) {
        val arr = ArrayList<ProInfo>()
        for (i in proList.size - 1 downTo 0) {
            val info = proList[i]
            info.end_status = 2
            arr.add(info)
        }

        kanView.findViewById<ImageView>(R.id.kan_close).setOnClickListener {
            setAlpha(1f)
            kanPop!!.dismiss()
        }
        val kanRecyclerView = kanView.findViewById<RecyclerView>(R.id.kan_recycler_view)
        kanRecyclerView.layoutManager = LinearLayoutManager(this)
        kanRecyclerView.adapter = KanDetailsAdapter(this, arr)
    }

    /**
     * Opens the filter panel at the END edge, two thirds of the screen wide and full height, with
     * the window dimmed until dismissal.
     */
    private fun showRightPop() {
        setAlpha(0.6f)
        val view = layoutInflater.inflate(R.layout.right_pop_layout, null)
        initPopView(view)
        popupWindow = PopupWindow(view, getW() * 2 / 3, ViewGroup.LayoutParams.MATCH_PARENT, true)
        popupWindow!!.isOutsideTouchable = true
        popupWindow!!.animationStyle = R.style.pop_animation
        popupWindow!!.showAtLocation(view, Gravity.END, 0, 0)
        popupWindow!!.setOnDismissListener {
            setAlpha(1f)
            popupWindow!!.dismiss()

        }

    }

    /**
     * Builds the three grids again on every opening. tvAll1 clears the project filter and tvAll2
     * empties the time filter, while the order choice has no reset. userInfo, timeStr and typeStr
     * are fields, so they keep the last choice across openings.
     */
    private fun initPopView(view: View) {
        val recycler1 = view.findViewById<RecyclerView>(R.id.recycler_view1)
        val recycler2 = view.findViewById<RecyclerView>(R.id.recycler_view2)
        val recycler3 = view.findViewById<RecyclerView>(R.id.recycler_view3)
        val close = view.findViewById<ImageView>(R.id.image_close)
        val ok = view.findViewById<Button>(R.id.button_qd)
        val btSearchSign = view.findViewById<Button>(R.id.bt_searchSign)
        val btSearchFa = view.findViewById<Button>(R.id.bt_search_fa)
        val tvAll1 = view.findViewById<TextView>(R.id.tv_all1)
        val tvAll2 = view.findViewById<TextView>(R.id.tv_all2)
        tvAll1.setOnClickListener {
            tvAll1.setBackgroundColor(resources.getColor(R.color.green))
            tvAll1.setTextColor(resources.getColor(android.R.color.white))
            adapter1!!.update(-1)
            userInfo = null
        }
        tvAll2.setOnClickListener {
            tvAll2.setBackgroundColor(resources.getColor(R.color.green))
            tvAll2.setTextColor(resources.getColor(android.R.color.white))
            adapter2!!.update(-1)
            timeStr = ""
        }
        recycler1.layoutManager = GridLayoutManager(this, 2)
        recycler2.layoutManager = GridLayoutManager(this, 2)
        recycler3.layoutManager = GridLayoutManager(this, 2)
        oneList.clear()
        twoList.clear()
        threeList.clear()
        if (proList.isNotEmpty()) {
            for (info in proList) {
                // oneList is built in proList order, so the position in adapter1 indexes proList
                // directly in the click listener below.
                oneList.add(Info(info.title, false))
            }
        }

        for (string in twoStr) {
            twoList.add(Info(string, false))
        }
        for (string in threeStr) {
            threeList.add(Info(string, false))
        }
        adapter1 = TextAdapter(this, oneList, 1)
        adapter2 = TextAdapter(this, twoList, 1)
        adapter3 = TextAdapter(this, threeList, 1)
        recycler1.adapter = adapter1
        recycler2.adapter = adapter2
        recycler3.adapter = adapter3
        adapter1!!.setListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                adapter1!!.update(position)
                userInfo = proList[position]
                tvAll1.setBackgroundColor(resources.getColor(R.color.white))
                tvAll1.setTextColor(resources.getColor(android.R.color.black))
            }

            override fun onLongClick(position: Int) {
            }

        })

        adapter2!!.setListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                adapter2!!.update(position)
                timeStr = twoList[position].str
                tvAll2.setBackgroundColor(resources.getColor(R.color.white))
                tvAll2.setTextColor(resources.getColor(android.R.color.black))
            }

            override fun onLongClick(position: Int) {
            }

        })
        adapter3!!.setListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                adapter3!!.update(position)
                typeStr = threeList[position].str

            }

            override fun onLongClick(position: Int) {

            }

        })

        close.setOnClickListener {
            setAlpha(1f)
            popupWindow!!.dismiss()
        }
        ok.setOnClickListener {
            setAlpha(1f)
            popupWindow!!.dismiss()
            // A new filter always starts again from the first page, with no rows kept.
            page = 1
            moreList.clear()
            searchList()
        }

        btSearchSign.setOnClickListener {
            startActivity(Intent(this, CheckInActivity::class.java))
        }
        btSearchFa.setOnClickListener {
            startActivity(Intent(this, FaActivity::class.java))
        }
    }

    /**
     * Maps the stored labels to request codes; null or "" gives 0. For time, twoStr entries 0 to 3
     * give 1 to 4, so twoStr[2] gives 3.
     */
    private fun searchList() {
        var projectTime = 0
        timeStr?.let {
            if (timeStr != "") {
                when (timeStr) {
                    twoStr[0] -> {
                        projectTime = 1
                    }

                    twoStr[1] -> {
                        projectTime = 2
                    }

                    twoStr[2] -> {
                        projectTime = 3
                    }

                    twoStr[3] -> {
                        projectTime = 4
                    }

                    else -> {
                        projectTime = 1
                    }
                }
            }
        }

        // threeStr[1] gives 2 and any other non-empty label gives 1.
        var projectType = 0
        typeStr?.let {
            if (typeStr != "") {
                if (typeStr != threeStr[0]) {
                    if (typeStr == threeStr[1]) {
                        projectType = 2
                    } else {
                        projectType = 1
                    }
                } else {
                    projectType = 1
                }
            }
        }
        // page is not changed here; the bottom-scroll path and the confirm button set it before
        // calling.
        getList(projectTime, projectType)
        showLoadDialog()
    }

    /**
     * The adapter gets this page's list, and moreList starts from the same rows so that later
     * pages are appended after them. onShare and onPing index commentList.
     */
    private fun initAdapter(commentList: ArrayList<CommentInfo>) {
        moreList.addAll(commentList)
        commentAdapter = DetailsAdapter(this, commentList)
        findViewById<RecyclerView>(R.id.detail_recycler_view).adapter = commentAdapter
        commentAdapter!!.setPingListener(object : DetailsAdapter.OnPingClickListener {
            override fun onShare(position: Int) {
                val info = commentList[position]
                showShare(info)
            }

            // Shows the input row and remembers the comment id, so the next send posts a reply to
            // that comment.
            override fun onPing(position: Int) {//评论
                val info = commentList[position]
                findViewById<LinearLayout>(R.id.send_linear).visibility = View.VISIBLE
                commentId = info.id

            }

        })
    }

    /**
     * Bottom bar the full screen width and dp_70 tall, with the window dimmed to 0.6 until it is
     * dismissed.
     */
    private fun showShare(info: CommentInfo) {
        val view = layoutInflater.inflate(R.layout.share_layout, null)
        val imageQQ = view.findViewById<ImageView>(R.id.shareImageQQ)
        val imageWei = view.findViewById<ImageView>(R.id.shareImageWei)
        sharePop = PopupWindow(view, getW(), resources.getDimension(R.dimen.dp_70).toInt(), true)
        sharePop!!.isOutsideTouchable = true
        sharePop!!.animationStyle = R.style.bottom_to_up_style
        sharePop!!.setBackgroundDrawable(BitmapDrawable())
        sharePop!!.setOnDismissListener {
            sharePop!!.dismiss()
            setAlpha(1f)
        }

        setAlpha(0.6f)

        sharePop!!.showAtLocation(view, Gravity.BOTTOM, 0, 0)
        imageQQ.setOnClickListener {
            qqShare(info)

        }

        imageWei.setOnClickListener {
            weixinShare(info)
        }

    }

    /**
     * Closes the share bar only when WeChat is installed; otherwise it shows a toast and the bar
     * stays open.
     */
    private fun weixinShare(info: CommentInfo) {
        iweixin = WXAPIFactory.createWXAPI(this, LoginActivity.WEIXIN_ID, true)
        iweixin!!.registerApp(LoginActivity.WEIXIN_ID)
        if (iweixin!!.isWXAppInstalled) { //判断手机是否安装了微信app
            sharePop?.dismiss()
            shareByWeChat(info)
        } else {
            showToastShort("请安装微信")
        }

    }

    /**
     * The title is the project title and the commenter's name joined by a space, and the
     * description is the comment text. The request goes to a chat session, with the current time
     * in milliseconds as its transaction id.
     */
    fun shareByWeChat(info: CommentInfo) {
        val webpage = WXWebpageObject()
        webpage.webpageUrl = share_url+info.id  // 分享的链接
        val msg = WXMediaMessage(webpage)
        msg.title = proInfo!!.title + " " + info.username
        msg.description = info.content
        // proInfo must be loaded before sharing; a project may have no image.
        val string = proInfo!!.img!!.firstOrNull()
        val req = SendMessageToWX.Req()
        req.transaction = System.currentTimeMillis().toString() //transaction字段用与唯一标示一个请求
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession //发送到聊天界面 // 目前支持会话
        val sent = iweixin!!.sendReq(req)
        Log.i("result", "---------sent-----$sent")
    }


    override fun onItemClick(position: Int) {
    }

    override fun onLongClick(position: Int) {

    }

    override fun onDestroy() {
        // Stops the carousel, which would otherwise keep rescheduling itself.
        viewpagerRunnable?.let { handler.removeCallbacks(it) }
        super.onDestroy()
    }

    /**
     * Passed to tencent only after qqShare has created it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        tencent?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Sends req_type 1 with title, summary, the share link and imageUrl built from Config.IP and
     * the first project image, or null when there is no image. Each outcome shows a toast.
     */
    private fun qqShare(info: CommentInfo) {//QQ分享
        sharePop!!.dismiss()
        tencent = Tencent.createInstance(QQ_APP_ID, applicationContext)
        val bundle = Bundle()
        bundle.putInt("req_type", 1)
        bundle.putString("title", proInfo!!.title + " " + info.username)
        bundle.putString("summary", info.content)
        bundle.putString("imageUrl", proInfo!!.img!!.firstOrNull()?.let { Config.IP + it })
        bundle.putString("targetUrl", share_url + info.id)
        tencent!!.shareToQQ(this, bundle, object : IUiListener {
            override fun onComplete(p0: Any?) {
                showToastShort("分享成功")
            }

            override fun onError(p0: UiError?) {
                showToastShort("分享失败")
            }

            override fun onCancel() {
                showToastShort("分享取消")
            }

        })

    }


}
