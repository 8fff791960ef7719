/*
 * Binds WebDialog's web view by id. unbind nulls the field and throws if it is called a second
 * time.
 */
package com.alrenor.alrenor.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alrenor.alrenor.R;

/**
 * Binds WebDialog's web view by id.
 */
public class WebDialog_ViewBinding implements Unbinder {
  private WebDialog target;

  @UiThread
  public WebDialog_ViewBinding(WebDialog target) {
    // Uses the dialog window's decor view as the root for the lookup, so it must run after the
    // dialog's content is set, or webview is not found and the binding throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WebDialog_ViewBinding(WebDialog target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a second unbind hits the null check and throws.
    this.target = null;

    target.webView = null;
  }
}
