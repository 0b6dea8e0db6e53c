/*
 * Shows the current user's own posts in a paged list, optionally filtered by a start and end date
 * picked in dialogs. Every request goes through send.getMySendList with the shared handler, and
 * the reply arrives on the main thread as a Config.GET_MY_SEND_MESSAGE message. The first page
 * builds a new adapter over list, while later pages are appended into moreList and passed to the
 * adapter as a diff. Pull-to-refresh and the filter button reset page, both lists and isLoadMore
 * before asking again, so the handler's choice between building and appending depends on that
 * order. A long press on an item opens edit or delete, and a confirmed delete reports its result
 * through the same handler.
 */
package com.wt.yc.decorate.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.wt.yc.decorate.R
import com.wt.yc.decorate.adapter.ItemClickListener
import com.wt.yc.decorate.adapter.MySendAdapter
import com.wt.yc.decorate.info.CommentInfo
import com.wt.yc.decorate.util.Config
import com.wt.yc.decorate.util.Share
import com.xin.lv.yang.utils.adapter.AdapterCallBack
import com.xin.lv.yang.utils.view.CustomSwipeRefreshView

import java.util.Calendar

import org.json.JSONObject

class MySendMessageActivity : ProActivity() {
    /**
     * Page number sent with each request; it starts at 1 and only load more raises it.
     */
    var page = 1
    /**
     * Number of items asked for in each page.
     */
    val limit = 10
    /**
     * Items the adapter was built over; only the first page of a query fills it.
     */
    var list = arrayListOf<CommentInfo>()
    /**
     * Every item received for the current query, first page and appended pages alike; it is the
     * new list given to the adapter on each append.
     */
    var moreList = arrayListOf<CommentInfo>()

