/*
 * Connects nine fields of an account settings fragment to views found under a given root, and
 * clears them again. The constructor looks up each id and assigns it, throwing if a view is absent
 * or, for the typed lookups, of the wrong class. unbind nulls every field and the stored target,
 * so the fragment's references stop pointing at the views.
 */
package com.alrenor.alrenor.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alrenor.alrenor.R;

public class AccountFragment_ViewBinding implements Unbinder {
  private AccountFragment target;

  @UiThread
  public AccountFragment_ViewBinding(AccountFragment target, View source) {
    this.target = target;

    target.etEmail = Utils.findRequiredViewAsType(source, R.id.ET_email, "field 'etEmail'", EditText.class);
    target.etUsername = Utils.findRequiredViewAsType(source, R.id.ET_username, "field 'etUsername'", EditText.class);
    // etPassword is looked up without a type, so no EditText check is made for it, unlike the
    // email and username fields.
    target.etPassword = Utils.findRequiredView(source, R.id.ET_password, "field 'etPassword'");
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'ivAvatar'", ImageView.class);
    target.progressView = Utils.findRequiredView(source, R.id.progress_view, "field 'progressView'");
    target.progressViewImage = Utils.findRequiredView(source, R.id.progress_view_image, "field 'progressViewImage'");
    target.vServerOverLoad = Utils.findRequiredView(source, R.id.v_severOverLoad, "field 'vServerOverLoad'");
    target.vTryAgain = Utils.findRequiredView(source, R.id.tv_tryAgain, "field 'vTryAgain'");
    target.edit = Utils.findRequiredView(source, R.id.edit, "field 'edit'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountFragment target = this.target;
    // The target is nulled first, so a repeated unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etEmail = null;
    target.etUsername = null;
    target.etPassword = null;
    target.ivAvatar = null;
    target.progressView = null;
    target.progressViewImage = null;
    target.vServerOverLoad = null;
    target.vTryAgain = null;
    target.edit = null;
  }
}
