/*
 * Binds the views of the scanner detail layout to typed fields, so callers reach each widget
 * without calling findViewById themselves. Both inflate overloads end in bind, and bind is the
 * only caller of the private constructor. bind looks up every required child by id in a fixed
 * order and keeps the id of the current lookup. The first lookup that returns null stops the
 * search and ends in a NullPointerException naming that id. The included single picker info layout
 * is wrapped in its own nested binding, and the root view itself must be a RelativeLayout.
 */
package org.calnolin.scan.application.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.calnolin.scan.application.R;
import org.calnolin.scan.application.views.FileFormatSettingSpinner;
import org.calnolin.scan.application.views.ScanSettingSpinner;
import org.calnolin.scan.application.views.ScanSizeSettingSpinner;

/**
 * Instances exist only after every child lookup in bind has succeeded, so each public field refers
 * to a view in the inflated hierarchy and none of them is null.
 */
public final class FragmentScannerDetailBinding implements ViewBinding {
  /**
   * Held privately and exposed through getRoot. It is the same view object passed to bind, cast to
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each LinearLayout container field below is paired with the spinner, checkbox or label found
   * under the matching id. The binding only holds references and sets no visibility or state on
   * them.
   */
  @NonNull
  public final LinearLayout adfSidesContainer;

  @NonNull
  public final ImageView alertIcon;

  @NonNull
  public final LinearLayout authenticationBanner;

  @NonNull
  public final TextView bannerScannerRequiresAuthentication;

  @NonNull
  public final LinearLayout blankPageDetectionContainer;

  /**
   * ScanSettingSpinner is the widget type for most setting pickers here. File format and scan size
   * have their own spinner subclasses, so their ids must resolve to those exact types.
   */
  @NonNull
  public final ScanSettingSpinner blankPageDetections;

  @NonNull
  public final LinearLayout brightnessContainer;

  @NonNull
  public final ScanSettingSpinner brightnessFactor;

  @NonNull
  public final LinearLayout colorContainer;

  @NonNull
  public final CheckBox combineToSingleDocumentCheckbox;

  @NonNull
  public final LinearLayout compressionContainer;

  @NonNull
  public final ScanSettingSpinner compressionFactor;

  @NonNull
  public final ScanSettingSpinner contentType;

  @NonNull
  public final LinearLayout contentTypeContainer;

  @NonNull
  public final LinearLayout contrastContainer;

  @NonNull
  public final ScanSettingSpinner contrastFactor;

  /**
   * Unlike the other containers, this one is declared as a RelativeLayout, so the view under its
   * id in the layout must be one.
   */
  @NonNull
  public final RelativeLayout deviceErrorStateContainer;

  /**
   * Typed as a plain View, so any widget class under this id is accepted without a narrower cast.
   */
  @NonNull
  public final View deviceStatusIndicator;

  @NonNull
  public final LinearLayout feedDirectionContainer;

  @NonNull
  public final ScanSettingSpinner feedDirections;

  @NonNull
  public final TextView feederStatus;

  @NonNull
  public final FileFormatSettingSpinner fileFormat;

  @NonNull
  public final LinearLayout fileFormatContainer;

  @NonNull
  public final Button initiateScanButton;

  @NonNull
  public final LinearLayout inputSourcesContainer;

  /**
   * Also a plain View, so any widget type under this id is accepted.
   */
  @NonNull
  public final View lineSeparator;

  @NonNull
  public final TextView noScannerLabel;

  @NonNull
  public final LinearLayout resolutionContainer;

  @NonNull
  public final ScanSettingSpinner scanAdfSides;

  @NonNull
  public final LinearLayout scanButtonContainer;

  @NonNull
  public final ScanSettingSpinner scanColor;

  @NonNull
  public final ScanSettingSpinner scanResolution;

  @NonNull
  public final ScanSizeSettingSpinner scanSizes;

  @NonNull
  public final LinearLayout scannerInfoContainer;

  @NonNull
  public final ScanSettingSpinner scannerInputSources;

  @NonNull
  public final LinearLayout scannerLoadingIndicator;

  @NonNull
  public final TextView scannerModel;

  @NonNull
  public final LinearLayout scannerNotAvailable;

  @NonNull
  public final TextView scannerStatus;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final LinearLayout sharpenContainer;

  @NonNull
  public final ScanSettingSpinner sharpenFactor;

  /**
   * A nested binding for an included layout rather than a View. Its own fields give access to the
   * included children, and it was created during bind.
   */
  @NonNull
  public final SinglePickerModeInfoBinding singlePickerModeInfo;

