/*
 * Wires fifteen views of MainFragment's layout into its fields on construction and releases them
 * in unbind. Each lookup goes through ButterKnife's Utils with the root view passed in and casts
 * to the declared field type. The fragment reads these fields between the two calls. unbind must
 * follow construction and must not be called twice.
 */
package com.wt.yc.decorate.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.SearchView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.wt.yc.decorate.R;

/**
 * Binds fifteen view fields of MainFragment. The set of fields matches MainFragment3's binding
 * exactly, so layout changes must keep these ids in both.
 */
public final class MainFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind, which uses it to detect a repeated call.
   */
  private MainFragment target;

  @UiThread
  public MainFragment_ViewBinding(MainFragment target, View source) {
    this.target = target;

    // Lookups run in declaration order, so the first missing or mistyped id stops the rest and
    // leaves later fields unset.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.tvMore = Utils.findRequiredViewAsType(source, R.id.tv_more, "field 'tvMore'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    // The id nest_scroll_view must resolve to an androidx NestedScrollView; a plain ScrollView
    // there would fail the cast.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.nest_scroll_view, "field 'scrollView'", NestedScrollView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.homeSearch, "field 'searchView'", SearchView.class);
    target.imageCheckIn = Utils.findRequiredViewAsType(source, R.id.homeCheckIn, "field 'imageCheckIn'", ImageView.class);
    target.imageFa = Utils.findRequiredViewAsType(source, R.id.homeFa, "field 'imageFa'", ImageView.class);
    target.messageLayout = Utils.findRequiredViewAsType(source, R.id.messageLayout, "field 'messageLayout'", RelativeLayout.class);
    target.tvMessageNum = Utils.findRequiredViewAsType(source, R.id.tv_message_num, "field 'tvMessageNum'", TextView.class);
    target.adTvTitle = Utils.findRequiredViewAsType(source, R.id.adTvTitle, "field 'adTvTitle'", TextView.class);
    target.adTvContent = Utils.findRequiredViewAsType(source, R.id.adTvContent, "field 'adTvContent'", TextView.class);
    target.adTvTime = Utils.findRequiredViewAsType(source, R.id.adTvTime, "field 'adTvTime'", TextView.class);
    target.adLinear = Utils.findRequiredViewAsType(source, R.id.adLinear, "field 'adLinear'", LinearLayout.class);
    // TabLayout here comes from the Material components library, and the layout must use that
    // class under tab_layout.
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.viewPager2 = Utils.findRequiredViewAsType(source, R.id.viewpager_2, "field 'viewPager2'", ViewPager.class);
  }

  @Override
  public void unbind() {
    MainFragment target = this.target;
    // Throws when unbind is called a second time, since the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled but the views themselves are left untouched; only the fragment's
    // references go away.
    target.viewPager = null;
    target.tvMore = null;
    target.recyclerView = null;
    target.scrollView = null;
    target.searchView = null;
    target.imageCheckIn = null;
    target.imageFa = null;
    target.messageLayout = null;
    target.tvMessageNum = null;
    target.adTvTitle = null;
    target.adTvContent = null;
    target.adTvTime = null;
    target.adLinear = null;
    target.tabLayout = null;
    target.viewPager2 = null;
  }
}
