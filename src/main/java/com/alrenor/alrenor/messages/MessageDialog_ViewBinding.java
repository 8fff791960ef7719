/*
 * Fills MessageDialog's six view fields by id from a root view and sets them back to null on
 * unbind.
 */
package com.alrenor.alrenor.messages;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alrenor.alrenor.R;

public class MessageDialog_ViewBinding implements Unbinder {
  private MessageDialog target;

  @UiThread
  public MessageDialog_ViewBinding(MessageDialog target) {
    // With no root view given, views are searched in the dialog window's decor view, so the
    // dialog's content must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MessageDialog_ViewBinding(MessageDialog target, View source) {
    this.target = target;

    // findRequiredView throws when the id is missing, and the message names the field that could
    // not be bound.
    target.noInternetIcn = Utils.findRequiredView(source, R.id.no_internet_icn, "field 'noInternetIcn'");
    target.successfulIcn = Utils.findRequiredView(source, R.id.successful_icn, "field 'successfulIcn'");
    target.ok = Utils.findRequiredView(source, R.id.ok, "field 'ok'");
    target.cancel = Utils.findRequiredView(source, R.id.cancel, "field 'cancel'");
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'tvDesc'", TextView.class);
    target.tvTitlrDesc = Utils.findRequiredViewAsType(source, R.id.desc_title, "field 'tvTitlrDesc'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageDialog target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.noInternetIcn = null;
    target.successfulIcn = null;
    target.ok = null;
    target.cancel = null;
    target.tvDesc = null;
    target.tvTitlrDesc = null;
  }
}
