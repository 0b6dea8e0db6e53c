/*
 * Builds every page's ImageView up front in onCreate, starting each image load as it goes. It then
 * hands the finished list to an anonymous PagerAdapter that only attaches and detaches those same
 * instances, so the page count is fixed by the extra at launch.
 */
package com.wt.yc.decorate.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.wt.yc.decorate.R
import com.wt.yc.decorate.util.Config
import com.xin.lv.yang.utils.utils.ImageUtil

/**
 * Picture viewer: one page per entry of the "list" extra. Entries are server paths relative to
 * Config.IP or http URLs, the same rule as ImageAdapter.
 */
class ShowPicActivity : ProActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.show_pic_layout)
        findViewById<TextView>(R.id.tv_title).text = "查看图片"
        findViewById<ImageView>(R.id.image_back).setOnClickListener { finish() }
        // A missing extra falls back to an empty list, which leaves the pager with zero pages
        // rather than failing.
        val list = intent.getStringArrayListExtra("list") ?: ArrayList()
        val imageList = ArrayList<ImageView>()
        for (s in list) {
            val imageView = ImageView(this)
            // The prefix test also passes https URLs; a relative entry such as "upload/a.jpg" is
            // appended to Config.IP unchanged.
            val url = if (s.startsWith("http")) s else Config.IP + s
            ImageUtil.getInstance().loadImageNoTransformation2(this, imageView, 0, url)
            imageList.add(imageView)
        }
        findViewById<ViewPager>(R.id.show_pic_view_pager).adapter = object : PagerAdapter() {
            override fun getCount(): Int {
                return imageList.size
            }

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view == `object`
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val imageView = imageList[position]
                container.addView(imageView)
                return imageView
            }

            // Detaching here lets instantiateItem add the same instance again later, since a view
            // still attached to a parent cannot be added to another.
            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(imageList[position])
            }
        }
    }
}
