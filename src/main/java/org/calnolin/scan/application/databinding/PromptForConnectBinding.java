/*
 * Binds prompt_for_connect, whose layout exposes no child ids, so the binding holds only its
 * RelativeLayout root. bind does no child lookups at all; it only rejects a null root and casts
 * it.
 */
package org.calnolin.scan.application.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import org.calnolin.scan.application.R;

public final class PromptForConnectBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private PromptForConnectBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PromptForConnectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PromptForConnectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.prompt_for_connect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PromptForConnectBinding bind(@NonNull View rootView) {
    // No child lookup exists here that would fail on a null root, so this check is the only place
    // a null is caught; the message names the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a RelativeLayout fails here with ClassCastException.
    return new PromptForConnectBinding((RelativeLayout) rootView);
  }
}
