/*
 * Binds the saved-files screen, whose LinearLayout root must contain a FrameLayout and a TabLayout
 * with the expected ids. inflate produces the unattached root and bind looks both children up in
 * order, throwing with the name of the first one that is missing.
 */
package org.calnolin.scan.application.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;

import org.calnolin.scan.application.R;

public final class FragmentSavedFilesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout frmContainer;

  @NonNull
  public final TabLayout tblSliding;

  private FragmentSavedFilesBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout frmContainer, @NonNull TabLayout tblSliding) {
    this.rootView = rootView;
    this.frmContainer = frmContainer;
    this.tblSliding = tblSliding;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSavedFilesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSavedFilesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the parent with attachToRoot false lets the root take layout params from it yet
    // returns the root itself; a null parent with attachToParent true fails at addView below.
    View root = inflater.inflate(R.layout.fragment_saved_files, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSavedFilesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.frm_container;
      FrameLayout frmContainer = ViewBindings.findChildViewById(rootView, id);
      if (frmContainer == null) {
        break missingId;
      }

      // Checked only after frmContainer was found, so when both views are absent the message names
      // frm_container.
      id = R.id.tbl_sliding;
      TabLayout tblSliding = ViewBindings.findChildViewById(rootView, id);
      if (tblSliding == null) {
        break missingId;
      }

      return new FragmentSavedFilesBinding((LinearLayout) rootView, frmContainer, tblSliding);
    }
    // id still holds the last id tried, so getResourceName turns it into the readable resource
    // name placed in the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
