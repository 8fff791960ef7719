/*
 * Binds LoginFragment's inputs, sign-in button, progress view and logo by id, and sends the
 * register and forgot link clicks to the fragment's methods. The sign-in button is bound only as a
 * field, so its click is handled elsewhere. unbind nulls every bound field and detaches both
 * listeners.
 */
package com.alrenor.alrenor.auth;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alrenor.alrenor.R;

/**
 * Sets the login form's view fields and wires the register and forgot links to their click
 * handlers. unbind clears them, and calling it a second time throws.
 */
public class LoginFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which blocks a second unbind.
   */
  private LoginFragment target;

  private View viewRegister;

  private View viewForgot;

  @UiThread
  public LoginFragment_ViewBinding(final LoginFragment target, View source) {
    this.target = target;

    View view;
    // Every lookup here is required: a missing id throws when the binding is built, not later when
    // the field is used.
    target.mEmailView = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEmailView'", AutoCompleteTextView.class);
    target.mPasswordView = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPasswordView'", EditText.class);
    // No listener is set here. Only the field is assigned.
    target.mEmailSignInButton = Utils.findRequiredViewAsType(source, R.id.email_sign_in_button, "field 'mEmailSignInButton'", Button.class);
    target.mProgressView = Utils.findRequiredView(source, R.id.progress_view, "field 'mProgressView'");
    target.logo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logo'", ImageView.class);
    // The description names the method, so an error for a missing id points at
    // openRegisterFragment.
    view = Utils.findRequiredView(source, R.id.register, "method 'openRegisterFragment'");
    viewRegister = view;
    // Debounced, so a quick double tap opens the register screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openRegisterFragment();
      }
    });
    // Same pattern as register, with a separate view field, so unbind can detach this listener as
    // well.
    view = Utils.findRequiredView(source, R.id.forgot, "method 'forgot'");
    viewForgot = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgot();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled first, so a repeated unbind throws instead of nulling the fields again.
    this.target = null;

    target.mEmailView = null;
    target.mPasswordView = null;
    target.mEmailSignInButton = null;
    target.mProgressView = null;
    target.logo = null;

    // Both listeners are removed, so neither link keeps a reference to the fragment after unbind.
    viewRegister.setOnClickListener(null);
    viewRegister = null;
    viewForgot.setOnClickListener(null);
    viewForgot = null;
  }
}
