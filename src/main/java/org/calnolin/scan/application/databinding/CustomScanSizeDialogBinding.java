/*
 * Binds the views of a dialog for entering a custom scan size, all under a ScrollView root: width
 * and height text fields with their input layouts, a units selector of the app's
 * ScanSettingSpinner type inside a container, a save-as-template check box, and a template name
 * input layout. inflate creates the tree and delegates to bind. bind looks up the eight children
 * one by one, throws on the first that cannot be found, and otherwise builds the binding through
 * the private constructor. Each input layout and its edit text are bound as separate fields, so a
 * caller can reach either one directly.
 */
package org.calnolin.scan.application.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.calnolin.scan.application.R;
import org.calnolin.scan.application.views.ScanSettingSpinner;

public final class CustomScanSizeDialogBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final CheckBox saveAsTemplateCheckbox;

  @NonNull
  public final TextInputEditText scanSizeHeight;

  @NonNull
  public final TextInputLayout scanSizeHeightLayout;

  @NonNull
  public final ScanSettingSpinner scanSizeUnits;

  @NonNull
  public final LinearLayout scanSizeUnitsContainer;

  @NonNull
  public final TextInputEditText scanSizeWidth;

  @NonNull
  public final TextInputLayout scanSizeWidthLayout;

  @NonNull
  public final TextInputLayout templateNameLayout;

  private CustomScanSizeDialogBinding(@NonNull ScrollView rootView,
      @NonNull CheckBox saveAsTemplateCheckbox, @NonNull TextInputEditText scanSizeHeight,
      @NonNull TextInputLayout scanSizeHeightLayout, @NonNull ScanSettingSpinner scanSizeUnits,
      @NonNull LinearLayout scanSizeUnitsContainer, @NonNull TextInputEditText scanSizeWidth,
      @NonNull TextInputLayout scanSizeWidthLayout, @NonNull TextInputLayout templateNameLayout) {
    this.rootView = rootView;
    this.saveAsTemplateCheckbox = saveAsTemplateCheckbox;
    this.scanSizeHeight = scanSizeHeight;
    this.scanSizeHeightLayout = scanSizeHeightLayout;
    this.scanSizeUnits = scanSizeUnits;
    this.scanSizeUnitsContainer = scanSizeUnitsContainer;
    this.scanSizeWidth = scanSizeWidth;
    this.scanSizeWidthLayout = scanSizeWidthLayout;
    this.templateNameLayout = templateNameLayout;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomScanSizeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is inflated without a container's layout parameters and
    // stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomScanSizeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false in the inflater call; the root is added to the parent below only when asked,
    // which needs parent to be non-null.
    View root = inflater.inflate(R.layout.custom_scan_size_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomScanSizeDialogBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below.
    int id;
    // id tracks the lookup in progress, so the thrown message names the first absent child; with
    // scan_size_units missing, for example, the error names that id and the four later lookups are
    // skipped.
    missingId: {
      id = R.id.save_as_template_checkbox;
      CheckBox saveAsTemplateCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (saveAsTemplateCheckbox == null) {
        break missingId;
      }

      id = R.id.scan_size_height;
      TextInputEditText scanSizeHeight = ViewBindings.findChildViewById(rootView, id);
      if (scanSizeHeight == null) {
        break missingId;
      }

      id = R.id.scan_size_height_layout;
      TextInputLayout scanSizeHeightLayout = ViewBindings.findChildViewById(rootView, id);
      if (scanSizeHeightLayout == null) {
        break missingId;
      }

      id = R.id.scan_size_units;
      // findChildViewById is generic, so the result takes the type of this declaration; a view
      // with this id but of another class would throw ClassCastException at this assignment.
      ScanSettingSpinner scanSizeUnits = ViewBindings.findChildViewById(rootView, id);
      if (scanSizeUnits == null) {
        break missingId;
      }

      id = R.id.scan_size_units_container;
      LinearLayout scanSizeUnitsContainer = ViewBindings.findChildViewById(rootView, id);
      if (scanSizeUnitsContainer == null) {
        break missingId;
      }

      id = R.id.scan_size_width;
      TextInputEditText scanSizeWidth = ViewBindings.findChildViewById(rootView, id);
      if (scanSizeWidth == null) {
        break missingId;
      }

      id = R.id.scan_size_width_layout;
      TextInputLayout scanSizeWidthLayout = ViewBindings.findChildViewById(rootView, id);
      if (scanSizeWidthLayout == null) {
        break missingId;
      }

      id = R.id.template_name_layout;
      TextInputLayout templateNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (templateNameLayout == null) {
        break missingId;
      }

      // Casting to ScrollView requires the layout root to be of that class.
      return new CustomScanSizeDialogBinding((ScrollView) rootView, saveAsTemplateCheckbox,
          scanSizeHeight, scanSizeHeightLayout, scanSizeUnits, scanSizeUnitsContainer,
          scanSizeWidth, scanSizeWidthLayout, templateNameLayout);
    }
    // The numeric id becomes its full resource name here, in package:id/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
