/*
 * Holds typed references to the views of the activity_about_us layout so callers can reach them
 * without repeated lookups. Both inflate overloads build the view tree and pass it to bind. bind
 * looks up each required child by id in a fixed order and wraps common_layout in its own nested
 * binding. It returns an object only when all five are present; otherwise it throws.
 */
package org.calnolin.scan.application.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.calnolin.scan.application.R;

public final class ActivityAboutUsBinding implements ViewBinding {
  /**
   * The same view passed to bind, cast to ScrollView; getRoot returns this object.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * A nested binding for the included common_layout child rather than a plain view, built during
   * bind.
   */
  @NonNull
  public final CalnolinAllianceCommonLayoutBinding commonLayout;

  @NonNull
  public final TextView developText;

  @NonNull
  public final TextView calnolinAppName;

  @NonNull
  public final TextView calnolinTrademarks;

  @NonNull
  public final TextView calnolinVersionNumber;

  private ActivityAboutUsBinding(@NonNull ScrollView rootView,
      @NonNull CalnolinAllianceCommonLayoutBinding commonLayout, @NonNull TextView developText,
      @NonNull TextView calnolinAppName, @NonNull TextView calnolinTrademarks,
      @NonNull TextView calnolinVersionNumber) {
    this.rootView = rootView;
    this.commonLayout = commonLayout;
    this.developText = developText;
    this.calnolinAppName = calnolinAppName;
    this.calnolinTrademarks = calnolinTrademarks;
    this.calnolinVersionNumber = calnolinVersionNumber;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutUsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflated root gets no layout params from a container and is attached
    // nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutUsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false means the parent only supplies layout params and the attach happens just
    // below, so attachToParent true with a null parent throws a NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_about_us, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutUsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Here each id is stored before its lookup, so after a break id already names the view that
    // was absent.
    missingId: {
      id = R.id.common_layout;
      View commonLayout = ViewBindings.findChildViewById(rootView, R.id.common_layout);
      if (commonLayout == null) {
        break missingId;
      }
      // An exception from the nested bind propagates as is, before any text view is checked.
      CalnolinAllianceCommonLayoutBinding binding_commonLayout = CalnolinAllianceCommonLayoutBinding.bind(commonLayout);

      id = R.id.develop_text;
      TextView developText = ViewBindings.findChildViewById(rootView, R.id.develop_text);
      if (developText == null) {
        break missingId;
      }

      id = R.id.calnolin_app_name;
      TextView calnolinAppName = ViewBindings.findChildViewById(rootView, R.id.calnolin_app_name);
      if (calnolinAppName == null) {
        break missingId;
      }

      id = R.id.calnolin_trademarks;
      TextView calnolinTrademarks = ViewBindings.findChildViewById(rootView, R.id.calnolin_trademarks);
      if (calnolinTrademarks == null) {
        break missingId;
      }

      id = R.id.calnolin_version_number;
      TextView calnolinVersionNumber = ViewBindings.findChildViewById(rootView, R.id.calnolin_version_number);
      if (calnolinVersionNumber == null) {
        break missingId;
      }

      // If the root is not a ScrollView this throws ClassCastException, even when every child was
      // found.
      return new ActivityAboutUsBinding((ScrollView) rootView, binding_commonLayout, developText,
          calnolinAppName, calnolinTrademarks, calnolinVersionNumber);
    }
    // This is reached only through a break, and getResourceName gives the full name, so a missing
    // develop_text yields a message ending in id/develop_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
