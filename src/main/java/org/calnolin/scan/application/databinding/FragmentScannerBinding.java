/*
 * Binds one scanner entry layout: a LinearLayout root holding name, status and type text views, a
 * status indicator, a favorite checkbox and an image. inflate builds the unattached root, and bind
 * looks the children up in a fixed order, stops at the first null and reports that id.
 * scannerListItemContainer is not looked up but reuses the root, so it and getRoot return the same
 * object.
 */
package org.calnolin.scan.application.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.calnolin.scan.application.R;

public final class FragmentScannerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView deviceName;

  @NonNull
  public final TextView deviceStatus;

  /**
   * Typed as plain View, so callers get only View methods unless they cast.
   */
  @NonNull
  public final View deviceStatusIndicator;

  @NonNull
  public final TextView deviceType;

  @NonNull
  public final CheckBox favoriteCheckBox;

  @NonNull
  public final LinearLayout scannerListItemContainer;

  @NonNull
  public final AppCompatImageView scannerRepresentationImage;

  private FragmentScannerBinding(@NonNull LinearLayout rootView, @NonNull TextView deviceName,
      @NonNull TextView deviceStatus, @NonNull View deviceStatusIndicator,
      @NonNull TextView deviceType, @NonNull CheckBox favoriteCheckBox,
      @NonNull LinearLayout scannerListItemContainer,
      @NonNull AppCompatImageView scannerRepresentationImage) {
    this.rootView = rootView;
    this.deviceName = deviceName;
    this.deviceStatus = deviceStatus;
    this.deviceStatusIndicator = deviceStatusIndicator;
    this.deviceType = deviceType;
    this.favoriteCheckBox = favoriteCheckBox;
    this.scannerListItemContainer = scannerListItemContainer;
    this.scannerRepresentationImage = scannerRepresentationImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the root take layout params from it;
    // attachToParent true then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.fragment_scanner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScannerBinding bind(@NonNull View rootView) {
    // Assigned before each lookup and never at the container step, so whenever the block is left
    // early it names the view that was being searched for.
    int id;
    missingId: {
      id = R.id.device_name;
      TextView deviceName = ViewBindings.findChildViewById(rootView, id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.device_status;
      TextView deviceStatus = ViewBindings.findChildViewById(rootView, id);
      if (deviceStatus == null) {
        break missingId;
      }

      id = R.id.device_status_indicator;
      View deviceStatusIndicator = ViewBindings.findChildViewById(rootView, id);
      if (deviceStatusIndicator == null) {
        break missingId;
      }

      id = R.id.device_type;
      TextView deviceType = ViewBindings.findChildViewById(rootView, id);
      if (deviceType == null) {
        break missingId;
      }

      id = R.id.favorite_check_box;
      CheckBox favoriteCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (favoriteCheckBox == null) {
        break missingId;
      }

      // The root layout itself serves as the list item container.
      LinearLayout scannerListItemContainer = (LinearLayout) rootView;

      // Because id is set again here after the container step, a missing image is reported as
      // scanner_representation_image rather than favorite_check_box.
      id = R.id.scanner_representation_image;
      AppCompatImageView scannerRepresentationImage = ViewBindings.findChildViewById(rootView, id);
      if (scannerRepresentationImage == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed; the root's LinearLayout cast was already made
      // at the container step, so a root of another type fails there, before the image lookup.
      return new FragmentScannerBinding((LinearLayout) rootView, deviceName, deviceStatus,
          deviceStatusIndicator, deviceType, favoriteCheckBox, scannerListItemContainer,
          scannerRepresentationImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
