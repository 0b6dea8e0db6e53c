/*
 * Serves a pager whose page count and titles come from the names passed to setNames. The four
 * fragments in list are made once, together with the adapter. getItem returns the fragment at a
 * position after giving it a Bundle with that page's name under "name".
 */
package com.wt.yc.decorate.adapter

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.wt.yc.decorate.fragment.MainProgressFaFragment
import com.wt.yc.decorate.fragment.MainProgressFragment
import com.wt.yc.decorate.fragment.MessageFragment2
import com.wt.yc.decorate.fragment.MessageFragment3
import com.wt.yc.decorate.fragment.ProFragment

class MsgContentFragmentAdapter (fm: FragmentManager) : FragmentPagerAdapter(fm) {

    val list: List<Fragment> = arrayListOf<ProFragment>(MainProgressFragment(), MessageFragment2(2), MessageFragment3(3), MainProgressFaFragment())
    private val names = ArrayList<String>()

    fun setNames(datas: ArrayList<String>) {
        names.clear()
        names.addAll(datas)
        notifyDataSetChanged()
    }


    override fun getItem(position: Int): Fragment {
        val fragment = list[position]
        val bundle = Bundle()
        bundle.putString("name", names[position])
        fragment.arguments = bundle
        return fragment
    }

    override fun getCount(): Int {
        return names.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Names longer than 15 characters are cut to their first 15 plus "...", so a 20-character
        // name becomes an 18-character title.
        return when (val s = names[position]) {
            null -> ""
            else -> if (s.length > 15) s.substring(0, 15) + "..." else s
        }
    }
}
