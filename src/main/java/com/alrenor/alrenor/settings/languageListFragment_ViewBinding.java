/*
 * Assigns the fragment's lvLanguages field from the lan_list view in the inflated layout, and
 * clears it again on unbind.
 */
package com.alrenor.alrenor.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alrenor.alrenor.R;

public class languageListFragment_ViewBinding implements Unbinder {
  private languageListFragment target;

  @UiThread
  public languageListFragment_ViewBinding(languageListFragment target, View source) {
    this.target = target;

    // ButterKnife throws if lan_list is absent from the source view or is not a ListView.
    target.lvLanguages = Utils.findRequiredViewAsType(source, R.id.lan_list, "field 'lvLanguages'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    languageListFragment target = this.target;
    // Unbinding works only once, because target is nulled just below; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvLanguages = null;
  }
}
