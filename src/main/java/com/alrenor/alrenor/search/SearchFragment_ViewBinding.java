/*
 * Finds SearchFragment's search box, clear button, result list and status views by id under a
 * root, and nulls them again in unbind. The constructor assigns all nine fields before returning,
 * or throws at the first missing one, leaving the fields before it set. unbind can be called once,
 * after which the fields are null.
 */
package com.alrenor.alrenor.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alrenor.alrenor.R;

/**
 * Binds the search box, the result list and its empty, progress and overload views by id.
 */
public class SearchFragment_ViewBinding implements Unbinder {
  private SearchFragment target;

  @UiThread
  public SearchFragment_ViewBinding(SearchFragment target, View source) {
    this.target = target;

    // The typed lookups throw IllegalStateException naming the field when the view found under
    // this id is not of the given class.
    target.clear = Utils.findRequiredViewAsType(source, R.id.clear, "field 'clear'", ImageView.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.etSearch, "field 'etSearch'", EditText.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", RecyclerView.class);
    // From here on each field keeps the plain View type, so any view class can carry these ids.
    target.emptyView = Utils.findRequiredView(source, R.id.empty_list, "field 'emptyView'");
    target.inProgressIndicator = Utils.findRequiredView(source, R.id.progress_view, "field 'inProgressIndicator'");
    target.searchBox = Utils.findRequiredView(source, R.id.search_box, "field 'searchBox'");
    target.vServerOverLoad = Utils.findRequiredView(source, R.id.v_severOverLoad, "field 'vServerOverLoad'");
    target.vTryAgain = Utils.findRequiredView(source, R.id.tv_tryAgain, "field 'vTryAgain'");
    target.vProgressOverload = Utils.findRequiredView(source, R.id.overload_progressView, "field 'vProgressOverload'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.clear = null;
    target.etSearch = null;
    target.recyclerView = null;
    target.emptyView = null;
    target.inProgressIndicator = null;
    target.searchBox = null;
    target.vServerOverLoad = null;
    target.vTryAgain = null;
    target.vProgressOverload = null;
  }
}
