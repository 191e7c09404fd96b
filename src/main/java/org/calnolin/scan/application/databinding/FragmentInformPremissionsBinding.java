/*
 * Binds the views of a permission information screen under a RelativeLayout root: an icon, a title
 * container and an information container, three AppCompatTextView texts about location and
 * storage, and a next button. inflate creates the tree and bind resolves the seven children in
 * declaration order, stopping with an exception at the first missing id. Only a complete set
 * reaches the private constructor, so each public field is non-null. The btn_next id is also used
 * by FragmentPremissionsBinding's layout, which causes no clash because each lookup searches only
 * below the root it is given.
 */
package org.calnolin.scan.application.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.calnolin.scan.application.R;

public final class FragmentInformPremissionsBinding implements ViewBinding {
  /**
   * The root stays private and is exposed only through getRoot, with its RelativeLayout type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final AppCompatTextView informLocationPermissionInfo;

  @NonNull
  public final ImageView informCalnolinIcon;

  @NonNull
  public final LinearLayout informCalnolinPermissionInformation;

  @NonNull
  public final LinearLayout informCalnolinPermissionInformationTitle;

  @NonNull
  public final AppCompatTextView informStoragePermissionInfo;

  @NonNull
  public final AppCompatTextView informStoragePermissionInfoPicker;

  private FragmentInformPremissionsBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnNext, @NonNull AppCompatTextView informLocationPermissionInfo,
      @NonNull ImageView informCalnolinIcon, @NonNull LinearLayout informCalnolinPermissionInformation,
      @NonNull LinearLayout informCalnolinPermissionInformationTitle,
      @NonNull AppCompatTextView informStoragePermissionInfo,
      @NonNull AppCompatTextView informStoragePermissionInfoPicker) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.informLocationPermissionInfo = informLocationPermissionInfo;
    this.informCalnolinIcon = informCalnolinIcon;
    this.informCalnolinPermissionInformation = informCalnolinPermissionInformation;
    this.informCalnolinPermissionInformationTitle = informCalnolinPermissionInformationTitle;
    this.informStoragePermissionInfo = informStoragePermissionInfo;
    this.informStoragePermissionInfoPicker = informStoragePermissionInfoPicker;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInformPremissionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInformPremissionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled by addView below rather than by the inflater, so passing true with
    // a null parent throws a NullPointerException there.
    View root = inflater.inflate(R.layout.fragment_inform_premissions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInformPremissionsBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below.
    int id;
    // id changes before every lookup; if the icon is missing, for example, the thrown message
    // names inform_calnolin_icon and the four lookups after it are not attempted.
    missingId: {
      id = R.id.btn_next;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.inform_location_permission_info;
      // The declared type AppCompatTextView is enforced by the generic lookup's cast at this
      // assignment, so a view of an unrelated class under this id would throw ClassCastException.
      AppCompatTextView informLocationPermissionInfo = ViewBindings.findChildViewById(rootView, id);
      if (informLocationPermissionInfo == null) {
        break missingId;
      }

      id = R.id.inform_calnolin_icon;
      ImageView informCalnolinIcon = ViewBindings.findChildViewById(rootView, id);
      if (informCalnolinIcon == null) {
        break missingId;
      }

      id = R.id.inform_calnolin_permission_information;
      LinearLayout informCalnolinPermissionInformation = ViewBindings.findChildViewById(rootView, id);
      if (informCalnolinPermissionInformation == null) {
        break missingId;
      }

      id = R.id.inform_calnolin_permission_information_title;
      LinearLayout informCalnolinPermissionInformationTitle = ViewBindings.findChildViewById(rootView, id);
      if (informCalnolinPermissionInformationTitle == null) {
        break missingId;
      }

      id = R.id.inform_storage_permission_info;
      AppCompatTextView informStoragePermissionInfo = ViewBindings.findChildViewById(rootView, id);
      if (informStoragePermissionInfo == null) {
        break missingId;
      }

      id = R.id.inform_storage_permission_info_picker;
      AppCompatTextView informStoragePermissionInfoPicker = ViewBindings.findChildViewById(rootView, id);
      if (informStoragePermissionInfoPicker == null) {
        break missingId;
      }

      // The root must be a RelativeLayout for this cast.
      return new FragmentInformPremissionsBinding((RelativeLayout) rootView, btnNext,
          informLocationPermissionInfo, informCalnolinIcon, informCalnolinPermissionInformation,
          informCalnolinPermissionInformationTitle, informStoragePermissionInfo,
          informStoragePermissionInfoPicker);
    }
    // Turns the failing id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
