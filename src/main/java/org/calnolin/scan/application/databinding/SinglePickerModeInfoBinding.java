/*
 * Binds the single_picker_mode_info layout: a root LinearLayout exposed as singlePickerContainer,
 * plus an ImageView child, singlePickerInfo. inflate builds the view and passes it to bind, which
 * looks up the image by id and either returns the binding or throws with the image's resource
 * name.
 */
package org.calnolin.scan.application.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.calnolin.scan.application.R;

public final class SinglePickerModeInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the same LinearLayout as rootView, not to a separate child.
   */
  @NonNull
  public final LinearLayout singlePickerContainer;

  @NonNull
  public final ImageView singlePickerInfo;

  private SinglePickerModeInfoBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout singlePickerContainer, @NonNull ImageView singlePickerInfo) {
    this.rootView = rootView;
    this.singlePickerContainer = singlePickerContainer;
    this.singlePickerInfo = singlePickerInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SinglePickerModeInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SinglePickerModeInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the inflated root rather than the parent because attach is false; parent supplies
    // only layout params.
    View root = inflater.inflate(R.layout.single_picker_mode_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SinglePickerModeInfoBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // id is assigned only before the image lookup, and the container step cannot break, so every
    // break leaves id at R.id.single_picker_info.
    missingId: {
      // The cast happens before any lookup, so a root that is not a LinearLayout throws
      // ClassCastException before a missing image could be reported.
      LinearLayout singlePickerContainer = (LinearLayout) rootView;

      id = R.id.single_picker_info;
      ImageView singlePickerInfo = ViewBindings.findChildViewById(rootView, id);
      if (singlePickerInfo == null) {
        break missingId;
      }

      return new SinglePickerModeInfoBinding((LinearLayout) rootView, singlePickerContainer,
          singlePickerInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
