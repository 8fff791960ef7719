/*
 * Binds ForgotFragment's email, progress and form views by id, and sends clicks on forgot_password
 * to submit. The constructor must run after the layout is inflated. unbind must be called at most
 * once, when the fragment's view goes away.
 */
package com.alrenor.alrenor.auth;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AutoCompleteTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alrenor.alrenor.R;

/**
 * Sets the recovery form's view fields and wires the forgot_password button to submit. unbind
 * clears them, and calling it a second time throws.
 */
public class ForgotFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, and the check in unbind uses that to reject a second call.
   */
  private ForgotFragment target;

  private View viewForgotPassword;

  @UiThread
  public ForgotFragment_ViewBinding(final ForgotFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing, and the error message includes the quoted
    // description.
    target.mEmailView = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEmailView'", AutoCompleteTextView.class);
    target.mProgressView = Utils.findRequiredView(source, R.id.progress_view, "field 'mProgressView'");
    target.mLoginFormView = Utils.findRequiredView(source, R.id.login_form, "field 'mLoginFormView'");
    view = Utils.findRequiredView(source, R.id.forgot_password, "method 'submit'");
    viewForgotPassword = view;
    // The debouncing listener drops a repeat click that arrives before its reset has run on the
    // main thread, so one tap cannot submit twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ForgotFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so a second unbind hits the check and throws.
    this.target = null;

    target.mEmailView = null;
    target.mProgressView = null;
    target.mLoginFormView = null;

    // Removing the listener means the button no longer holds a reference to the fragment through
    // the anonymous class.
    viewForgotPassword.setOnClickListener(null);
    viewForgotPassword = null;
  }
}
