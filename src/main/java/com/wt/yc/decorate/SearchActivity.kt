/*
 * Shows a list of ProInfo items passed in through the intent under "data", under a fixed search
 * title. Tapping an item opens DetailsActivity for that item. initData runs after setContentView
 * because it looks up views from that layout.
 */
package com.wt.yc.decorate

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.wt.yc.decorate.activity.DetailsActivity
import com.wt.yc.decorate.activity.ProActivity
import com.wt.yc.decorate.adapter.MainPageAdapter
import com.wt.yc.decorate.info.ProInfo

class SearchActivity : ProActivity(){

    var list: ArrayList<ProInfo> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search_list_layout)
        initData()
    }

    private fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "搜索"
        findViewById<ImageView>(R.id.image_back).setOnClickListener {
            finish()
        }
        // The extra must be present, since a missing list throws on the non-null assertion.
        list = intent.getParcelableArrayListExtra("data")!!
        findViewById<RecyclerView>(R.id.recycle_view_parent).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycle_view_parent).adapter =
            MainPageAdapter(this,list,object : MainPageAdapter.OnClick{
                override fun onClick(position: Int) {
                    // The tapped item's id is sent under the key "name", and position indexes the
                    // same list that was given to the adapter.
                    startActivity(Intent(this@SearchActivity,DetailsActivity::class.java).putExtra("name",list[position].id))
                }
            })
    }
}
