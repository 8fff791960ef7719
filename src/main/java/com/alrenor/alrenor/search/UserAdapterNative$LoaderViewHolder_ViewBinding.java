/*
 * Connects the footer row holder's fields to views inside the footer item layout, and later
 * disconnects them. The constructor looks up each id under the given root view and stores the
 * result in the holder, failing if a required view is missing or has the wrong type. unbind sets
 * those fields back to null.
 */
package com.alrenor.alrenor.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alrenor.alrenor.R;

public class UserAdapterNative$LoaderViewHolder_ViewBinding implements Unbinder {
  private UserAdapterNative.LoaderViewHolder target;

  @UiThread
  public UserAdapterNative$LoaderViewHolder_ViewBinding(UserAdapterNative.LoaderViewHolder target,
      View source) {
    this.target = target;

    target.RLFooter = Utils.findRequiredViewAsType(source, R.id.footer, "field 'RLFooter'", RelativeLayout.class);
    target.vLoadMore = Utils.findRequiredView(source, R.id.load_more, "field 'vLoadMore'");
  }

  @Override
  @CallSuper
  public void unbind() {
    UserAdapterNative.LoaderViewHolder target = this.target;
    // The target is cleared before the fields are, so a second unbind call throws instead of
    // running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.RLFooter = null;
    target.vLoadMore = null;
  }
}
