/*
 * Runs a home screen that shows a scrolling list of projects, an ad carousel, a comment banner, an
 * unread-message badge, a search box and four tabs of message pages. Views are bound with
 * ButterKnife in onCreateView, and the tab titles must already exist from onCreate by then. Each
 * onResume clears the list and requests it again. Replies to that request and to a search come
 * back as Messages on one main-looper handler. That handler parses the JSON and fills the adapter,
 * the badge, the banner and the carousel, and it also drives the carousel's five-second
 * auto-advance, so clearing it in onDestroyView stops both.
 */
package com.wt.yc.decorate.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder

import com.google.android.material.tabs.TabLayout
import com.google.gson.reflect.TypeToken
import com.wt.yc.decorate.R
import com.wt.yc.decorate.activity.CheckInActivity
import com.wt.yc.decorate.activity.DetailsActivity
import com.wt.yc.decorate.activity.FaActivity
import com.wt.yc.decorate.activity.MainActivity
import com.wt.yc.decorate.activity.MyMessageActivity
import com.wt.yc.decorate.adapter.MainPageAdapter
import com.wt.yc.decorate.adapter.MsgContentFragmentAdapter
import com.wt.yc.decorate.info.CommentInfo
import com.wt.yc.decorate.info.Info
import com.wt.yc.decorate.info.ProInfo
import com.wt.yc.decorate.util.Config
import com.wt.yc.decorate.util.Share
import com.xin.lv.yang.utils.utils.BitmapUtil
import com.xin.lv.yang.utils.utils.ImageUtil

import org.json.JSONObject

/**
 * The code constructor value is held but not read in this class; clicks on list rows come back
 * through MainPageAdapter.OnClick.
 */
class MainFragment3(val code:Int = 0) : ProFragment(),MainPageAdapter.OnClick {

    lateinit var unbinder: Unbinder


    @BindView(R.id.nest_scroll_view)
    lateinit var scrollView: NestedScrollView

    @BindView(R.id.tab_layout)
    lateinit var tabLayout: TabLayout

    @BindView(R.id.view_pager)
    lateinit var viewPager2: ViewPager

    @BindView(R.id.recycler_view)
    lateinit var recyclerView: RecyclerView

    @BindView(R.id.tv_message_num)
    lateinit var tvMessageNum: TextView

    @BindView(R.id.ad_tv_title)
    lateinit var adTvTitle:TextView

    @BindView(R.id.ad_tv_content)
    lateinit var adTvContent:TextView

    @BindView(R.id.ad_tv_time)
    lateinit var adTvTime:TextView

    @BindView(R.id.ad_linear)
    lateinit var adLinear:LinearLayout

    @BindView(R.id.viewpager)
    lateinit var viewPager:ViewPager

    @BindView(R.id.tv_more)
    lateinit var tvMore:TextView

    @BindView(R.id.search_view)
    lateinit var searchView: SearchView

    @BindView(R.id.image_fa)
    lateinit var imageFa:ImageView

    @BindView(R.id.image_check_in)
    lateinit var imageCheckIn:ImageView

    @BindView(R.id.message_layout)
    lateinit var messageLayout:RelativeLayout

    /**
     * Set only by showComment, and read by the banner click, which does nothing while this is
     * still null.
     */
    var indexCommentInfo:CommentInfo?=null

    var adapter2:MsgContentFragmentAdapter?=null

    var names:ArrayList<String>?=null

    val mList= mutableListOf<Int>(0,1,2,3,4,5)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onCreateView, which dereferences names with !!.
        initData()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view=inflater.inflate(R.layout.main_page_layout2,container,false)

        // Binding has to come before initAdapter and initClick, because both read the lateinit
        // view fields at once.
        unbinder= ButterKnife.bind(this,view)

        initAdapter(view)

        initClick(view)

        // The tab pager is built on childFragmentManager, so its pages belong to this fragment.
        // The tabs take their titles from names.
        adapter2= MsgContentFragmentAdapter(childFragmentManager)

        viewPager2.adapter=adapter2

