/*
 * Binds RestPasswordActivity's five views by id into its fields and sets them back to null in
 * unbind. Each lookup throws if its view is missing or of the wrong class. unbind clears target
 * first, so calling it a second time throws.
 */
package com.alrenor.alrenor.auth;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alrenor.alrenor.R;

public class RestPasswordActivity_ViewBinding implements Unbinder {
  private RestPasswordActivity target;

  @UiThread
  public RestPasswordActivity_ViewBinding(RestPasswordActivity target) {
    // Uses the window's decor view as the search root, so the layout must already be set when this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RestPasswordActivity_ViewBinding(RestPasswordActivity target, View source) {
    this.target = target;

    // The quoted text names the field in the exception thrown when the view is missing or of the
    // wrong class.
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'etEmail'", EditText.class);
    target.etNewPassword = Utils.findRequiredViewAsType(source, R.id.new_password, "field 'etNewPassword'", EditText.class);
    target.etConfNewPassword = Utils.findRequiredViewAsType(source, R.id.conf_new_password, "field 'etConfNewPassword'", EditText.class);
    target.vAssign = Utils.findRequiredView(source, R.id.assign, "field 'vAssign'");
    target.vProgress = Utils.findRequiredView(source, R.id.progress_view, "field 'vProgress'");
  }

  @Override
  @CallSuper
  public void unbind() {
    RestPasswordActivity target = this.target;
    // target is null only after a previous unbind, so this guard stops the fields from being
    // cleared twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etEmail = null;
    target.etNewPassword = null;
    target.etConfNewPassword = null;
    target.vAssign = null;
    target.vProgress = null;
  }
}
