/*
 * Binds the scanner list layout to ScannersFragment. The constructor stores the list, the
 * swipe-refresh layout, the empty-state view and the bottom button in the fragment's fields. It
 * also makes the button call addScannerManually through a debounced click listener. unbind
 * reverses this once, nulling the fields and detaching the listener.
 */
package org.calnolin.scan.application.fragments;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.calnolin.scan.application.R;

public class ScannersFragment_ViewBinding implements Unbinder {
  private ScannersFragment target;

  /**
   * Held only so unbind can clear the bottom button's listener.
   */
  private View view7f090063;

  public ScannersFragment_ViewBinding(final ScannersFragment target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.scanner_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mNoScannersFound = Utils.findRequiredView(source, R.id.no_scanners_found, "field 'mNoScannersFound'");
    // One lookup serves the field and the click method, so the description names both.
    view = Utils.findRequiredView(source, R.id.bottom_button, "field 'mBottomButton' and method 'addScannerManually'");
    target.mBottomButton = Utils.castView(view, R.id.bottom_button, "field 'mBottomButton'", Button.class);
    view7f090063 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addScannerManually();
      }
    });
  }

  @Override
  public void unbind() {
    ScannersFragment target = this.target;
    // A second unbind throws here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mSwipeRefreshLayout = null;
    target.mNoScannersFound = null;
    target.mBottomButton = null;

    view7f090063.setOnClickListener(null);
    view7f090063 = null;
  }
}