  @NonNull
  public final LinearLayout sizeContainer;

  @NonNull
  public final TextView tapTo;

  @NonNull
  public final LinearLayout thresholdContainer;

  @NonNull
  public final ScanSettingSpinner thresholdFactor;

  /**
   * Private, so bind is the only way to build an instance. The argument order must match the call
   * at the end of bind exactly; swapping two arguments of the same type would compile and then
   * wire the wrong views.
   */
  private FragmentScannerDetailBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout adfSidesContainer, @NonNull ImageView alertIcon,
      @NonNull LinearLayout authenticationBanner,
      @NonNull TextView bannerScannerRequiresAuthentication,
      @NonNull LinearLayout blankPageDetectionContainer,
      @NonNull ScanSettingSpinner blankPageDetections, @NonNull LinearLayout brightnessContainer,
      @NonNull ScanSettingSpinner brightnessFactor, @NonNull LinearLayout colorContainer,
      @NonNull CheckBox combineToSingleDocumentCheckbox,
      @NonNull LinearLayout compressionContainer, @NonNull ScanSettingSpinner compressionFactor,
      @NonNull ScanSettingSpinner contentType, @NonNull LinearLayout contentTypeContainer,
      @NonNull LinearLayout contrastContainer, @NonNull ScanSettingSpinner contrastFactor,
      @NonNull RelativeLayout deviceErrorStateContainer, @NonNull View deviceStatusIndicator,
      @NonNull LinearLayout feedDirectionContainer, @NonNull ScanSettingSpinner feedDirections,
      @NonNull TextView feederStatus, @NonNull FileFormatSettingSpinner fileFormat,
      @NonNull LinearLayout fileFormatContainer, @NonNull Button initiateScanButton,
      @NonNull LinearLayout inputSourcesContainer, @NonNull View lineSeparator,
      @NonNull TextView noScannerLabel, @NonNull LinearLayout resolutionContainer,
      @NonNull ScanSettingSpinner scanAdfSides, @NonNull LinearLayout scanButtonContainer,
      @NonNull ScanSettingSpinner scanColor, @NonNull ScanSettingSpinner scanResolution,
      @NonNull ScanSizeSettingSpinner scanSizes, @NonNull LinearLayout scannerInfoContainer,
      @NonNull ScanSettingSpinner scannerInputSources,
      @NonNull LinearLayout scannerLoadingIndicator, @NonNull TextView scannerModel,
      @NonNull LinearLayout scannerNotAvailable, @NonNull TextView scannerStatus,
      @NonNull ScrollView scrollView, @NonNull LinearLayout sharpenContainer,
      @NonNull ScanSettingSpinner sharpenFactor,
      @NonNull SinglePickerModeInfoBinding singlePickerModeInfo,
      @NonNull LinearLayout sizeContainer, @NonNull TextView tapTo,
      @NonNull LinearLayout thresholdContainer, @NonNull ScanSettingSpinner thresholdFactor) {
    this.rootView = rootView;
    this.adfSidesContainer = adfSidesContainer;
    this.alertIcon = alertIcon;
    this.authenticationBanner = authenticationBanner;
    this.bannerScannerRequiresAuthentication = bannerScannerRequiresAuthentication;
    this.blankPageDetectionContainer = blankPageDetectionContainer;
    this.blankPageDetections = blankPageDetections;
    this.brightnessContainer = brightnessContainer;
    this.brightnessFactor = brightnessFactor;
    this.colorContainer = colorContainer;
    this.combineToSingleDocumentCheckbox = combineToSingleDocumentCheckbox;
    this.compressionContainer = compressionContainer;
    this.compressionFactor = compressionFactor;
    this.contentType = contentType;
    this.contentTypeContainer = contentTypeContainer;
    this.contrastContainer = contrastContainer;
    this.contrastFactor = contrastFactor;
    this.deviceErrorStateContainer = deviceErrorStateContainer;
    this.deviceStatusIndicator = deviceStatusIndicator;
    this.feedDirectionContainer = feedDirectionContainer;
    this.feedDirections = feedDirections;
    this.feederStatus = feederStatus;
    this.fileFormat = fileFormat;
    this.fileFormatContainer = fileFormatContainer;
    this.initiateScanButton = initiateScanButton;
    this.inputSourcesContainer = inputSourcesContainer;
    this.lineSeparator = lineSeparator;
    this.noScannerLabel = noScannerLabel;
    this.resolutionContainer = resolutionContainer;
    this.scanAdfSides = scanAdfSides;
    this.scanButtonContainer = scanButtonContainer;
    this.scanColor = scanColor;
    this.scanResolution = scanResolution;
    this.scanSizes = scanSizes;
    this.scannerInfoContainer = scannerInfoContainer;
    this.scannerInputSources = scannerInputSources;
    this.scannerLoadingIndicator = scannerLoadingIndicator;
    this.scannerModel = scannerModel;
    this.scannerNotAvailable = scannerNotAvailable;
    this.scannerStatus = scannerStatus;
    this.scrollView = scrollView;
    this.sharpenContainer = sharpenContainer;
    this.sharpenFactor = sharpenFactor;
    this.singlePickerModeInfo = singlePickerModeInfo;
    this.sizeContainer = sizeContainer;
    this.tapTo = tapTo;
    this.thresholdContainer = thresholdContainer;
    this.thresholdFactor = thresholdFactor;
  }

  /**
   * Satisfies ViewBinding with the narrower RelativeLayout return type, so callers can add this
   * root to a fragment or window without casting it.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching. Because no parent is given, LayoutInflater does not
   * turn the layout root's layout_ attributes into LayoutParams, and the caller must supply them
   * when adding the root somewhere.
   */
  @NonNull
  public static FragmentScannerDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is still passed to LayoutInflater when attachToParent is false, so the root
   * receives LayoutParams generated by that parent.
   */
  @NonNull
  public static FragmentScannerDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false. LayoutInflater returns the parent rather than the
    // layout root when it attaches, and bind must receive the layout root.
    View root = inflater.inflate(R.layout.fragment_scanner_detail, parent, false);
    // Attaching is done by hand after inflation. Passing attachToParent as true with a null parent
    // fails on this call with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any required view missing from the inflated layout makes bind throw, so no partially bound
    // instance ever reaches the caller.
    return bind(root);
  }

  /**
   * Runs each lookup in sequence inside the labeled block and returns the finished binding only if
   * all of them succeed. Works on a root inflated elsewhere, such as a view a fragment already
   * holds.
   */
  @NonNull
  public static FragmentScannerDetailBinding bind(@NonNull View rootView) {
    // Declared outside the block so the error path after it can still read the id of the lookup
    // that failed.
    int id;
    // Each break leaves the block with id still set to the failing lookup. For example, if the adf
    // sides container is found but alert_icon is not, id equals R.id.alert_icon when the block
    // exits, and the exception names that id.
    missingId: {
      id = R.id.adf_sides_container;
      // findChildViewById searches the children of rootView and returns null when nothing has the
      // id. Its generic result is cast to the declared type on assignment, so a view of the wrong
      // class throws ClassCastException here and not the missing-id error.
      LinearLayout adfSidesContainer = ViewBindings.findChildViewById(rootView, id);
      if (adfSidesContainer == null) {
        break missingId;
      }

      id = R.id.alert_icon;
      ImageView alertIcon = ViewBindings.findChildViewById(rootView, id);
      if (alertIcon == null) {
        break missingId;
      }

      id = R.id.authentication_banner;
      LinearLayout authenticationBanner = ViewBindings.findChildViewById(rootView, id);
      if (authenticationBanner == null) {
        break missingId;
      }

      id = R.id.banner_scanner_requires_authentication;
      TextView bannerScannerRequiresAuthentication = ViewBindings.findChildViewById(rootView, id);
      if (bannerScannerRequiresAuthentication == null) {
        break missingId;
      }

      id = R.id.blank_page_detection_container;
      LinearLayout blankPageDetectionContainer = ViewBindings.findChildViewById(rootView, id);
      if (blankPageDetectionContainer == null) {
        break missingId;
      }

      id = R.id.blank_page_detections;
      ScanSettingSpinner blankPageDetections = ViewBindings.findChildViewById(rootView, id);
      if (blankPageDetections == null) {
        break missingId;
      }

      id = R.id.brightness_container;
      LinearLayout brightnessContainer = ViewBindings.findChildViewById(rootView, id);
      if (brightnessContainer == null) {
        break missingId;
      }

      id = R.id.brightness_factor;
      ScanSettingSpinner brightnessFactor = ViewBindings.findChildViewById(rootView, id);
      if (brightnessFactor == null) {
        break missingId;
      }

      id = R.id.color_container;
      LinearLayout colorContainer = ViewBindings.findChildViewById(rootView, id);
      if (colorContainer == null) {
        break missingId;
      }

      id = R.id.combine_to_single_document_checkbox;
      CheckBox combineToSingleDocumentCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (combineToSingleDocumentCheckbox == null) {
        break missingId;
      }

      id = R.id.compression_container;
      LinearLayout compressionContainer = ViewBindings.findChildViewById(rootView, id);
      if (compressionContainer == null) {
        break missingId;
      }

      id = R.id.compression_factor;
      ScanSettingSpinner compressionFactor = ViewBindings.findChildViewById(rootView, id);
      if (compressionFactor == null) {
        break missingId;
      }

      id = R.id.content_type;
      ScanSettingSpinner contentType = ViewBindings.findChildViewById(rootView, id);
      if (contentType == null) {
        break missingId;
      }

      id = R.id.content_type_container;
      LinearLayout contentTypeContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentTypeContainer == null) {
        break missingId;
      }

      id = R.id.contrast_container;
      LinearLayout contrastContainer = ViewBindings.findChildViewById(rootView, id);
      if (contrastContainer == null) {
        break missingId;
      }

      id = R.id.contrast_factor;
      ScanSettingSpinner contrastFactor = ViewBindings.findChildViewById(rootView, id);
      if (contrastFactor == null) {
        break missingId;
      }

      id = R.id.device_error_state_container;
      RelativeLayout deviceErrorStateContainer = ViewBindings.findChildViewById(rootView, id);
      if (deviceErrorStateContainer == null) {
        break missingId;
      }

      id = R.id.device_status_indicator;
      // Assigned to a plain View, so this lookup cannot fail on type, only on absence.
      View deviceStatusIndicator = ViewBindings.findChildViewById(rootView, id);
      if (deviceStatusIndicator == null) {
        break missingId;
      }

      id = R.id.feed_direction_container;
      LinearLayout feedDirectionContainer = ViewBindings.findChildViewById(rootView, id);
      if (feedDirectionContainer == null) {
        break missingId;
      }

      id = R.id.feed_directions;
      ScanSettingSpinner feedDirections = ViewBindings.findChildViewById(rootView, id);
      if (feedDirections == null) {
        break missingId;
      }

      id = R.id.feeder_status;
      TextView feederStatus = ViewBindings.findChildViewById(rootView, id);
      if (feederStatus == null) {
        break missingId;
      }

      id = R.id.file_format;
      // Both FileFormatSettingSpinner here and ScanSizeSettingSpinner further down are narrower
      // than ScanSettingSpinner. A plain ScanSettingSpinner placed under either id would fail the
      // cast.
      FileFormatSettingSpinner fileFormat = ViewBindings.findChildViewById(rootView, id);
      if (fileFormat == null) {
        break missingId;
      }

      id = R.id.file_format_container;
      LinearLayout fileFormatContainer = ViewBindings.findChildViewById(rootView, id);
      if (fileFormatContainer == null) {
        break missingId;
      }

      id = R.id.initiate_scan_button;
      Button initiateScanButton = ViewBindings.findChildViewById(rootView, id);
      if (initiateScanButton == null) {
        break missingId;
      }

      id = R.id.input_sources_container;
      LinearLayout inputSourcesContainer = ViewBindings.findChildViewById(rootView, id);
      if (inputSourcesContainer == null) {
        break missingId;
      }

      id = R.id.line_separator;
      View lineSeparator = ViewBindings.findChildViewById(rootView, id);
      if (lineSeparator == null) {
        break missingId;
      }

      id = R.id.no_scanner_label;
      TextView noScannerLabel = ViewBindings.findChildViewById(rootView, id);
      if (noScannerLabel == null) {
        break missingId;
      }

      id = R.id.resolution_container;
      LinearLayout resolutionContainer = ViewBindings.findChildViewById(rootView, id);
      if (resolutionContainer == null) {
        break missingId;
      }

      id = R.id.scan_adf_sides;
      ScanSettingSpinner scanAdfSides = ViewBindings.findChildViewById(rootView, id);
      if (scanAdfSides == null) {
        break missingId;
      }

      id = R.id.scan_button_container;
      LinearLayout scanButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (scanButtonContainer == null) {
        break missingId;
      }

      id = R.id.scan_color;
      ScanSettingSpinner scanColor = ViewBindings.findChildViewById(rootView, id);
      if (scanColor == null) {
        break missingId;
      }

      id = R.id.scan_resolution;
      ScanSettingSpinner scanResolution = ViewBindings.findChildViewById(rootView, id);
      if (scanResolution == null) {
        break missingId;
      }

      id = R.id.scan_sizes;
      ScanSizeSettingSpinner scanSizes = ViewBindings.findChildViewById(rootView, id);
      if (scanSizes == null) {
        break missingId;
      }

      id = R.id.scanner_info_container;
      LinearLayout scannerInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (scannerInfoContainer == null) {
        break missingId;
      }

      id = R.id.scanner_input_sources;
      ScanSettingSpinner scannerInputSources = ViewBindings.findChildViewById(rootView, id);
      if (scannerInputSources == null) {
        break missingId;
      }

      id = R.id.scanner_loading_indicator;
      LinearLayout scannerLoadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (scannerLoadingIndicator == null) {
        break missingId;
      }

      id = R.id.scanner_model;
      TextView scannerModel = ViewBindings.findChildViewById(rootView, id);
      if (scannerModel == null) {
        break missingId;
      }

      id = R.id.scanner_not_available;
      LinearLayout scannerNotAvailable = ViewBindings.findChildViewById(rootView, id);
      if (scannerNotAvailable == null) {
        break missingId;
      }

      id = R.id.scanner_status;
      TextView scannerStatus = ViewBindings.findChildViewById(rootView, id);
      if (scannerStatus == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.sharpen_container;
      LinearLayout sharpenContainer = ViewBindings.findChildViewById(rootView, id);
      if (sharpenContainer == null) {
        break missingId;
      }

      id = R.id.sharpen_factor;
      ScanSettingSpinner sharpenFactor = ViewBindings.findChildViewById(rootView, id);
      if (sharpenFactor == null) {
        break missingId;
      }

      id = R.id.single_picker_mode_info;
      // The include is first looked up as a plain View so a missing include takes the same
      // missing-id path as every other view.
      View singlePickerModeInfo = ViewBindings.findChildViewById(rootView, id);
      if (singlePickerModeInfo == null) {
        break missingId;
      }
      // Delegates to the nested binding, which does its own lookups and throws its own exception
      // if a child inside the include is missing. That failure does not pass through this method's
      // missingId path.
      SinglePickerModeInfoBinding binding_singlePickerModeInfo = SinglePickerModeInfoBinding.bind(singlePickerModeInfo);

      id = R.id.size_container;
      LinearLayout sizeContainer = ViewBindings.findChildViewById(rootView, id);
      if (sizeContainer == null) {
        break missingId;
      }

      id = R.id.tap_to;
      TextView tapTo = ViewBindings.findChildViewById(rootView, id);
      if (tapTo == null) {
        break missingId;
      }

      id = R.id.threshold_container;
      LinearLayout thresholdContainer = ViewBindings.findChildViewById(rootView, id);
      if (thresholdContainer == null) {
        break missingId;
      }

      id = R.id.threshold_factor;
      ScanSettingSpinner thresholdFactor = ViewBindings.findChildViewById(rootView, id);
      if (thresholdFactor == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The root is cast to RelativeLayout here, so a
      // layout with a different root type passes all the lookups above and then throws
      // ClassCastException.
      return new FragmentScannerDetailBinding((RelativeLayout) rootView, adfSidesContainer,
          alertIcon, authenticationBanner, bannerScannerRequiresAuthentication,
          blankPageDetectionContainer, blankPageDetections, brightnessContainer, brightnessFactor,
          colorContainer, combineToSingleDocumentCheckbox, compressionContainer, compressionFactor,
          contentType, contentTypeContainer, contrastContainer, contrastFactor,
          deviceErrorStateContainer, deviceStatusIndicator, feedDirectionContainer, feedDirections,
          feederStatus, fileFormat, fileFormatContainer, initiateScanButton, inputSourcesContainer,
          lineSeparator, noScannerLabel, resolutionContainer, scanAdfSides, scanButtonContainer,
          scanColor, scanResolution, scanSizes, scannerInfoContainer, scannerInputSources,
          scannerLoadingIndicator, scannerModel, scannerNotAvailable, scannerStatus, scrollView,
          sharpenContainer, sharpenFactor, binding_singlePickerModeInfo, sizeContainer, tapTo,
          thresholdContainer, thresholdFactor);
    }
    // Reached only by a break. getResourceName turns the numeric id into its package:type/entry
    // name, so the message names the missing view instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, which callers catching the missing-view case must expect.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
