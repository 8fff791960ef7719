/*
 * Assigns the fragment's tab strip and RtlViewPager from the given root by id, and nulls both
 * again in unbind, which may be called only once.
 */
package com.alrenor.alrenor.messages;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alrenor.alrenor.R;
import com.booking.rtlviewpager.RtlViewPager;

/**
 * Binds the message tabs and their pager by id.
 */
public class MessageTabsFragment_ViewBinding implements Unbinder {
  private MessageTabsFragment target;

  @UiThread
  public MessageTabsFragment_ViewBinding(MessageTabsFragment target, View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    // The typed lookup also throws if the view with this id is not an RtlViewPager, for instance a
    // plain ViewPager.
    target.pager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'pager'", RtlViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageTabsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.pager = null;
  }
}
