/*
 * Binds manual_image_enhancement_view, a ConstraintLayout root with a Material Slider and two
 * TextViews for its maximum and minimum ends, mirroring the compression view with its own ids.
 * bind resolves slider, max label and min label in that order and throws on the first absent one,
 * naming it by resource name; a returned binding therefore has no null field. Callers use inflate
 * to create the tree or bind to wrap one built elsewhere.
 */
package org.calnolin.scan.application.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.slider.Slider;

import org.calnolin.scan.application.R;

public final class ManualImageEnhancementViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Only the widget is exposed; its range, step and listeners are configured by callers or by the
   * layout.
   */
  @NonNull
  public final Slider imageEnhancementSlider;

  @NonNull
  public final TextView maxEnhancementLabel;

  @NonNull
  public final TextView minEnhancementLabel;

  private ManualImageEnhancementViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull Slider imageEnhancementSlider, @NonNull TextView maxEnhancementLabel,
      @NonNull TextView minEnhancementLabel) {
    this.rootView = rootView;
    this.imageEnhancementSlider = imageEnhancementSlider;
    this.maxEnhancementLabel = maxEnhancementLabel;
    this.minEnhancementLabel = minEnhancementLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ManualImageEnhancementViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ManualImageEnhancementViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always asked not to attach, so bind receives the inflated root; if
    // attachToParent is true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.manual_image_enhancement_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ManualImageEnhancementViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // A view with this id that is not a Slider fails with ClassCastException on this assignment,
      // since findChildViewById casts to the target type.
      Slider imageEnhancementSlider = ViewBindings.findChildViewById(rootView, R.id.image_enhancement_slider);
      if (imageEnhancementSlider == null) {
        id = R.id.image_enhancement_slider;
        break missingId;
      }

      // The labels are checked only after the slider is found, so the error reports the earliest
      // missing id in slider, max, min order.
      TextView maxEnhancementLabel = ViewBindings.findChildViewById(rootView, R.id.max_enhancement_label);
      if (maxEnhancementLabel == null) {
        id = R.id.max_enhancement_label;
        break missingId;
      }

      TextView minEnhancementLabel = ViewBindings.findChildViewById(rootView, R.id.min_enhancement_label);
      if (minEnhancementLabel == null) {
        id = R.id.min_enhancement_label;
        break missingId;
      }

      // The root must be a ConstraintLayout; any other type fails here with ClassCastException.
      return new ManualImageEnhancementViewBinding((ConstraintLayout) rootView,
          imageEnhancementSlider, maxEnhancementLabel, minEnhancementLabel);
    }
    // The numeric id is turned into its package:type/entry name so the message reads as the layout
    // id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
