/*
 * MainActivity_ViewBinding is built with the activity and its root view. It looks each view up by
 * id and stores three of them in the activity's fields. It attaches click listeners that call the
 * activity's showDialogAutoStartManager or fakeClick. It also keeps its own references to the
 * three clickable views, because unbind needs them to detach the listeners after the activity's
 * fields are cleared.
 */
package com.ralbevik.weatherapps2019;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Connects the loading overlay, auto-start warning and dark background of MainActivity to its
 * fields, and the two fake views and the warning icon to its click handlers. unbind() clears them
 * and may be called only once.
 */
public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; this is the only thing that tells unbind whether it
   * has already run.
   */
  private MainActivity target;

  /**
   * Kept only so unbind can remove this view's listener; the same holds for the two views below.
   */
  private View autoStartWarningView;

  private View fakeView1;

  private View fakeView2;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.mProgressLoading = Utils.findRequiredViewAsType(source, R.id.progress_loading, "field 'mProgressLoading'", FrameLayout.class);
    // This view is both a field and a click target, so it is looked up once without a cast and
    // cast separately; the description names both uses for the error raised when the id is absent.
    view = Utils.findRequiredView(source, R.id.iv_warning_auto_start_manager, "field 'ivWarningAutoStartManager' and method 'showDialogAutoStartManager'");
    target.ivWarningAutoStartManager = Utils.castView(view, R.id.iv_warning_auto_start_manager, "field 'ivWarningAutoStartManager'", AppCompatImageView.class);
    autoStartWarningView = view;
    // The debouncing listener ignores clicks that arrive while one is still being handled, so one
    // tap cannot open the dialog twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showDialogAutoStartManager();
      }
    });
    target.ivDarkBackground = Utils.findRequiredViewAsType(source, R.id.iv_dark_background, "field 'ivDarkBackground'", ImageView.class);
    // The two fake views have no activity field; they are bound only for their click handler.
    view = Utils.findRequiredView(source, R.id.fake_view_1, "method 'fakeClick'");
    fakeView1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.fakeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.fake_view_2, "method 'fakeClick'");
    fakeView2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.fakeClick();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // Nulling target below makes any second call fail here instead of touching the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressLoading = null;
    target.ivWarningAutoStartManager = null;
    target.ivDarkBackground = null;

    // Listeners are removed before the references are dropped, so a later click on a
    // still-attached view cannot reach the unbound activity.
    autoStartWarningView.setOnClickListener(null);
    autoStartWarningView = null;
    fakeView1.setOnClickListener(null);
    fakeView1 = null;
    fakeView2.setOnClickListener(null);
    fakeView2 = null;
  }
}
