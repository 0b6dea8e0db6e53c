/*
 * Shows the title of each ProInfo item in a row built from the platform's simple_spinner_item
 * layout. getView reuses the recycled row when it is given one, otherwise inflates a new one, and
 * then fills that row's text view from list at the position.
 */
package com.wt.yc.decorate.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.wt.yc.decorate.R
import com.wt.yc.decorate.info.ProInfo

class MyAdapter(mcontext: Context, resource: Int, list: List<ProInfo>) : ArrayAdapter<ProInfo>(mcontext, resource, list) {

    /**
     * Rows are read from this list, which ArrayAdapter also counts.
     */
    internal var list: List<ProInfo> = list
    /**
     * getView uses this context to get the inflater for new rows.
     */
    internal var mcontext: Context = mcontext

    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {
        var cv = convertView
        if (cv == null) {
            cv = LayoutInflater.from(mcontext).inflate(android.R.layout.simple_spinner_item, viewGroup, false)
        }
        // The platform row's text view.
        val view = cv!!.findViewById<TextView>(android.R.id.text1)
        val info = list[position]
        view.text = info.title
        return cv
    }


}
