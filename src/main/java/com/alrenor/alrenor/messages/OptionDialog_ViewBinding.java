/*
 * A ButterKnife binding that fills OptionDialog's four click-target fields with views found by id,
 * and clears them again in unbind.
 */
package com.alrenor.alrenor.messages;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alrenor.alrenor.R;

public class OptionDialog_ViewBinding implements Unbinder {
  private OptionDialog target;

  @UiThread
  public OptionDialog_ViewBinding(OptionDialog target) {
    // The decor view is the search root here, so this must run after setContentView, or the
    // lookups will not find the ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OptionDialog_ViewBinding(OptionDialog target, View source) {
    this.target = target;

    // findRequiredView throws when the id is absent, and the quoted field name appears in that
    // error.
    target.delete = Utils.findRequiredView(source, R.id.delete, "field 'delete'");
    target.report = Utils.findRequiredView(source, R.id.report, "field 'report'");
    target.exit = Utils.findRequiredView(source, R.id.exit, "field 'exit'");
    target.share = Utils.findRequiredView(source, R.id.share, "field 'share'");
  }

  @Override
  @CallSuper
  public void unbind() {
    OptionDialog target = this.target;
    // Unbinding works only once. A second call throws because target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.delete = null;
    target.report = null;
    target.exit = null;
    target.share = null;
  }
}
