package org.calnolin.scan.application.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.calnolin.scan.application.R;

/**
 * Binds calnolin_eula_controls, a RelativeLayout root with two required buttons. It is also bound as
 * a nested binding of the agreement fragment.
 */
public final class CalnolinEulaControlsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnAgree;

  @NonNull
  public final Button btnDontAgree;

  private CalnolinEulaControlsBinding(@NonNull RelativeLayout rootView, @NonNull Button btnAgree,
      @NonNull Button btnDontAgree) {
    this.rootView = rootView;
    this.btnAgree = btnAgree;
    this.btnDontAgree = btnDontAgree;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CalnolinEulaControlsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CalnolinEulaControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching is done below and needs a non-null parent
    // when requested.
    View root = inflater.inflate(R.layout.calnolin_eula_controls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalnolinEulaControlsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // Agree is looked up first, so if both buttons are absent the error names btn_agree.
      Button btnAgree = ViewBindings.findChildViewById(rootView, R.id.btn_agree);
      if (btnAgree == null) {
        id = R.id.btn_agree;
        break missingId;
      }

      Button btnDontAgree = ViewBindings.findChildViewById(rootView, R.id.btn_dont_agree);
      if (btnDontAgree == null) {
        id = R.id.btn_dont_agree;
        break missingId;
      }

      // Reached only when both buttons exist. The cast still fails if the root is not a
      // RelativeLayout.
      return new CalnolinEulaControlsBinding((RelativeLayout) rootView, btnAgree, btnDontAgree);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
