/*
 * Binds nine view fields of PostMessageActivity from a root view by id and clears them in unbind.
 * Either constructor ends in the two-argument one, which accepts any root that holds these ids.
 * Once unbind has run, the activity's fields are null and a second unbind throws.
 */
package com.alrenor.alrenor.messages;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alrenor.alrenor.R;

/**
 * Finds the post screen's views. Each lookup throws if the id is missing or the view has the
 * wrong type.
 */
public class PostMessageActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared in unbind, which tests it to refuse a repeat.
   */
  private PostMessageActivity target;

  @UiThread
  public PostMessageActivity_ViewBinding(PostMessageActivity target) {
    // Binds against the window's decor view, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PostMessageActivity_ViewBinding(PostMessageActivity target, View source) {
    this.target = target;

    // Plain findRequiredView keeps progress as a View, so any view class may carry this id. The
    // typed lookups below also throw IllegalStateException when the view found is not of the named
    // class.
    target.progress = Utils.findRequiredView(source, R.id.progress_view, "field 'progress'");
    target.profile = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'profile'", ImageView.class);
    target.tvUsername = Utils.findRequiredViewAsType(source, R.id.username, "field 'tvUsername'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", EditText.class);
    target.send = Utils.findRequiredViewAsType(source, R.id.send, "field 'send'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", ImageView.class);
    target.toolbarContainer = Utils.findRequiredViewAsType(source, R.id.toolbar_container, "field 'toolbarContainer'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PostMessageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Released before the fields are nulled, so this binding no longer refers to the activity.
    this.target = null;

    target.progress = null;
    target.profile = null;
    target.tvUsername = null;
    target.title = null;
    target.message = null;
    target.send = null;
    target.toolbar = null;
    target.back = null;
    target.toolbarContainer = null;
  }
}