    var adapter: MySendAdapter? = null
    /**
     * Load more sets this, and refresh and the filter button clear it; the handler reads it to
     * choose between appending and building a new adapter.
     */
    var isLoadMore = false
    // Start and end dates of the first page shown, which load more sends again.
    var dates = arrayOf("", "")
    /**
     * Assigned in showDate before the dialog is shown, so its OK button can dismiss it.
     */
    lateinit var dateDialog: Dialog
    /**
     * Replaced on each long press; each of the three buttons in the edit or delete dialog closes
     * it.
     */
    var deleteOrEditDialog: Dialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.my_send_message_layout)
        findViewById<TextView>(R.id.tv_title).text = "我的发布"
        findViewById<ImageView>(R.id.image_right).visibility = View.GONE
        findViewById<ImageView>(R.id.image_right).setImageBitmap(BitmapFactory.decodeResource(this.resources, R.drawable.search))
        findViewById<RecyclerView>(R.id.my_send_recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.my_send_recycler_view).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        findViewById<ImageView>(R.id.image_back).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<ImageView>(R.id.image_right).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

            }
        })
        findViewById<TextView>(R.id.tv_start_time).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                showDate(1)
            }

        })
        findViewById<TextView>(R.id.tv_end_time).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                showDate(2)
            }
        })
        findViewById<Button>(R.id.kan_bt).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val startTime   = findViewById<TextView>(R.id.tv_start_time).text.toString()
                val endTime     = findViewById<TextView>(R.id.tv_end_time).text.toString()
                // Both dates must be picked before the filtered request is sent. It starts again
                // from page 1 with both lists emptied.
                if (startTime == ""){
                    showToastShort("请选择开始时间")
                }else if (endTime == ""){
                    showToastShort("请选择结束时间")
                }else{
                    isLoadMore = false
                    page = 1
                    list.clear()
                    adapter?.notifyDataSetChanged()
                    moreList.clear()
                    dates = arrayOf(startTime, endTime)
                    send.getMySendList(Share.getUid(this@MySendMessageActivity),page,limit,startTime,endTime,handler)
                }
            }

        })
        // The first load sends empty dates, so the list starts unfiltered.
        send.getMySendList(Share.getUid(this),page,limit,"","",handler)
        findViewById<CustomSwipeRefreshView>(R.id.swipe_refresh_layout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                isLoadMore = false
                page = 1
                list.clear()
                moreList.clear()
                adapter?.notifyDataSetChanged()
                // Empty dates here make later load-more pages unfiltered too, even after a date
                // filter was applied.
                dates = arrayOf("", "")
                send.getMySendList(Share.getUid(this@MySendMessageActivity),page,limit,"","",handler)
            }

        })
        findViewById<CustomSwipeRefreshView>(R.id.swipe_refresh_layout).onLoadMore(
            findViewById<RecyclerView>(R.id.my_send_recycler_view),
            object :CustomSwipeRefreshView.OnLoadListener{
                override fun onLoad() {
                    isLoadMore = true
                    // The page is bumped before the request, and the handler undoes it when the
                    // server returns no array. It is asked for with the dates of the first page.
                    page ++
                    send.getMySendList(Share.getUid(this@MySendMessageActivity),page,limit,dates[0],dates[1],handler)
                }

            }
        )
    }

    /**
     * New items are added to moreList, and the adapter gets a callback that compares list against
     * moreList. Rows match by id, contents are never reported as the same, and each changed row
     * carries a Bundle with the new item under the key "name".
     */
    private fun updateData(arr: ArrayList<CommentInfo>) {
        moreList.addAll(arr)
        adapter!!.update(moreList, object : AdapterCallBack<CommentInfo>(list,moreList){
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldList[oldItemPosition].id == newList[newItemPosition].id
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return false
            }

            override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any {
                val bundle = Bundle()
                bundle.putParcelable("name", newList[newItemPosition])
                return bundle
            }
        })
    }

    /**
     * code picks the field to fill: 1 for the start time, 2 for the end time. Any other value
     * closes the dialog without writing anything.
     */
    private fun showDate(code: Int) {
        val c = Calendar.getInstance()
        val dp = DatePicker(this)
        dp.calendarViewShown = false // 隐藏不需要的部分
        // Starts as today's date, so pressing OK without touching the picker still gives a value.
        // Calendar months are zero-based, hence the +1, and the parts are not zero-padded, so
        // month index 2 and day 5 give "-3-5" at the end.
        var str: String = c.get(Calendar.YEAR).toString()+"-"+(c.get(Calendar.MONTH) + 1).toString()+"-"+c.get(Calendar.DAY_OF_MONTH).toString()
        dp.init(c.get(Calendar.YEAR),
            c.get(Calendar.MONTH),
            c.get(Calendar.DAY_OF_MONTH),object : DatePicker.OnDateChangedListener{
                override fun onDateChanged(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
                    // Rebuilt in the same year-month-day form on every change.
                    str = year.toString()+"-"+(month + 1).toString()+"-"+dayOfMonth.toString()
                }
            })
        val builder = AlertDialog.Builder(this)
        builder.setView(dp).setPositiveButton("确定",object : DialogInterface.OnClickListener{
            override fun onClick(p0: DialogInterface?, p1: Int) {
                when(code){
                    1 -> {
                        findViewById<TextView>(R.id.tv_start_time).text = str
                    }
                    2 -> {
                        findViewById<TextView>(R.id.tv_end_time).text   = str
                    }
                }
                dateDialog.dismiss()
            }
        }).setNegativeButton("取消",object : DialogInterface.OnClickListener{
            override fun onClick(p0: DialogInterface?, p1: Int) {
            }
        })
        dateDialog = builder.create()
        dateDialog.show()
    }

    /**
     * Bound to the main looper, so the request callbacks can touch views and the adapter directly.
     */
    private val handler = object : Handler(Looper.getMainLooper()){
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            // Every message is expected to carry the raw response text in obj.
            val obj = msg!!.obj as String
            Log.i("result","result------" + obj)
            // msg.what selects the kind of reply; other values are ignored after logging.
            when(msg.what){
                // my send list result
                Config.GET_MY_SEND_MESSAGE ->{
                    // Stops the refresh spinner for any list reply, whether it holds data or not.
                    findViewById<CustomSwipeRefreshView>(R.id.swipe_refresh_layout).isRefreshing = false
                    val obj = JSONObject(obj)
                    val code = obj.optInt("code")
                    if (code == Config.SUCCESS){
                        val arr = obj.optJSONArray("result")
                        if (arr != null){
                            val arrList = arrayListOf<CommentInfo>()
                            // Each element is read twice: as text for gson, and as a JSON object
                            // for imgarr and son_list, which are copied over only when present.
                            for (i in 0 .. arr.length() - 1) {
                                val str = arr.optString(i)
                                val item = gson.fromJson(str, CommentInfo::class.java)
                                val image = arr.optJSONObject(i).optString("imgarr")
                                // Android's optString gives the text null for a JSON null, so that
                                // text and an empty string both leave image as gson set it.
                                if (image != "" && image != "null"){
                                    item.image = image
                                }
                                val sonList: String = arr.optJSONObject(i).optString("son_list")
                                if (sonList != null && sonList != ""){
                                    item.sonList = sonList
                                }
                                arrList.add(item)
                            }
                            // Load more appends to what is shown, while refresh, the filter and
                            // the first load build a fresh adapter.
                            if (isLoadMore){
                                updateData(arrList)
                            }else{
                                initAdapter(arrList)
                            }
                        }else{
                            showToastShort("无更多数据")
                            // A missing result array means the requested page does not exist.
                            // Stepping back makes the next load-more ask for the same page again
                            // instead of skipping one. A first page has nothing to undo.
                            if (isLoadMore) page--
                        }
                    }else{
                        // Any code other than Config.SUCCESS ends here and leaves the lists and
                        // page as they are.
                        showToastShort("暂无数据")
                    }
                }
                // delete result
                Config.DELETE_MESSAGE -> {
                    val obj = JSONObject(obj)
                    // Only the server's msg is shown; this reply does not change the list.
                    val msg = obj.optString("msg")
                    showToastShort(msg)
                }
            }
        }
    }

    /**
     * Fills moreList with the first page as well, so that updateData appends later pages after it
     * and diffs moreList against list.
     */
    private fun initAdapter(arr: ArrayList<CommentInfo>) {
        list.addAll(arr)
        moreList.addAll(arr)
        adapter = MySendAdapter(this@MySendMessageActivity,list)
        findViewById<RecyclerView>(R.id.my_send_recycler_view).adapter = adapter
        adapter!!.setListener(object : ItemClickListener{
            override fun onItemClick(position: Int) {

            }

            override fun onLongClick(position: Int) {
                // position indexes list, the adapter's backing list.
                val item = list[position]
                // is_out 0 allows edit or delete, 1 means the time for changes has passed, and any
                // other value does nothing.
                if (item.is_out == 0){
                    showDeleteOrEdit(item)
                }else if (item.is_out == 1){
                    showToastShort("已过操作时间")
                }
            }
        })
    }

    private fun showDeleteOrEdit(item: CommentInfo) {
        val builder = AlertDialog.Builder(this)
        val inflate = this.getLayoutInflater().inflate(R.layout.delete_or_edit_dialog, null)
        val tv_edit = inflate.findViewById<TextView>(R.id.tv_edit)
        val tv_delete = inflate.findViewById<TextView>(R.id.tv_delete)
        val tv_close = inflate.findViewById<TextView>(R.id.tv_close)

        tv_edit.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // Passes code 3 and the item as content to SendMessageActivity for editing.
                val intent = Intent(this@MySendMessageActivity, SendMessageActivity::class.java)
                intent.putExtra("code",3)
                intent.putExtra("content",item)
                startActivity(intent)
                deleteOrEditDialog!!.dismiss()
            }
        })

        tv_delete.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // The confirm dialog opens before this dialog is dismissed, and the delete only
                // goes out after the user confirms there.
                showDelete(item)
                deleteOrEditDialog!!.dismiss()
            }

        })

        tv_close.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                deleteOrEditDialog!!.dismiss()
            }
        })

        builder.setView(inflate)
        deleteOrEditDialog = builder.create()
        deleteOrEditDialog!!.show()
    }

    private fun showDelete(item: CommentInfo) {
        AlertDialog.Builder(this)
            .setTitle("提示")
            .setMessage("是否删除该条数据")
            .setPositiveButton("删除",object : DialogInterface.OnClickListener{
                override fun onClick(p0: DialogInterface?, p1: Int) {
                    // The reply returns to the handler as Config.DELETE_MESSAGE.
                    send.delete(item.id,handler)
                }

            })
            .setNegativeButton("取消",object : DialogInterface.OnClickListener{
                override fun onClick(p0: DialogInterface?, p1: Int) {

                }

            }).show()
    }
}
