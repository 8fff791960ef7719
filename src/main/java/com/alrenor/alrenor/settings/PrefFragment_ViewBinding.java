/*
 * Assigns each annotated PrefFragment view field the view with its id inside the inflated settings
 * layout, and sets those fields back to null on unbind. The constructor runs when
 * PrefFragment.onCreateView calls ButterKnife.bind(this, view), which is before any listener there
 * touches the fields.
 */
package com.alrenor.alrenor.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alrenor.alrenor.R;

public class PrefFragment_ViewBinding implements Unbinder {
  private PrefFragment target;

  @UiThread
  public PrefFragment_ViewBinding(PrefFragment target, View source) {
    this.target = target;

    // findRequiredView throws if the id is missing from the layout, and the quoted field name
    // appears in that error. The AsType variants also check the view's class.
    target.account = Utils.findRequiredView(source, R.id.account, "field 'account'");
    target.language = Utils.findRequiredViewAsType(source, R.id.language, "field 'language'", TextView.class);
    target.notificationSound = Utils.findRequiredViewAsType(source, R.id.notifcation_sound, "field 'notificationSound'", Switch.class);
    target.notificationPreview = Utils.findRequiredViewAsType(source, R.id.notifcation_preview, "field 'notificationPreview'", Switch.class);
    target.emailNotification = Utils.findRequiredViewAsType(source, R.id.email_notifications, "field 'emailNotification'", Switch.class);
    target.allowAnonymousMessages = Utils.findRequiredViewAsType(source, R.id.allow_anonymous_messages, "field 'allowAnonymousMessages'", Switch.class);
    target.appearInSearch = Utils.findRequiredViewAsType(source, R.id.appear_in_search, "field 'appearInSearch'", Switch.class);
    target.about = Utils.findRequiredView(source, R.id.about, "field 'about'");
    target.logout = Utils.findRequiredView(source, R.id.logout, "field 'logout'");
    target.progressView = Utils.findRequiredView(source, R.id.progress_view, "field 'progressView'");
    target.facebook = Utils.findRequiredView(source, R.id.facebook, "field 'facebook'");
    target.twitter = Utils.findRequiredView(source, R.id.twitter, "field 'twitter'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PrefFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping each reference lets the fragment's old views be garbage-collected while the
    // fragment itself lives on.
    target.account = null;
    target.language = null;
    target.notificationSound = null;
    target.notificationPreview = null;
    target.emailNotification = null;
    target.allowAnonymousMessages = null;
    target.appearInSearch = null;
    target.about = null;
    target.logout = null;
    target.progressView = null;
    target.facebook = null;
    target.twitter = null;
  }
}
