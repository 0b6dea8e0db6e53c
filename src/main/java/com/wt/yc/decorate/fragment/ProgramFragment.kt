/*
 * Shows a paged list of ProInfo items, loaded through send.getProgramList, with pull-to-refresh
 * and load-more. initView builds the list and asks for page 1, and every response comes back to
 * handler on the main thread. The handler parses the JSON into ProInfo objects and passes them to
 * updateData. updateData adds them to moreList and diffs them against arr, the list the adapter
 * was built with. Refresh resets page and both lists, load-more moves to the next page, and
 * tapping a row opens DetailsActivity.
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
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder

import com.google.gson.reflect.TypeToken
import com.wt.yc.decorate.R
import com.wt.yc.decorate.activity.DetailsActivity
import com.wt.yc.decorate.adapter.MainPageAdapter
import com.wt.yc.decorate.info.ProInfo
import com.wt.yc.decorate.util.Config
import com.wt.yc.decorate.util.Share
import com.xin.lv.yang.utils.adapter.AdapterCallBack
import com.xin.lv.yang.utils.view.CustomSwipeRefreshView

import org.json.JSONObject

class ProgramFragment : ProFragment(), MainPageAdapter.OnClick {

    @BindView(R.id.pro_refresh_view)
    lateinit var refreshView: CustomSwipeRefreshView
    lateinit var recyclerView: RecyclerView
    var unbinder: Unbinder? = null
    var adapter: MainPageAdapter? = null
    /**
     * The page number starts at 1. It goes back down by one when a response has no list, so the
     * next load-more asks for the same page again.
     */
    var page = 1
    val limit = 30
    /**
     * Bound to the main looper so responses can touch views; only messages with what == Config.GET_PROGRAM_LIST are
     * handled.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg!!.what == Config.GET_PROGRAM_LIST) {
                // The loading dialog and the refresh spinner are closed before parsing, so they
                // stop even when the response code is not a success.
                removeLoadDialog()
                Log.e("handleMessage", msg.toString())
                refreshView.setRefreshing(false)
                val json = (msg.obj as String)
                val jsonObject = JSONObject(json)
                if (jsonObject.optInt("code") == Config.SUCCESS) {
                    val result = jsonObject.optJSONObject("result")
                    if (result != null) {
                        val list = result.optJSONArray("list")
                        if (list != null) {
                            val data = ArrayList<ProInfo>()
                            for (i in 0 until list.length()) {
                                // Each item is read twice. Gson maps the whole object into
                                // ProInfo, then the imgarr value is read as text and parsed on its
                                // own as a JSON array of strings. For example, ["a.jpg","b.jpg"]
                                // becomes a two-element img list.
                                val json = list.optJSONObject(i)
                                val itemJson = list.optString(i)
                                val info = gson.fromJson(itemJson, ProInfo::class.java)
                                val img = json.optString("imgarr")
                                val imgList = gson.fromJson<ArrayList<String>>(img, object : TypeToken<ArrayList<String>>() {

                                }.type)
                                info.img = imgList
                                data.add(info)
                            }
                            updateData(data)
                        } else {
                            // The result has no list, which is taken to mean there are no more
                            // pages.
                            showToastShort(activity!!, "无更多数据")
                            page--
                        }
                    }
                } else {
                    // A non-success code only shows a toast, and page is not rolled back.
                    showToastShort(activity!!, "暂无数据")
                }

            }
        }
    }
    var arr: ArrayList<ProInfo> = ArrayList()
    var moreList: ArrayList<ProInfo> = ArrayList()
    /**
     * The position indexes arr, the list backing the adapter, and the item's id is sent under the
     * extra key "name".
     */
    override fun onClick(position: Int) {
        val intent = Intent(activity, DetailsActivity::class.java)
        intent.putExtra("name", arr[position].id)
        startActivity(intent)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.program_fragment_layout, container, false)
        unbinder = ButterKnife.bind(this, view)
        initView(view)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // ButterKnife bindings made in onCreateView are released here.
        unbinder?.unbind()
    }

    private fun initView(view: View) {
        val tip = view.findViewById<ImageView>(R.id.layout_tip_iv)
        val title = view.findViewById<TextView>(R.id.layout_title_tv)
        val query = view.findViewById<ImageView>(R.id.layout_query_iv)
        tip.visibility = View.GONE
        title.text = "项目列表"
        query.visibility = View.GONE

        tip.setOnClickListener {

        }
        recyclerView = view.findViewById<RecyclerView>(R.id.progrom_recycler_view)
        val manager = LinearLayoutManager(activity)
        recyclerView.layoutManager = manager
        val item = DividerItemDecoration(activity, OrientationHelper.VERTICAL)
        recyclerView.addItemDecoration(item)
        // The adapter is created over arr before the first request, so updateData always finds a
        // non-null adapter.
        showAdapter(arr)
        page = 1
        arr.clear()
        moreList.clear()
        adapter?.notifyDataSetChanged()
        // The 2 is passed unchanged on every request, both here and in the refresh and load-more
        // calls.
        send.getProgramList(Share.getUid(activity!!), page, limit, 2, handler)
        showLoadDialog(activity!!, "获取中")
        refreshView.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Refresh starts from page 1 and empties both lists, so the next response rebuilds
                // the list from scratch.
                page = 1
                arr.clear()
                moreList.clear()
                adapter!!.notifyDataSetChanged()
                send.getProgramList(Share.getUid(activity!!), page, limit, 2, handler)
            }
        })
        refreshView.onLoadMore(recyclerView, object : CustomSwipeRefreshView.OnLoadListener {
            override fun onLoad() {
                // Load-more only fires once arr holds at least two items, so it cannot run before
                // the first page has shown.
                if (arr.size >= 2) {
                    page++
                    send.getProgramList(Share.getUid(activity!!), page, limit, 2, handler)
                }
            }
        })
    }

    /**
     * moreList builds up every page received since the last reset. The diff callback gets arr as
     * the old list and moreList as the new one, and rows are matched by id.
     */
    private fun updateData(it: java.util.ArrayList<ProInfo>) {
        moreList.addAll(it)
        adapter!!.update(moreList, object : AdapterCallBack<ProInfo>(arr, moreList) {
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldList[oldItemPosition].id == newList[newItemPosition].id
            }

            override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
                val b = Bundle()
                // The payload carries the new item under "name" for a partial rebind of the row.
                b.putParcelable("name", moreList[newItemPosition])
                return b
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // Always false, so every row whose id matches is reported as changed and gets the
                // payload above.
                return false
            }
        })
    }

    private fun showAdapter(arr: ArrayList<ProInfo>) {
        // The fragment is passed as the click listener, so row taps reach onClick.
        adapter = MainPageAdapter(activity!!, arr, this)
        recyclerView.adapter = adapter
    }
}
