/*
 * Binds the activity_preview_scan layout, which holds a CropImageView, a scan button inside its
 * container, and a progress bar, all under a RelativeLayout root. The inflate overloads build the
 * tree and delegate to bind. bind looks up the four children in order and returns a fully set
 * binding. If any child is missing, it throws a NullPointerException naming the first absent id.
 */
package org.calnolin.scan.application.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.calnolin.scan.application.R;
import org.calnolin.scan.application.views.cropview.CropImageView;

public final class ActivityPreviewScanBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as the project's own CropImageView class, so bind fails if the view with this id is of
   * another class.
   */
  @NonNull
  public final CropImageView cropImageView;

  @NonNull
  public final Button initiateScanButton;

  /**
   * The container and the button inside it are separate references; bind checks the button before
   * the container.
   */
  @NonNull
  public final LinearLayout scanButtonContainer;

  @NonNull
  public final ProgressBar scanPreviewProgressBar;

  private ActivityPreviewScanBinding(@NonNull RelativeLayout rootView,
      @NonNull CropImageView cropImageView, @NonNull Button initiateScanButton,
      @NonNull LinearLayout scanButtonContainer, @NonNull ProgressBar scanPreviewProgressBar) {
    this.rootView = rootView;
    this.cropImageView = cropImageView;
    this.initiateScanButton = initiateScanButton;
    this.scanButtonContainer = scanButtonContainer;
    this.scanPreviewProgressBar = scanPreviewProgressBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPreviewScanBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPreviewScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens only through the addView below, never inside inflate, so the view is added
    // to the parent at most once.
    View root = inflater.inflate(R.layout.activity_preview_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPreviewScanBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Order is crop view, button, container, progress bar; the first missing view is the one
    // reported, even when later views are also absent.
    missingId: {
      // The generic lookup takes its type from this variable, so a non-CropImageView at this id
      // throws ClassCastException at the assignment.
      CropImageView cropImageView = ViewBindings.findChildViewById(rootView, R.id.cropImageView);
      if (cropImageView == null) {
        id = R.id.cropImageView;
        break missingId;
      }

      Button initiateScanButton = ViewBindings.findChildViewById(rootView, R.id.initiate_scan_button);
      if (initiateScanButton == null) {
        id = R.id.initiate_scan_button;
        break missingId;
      }

      LinearLayout scanButtonContainer = ViewBindings.findChildViewById(rootView, R.id.scan_button_container);
      if (scanButtonContainer == null) {
        id = R.id.scan_button_container;
        break missingId;
      }

      ProgressBar scanPreviewProgressBar = ViewBindings.findChildViewById(rootView, R.id.scan_preview_progress_bar);
      if (scanPreviewProgressBar == null) {
        id = R.id.scan_preview_progress_bar;
        break missingId;
      }

      // A root that is not a RelativeLayout throws ClassCastException here.
      return new ActivityPreviewScanBinding((RelativeLayout) rootView, cropImageView,
          initiateScanButton, scanButtonContainer, scanPreviewProgressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
