package org.calnolin.scan.application.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.calnolin.scan.application.R;

/**
 * Binds calnolin_alliance_common_layout. Both ImageViews are required below a ConstraintLayout root.
 */
public final class CalnolinAllianceCommonLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final ImageView calnolinAlliance;

  @NonNull
  public final ImageView mpsLogos;

  private CalnolinAllianceCommonLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout mainLayout, @NonNull ImageView calnolinAlliance,
      @NonNull ImageView mpsLogos) {
    this.rootView = rootView;
    this.mainLayout = mainLayout;
    this.calnolinAlliance = calnolinAlliance;
    this.mpsLogos = mpsLogos;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CalnolinAllianceCommonLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CalnolinAllianceCommonLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params only; attachment waits for the addView step. That step
    // needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.calnolin_alliance_common_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalnolinAllianceCommonLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // mainLayout is the root view itself, cast rather than looked up, because findChildViewById
      // never returns the root. mainLayout and getRoot() are one object.
      ConstraintLayout mainLayout = (ConstraintLayout) rootView;

      ImageView calnolinAlliance = ViewBindings.findChildViewById(rootView, R.id.calnolin_alliance);
      if (calnolinAlliance == null) {
        id = R.id.calnolin_alliance;
        break missingId;
      }

      // Reached only when calnolin_alliance was found, so an error names the first absent id in this
      // order.
      ImageView mpsLogos = ViewBindings.findChildViewById(rootView, R.id.mps_logos);
      if (mpsLogos == null) {
        id = R.id.mps_logos;
        break missingId;
      }

      return new CalnolinAllianceCommonLayoutBinding((ConstraintLayout) rootView, mainLayout,
          calnolinAlliance, mpsLogos);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
