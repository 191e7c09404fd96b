/*
 * Wraps a layout with one button in a LinearLayout root, the button reached as
 * bottomButtonWifiDirect and the root through getRoot. Either inflate overload builds the tree and
 * passes it to bind. bind returns a binding only when the button id resolves under the root and
 * otherwise throws, so the field is non-null on every returned object.
 */
package org.calnolin.scan.application.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.calnolin.scan.application.R;

public final class BottomButtonWifiDirectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button bottomButtonWifiDirect;

  private BottomButtonWifiDirectBinding(@NonNull LinearLayout rootView,
      @NonNull Button bottomButtonWifiDirect) {
    this.rootView = rootView;
    this.bottomButtonWifiDirect = bottomButtonWifiDirect;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomButtonWifiDirectBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form inflates with no container, leaving the root without parent layout
    // parameters, and never attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomButtonWifiDirectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bottom_button_wifi_direct, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomButtonWifiDirectBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below.
    int id;
    missingId: {
      id = R.id.bottom_button_wifi_direct;
      Button bottomButtonWifiDirect = ViewBindings.findChildViewById(rootView, id);
      if (bottomButtonWifiDirect == null) {
        break missingId;
      }

      return new BottomButtonWifiDirectBinding((LinearLayout) rootView, bottomButtonWifiDirect);
    }
    // Reached only by the break above, with id still holding the button's id, which
    // getResourceName turns into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
