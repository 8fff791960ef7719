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
 * Binds the sent list, its empty, progress and overload views, and the refresh container.
 */
public class SentMessageFragment_ViewBinding implements Unbinder {
  private SentMessageFragment target;

  @UiThread
  public SentMessageFragment_ViewBinding(SentMessageFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", RecyclerView.class);
    target.inProgressIndicator = Utils.findRequiredView(source, R.id.progress_view, "field 'inProgressIndicator'");
    target.emptyView = Utils.findRequiredView(source, R.id.empty_list, "field 'emptyView'");
    target.swipeContainer = Utils.findRequiredViewAsType(source, R.id.swipeContainer, "field 'swipeContainer'", SwipeRefreshLayout.class);
    target.vServerOverLoad = Utils.findRequiredView(source, R.id.v_severOverLoad, "field 'vServerOverLoad'");
    target.vProgressOverload = Utils.findRequiredView(source, R.id.overload_progressView, "field 'vProgressOverload'");
    target.vTryAgain = Utils.findRequiredView(source, R.id.tv_tryAgain, "field 'vTryAgain'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SentMessageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.inProgressIndicator = null;
    target.emptyView = null;
    target.swipeContainer = null;
    target.vServerOverLoad = null;
    target.vProgressOverload = null;
    target.vTryAgain = null;
  }
}
