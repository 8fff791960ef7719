/*
 * Fills the message row holder's eight view fields from the inflated row layout by resource id,
 * and nulls them all when unbound. The constructor must run on the UI thread against a view that
 * contains every id. The body and date views are type-checked as TextView and TimeSinceTextView,
 * and any missing or mismatched view throws an exception naming its field. Unbind works once per
 * binding and throws if called again.
 */
package com.alrenor.alrenor.messages;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alrenor.alrenor.R;

import sa.dalroren.timesincetextview.TimeSinceTextView;

public class ReceivedMessagesAdapterNative$RecievedViewHolder_ViewBinding implements Unbinder {
  private ReceivedMessagesAdapterNative.RecievedViewHolder target;

  @UiThread
  public ReceivedMessagesAdapterNative$RecievedViewHolder_ViewBinding(
      ReceivedMessagesAdapterNative.RecievedViewHolder target, View source) {
    this.target = target;

    target.tvText = Utils.findRequiredViewAsType(source, R.id.body, "field 'tvText'", TextView.class);
    target.rootView = Utils.findRequiredView(source, R.id.root_view, "field 'rootView'");
    // The date view is cast to the library type because the adapter calls setDate on it, which a
    // plain TextView lacks.
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.date_TV, "field 'tvDate'", TimeSinceTextView.class);
    target.delete = Utils.findRequiredView(source, R.id.delete, "field 'delete'");
    target.report = Utils.findRequiredView(source, R.id.report, "field 'report'");
    target.share = Utils.findRequiredView(source, R.id.share, "field 'share'");
    target.block = Utils.findRequiredView(source, R.id.block, "field 'block'");
    target.favorite = Utils.findRequiredView(source, R.id.favorite, "field 'favorite'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ReceivedMessagesAdapterNative.RecievedViewHolder target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The target is nulled first so that a repeated unbind is detected by the null check.
    this.target = null;

    target.tvText = null;
    target.rootView = null;
    target.tvDate = null;
    target.delete = null;
    target.report = null;
    target.share = null;
    target.block = null;
    target.favorite = null;
  }
}
