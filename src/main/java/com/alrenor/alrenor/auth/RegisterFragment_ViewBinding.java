/*
 * Binds the registration fragment's layout views to the fragment's fields and attaches its two
 * click handlers, then undoes all of it in unbind. The constructor looks up every view by id under
 * source. The email sign-in button and the already-have-account view keep their own references
 * here, because unbind needs them to detach the listeners. unbind can run only once: it nulls
 * target first, and a later call throws.
 */
package com.alrenor.alrenor.auth;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alrenor.alrenor.R;

public class RegisterFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled in; it is set to null by unbind, which is how a repeated
   * unbind is detected.
   */
  private RegisterFragment target;

  private View viewEmailSignInButton;

  private View viewAlreadyHaveAccount;

  @UiThread
  public RegisterFragment_ViewBinding(final RegisterFragment target, View source) {
    this.target = target;

    View view;
    // A required lookup throws if no view with this id exists under source or if it is not of the
    // given class; the quoted text names the field in that error.
    target.mEmailView = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEmailView'", AutoCompleteTextView.class);
    target.mPasswordView = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPasswordView'", EditText.class);
    target.mConfPassword = Utils.findRequiredViewAsType(source, R.id.conf_password, "field 'mConfPassword'", EditText.class);
    target.mUsername = Utils.findRequiredViewAsType(source, R.id.username, "field 'mUsername'", EditText.class);
    target.mProgressView = Utils.findRequiredView(source, R.id.progress_view, "field 'mProgressView'");
    target.mLoginFormView = Utils.findRequiredView(source, R.id.login_form, "field 'mLoginFormView'");
    target.mNotification = Utils.findRequiredViewAsType(source, R.id.notification_CB, "field 'mNotification'", CheckBox.class);
    target.mTermsCB = Utils.findRequiredViewAsType(source, R.id.terms_CB, "field 'mTermsCB'", CheckBox.class);
    target.vTerms = Utils.findRequiredView(source, R.id.terms_TV, "field 'vTerms'");
    // One view is both the signupBtn field and the register click target. It is also kept in
    // viewEmailSignInButton so unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.email_sign_in_button, "field 'signupBtn' and method 'register'");
    target.signupBtn = view;
    viewEmailSignInButton = view;
    // The debouncing listener drops a second tap that arrives in the same burst, so a quick double
    // tap does not call register twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.register();
      }
    });
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", EditText.class);
    // This view is bound only for its click handler; the fragment has no field for it.
    view = Utils.findRequiredView(source, R.id.already_have_account, "method 'openLoginFragment'");
    viewAlreadyHaveAccount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openLoginFragment();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterFragment target = this.target;
    // Clearing target before anything else makes a second unbind fail here instead of touching
    // already-cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmailView = null;
    target.mPasswordView = null;
    target.mConfPassword = null;
    target.mUsername = null;
    target.mProgressView = null;
    target.mLoginFormView = null;
    target.mNotification = null;
    target.mTermsCB = null;
    target.vTerms = null;
    target.signupBtn = null;
    target.mName = null;

    // The anonymous listeners capture target, so removing them stops the views from keeping the
    // fragment reachable after unbinding.
    viewEmailSignInButton.setOnClickListener(null);
    viewEmailSignInButton = null;
    viewAlreadyHaveAccount.setOnClickListener(null);
    viewAlreadyHaveAccount = null;
  }
}
