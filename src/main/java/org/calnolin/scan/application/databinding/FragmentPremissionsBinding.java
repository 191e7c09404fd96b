/*
 * Binds a RelativeLayout root with a next button and two AppCompatTextView texts, one for location
 * and one for storage. The inflate overloads create the tree and pass it to bind, which finds the
 * three children in turn. bind throws naming the first missing child; otherwise it returns a
 * binding whose fields are all non-null.
 */
package org.calnolin.scan.application.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.calnolin.scan.application.R;

public final class FragmentPremissionsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final AppCompatTextView locationPermissionInfoEarlier;

  @NonNull
  public final AppCompatTextView storagePermissionInfoEarlier;

  private FragmentPremissionsBinding(@NonNull RelativeLayout rootView, @NonNull Button btnNext,
      @NonNull AppCompatTextView locationPermissionInfoEarlier,
      @NonNull AppCompatTextView storagePermissionInfoEarlier) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.locationPermissionInfoEarlier = locationPermissionInfoEarlier;
    this.storagePermissionInfoEarlier = storagePermissionInfoEarlier;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPremissionsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the root is returned free for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPremissionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only; addView below performs the attach and requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_premissions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPremissionsBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below.
    int id;
    // The btn_next id is shared with FragmentInformPremissionsBinding, but the search is limited
    // to this root, so each binding gets the button from its own tree.
    missingId: {
      id = R.id.btn_next;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.location_permission_info_earlier;
      AppCompatTextView locationPermissionInfoEarlier = ViewBindings.findChildViewById(rootView, id);
      if (locationPermissionInfoEarlier == null) {
        break missingId;
      }

      id = R.id.storage_permission_info_earlier;
      AppCompatTextView storagePermissionInfoEarlier = ViewBindings.findChildViewById(rootView, id);
      if (storagePermissionInfoEarlier == null) {
        break missingId;
      }

      // A root other than RelativeLayout throws ClassCastException here.
      return new FragmentPremissionsBinding((RelativeLayout) rootView, btnNext,
          locationPermissionInfoEarlier, storagePermissionInfoEarlier);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
