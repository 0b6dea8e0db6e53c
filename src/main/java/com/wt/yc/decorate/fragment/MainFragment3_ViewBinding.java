/*
 * Fills fifteen view fields of a MainFragment3 from its inflated layout and nulls them again on
 * unbind. Data flows one way: the constructor reads views by id from source and writes them into
 * the fragment's package-visible fields. The fragment then uses those fields until unbind drops
 * them. Construction must come before unbind, and unbind may run only once.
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
 * Binds the same fifteen view fields and ids as MainFragment's binding, for MainFragment3.
 */
public final class MainFragment3_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind; a null value means the bindings are gone.
   */
  private MainFragment3 target;

  @UiThread
  public MainFragment3_ViewBinding(MainFragment3 target, View source) {
    this.target = target;

    // Both viewPager and viewPager2 are plain ViewPager views, told apart only by the ids
    // viewpager and viewpager_2.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.tvMore = Utils.findRequiredViewAsType(source, R.id.tv_more, "field 'tvMore'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.nest_scroll_view, "field 'scrollView'", NestedScrollView.class);
    // The cast targets the appcompat SearchView, so a layout that places the framework SearchView
    // under homeSearch fails here with IllegalStateException.
    target.searchView = Utils.findRequiredViewAsType(source, R.id.homeSearch, "field 'searchView'", SearchView.class);
    target.imageCheckIn = Utils.findRequiredViewAsType(source, R.id.homeCheckIn, "field 'imageCheckIn'", ImageView.class);
    target.imageFa = Utils.findRequiredViewAsType(source, R.id.homeFa, "field 'imageFa'", ImageView.class);
    target.messageLayout = Utils.findRequiredViewAsType(source, R.id.messageLayout, "field 'messageLayout'", RelativeLayout.class);
    target.tvMessageNum = Utils.findRequiredViewAsType(source, R.id.tv_message_num, "field 'tvMessageNum'", TextView.class);
    target.adTvTitle = Utils.findRequiredViewAsType(source, R.id.adTvTitle, "field 'adTvTitle'", TextView.class);
    target.adTvContent = Utils.findRequiredViewAsType(source, R.id.adTvContent, "field 'adTvContent'", TextView.class);
    target.adTvTime = Utils.findRequiredViewAsType(source, R.id.adTvTime, "field 'adTvTime'", TextView.class);
    target.adLinear = Utils.findRequiredViewAsType(source, R.id.adLinear, "field 'adLinear'", LinearLayout.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.viewPager2 = Utils.findRequiredViewAsType(source, R.id.viewpager_2, "field 'viewPager2'", ViewPager.class);
  }

  @Override
  public void unbind() {
    // A local copy lets the field be cleared first, so a second call sees null and throws instead
    // of nulling the fields twice.
    MainFragment3 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releasing each view reference here keeps the fragment from holding the old view tree after
    // its view is torn down.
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
