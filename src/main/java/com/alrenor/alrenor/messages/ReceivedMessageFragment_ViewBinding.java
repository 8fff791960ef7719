/*
 * Links ReceivedMessageFragment's list, status views and refresh container to views found by id
 * under a root, and sets them back to null in unbind. The constructor must run on the UI thread
 * once the layout is inflated. After unbind the fragment must not touch these fields, and calling
 * unbind again throws.
 */
package com.alrenor.alrenor.messages;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alrenor.alrenor.R;

/**
 * Binds the received list, its empty, progress and overload views, and the refresh container.
 */
public class ReceivedMessageFragment_ViewBinding implements Unbinder {
  private ReceivedMessageFragment target;

  @UiThread
  public ReceivedMessageFragment_ViewBinding(ReceivedMessageFragment target, View source) {
    this.target = target;

    // A missing id, or for the typed lookups a view of another class, throws IllegalStateException
    // at bind time with a message that names the field.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", RecyclerView.class);
    target.emptyView = Utils.findRequiredView(source, R.id.empty_list, "field 'emptyView'");
    target.vProgressOverload = Utils.findRequiredView(source, R.id.overload_progressView, "field 'vProgressOverload'");
    target.inProgressIndicator = Utils.findRequiredView(source, R.id.progress_view, "field 'inProgressIndicator'");
    target.vTryAgain = Utils.findRequiredView(source, R.id.tv_tryAgain, "field 'vTryAgain'");
    target.vServerOverLoad = Utils.findRequiredView(source, R.id.v_severOverLoad, "field 'vServerOverLoad'");
    target.swipeContainer = Utils.findRequiredViewAsType(source, R.id.swipeContainer, "field 'swipeContainer'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReceivedMessageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first lets the check above reject a repeat call.
    this.target = null;

    target.recyclerView = null;
    target.emptyView = null;
    target.vProgressOverload = null;
    target.inProgressIndicator = null;
    target.vTryAgain = null;
    target.vServerOverLoad = null;
    target.swipeContainer = null;
  }
}
