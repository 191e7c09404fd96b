/*
 * Binds the activity_add_device layout: two text inputs, each with its wrapping input layout, plus
 * an info text, a progress bar and a form wrapper, with a RelativeLayout root. The inflate
 * overloads create the tree and delegate to bind. bind fetches all seven children in a fixed order
 * and stops at the first missing one with a NullPointerException naming it, so a returned object
 * always has every field set. The fields are final and assigned once in the private constructor.
 */
package org.calnolin.scan.application.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.calnolin.scan.application.R;

public final class ActivityAddDeviceBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to RelativeLayout; getRoot returns it unchanged.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatTextView addScannerInfo;

  @NonNull
  public final ProgressBar addScannerProgress;

  @NonNull
  public final LinearLayout formWrapper;

  /**
   * The edit text and its enclosing input layout are kept as two separate references.
   */
  @NonNull
  public final TextInputEditText scannerIp;

  @NonNull
  public final TextInputLayout scannerIpInput;

  @NonNull
  public final TextInputEditText scannerName;

  @NonNull
  public final TextInputLayout scannerNameInput;

  private ActivityAddDeviceBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatTextView addScannerInfo, @NonNull ProgressBar addScannerProgress,
      @NonNull LinearLayout formWrapper, @NonNull TextInputEditText scannerIp,
      @NonNull TextInputLayout scannerIpInput, @NonNull TextInputEditText scannerName,
      @NonNull TextInputLayout scannerNameInput) {
    this.rootView = rootView;
    this.addScannerInfo = addScannerInfo;
    this.addScannerProgress = addScannerProgress;
    this.formWrapper = formWrapper;
    this.scannerIp = scannerIp;
    this.scannerIpInput = scannerIpInput;
    this.scannerName = scannerName;
    this.scannerNameInput = scannerNameInput;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the caller must place the root returned by
    // getRoot itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; only the explicit addView below does, and that needs a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_add_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddDeviceBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Lookups run in declaration order, and id is set before each one. If scanner_ip and
    // scanner_name are both absent, the message names scanner_ip because its check comes first.
    missingId: {
      id = R.id.add_scanner_info;
      // The lookup is typed by the variable, so a view with this id but of a different class fails
      // with ClassCastException at the assignment, not with the missing-view error.
      AppCompatTextView addScannerInfo = ViewBindings.findChildViewById(rootView, R.id.add_scanner_info);
      if (addScannerInfo == null) {
        break missingId;
      }

      id = R.id.add_scanner_progress;
      ProgressBar addScannerProgress = ViewBindings.findChildViewById(rootView, R.id.add_scanner_progress);
      if (addScannerProgress == null) {
        break missingId;
      }

      id = R.id.form_wrapper;
      LinearLayout formWrapper = ViewBindings.findChildViewById(rootView, R.id.form_wrapper);
      if (formWrapper == null) {
        break missingId;
      }

      id = R.id.scanner_ip;
      TextInputEditText scannerIp = ViewBindings.findChildViewById(rootView, R.id.scanner_ip);
      if (scannerIp == null) {
        break missingId;
      }

      id = R.id.scanner_ip_input;
      TextInputLayout scannerIpInput = ViewBindings.findChildViewById(rootView, R.id.scanner_ip_input);
      if (scannerIpInput == null) {
        break missingId;
      }

      id = R.id.scanner_name;
      TextInputEditText scannerName = ViewBindings.findChildViewById(rootView, R.id.scanner_name);
      if (scannerName == null) {
        break missingId;
      }

      id = R.id.scanner_name_input;
      TextInputLayout scannerNameInput = ViewBindings.findChildViewById(rootView, R.id.scanner_name_input);
      if (scannerNameInput == null) {
        break missingId;
      }

      // The cast requires the given root to be a RelativeLayout; a different root type throws
      // ClassCastException here.
      return new ActivityAddDeviceBinding((RelativeLayout) rootView, addScannerInfo,
          addScannerProgress, formWrapper, scannerIp, scannerIpInput, scannerName, scannerNameInput
          );
    }
    // getResourceName resolves the stored int to a name such as package:id/form_wrapper for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
