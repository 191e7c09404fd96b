/*
 * Binds manual_compression_view: a ConstraintLayout root holding a Material Slider and two
 * TextViews for its maximum and minimum ends. bind looks up the slider, then the max label, then
 * the min label, stopping at the first missing one and throwing with its resource name, so a
 * returned binding holds all three. The two inflate overloads differ only in whether a parent
 * supplies layout params and receives the view.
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

public final class ManualCompressionViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This binding only exposes the widget; its value range and step come from the layout or from
   * the caller.
   */
  @NonNull
  public final Slider compressionSlider;

  @NonNull
  public final TextView maxCompressionLabel;

  @NonNull
  public final TextView minCompressionLabel;

  private ManualCompressionViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull Slider compressionSlider, @NonNull TextView maxCompressionLabel,
      @NonNull TextView minCompressionLabel) {
    this.rootView = rootView;
    this.compressionSlider = compressionSlider;
    this.maxCompressionLabel = maxCompressionLabel;
    this.minCompressionLabel = minCompressionLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ManualCompressionViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ManualCompressionViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater, so root is the layout's own root;
    // attaching is done below and needs a non-null parent.
    View root = inflater.inflate(R.layout.manual_compression_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ManualCompressionViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // findChildViewById returns its result typed to the target variable, so a view with this id
      // that is not a Slider fails with ClassCastException here instead of yielding null.
      Slider compressionSlider = ViewBindings.findChildViewById(rootView, R.id.compression_slider);
      if (compressionSlider == null) {
        id = R.id.compression_slider;
        break missingId;
      }

      // Reached only when the slider was found; a missing max label is reported even if the min
      // label is also missing.
      TextView maxCompressionLabel = ViewBindings.findChildViewById(rootView, R.id.max_compression_label);
      if (maxCompressionLabel == null) {
        id = R.id.max_compression_label;
        break missingId;
      }

      TextView minCompressionLabel = ViewBindings.findChildViewById(rootView, R.id.min_compression_label);
      if (minCompressionLabel == null) {
        id = R.id.min_compression_label;
        break missingId;
      }

      // The root must be a ConstraintLayout; another type fails with ClassCastException after all
      // three lookups have succeeded.
      return new ManualCompressionViewBinding((ConstraintLayout) rootView, compressionSlider,
          maxCompressionLabel, minCompressionLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
