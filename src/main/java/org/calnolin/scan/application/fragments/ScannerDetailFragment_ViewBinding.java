/*
 * Wires the views of a scanner detail layout into fields of ScannerDetailFragment and connects two
 * click handlers, then undoes this on request. The constructor looks up each view under the given
 * root by resource id and writes it straight into the fragment's fields, so the layout must
 * contain every id used here. Two views also get debounced click listeners that call the
 * fragment's singlePickerInfo and scanClick methods. Those two views are kept in this object so
 * unbind can detach their listeners. unbind nulls every field the constructor set and may run only
 * once per binding.
 */
package org.calnolin.scan.application.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.calnolin.scan.application.R;
import org.calnolin.scan.application.views.FileFormatSettingSpinner;
import org.calnolin.scan.application.views.ScanSettingSpinner;
import org.calnolin.scan.application.views.ScanSizeSettingSpinner;

public class ScannerDetailFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; unbind sets it to null, which is how a second unbind call is detected.
   */
  private ScannerDetailFragment target;

  /**
   * Kept only so unbind can remove the click listener attached to the single-picker info view.
   */
  private View view7f0901de;

  /**
   * Kept only so unbind can remove the click listener attached to the scan button.
   */
  private View view7f090105;

  /**
   * Runs every lookup at once against source, which must be the root that contains all ids below.
   * The fragment's fields are filled as a side effect. target is final so the anonymous listeners
   * can capture it.
   */
  public ScannerDetailFragment_ViewBinding(final ScannerDetailFragment target, View source) {
    this.target = target;

    // Reused for the two views that need both a field and a click listener.
    View view;
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ScrollView.class);
    target.mScannerLoadingIndicator = Utils.findRequiredView(source, R.id.scanner_loading_indicator, "field 'mScannerLoadingIndicator'");
    target.mNoScannerLabel = Utils.findRequiredView(source, R.id.no_scanner_label, "field 'mNoScannerLabel'");
    target.mSinglePickerInfoContainer = Utils.findRequiredView(source, R.id.single_picker_container, "field 'mSinglePickerInfoContainer'");
    // One lookup serves both the field and the click method, so the description names both.
    view = Utils.findRequiredView(source, R.id.single_picker_info, "field 'mSinglePickerInfo' and method 'singlePickerInfo'");
    // Stored as a plain View, with no cast, unlike the typed lookups around it.
    target.mSinglePickerInfo = view;
    view7f0901de = view;
    // The debouncing listener drops repeated clicks in quick succession, so a double tap calls
    // singlePickerInfo once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.singlePickerInfo();
      }
    });
    target.mScannerModel = Utils.findRequiredViewAsType(source, R.id.scanner_model, "field 'mScannerModel'", TextView.class);
    target.mScannerStatusIcon = Utils.findRequiredView(source, R.id.device_status_indicator, "field 'mScannerStatusIcon'");
    target.mScannerStatus = Utils.findRequiredViewAsType(source, R.id.scanner_status, "field 'mScannerStatus'", TextView.class);
    target.mFeederStatus = Utils.findRequiredViewAsType(source, R.id.feeder_status, "field 'mFeederStatus'", TextView.class);
    target.mFeederStatusContainer = Utils.findRequiredView(source, R.id.device_error_state_container, "field 'mFeederStatusContainer'");
    // The lookup checks the view against the custom spinner class, so a layout that puts another
    // widget type at this id fails at bind time rather than at first use.
    target.mScannerInputSources = Utils.findRequiredViewAsType(source, R.id.scanner_input_sources, "field 'mScannerInputSources'", ScanSettingSpinner.class);
    target.mScannerSides = Utils.findRequiredViewAsType(source, R.id.scan_adf_sides, "field 'mScannerSides'", ScanSettingSpinner.class);
    target.mContentType = Utils.findRequiredViewAsType(source, R.id.content_type, "field 'mContentType'", ScanSettingSpinner.class);
    target.mFileFormat = Utils.findRequiredViewAsType(source, R.id.file_format, "field 'mFileFormat'", FileFormatSettingSpinner.class);
    target.mCombineToSingleDocumentCheckbox = Utils.findRequiredViewAsType(source, R.id.combine_to_single_document_checkbox, "field 'mCombineToSingleDocumentCheckbox'", CheckBox.class);
    target.mScanResolution = Utils.findRequiredViewAsType(source, R.id.scan_resolution, "field 'mScanResolution'", ScanSettingSpinner.class);
    target.mScanColors = Utils.findRequiredViewAsType(source, R.id.scan_color, "field 'mScanColors'", ScanSettingSpinner.class);
    target.mScanSizes = Utils.findRequiredViewAsType(source, R.id.scan_sizes, "field 'mScanSizes'", ScanSizeSettingSpinner.class);
    target.mFeedDirections = Utils.findRequiredViewAsType(source, R.id.feed_directions, "field 'mFeedDirections'", ScanSettingSpinner.class);
    target.mInputSourcesContainer = Utils.findRequiredView(source, R.id.input_sources_container, "field 'mInputSourcesContainer'");
    target.mSidesContainer = Utils.findRequiredView(source, R.id.adf_sides_container, "field 'mSidesContainer'");
    target.mContentTypeContainer = Utils.findRequiredView(source, R.id.content_type_container, "field 'mContentTypeContainer'");
    target.mFileFormatContainer = Utils.findRequiredView(source, R.id.file_format_container, "field 'mFileFormatContainer'");
    target.mResolutionContainer = Utils.findRequiredView(source, R.id.resolution_container, "field 'mResolutionContainer'");
    target.mColorContainer = Utils.findRequiredView(source, R.id.color_container, "field 'mColorContainer'");
    target.mSizeContainer = Utils.findRequiredView(source, R.id.size_container, "field 'mSizeContainer'");
    target.mFeedDirectionContainer = Utils.findRequiredView(source, R.id.feed_direction_container, "field 'mFeedDirectionContainer'");
    // Looked up untyped first so the same View can be cast to Button for the field and kept uncast
    // for the listener.
    view = Utils.findRequiredView(source, R.id.initiate_scan_button, "field 'mInitiateScanButton' and method 'scanClick'");
    target.mInitiateScanButton = Utils.castView(view, R.id.initiate_scan_button, "field 'mInitiateScanButton'", Button.class);
    view7f090105 = view;
    // Uses the same debouncing, so a quick double tap produces a single scanClick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.scanClick();
      }
    });
    target.mAuthenticationBanner = Utils.findRequiredViewAsType(source, R.id.authentication_banner, "field 'mAuthenticationBanner'", LinearLayout.class);
    target.mScannerNotAvailable = Utils.findRequiredViewAsType(source, R.id.scanner_not_available, "field 'mScannerNotAvailable'", LinearLayout.class);
    target.mScanButtonContainer = Utils.findRequiredViewAsType(source, R.id.scan_button_container, "field 'mScanButtonContainer'", LinearLayout.class);
    target.mBannerScannerRequiresAuthenticationText = Utils.findRequiredViewAsType(source, R.id.banner_scanner_requires_authentication, "field 'mBannerScannerRequiresAuthenticationText'", TextView.class);
  }

  @Override
  public void unbind() {
    ScannerDetailFragment target = this.target;
    // Because target is cleared before anything else, a repeated unbind fails fast here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field set in the constructor is nulled, so the fragment stops holding views of a layout
    // being torn down.
    target.mScrollView = null;
    target.mScannerLoadingIndicator = null;
    target.mNoScannerLabel = null;
    target.mSinglePickerInfoContainer = null;
    target.mSinglePickerInfo = null;
    target.mScannerModel = null;
    target.mScannerStatusIcon = null;
    target.mScannerStatus = null;
    target.mFeederStatus = null;
    target.mFeederStatusContainer = null;
    target.mScannerInputSources = null;
    target.mScannerSides = null;
    target.mContentType = null;
    target.mFileFormat = null;
    target.mCombineToSingleDocumentCheckbox = null;
    target.mScanResolution = null;
    target.mScanColors = null;
    target.mScanSizes = null;
    target.mFeedDirections = null;
    target.mInputSourcesContainer = null;
    target.mSidesContainer = null;
    target.mContentTypeContainer = null;
    target.mFileFormatContainer = null;
    target.mResolutionContainer = null;
    target.mColorContainer = null;
    target.mSizeContainer = null;
    target.mFeedDirectionContainer = null;
    target.mInitiateScanButton = null;
    target.mAuthenticationBanner = null;
    target.mScannerNotAvailable = null;
    target.mScanButtonContainer = null;
    target.mBannerScannerRequiresAuthenticationText = null;

    // Each anonymous listener captures the fragment, so it must be removed from its view.
    // Otherwise the view would keep the fragment reachable after unbind.
    view7f0901de.setOnClickListener(null);
    view7f0901de = null;
    view7f090105.setOnClickListener(null);
    view7f090105 = null;
  }
}
