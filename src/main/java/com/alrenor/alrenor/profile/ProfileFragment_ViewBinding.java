/*
 * Sets ProfileFragment's header and list view fields from views found by id under a root, and
 * nulls them in unbind. Binding runs once, in the constructor on the UI thread, and unbind undoes
 * it once. A second unbind throws IllegalStateException because the target is already gone.
 */
package com.alrenor.alrenor.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alrenor.alrenor.R;

/**
 * Binds the profile header (name, link, avatar, message count) and the list views by id.
 */
public class ProfileFragment_ViewBinding implements Unbinder {
  private ProfileFragment target;

  @UiThread
  public ProfileFragment_ViewBinding(ProfileFragment target, View source) {
    this.target = target;

    // Every lookup throws IllegalStateException naming the field if its id is missing under
    // source. The typed ones also throw if the view is not of the given class, so the fragment can
    // use these fields without null or cast checks.
    target.swipeContainer = Utils.findRequiredViewAsType(source, R.id.swipeContainer, "field 'swipeContainer'", SwipeRefreshLayout.class);
    target.inProgressIndicator = Utils.findRequiredView(source, R.id.progress_view, "field 'inProgressIndicator'");
    target.emptyView = Utils.findRequiredView(source, R.id.empty_list, "field 'emptyView'");
    target.link = Utils.findRequiredViewAsType(source, R.id.link, "field 'link'", TextView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'avatar'", ImageView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", RecyclerView.class);
    target.tvMessageCount = Utils.findRequiredViewAsType(source, R.id.message_count, "field 'tvMessageCount'", TextView.class);
    // load stays a plain View, so the layout may give this id to a view of any class.
    target.load = Utils.findRequiredView(source, R.id.load, "field 'load'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeContainer = null;
    target.inProgressIndicator = null;
    target.emptyView = null;
    target.link = null;
    target.avatar = null;
    target.username = null;
    target.recyclerView = null;
    target.tvMessageCount = null;
    target.load = null;
  }
}
