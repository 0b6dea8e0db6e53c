// Stand-in for the utility library's AdapterCallBack: a DiffUtil.Callback over an old and a new
// list; subclasses compare the items.
package com.xin.lv.yang.utils.adapter;

import androidx.recyclerview.widget.DiffUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class AdapterCallBack<T> extends DiffUtil.Callback {

    public List<T> oldList;
    public ArrayList<T> newList;

    public AdapterCallBack(List<T> oldList, ArrayList<T> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList == null ? 0 : oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList == null ? 0 : newList.size();
    }
}
