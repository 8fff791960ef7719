/*
 * Looks up the footer holder's two views by resource id in the inflated footer layout, and drops
 * both references on unbind. A missing id, or a footer view that is not a RelativeLayout, makes
 * the lookup throw an exception that names the field.
 */
package com.alrenor.alrenor.messages;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alrenor.alrenor.R;

public class ReceivedMessagesAdapterNative$LoaderViewHolder_ViewBinding implements Unbinder {
  private ReceivedMessagesAdapterNative.LoaderViewHolder target;

  @UiThread
  public ReceivedMessagesAdapterNative$LoaderViewHolder_ViewBinding(
      ReceivedMessagesAdapterNative.LoaderViewHolder target, View source) {
    this.target = target;

    target.RLFooter = Utils.findRequiredViewAsType(source, R.id.footer, "field 'RLFooter'", RelativeLayout.class);
    target.vLoadMore = Utils.findRequiredView(source, R.id.load_more, "field 'vLoadMore'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ReceivedMessagesAdapterNative.LoaderViewHolder target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing target before the fields makes a second unbind call hit the exception above instead
    // of silently passing.
    this.target = null;

    target.RLFooter = null;
    target.vLoadMore = null;
  }
}
