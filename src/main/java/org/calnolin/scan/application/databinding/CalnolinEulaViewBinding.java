/*
 * Gives typed access to the consent screen's checkboxes, labels and icon, either by inflating
 * calnolin_eula_view or by wrapping a tree that already exists, as the agreement fragment's
 * binding does when it passes its included view to bind. bind checks eight children in a fixed
 * order and throws on the first missing one, so a returned instance has every field set. The two
 * inflate overloads differ only in whether a parent supplies layout params and receives the new
 * view.
 */
package org.calnolin.scan.application.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.calnolin.scan.application.R;

/**
 * Binds calnolin_eula_view: three consent CheckBoxes, a select-all CheckBox, an icon and three
 * TextViews, all required, below a LinearLayout root. It is also bound as a nested binding of the
 * agreement fragment.
 */
public final class CalnolinEulaViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is not a separate child: bind casts the root itself and stores it here, so this field and
   * getRoot return the same object.
   */
  @NonNull
  public final LinearLayout allCheckboxLayout;

  @NonNull
  public final CheckBox chkAnalytics;

  @NonNull
  public final CheckBox chkLicenseAgreement;

  @NonNull
  public final CheckBox chkPrivacyPolicy;

  @NonNull
  public final CheckBox chkSelectAll;

  @NonNull
  public final ImageView calnolinIcon;

  @NonNull
  public final TextView txtAnalytics;

  @NonNull
  public final TextView txtLicenseAgreement;

  @NonNull
  public final TextView txtPrivacyPolicy;

  private CalnolinEulaViewBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout allCheckboxLayout, @NonNull CheckBox chkAnalytics,
      @NonNull CheckBox chkLicenseAgreement, @NonNull CheckBox chkPrivacyPolicy,
      @NonNull CheckBox chkSelectAll, @NonNull ImageView calnolinIcon, @NonNull TextView txtAnalytics,
      @NonNull TextView txtLicenseAgreement, @NonNull TextView txtPrivacyPolicy) {
    this.rootView = rootView;
    this.allCheckboxLayout = allCheckboxLayout;
    this.chkAnalytics = chkAnalytics;
    this.chkLicenseAgreement = chkLicenseAgreement;
    this.chkPrivacyPolicy = chkPrivacyPolicy;
    this.chkSelectAll = chkSelectAll;
    this.calnolinIcon = calnolinIcon;
    this.txtAnalytics = txtAnalytics;
    this.txtLicenseAgreement = txtLicenseAgreement;
    this.txtPrivacyPolicy = txtPrivacyPolicy;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CalnolinEulaViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CalnolinEulaViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here makes the inflater return the layout root itself, which is what bind
    // expects; attaching is done afterwards by addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.calnolin_eula_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalnolinEulaViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // Casting the root before any lookup means a root of another type fails with
      // ClassCastException before the first child is searched.
      LinearLayout allCheckboxLayout = (LinearLayout) rootView;

      // Lookups run in the order four CheckBoxes, icon, three TextViews; if both chk_analytics and
      // txt_privacy_policy are missing, only chk_analytics is reported, because the first null
      // breaks out of the block.
      CheckBox chkAnalytics = ViewBindings.findChildViewById(rootView, R.id.chk_analytics);
      if (chkAnalytics == null) {
        id = R.id.chk_analytics;
        break missingId;
      }

      CheckBox chkLicenseAgreement = ViewBindings.findChildViewById(rootView, R.id.chk_license_agreement);
      if (chkLicenseAgreement == null) {
        id = R.id.chk_license_agreement;
        break missingId;
      }

      CheckBox chkPrivacyPolicy = ViewBindings.findChildViewById(rootView, R.id.chk_privacy_policy);
      if (chkPrivacyPolicy == null) {
        id = R.id.chk_privacy_policy;
        break missingId;
      }

      // chk_select_all is looked up and required like the three consent boxes; this binding holds
      // it but does not link its state to the others.
      CheckBox chkSelectAll = ViewBindings.findChildViewById(rootView, R.id.chk_select_all);
      if (chkSelectAll == null) {
        id = R.id.chk_select_all;
        break missingId;
      }

      ImageView calnolinIcon = ViewBindings.findChildViewById(rootView, R.id.calnolin_icon);
      if (calnolinIcon == null) {
        id = R.id.calnolin_icon;
        break missingId;
      }

      TextView txtAnalytics = ViewBindings.findChildViewById(rootView, R.id.txt_analytics);
      if (txtAnalytics == null) {
        id = R.id.txt_analytics;
        break missingId;
      }

      TextView txtLicenseAgreement = ViewBindings.findChildViewById(rootView, R.id.txt_license_agreement);
      if (txtLicenseAgreement == null) {
        id = R.id.txt_license_agreement;
        break missingId;
      }

      TextView txtPrivacyPolicy = ViewBindings.findChildViewById(rootView, R.id.txt_privacy_policy);
      if (txtPrivacyPolicy == null) {
        id = R.id.txt_privacy_policy;
        break missingId;
      }

      // The root is passed twice, once as rootView and once as allCheckboxLayout, so both refer to
      // one view.
      return new CalnolinEulaViewBinding((LinearLayout) rootView, allCheckboxLayout, chkAnalytics,
          chkLicenseAgreement, chkPrivacyPolicy, chkSelectAll, calnolinIcon, txtAnalytics,
          txtLicenseAgreement, txtPrivacyPolicy);
    }
    // getResourceName turns the numeric id into its readable package:type/entry name, so the
    // message shows the layout id instead of an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
