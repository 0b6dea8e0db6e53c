/*
 * Shows the home screen: a list of projects, an ad carousel, a banner for the latest comment, an
 * unread-message badge, a search box and four tabs in a second pager. Each onResume resets the
 * list and requests the first page. Replies arrive as messages on a main-looper handler, which
 * closes the loading dialog and passes the reply text to a parser. The main parser fills the
 * badge, carousel, banner and list, while the search parser replaces the list rows. The carousel's
 * auto-advance runnable is posted on that same handler, so onDestroyView drops it together with
 * any reply that has not yet arrived.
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

import java.util.ArrayList

import org.json.JSONObject

class MainFragment:ProFragment(),MainPageAdapter.OnClick {
    var adapter2: MsgContentFragmentAdapter? = null
    /**
     * Tab titles for viewPager2. They are built in onCreate and read with !! in onCreateView, so
     * initData has to run first.
     */
    var names: ArrayList<String>? = null
    @BindView(R.id.viewpager)
    lateinit var viewPager: ViewPager
    @BindView(R.id.adTvContent)
    lateinit var adTvContent:TextView
    @BindView(R.id.adTvTitle)
    lateinit var adTvTitle:TextView
    @BindView(R.id.adTvTime)
    lateinit var adTvTime:TextView
    @BindView(R.id.adLinear)
    lateinit var adLinear:LinearLayout
    @BindView(R.id.homeCheckIn)
    lateinit var imageCheckIn:ImageView
    @BindView(R.id.homeFa)
    lateinit var imageFa:ImageView
    @BindView(R.id.tab_layout)
    lateinit var tabLayout:TabLayout
    @BindView(R.id.viewpager_2)
    lateinit var viewPager2: ViewPager
    @BindView(R.id.tv_more)
    lateinit var tvMore:TextView
    @BindView(R.id.recycler_view)
    lateinit var recyclerView: RecyclerView
    @BindView(R.id.messageLayout)
    lateinit var messageLayout: RelativeLayout
    @BindView(R.id.homeSearch)
    lateinit var searchView: SearchView
    @BindView(R.id.nest_scroll_view)
    lateinit var scrollView: NestedScrollView
    @BindView(R.id.tv_message_num)
    lateinit var tvMessageNum:TextView
    val mList: MutableList<Int> = mutableListOf(0,1,2,3,4,5)
    var viewpagerRunnable: Runnable?=null
    lateinit var unbinder: Unbinder
    var adapter:MainPageAdapter?=null
    val list=ArrayList<ProInfo>()
    /**
     * Page number sent with the list request; onResume sets it back to 1 before each request.
     */
    var page=1
    val limit=16
    /**
     * Comment last passed to showComment; adLinear's click listener reads its project_id.
     */
    var indexCommentInfo:CommentInfo?=null
    /**
     * Bound to the main looper, so both parsers touch views on the UI thread. msg.obj is cast to
     * String, so the code sending these replies must put the response text there.
     */
    private val handler= object : Handler(Looper.getMainLooper()){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when(msg.what){
                //请求主界面数据
                Config.GET_PROGRAM_LIST -> {
                    val str = msg.obj as String
                    removeLoadDialog()
                    jsonMainResult(str)
                }
                //搜索结果
                Config.SEARCH->{
                    val str=msg.obj as String
                    removeLoadDialog()
                    jsonSearchResult(str)
                }
            }
        }
    }

    /**
     * Called by MainPageAdapter with a row position. That position indexes this fragment's list,
     * which is the list handed to the adapter in initAdapter, and the row's id is passed on as the
     * "name" extra.
     */
    override fun onClick(position: Int) {
        val intent= Intent(activity, DetailsActivity::class.java)
        intent.putExtra("name",list[position].id)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initData()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view=inflater.inflate(R.layout.main_page_layout2,container,false)
        // Binding must come before initAdapter and initClick, which read lateinit view fields that
        // stay unset until ButterKnife assigns them.
        unbinder=ButterKnife.bind(this,view)
        initAdapter(view)
        initClick(view)
        // Uses childFragmentManager because the tab pages are nested inside this fragment.
        adapter2= MsgContentFragmentAdapter(childFragmentManager)
        viewPager2.adapter=adapter2
        tabLayout.setupWithViewPager(viewPager2)
        adapter2!!.setNames(names!!)
        return view
    }

    private fun initData(){
        names= ArrayList()
        names!!.add("项目动态")
        names!!.add("推送消息")
        names!!.add("签到消息")
        names!!.add("罚款信息")
    }

    private fun initClick(view:View){
        imageCheckIn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view:View) {
                val intent=Intent(activity, CheckInActivity::class.java)
                intent.putExtra("code",1)
                startActivity(intent)
            }
        })

        imageFa.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view:View) {
                val intent=Intent(activity, FaActivity::class.java)
                intent.putExtra("code",2)
                startActivity(intent)
            }
        })

        tvMore.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view:View) {
                //通知主页切换页面
                (activity as MainActivity).show(2)
            }
        })

        // These three calls keep the text field and submit button showing. onActionViewCollapsed
        // below then folds the box, and a click expands it again.
        searchView.isIconified=false
        searchView.setIconifiedByDefault(false)
        searchView.isSubmitButtonEnabled = true
        //找到文本设置字体大小
        val textView=searchView.findViewById<TextView>(R.id.search_src_text)
        // The ids are looked up inside SearchView's own layout; the ?. skips styling if a lookup
        // returns null.
        textView?.textSize=10f
        //修改搜索框没有选中时的背景颜色
        val plate=searchView.findViewById<View>(R.id.search_plate)
        plate?.setBackgroundColor(Color.TRANSPARENT)
        searchView.onActionViewCollapsed()
        //点击时展开搜索框
        searchView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view:View) {
                searchView.onActionViewExpanded()
            }
        })
        //搜索监听
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query:String?):Boolean {
                Log.i("result","-------$query")
                // Only the empty string is refused. In that case the hint toast appears instead of
                // a request, and no loading dialog is shown.
                if (query!=""){
                    val send=send
                    // The reply comes back on handler as a Config.SEARCH message and is handled by
                    // jsonSearchResult. The query is sent along with the values 1 and 20.
                    send.search(Share.getUid(activity!!),query,1,20,handler)
                    showLoadDialog(activity!!,"搜索中")
                }else{
                    showToastShort(activity!!,"请输入项目地址,标题,负责人")
                }
                // Collapsing the box and hiding the keyboard happen on both branches. Returning
                // true tells SearchView that the submit has been handled.
                searchView.onActionViewCollapsed()
                //隐藏键盘
                val manager= activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                manager.hideSoftInputFromWindow(searchView.windowToken,0)
                return true
            }

            override fun onQueryTextChange(newText:String?):Boolean {
                // Typing does nothing until submit.
                return true
            }

        })

        messageLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view:View) {
                startActivity(Intent(activity!!, MyMessageActivity::class.java))
            }
        })

        adLinear.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Opens the project of the comment last shown by showComment; without one there
                // is nothing to open.
                val info=indexCommentInfo ?: return
                val intent=Intent(activity, DetailsActivity::class.java)
                intent.putExtra("name",info.project_id)
                startActivity(intent)
            }
        })
    }

    private fun initAdapter(view:View){
        // Turning off nested scrolling lets the outer NestedScrollView move the list together with
        // the header content, instead of the list scrolling by itself.
        recyclerView.isNestedScrollingEnabled=false
        recyclerView.layoutManager= LinearLayoutManager(activity)
        recyclerView.addItemDecoration(DividerItemDecoration(activity,DividerItemDecoration.VERTICAL))
        adapter=MainPageAdapter(activity!!, list,this)
        recyclerView.adapter=adapter
    }

    override fun onResume(){
        super.onResume()
        // Every return to the screen starts again from the top with an empty list. The cleared
        // rows are notified before the request, so stale rows are gone while the loading dialog
        // shows.
        scrollView.scrollTo(0,0)
        page=1
        list.clear()
        adapter?.notifyDataSetChanged()
        val send=send
        // Asks for page 1 with a limit of 16 and the value 1. The reply arrives as
        // Config.GET_PROGRAM_LIST.
        send.getProgramList(Share.getUid(activity!!),page,limit,1,handler)
        showLoadDialog(activity!!,"正在获取")
    }

    private fun jsonSearchResult(str:String){
        Log.i("result","搜索返回------$str")
        val json=JSONObject(str)
        // Any code other than Config.SUCCESS shows the server's msg text as a toast.
        if(json.optInt("code")==Config.SUCCESS){
            val array=json.optJSONArray("result")
            if (array!=null){
                val list=ArrayList<ProInfo>()
                val size=array.length()
                for (i in 0 until size){
                    val item=array.optJSONObject(i)
                    // Each element is parsed twice: once whole into ProInfo, and once through its
                    // "imgarr" field into the img list. optString returns the JSON text of that
                    // field whether it holds an array or a string, so gson can read either form.
                    val itemJson=array.optString(i)
                    val info=gson.fromJson(itemJson,ProInfo::class.java)
                    val img=item.optString("imgarr")
                    info.img=gson.fromJson(img,object : TypeToken<ArrayList<String>>() {}.type)
                    list.add(info)
                }
                // A success reply with an empty or missing array gives the same "no data" toast
                // and leaves the current rows as they are.
                if (list.isNullOrEmpty()||list.size==0){
                    showToastShort(activity!!,"无搜索的数据")
                }else{
                    // A fresh list is built here, and the results reach the screen only through
                    // updateClearList.
                    adapter!!.updateClearList(list)
                }
            }else{
                showToastShort(activity!!,"无搜索的数据")
            }
        }else{
            val msg=json.optString("msg")
            showToastShort(activity!!,msg)
        }
    }

    private fun jsonMainResult(str:String){
        Log.i("result","主界面数据------$str")
        val json=JSONObject(str)
        // When the code is not Config.SUCCESS, or result is missing, nothing on screen changes and
        // no message is shown.
        if(json.optInt("code")==Config.SUCCESS){
            val result=json.optJSONObject("result")
            if(result!=null){
                val msgCount=result.optInt("msg_count")
                // optInt gives 0 for a missing key, so an absent count also hides the badge. A
                // count of 3 shows the text "3".
                if(msgCount==0){
                    tvMessageNum.visibility=View.GONE
                }else{
                    tvMessageNum.visibility=View.VISIBLE
                    tvMessageNum.text =msgCount.toString()
                }
                val ad=result.optString("ad")
                // A JSON null gives the text "null", which means no ads as an absent key does.
                if(ad!=""&&ad!="null"){
                    val adList=gson.fromJson<ArrayList<Info>>(ad,object : TypeToken<List<Info>>() {}.type)
                    showAd(adList)
                }
                val comment=result.optString("comment")
                if(comment!=""&&comment!="null"){
                    val commentInfo=gson.fromJson(comment,CommentInfo::class.java)
                    showComment(commentInfo)
                }
                // A missing "list" array still calls showAdapter, with an empty list.
                val array=result.optJSONArray("list")
                if (array!=null){
                    val list=ArrayList<ProInfo>()
                    val size=array.length()
                    for (j in 0 until size){
                        val item=array.optJSONObject(j)
                        val itemJson=array.optString(j)
                        val info=gson.fromJson(itemJson,ProInfo::class.java)
                        val img=item.optString("imgarr")
                        info.img=gson.fromJson(img,object : TypeToken<ArrayList<String>>() {}.type)
                        list.add(info)
                    }
                    showAdapter(list)
                }else{
                    showAdapter(ArrayList())
                }
            }
        }
    }

    private fun showComment(commentInfo:CommentInfo?){
        indexCommentInfo=commentInfo
        adTvContent.isSelected=true
        // commentInfo cannot be null here, because jsonMainResult only calls this after parsing a
        // non-empty comment string.
        adTvTitle.text=commentInfo!!.title
        adTvContent.text=commentInfo.content
        // create_time is formatted as a date only, with no time of day.
        adTvTime.text=BitmapUtil.longToTime(commentInfo.create_time,"yyyy-MM-dd")
    }

    private fun showAd(list:ArrayList<Info>){
        //轮播图
        val imageList=ArrayList<ImageView>()
        // Builds one ImageView per ad. Each image is loaded from Config.IP followed by the ad's
        // imgurl.
        for (info in list){
            //轮播图片
            val view=ImageView(activity)
            view.scaleType=ImageView.ScaleType.FIT_XY
            ImageUtil.getInstance().loadImageNoTransformation(activity,view,0,Config.IP+info.imgurl)
            imageList.add(view)
        }
        // A new adapter is made on every call, so each main reply replaces the whole carousel.
        // Pages reuse the stored views by position instead of inflating new ones.
        viewPager.adapter=object : PagerAdapter() {
            override fun getCount(): Int {
                return imageList.size
            }

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                // instantiateItem returns the ImageView itself, so a page matches its key only
                // when both are the same object.
                return view==`object`
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val imageView=imageList[position]
                container.addView(imageView)
                return imageView
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(imageList[position])
            }
        }
        // Starts, or restarts, the auto-advance once the new adapter is in place.
        initRunnable(handler,viewPager)
    }

    /**
     * Carousel delay in milliseconds.
     */
    val TIME=5000
    private fun initRunnable(handler:Handler, viewPager: ViewPager){
        // Removes the runnable from an earlier showAd first. Without this, each resume would add
        // another timer, and the pages would advance several times per interval.
        viewpagerRunnable?.let { handler.removeCallbacks(it) }
        viewpagerRunnable=object : Runnable {
            override fun run() {
                val current=viewPager.currentItem
                val size=viewPager.adapter!!.count
                // Wraps around at the end. With 3 images, position 2 gives 3 >= 3, so the pager
                // goes back to 0. Otherwise it moves one page forward.
                if((current+1)>=size){
                    viewPager.currentItem=0
                }else{
                    viewPager.currentItem=current+1
                }
                // The runnable posts itself again, so it keeps running until onDestroyView or the
                // next initRunnable removes it.
                handler.postDelayed(viewpagerRunnable, TIME.toLong())
            }
        }
        handler.postDelayed(viewpagerRunnable, TIME.toLong())
    }

    private fun showAdapter(arr:ArrayList<ProInfo>){
        adapter!!.updateList(arr)
    }

    /**
     * The carousel and any reply still on its way go with the view; a new view's onResume asks
     * again.
     */
    override fun onDestroyView() {
        // A null token matches every callback and message on this handler.
        handler.removeCallbacksAndMessages(null)
        unbinder.unbind()
        super.onDestroyView()
    }
}
