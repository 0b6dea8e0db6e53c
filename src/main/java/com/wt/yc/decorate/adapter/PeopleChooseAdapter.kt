/*
 * Shows ProInfo entries as rows that each have a title and a check box, with the box state taken
 * from the entry's checkCode on every full bind.
 */
package com.wt.yc.decorate.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.wt.yc.decorate.R
import com.wt.yc.decorate.info.ProInfo

import java.util.ArrayList

class PeopleChooseAdapter(context: Context, list: ArrayList<ProInfo>) : BaseAdapter<ProInfo>(context, list) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view = inflater.inflate(R.layout.people_choose_item, parent, false)
        return VH(view)
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var vh = holder as VH
        var itemInfo = list[position]
        vh.tvText.text = itemInfo.title
        // Any checkCode other than 1 ticks the box, e.g. 0 ticks it and 1 leaves it clear.
        vh.checkBox.isChecked = itemInfo.checkCode != 1
    }

    /**
     * Both fields are ready once the constructor runs, because ButterKnife.bind fills them in
     * init.
     */
    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        @BindView(R.id.tv_text)
        lateinit var tvText: TextView

        @BindView(R.id.item_check_box1)
        lateinit var checkBox: CheckBox

        init {
            ButterKnife.bind(this, view)
        }


    }
}
