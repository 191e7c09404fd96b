/*
 * Binds the more-options screen: a LinearLayout root holding a switch and a category TextView,
 * with the root exposed a second time as moreOptionsContainer. Only the switch and the text view
 * are looked up, so only those two ids can trigger the missing-view exception. The container needs
 * no lookup because it is the same object as rootView.
 */
package org.calnolin.scan.application.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.calnolin.scan.application.R;

public final class FragmentScanMoreOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwitchCompat askToContinueAfterScanningSwitch;

  @NonNull
  public final TextView moreOptionsCategoryTextView;

  /**
   * Refers to the same LinearLayout that getRoot returns, so a change made through either one
   * affects the same view.
   */
  @NonNull
  public final LinearLayout moreOptionsContainer;

  private FragmentScanMoreOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchCompat askToContinueAfterScanningSwitch,
      @NonNull TextView moreOptionsCategoryTextView,
      @NonNull LinearLayout moreOptionsContainer) {
    this.rootView = rootView;
    this.askToContinueAfterScanningSwitch = askToContinueAfterScanningSwitch;
    this.moreOptionsCategoryTextView = moreOptionsCategoryTextView;
    this.moreOptionsContainer = moreOptionsContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScanMoreOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScanMoreOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while the root stays unattached; attaching happens below
    // and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_scan_more_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScanMoreOptionsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ask_to_continue_after_scanning_switch;
      SwitchCompat askToContinueAfterScanningSwitch = ViewBindings.findChildViewById(rootView, id);
      if (askToContinueAfterScanningSwitch == null) {
        break missingId;
      }

      // If this view is absent, id now equals R.id.more_options_category_textView and the
      // exception names it rather than the switch.
      id = R.id.more_options_category_textView;
      TextView moreOptionsCategoryTextView = ViewBindings.findChildViewById(rootView, id);
      if (moreOptionsCategoryTextView == null) {
        break missingId;
      }

      // The root layout itself serves as the options container.
      LinearLayout moreOptionsContainer = (LinearLayout) rootView;

      // Both LinearLayout casts apply to rootView, so a root of any other type throws
      // ClassCastException here instead of the missing-view exception.
      return new FragmentScanMoreOptionsBinding((LinearLayout) rootView,
          askToContinueAfterScanningSwitch, moreOptionsCategoryTextView, moreOptionsContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
