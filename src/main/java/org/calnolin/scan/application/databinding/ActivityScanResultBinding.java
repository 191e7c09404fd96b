/*
 * Binds the activity_scan_result layout, which holds a result list, a select-all checkbox with its
 * container, text views, a single-page container, and two included sub-layouts. The inflate
 * overloads create the tree and delegate to bind. bind checks the eight children in field order.
 * It wraps bottom_button_layout and single_picker_mode_info_layout in their own bindings as it
 * reaches them. The result is returned only when every lookup succeeds; otherwise bind throws a
 * NullPointerException naming the first missing id.
 */
package org.calnolin.scan.application.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.calnolin.scan.application.R;

public final class ActivityScanResultBinding implements ViewBinding {
  /**
   * The same view passed to bind, cast to LinearLayout and returned by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView addAnotherScans;

  /**
   * A nested binding, not a view; its own fields are reached through it.
   */
  @NonNull
  public final BottomButtonBinding bottomButtonLayout;

  @NonNull
  public final TextView requestPermission;

  @NonNull
  public final FrameLayout resultSinglePageContainer;

  @NonNull
  public final RecyclerView scanResultList;

  @NonNull
  public final CheckBox selectAllCheckbox;

  @NonNull
  public final LinearLayout selectAllCheckboxContainer;

  /**
   * The second nested binding, built last in bind, after every plain view has been found.
   */
  @NonNull
  public final SinglePickerModeInfoBinding singlePickerModeInfoLayout;

  private ActivityScanResultBinding(@NonNull LinearLayout rootView,
      @NonNull TextView addAnotherScans, @NonNull BottomButtonBinding bottomButtonLayout,
      @NonNull TextView requestPermission, @NonNull FrameLayout resultSinglePageContainer,
      @NonNull RecyclerView scanResultList, @NonNull CheckBox selectAllCheckbox,
      @NonNull LinearLayout selectAllCheckboxContainer,
      @NonNull SinglePickerModeInfoBinding singlePickerModeInfoLayout) {
    this.rootView = rootView;
    this.addAnotherScans = addAnotherScans;
    this.bottomButtonLayout = bottomButtonLayout;
    this.requestPermission = requestPermission;
    this.resultSinglePageContainer = resultSinglePageContainer;
    this.scanResultList = scanResultList;
    this.selectAllCheckbox = selectAllCheckbox;
    this.selectAllCheckboxContainer = selectAllCheckboxContainer;
    this.singlePickerModeInfoLayout = singlePickerModeInfoLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScanResultBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, leaving placement to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScanResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done only by the addView below; with attachToParent true, parent must be
    // non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_scan_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScanResultBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // The order is fixed. If add_another_scans and request_permission are both missing, only
    // add_another_scans is reported.
    missingId: {
      TextView addAnotherScans = ViewBindings.findChildViewById(rootView, R.id.add_another_scans);
      if (addAnotherScans == null) {
        id = R.id.add_another_scans;
        break missingId;
      }

      // Found as a plain View, because its typed form is the nested binding built next.
      View bottomButtonLayout = ViewBindings.findChildViewById(rootView, R.id.bottom_button_layout);
      if (bottomButtonLayout == null) {
        id = R.id.bottom_button_layout;
        break missingId;
      }
      // This runs before request_permission and the other views are checked, so an exception from
      // the nested bind propagates first and bypasses the missing-id message below.
      BottomButtonBinding binding_bottomButtonLayout = BottomButtonBinding.bind(bottomButtonLayout);

      TextView requestPermission = ViewBindings.findChildViewById(rootView, R.id.request_permission);
      if (requestPermission == null) {
        id = R.id.request_permission;
        break missingId;
      }

      FrameLayout resultSinglePageContainer = ViewBindings.findChildViewById(rootView, R.id.result_single_page_container);
      if (resultSinglePageContainer == null) {
        id = R.id.result_single_page_container;
        break missingId;
      }

      RecyclerView scanResultList = ViewBindings.findChildViewById(rootView, R.id.scan_result_list);
      if (scanResultList == null) {
        id = R.id.scan_result_list;
        break missingId;
      }

      // A view with this id that is not a CheckBox fails with ClassCastException at this
      // assignment rather than with a missing-view error.
      CheckBox selectAllCheckbox = ViewBindings.findChildViewById(rootView, R.id.select_all_checkbox);
      if (selectAllCheckbox == null) {
        id = R.id.select_all_checkbox;
        break missingId;
      }

      LinearLayout selectAllCheckboxContainer = ViewBindings.findChildViewById(rootView, R.id.select_all_checkbox_container);
      if (selectAllCheckboxContainer == null) {
        id = R.id.select_all_checkbox_container;
        break missingId;
      }

      View singlePickerModeInfoLayout = ViewBindings.findChildViewById(rootView, R.id.single_picker_mode_info_layout);
      if (singlePickerModeInfoLayout == null) {
        id = R.id.single_picker_mode_info_layout;
        break missingId;
      }
      // The second nested bind comes after all plain views, so its failure can only surface once
      // those are confirmed present.
      SinglePickerModeInfoBinding binding_singlePickerModeInfoLayout = SinglePickerModeInfoBinding.bind(singlePickerModeInfoLayout);

      // The cast needs the root to be a LinearLayout; otherwise ClassCastException is thrown even
      // though all children exist.
      return new ActivityScanResultBinding((LinearLayout) rootView, addAnotherScans,
          binding_bottomButtonLayout, requestPermission, resultSinglePageContainer, scanResultList,
          selectAllCheckbox, selectAllCheckboxContainer, binding_singlePickerModeInfoLayout);
    }
    // Reached only through a break. getResourceName turns the stored int into a full name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
