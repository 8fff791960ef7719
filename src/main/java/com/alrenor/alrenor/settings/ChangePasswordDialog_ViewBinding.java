/*
 * Connects the password dialog's seven fields to views in its window and clears them again. The
 * one-argument constructor uses the dialog window's decor view as the search root. The
 * two-argument constructor looks up each id and assigns it, throwing if a view is missing or, for
 * the three password fields, is not an EditText. unbind nulls every field and the stored target.
 */
package com.alrenor.alrenor.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alrenor.alrenor.R;

public class ChangePasswordDialog_ViewBinding implements Unbinder {
  private ChangePasswordDialog target;

  @UiThread
  public ChangePasswordDialog_ViewBinding(ChangePasswordDialog target) {
    // The decor view exists only once the dialog has content, so ButterKnife.bind(this) in
    // ChangePasswordDialog is called after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangePasswordDialog_ViewBinding(ChangePasswordDialog target, View source) {
    this.target = target;

    // submit, exit, cancel and progress_view are looked up as plain views, because the dialog only
    // sets click listeners, enabled state or visibility on them.
    target.submit = Utils.findRequiredView(source, R.id.submit, "field 'submit'");
    target.exit = Utils.findRequiredView(source, R.id.exit, "field 'exit'");
    target.cancel = Utils.findRequiredView(source, R.id.cancel, "field 'cancel'");
    target.vProgress = Utils.findRequiredView(source, R.id.progress_view, "field 'vProgress'");
    target.etCurrentPassword = Utils.findRequiredViewAsType(source, R.id.current_password, "field 'etCurrentPassword'", EditText.class);
    target.etNewPassword = Utils.findRequiredViewAsType(source, R.id.new_password, "field 'etNewPassword'", EditText.class);
    target.etConfPassword = Utils.findRequiredViewAsType(source, R.id.conf_new_password, "field 'etConfPassword'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangePasswordDialog target = this.target;
    // A second unbind finds a null target and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.submit = null;
    target.exit = null;
    target.cancel = null;
    target.vProgress = null;
    target.etCurrentPassword = null;
    target.etNewPassword = null;
    target.etConfPassword = null;
  }
}