        tabLayout.setupWithViewPager(viewPager2)

        adapter2!!.setNames(names!!)


        return view
    }

    /**
     * The carousel and any reply still on its way go with the view; a new view's onResume asks
     * again.
     */
    override fun onDestroyView() {
        handler.removeCallbacksAndMessages(null)
        unbinder.unbind()
        super.onDestroyView()
    }


    /**
     * Builds the four tab titles in order, and the MsgContentFragmentAdapter takes them through
     * setNames.
     */
    private fun initData(){
        names= arrayListOf<String>()
        names!!.add("项目动态")
        names!!.add("推送消息")
        names!!.add("签到消息")
        names!!.add("罚款信息")
    }


    private fun initClick(view: View){



        // Check-in and fine buttons start different activities, each with its own "code" extra, 1
        // and 2 respectively.
        imageCheckIn.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                var intent=Intent(activity,CheckInActivity::class.java)
                intent.putExtra("code",1)
                startActivity(intent)
            }
        })

        imageFa.setOnClickListener(object :View.OnClickListener{

            override fun onClick(v: View?) {
                var intent=Intent(activity,FaActivity::class.java)
                intent.putExtra("code",2)
                startActivity(intent)
            }
        })

        // Switches the host MainActivity to the section passed as 2 instead of starting a new
        // screen, which throws if the fragment is hosted elsewhere.
        tvMore.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                (activity as MainActivity).show(2)
            }
        })



        // The box is configured expanded with a submit button, restyled, then collapsed, so it
        // starts closed and opens on a tap through the click listener below.
        searchView.setIconified(false)
        searchView.setIconifiedByDefault(false)//设置展开后图标的样式,这里只有两种,一种图标在搜索框外,一种在搜索框内
        searchView.setSubmitButtonEnabled(true)
        val textView=searchView.findViewById<TextView>(androidx.appcompat.R.id.search_src_text)
        if(textView!=null){

            // setTextSize(float) takes scaled pixels, so this follows the user's font scale.
            textView.setTextSize(10f)
        }
        val plate:View? =searchView.findViewById<View>(R.id.search_plate)
        if(plate!=null){
            plate.setBackgroundColor(Color.TRANSPARENT)
        }
        searchView.onActionViewCollapsed()
        searchView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                searchView.onActionViewExpanded()

            }
        })
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener{
            override fun onQueryTextSubmit(query: String?): Boolean {
                Log.i("result","-------$query")
                // An empty submit only shows a hint. Any other query requests page 1 with 20
                // results, and the reply arrives on handler as Config.SEARCH.
                if(query == ""){
                    showToastShort(activity!!,"请输入项目地址,标题,负责人")
                }else{
                    send.search(Share.getUid(activity!!),query,1,20,handler)
                    showLoadDialog(activity!!,"搜索中")
                }

                // Collapsing and hiding the keyboard happen on every submit, valid or not.
                searchView.onActionViewCollapsed()
                //隐藏系统键盘
                val imm =activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(searchView.windowToken, 0)

                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {

                return true
            }

        })

        messageLayout.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(activity!!, MyMessageActivity::class.java))
            }
        })

        adLinear.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Without a comment shown there is no project to open.
                val info=indexCommentInfo ?: return
                var intent=Intent(activity,DetailsActivity::class.java)
                intent.putExtra("name",info.project_id)
                startActivity(intent)
            }
        })

    }



    private fun initAdapter(view:View){

        // Turns off nested-scroll dispatch from the list.
        recyclerView.isNestedScrollingEnabled = false

        recyclerView.layoutManager= LinearLayoutManager(activity)

        recyclerView.addItemDecoration(DividerItemDecoration(activity,DividerItemDecoration.VERTICAL))

        // The adapter receives this fragment's list object, and onClick indexes that same list by
        // position.
        adapter= MainPageAdapter(activity!!,list,this)

        recyclerView.adapter= adapter
    }

    /**
     * Bound to the main looper, so JSON parsing and view updates below run on the UI thread. Each
     * reply is expected as a String in msg.obj, and the loading dialog is removed before parsing.
     */
    private val handler=object :Handler(Looper.getMainLooper()){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when(msg.what){
                Config.SEARCH->{

                    var strResult=(msg.obj) as String
                    removeLoadDialog()

                        jsonSearchResult(strResult)

                }

                Config.GET_PROGRAM_LIST->{
                    val strResult=(msg.obj) as String
                    removeLoadDialog()

                    jsonMainResult(strResult)
                }
                else->{

                }

            }

        }
    }


    var adapter:MainPageAdapter?=null
    //项目列表
    val list=ArrayList<ProInfo>()

    var page=1

    val limit=16


    /**
     * Opens details for the project at that row, passing its id under the "name" extra.
     */
    override fun onClick(position: Int) {
        var intent=Intent(activity,DetailsActivity::class.java)
        intent.putExtra("name",list.get(position).id)
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()

        // Each resume starts over: the view scrolls to the top, page goes back to 1, the list is
        // emptied and shown empty, and then a list request for 16 items goes out, answered on
        // handler as Config.GET_PROGRAM_LIST.
        scrollView.scrollTo(0,0)

        page=1
        list.clear()
        adapter?.notifyDataSetChanged()

        send.getProgramList(Share.getUid(activity!!),page,limit,1,handler)
        showLoadDialog(activity!!,"正在获取")
    }

    private fun jsonSearchResult(str:String){
        Log.i("result","搜索返回------"+str)
        val json=JSONObject(str)
        // A non-success code shows the server's "msg". Success with a missing or empty "result"
        // array shows a no-data hint.
        if(json.optInt("code")==Config.SUCCESS){
            var arr=json.optJSONArray("result")
            if(arr!=null){
                val arrList=ArrayList<ProInfo>()


                for(i in 0 until arr.length()){

                    val obj=arr.optJSONObject(i)

                    // Each entry is mapped twice: Gson fills ProInfo from the whole object, then
                    // the "imgarr" field, itself a JSON array encoded as a string, is parsed
                    // separately into img. For example, "[\"a.jpg\",\"b.jpg\"]" becomes a two-item
                    // list.
                    val proInfo=gson.fromJson<ProInfo>(arr.optString(i),ProInfo::class.java)

                    val stringArr=gson.fromJson<ArrayList<String>>(obj.optString("imgarr"),object : TypeToken<ArrayList<String>>() {}.type)

                    proInfo.img=stringArr
                    arrList.add(proInfo)

                }

                if(arrList.isEmpty()|| arrList.size==0){
                    showToastShort(activity!!,"无搜索的数据")
                }else{
                    // Search results go through updateClearList, while main-list replies use
                    // updateList in showAdapter.
                    adapter!!.updateClearList(arrList)
                }

            }else{
                showToastShort(activity!!,"无搜索的数据")
            }
        }else{
            showToastShort(activity!!,json.optString("msg"))
        }
    }

    private fun jsonMainResult(str:String){
        Log.i("result","主界面数据------"+str)
        val json=JSONObject(str)
        // Unlike search, a non-success code here is dropped with no message, and the list stays
        // empty from onResume.
        if(json.optInt("code")==Config.SUCCESS){
            val obj=json.optJSONObject("result")
            if(obj!=null){

                val msgCount=obj.optInt("msg_count")

                // The badge hides at zero and otherwise shows the raw count, so 3 shows "3" and
                // 120 shows "120".
                if(msgCount==0){
                    tvMessageNum.visibility=View.GONE
                }else{
                    tvMessageNum.visibility=View.VISIBLE
                    tvMessageNum.text=msgCount.toString()
                }

                val adListStr=obj.optString("ad")

                // An absent "ad" key yields "", and a JSON null "null", which skip the pager
                // entirely.
                if(adListStr!=""&&adListStr!="null"){
                    // Parsed with a List<Info> type token and assigned to an ArrayList<Info>.
                    val adList=gson.fromJson<ArrayList<Info>>(adListStr,object : TypeToken<List<Info>>() {}.type)
                    showAd(adList)
                }

                var indexComment=obj.optString("comment")

                // Same "" and "null" check as the ad key. Without a comment, the banner keeps its
                // previous text and indexCommentInfo.
                if(indexComment!=""&&indexComment!="null"){
                    val info=gson.fromJson<CommentInfo>(indexComment,CommentInfo::class.java)
                    showComment(info)
                }

                val arr=obj.optJSONArray("list")

                if(arr!=null){
                    val arrList=ArrayList<ProInfo>()

                    for(i in 0 until arr.length()){
                        val obj=arr.optJSONObject(i)
                        val proInfo=gson.fromJson<ProInfo>(arr.optString(i),ProInfo::class.java)
                        val stringArr=gson.fromJson<ArrayList<String>>(obj.optString("imgarr"),object : TypeToken<ArrayList<String>>() {}.type)
                        proInfo.img=stringArr
                        arrList.add(proInfo)
                    }

                    // A missing "list" array still calls showAdapter with an empty list, so the
                    // adapter is always updated on success.
                    showAdapter(arrList)

                }else{

                    showAdapter(arrayListOf<ProInfo>())
                }

            }
        }
    }

    private fun showComment(info:CommentInfo?){
        indexCommentInfo=info
        // A TextView has to be selected for marquee ellipsizing to scroll.
        adTvContent.setSelected(true)
        adTvTitle.text=info!!.title
        adTvContent.text=info.content
        // create_time is formatted to a date only through BitmapUtil.longToTime, using
        // "yyyy-MM-dd".
        adTvTime.text=BitmapUtil.longToTime(info.create_time,"yyyy-MM-dd")
    }

    /**
     * Builds one FIT_XY ImageView per ad, loading Config.IP joined with its imgurl, and replaces
     * the carousel adapter on each call.
     */
    private fun showAd(list:ArrayList<Info>){

        val arr=ArrayList<ImageView>()
        for(x in list){
            val image=ImageView(activity)
            image.scaleType= ImageView.ScaleType.FIT_XY
            ImageUtil.getInstance().loadImageNoTransformation(activity,image,0,Config.IP+ x.imgurl)
            arr.add(image)
        }


        viewPager.adapter= object : PagerAdapter() {
            override fun getCount(): Int = arr.size

            // The page objects are the ImageViews themselves, so identity comparison is enough,
            // and destroyItem removes the same view that instantiateItem added.
            override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                container.addView(arr[position])
                return arr[position]
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(arr[position])
            }
        }
        // Restarts the auto-advance against the new adapter.
        initRunnable(handler,viewPager)

    }
    var viewpagerRunnable:Runnable?=null

    val TIME=5*1000

    /**
     * The loop runs on the same handler as network replies, which is why onDestroyView's
     * removeCallbacksAndMessages(null) also stops it.
     */
    private fun initRunnable(handler: Handler,viewPager: ViewPager) {
        // drop the pending auto-scroll so only one loop runs
        if(viewpagerRunnable!=null){
            // Removing the previous runnable keeps repeated onResume reloads from stacking several
            // loops that would advance faster.
            handler.removeCallbacks(viewpagerRunnable!!)
        }
        viewpagerRunnable=object : Runnable {
            override fun run() {
                var currentItem=viewPager.getCurrentItem()
                var adapterCount=viewPager.getAdapter()!!.count

                var next=currentItem+1

                // Wraps at the end. With 3 ads on item 2, next is 3, which is not below 3, so the
                // pager returns to item 0.
                if(next>=adapterCount){
                    viewPager.setCurrentItem(0)
                }else{
                    viewPager.setCurrentItem(next)
                }

                // Reposts itself, so the carousel keeps advancing every TIME milliseconds (5000)
                // until the callbacks are removed.
                handler.postDelayed(viewpagerRunnable,TIME.toLong())
            }

        }



        // The first advance waits a full interval after the ads appear.
        handler.postDelayed(viewpagerRunnable,TIME.toLong())
    }

    /**
     * 最新项目动态
     */
    private fun showAdapter(arr:ArrayList<ProInfo>){

        adapter!!.updateList(arr)
    }


}
