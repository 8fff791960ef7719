/*
 * Connects a user row holder's five fields to views inside the row layout, and later disconnects
 * them. The constructor looks up each id under the given root and assigns it, failing if a view is
 * missing or, for the typed lookups, is not the expected class. unbind clears every field and the
 * stored target.
 */
package com.alrenor.alrenor.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alrenor.alrenor.R;

public class UserAdapterNative$UserViewHolder_ViewBinding implements Unbinder {
  private UserAdapterNative.UserViewHolder target;

  @UiThread
  public UserAdapterNative$UserViewHolder_ViewBinding(UserAdapterNative.UserViewHolder target,
      View source) {
    this.target = target;

    target.tvText = Utils.findRequiredViewAsType(source, R.id.content, "field 'tvText'", TextView.class);
    target.tvSubdomain = Utils.findRequiredViewAsType(source, R.id.subdomain, "field 'tvSubdomain'", TextView.class);
    // rootView and load are looked up without a type, so any view class satisfies them; the
    // adapter only needs click listeners and visibility on them.
    target.rootView = Utils.findRequiredView(source, R.id.root_view, "field 'rootView'");
    target.load = Utils.findRequiredView(source, R.id.load, "field 'load'");
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'ivAvatar'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserAdapterNative.UserViewHolder target = this.target;
    // A null target means unbind already ran; repeating it throws rather than silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvText = null;
    target.tvSubdomain = null;
    target.rootView = null;
    target.load = null;
    target.ivAvatar = null;
  }
}
