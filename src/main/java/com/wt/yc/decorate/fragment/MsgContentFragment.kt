/*
 * Shows the string passed as the "name" argument in a text view inflated from
 * fragment_msg_content2. ButterKnife binds that text view and a RecyclerView when the view is
 * created. onCreate must read the argument first, because onCreateView writes it into tvContent.
 */
package com.wt.yc.decorate.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.wt.yc.decorate.R
import com.wt.yc.decorate.adapter.MainPageAdapter
import com.wt.yc.decorate.info.ProInfo

class MsgContentFragment : Fragment(), MainPageAdapter.OnClick {
    private var name: String? = null
    @BindView(R.id.txt_content)
    lateinit var tvContent: TextView
    var adapter: MainPageAdapter? = null
    override fun onClick(position: Int) {
        TODO("not implemented")
    }

    @BindView(R.id.recycler_view)
    lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // arguments!! requires a bundle at creation; a bundle without "name" gets the fallback
        // text below.
        name = arguments!!.getString("name")
        if (name == null)
            name = "参数非法"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_msg_content2, container, false)
        // Must run before tvContent is used, since ButterKnife sets this lateinit field.
        ButterKnife.bind(this, view)
        tvContent.text = name
        return view
    }

    val list = ArrayList<ProInfo>()


}
