package org.calnolin.scan.application.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.calnolin.scan.application.R;

/**
 * Binds calnolin_agreement_fragment. The root is a ScrollView; the two included layouts get their
 * own nested bindings.
 */
public final class CalnolinAgreementFragmentBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Callers must null-check this field and calnolinEulaLayout, since bind passes them through
   * without any check.
   */
  @Nullable
  public final RelativeLayout checkbox;

  @NonNull
  public final CalnolinEulaControlsBinding eulaControls;

  @NonNull
  public final CalnolinEulaViewBinding eulaView;

  @Nullable
  public final LinearLayout calnolinEulaLayout;

  @NonNull
  public final ScrollView scrollView;

  private CalnolinAgreementFragmentBinding(@NonNull ScrollView rootView,
      @Nullable RelativeLayout checkbox, @NonNull CalnolinEulaControlsBinding eulaControls,
      @NonNull CalnolinEulaViewBinding eulaView, @Nullable LinearLayout calnolinEulaLayout,
      @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.eulaControls = eulaControls;
    this.eulaView = eulaView;
    this.calnolinEulaLayout = calnolinEulaLayout;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static CalnolinAgreementFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CalnolinAgreementFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.calnolin_agreement_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalnolinAgreementFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // Optional: may be absent in some layout variants
      RelativeLayout checkbox = ViewBindings.findChildViewById(rootView, R.id.checkbox);

      View eulaControls = ViewBindings.findChildViewById(rootView, R.id.eula_controls);
      if (eulaControls == null) {
        id = R.id.eula_controls;
        break missingId;
      }
      // The nested bind checks the included controls layout itself. A missing button there throws
      // its own NullPointerException naming that layout's id, not eula_controls.
      CalnolinEulaControlsBinding binding_eulaControls = CalnolinEulaControlsBinding.bind(eulaControls);

      View eulaView = ViewBindings.findChildViewById(rootView, R.id.eula_view);
      if (eulaView == null) {
        id = R.id.eula_view;
        break missingId;
      }
      // Like the controls, a missing child inside the included eula view fails in this nested
      // bind.
      CalnolinEulaViewBinding binding_eulaView = CalnolinEulaViewBinding.bind(eulaView);

      // Optional: may be absent in some layout variants
      LinearLayout calnolinEulaLayout = ViewBindings.findChildViewById(rootView, R.id.calnolin_eula_layout);

      // scrollView is the root itself, taken by cast because findChildViewById searches only below
      // the root. So scrollView and getRoot() are the same object.
      ScrollView scrollView = (ScrollView) rootView;

      return new CalnolinAgreementFragmentBinding((ScrollView) rootView, checkbox,
          binding_eulaControls, binding_eulaView, calnolinEulaLayout, scrollView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
