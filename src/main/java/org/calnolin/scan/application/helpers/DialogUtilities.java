/*
 * Shows MaterialDialog popups for the scanning screens: slider pickers for compression and image
 * enhancement, failure notices, a credential prompt, progress indicators and yes/no confirmations.
 * Each method configures a builder, shows the dialog and reports the user's choice only through
 * the Action callbacks passed in. No state is kept between calls. The scanning, processing,
 * continue, manual duplex, no-paper and location dialogs are returned so the caller can keep or
 * dismiss them. Many dialogs are built with cancelable(false), so Back and outside taps do not
 * close them and the user has to press a button.
 */
package org.calnolin.scan.application.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDButton;
import com.google.android.material.slider.Slider;

import java.util.ArrayList;

import org.calnolin.scan.application.R;
import org.calnolin.scan.application.analytics.Analytics;
import org.calnolin.scan.application.analytics.UsageStatistics;
import org.calnolin.scan.application.analytics.events.ScanEvent;
import org.calnolin.scan.library.shared.java8.Action0;
import org.calnolin.scan.library.shared.java8.Action1;
import org.calnolin.scan.library.shared.java8.Action4;
import org.calnolin.scan.library.shared.models.ScannerInformation.CompressionFactor;
import org.calnolin.scan.library.shared.models.ScannerInformation.ImageEnhancementFactor;

public final class DialogUtilities {

    /**
     * Puts a slider bounded by the factor's min, max and step into the dialog. Save passes the
     * slider position to onSave, and Cancel calls onDismiss.
     */
    public static void showManualCompressionDialog(Context context, CompressionFactor compressionFactor,
                                                   Integer manualCompressionValue, Action1<Integer> onSave, Action0 onDismiss) {
        View manualCompressionView = View.inflate(context, R.layout.manual_compression_view, null);
        Slider compressionSlider = manualCompressionView.findViewById(R.id.compression_slider);
        // The range and step are set before the value, so the value is checked against these
        // bounds. A stored value outside the range or off the step grid can be rejected by the
        // Material Slider.
        compressionSlider.setValueFrom(compressionFactor.getMin());
        compressionSlider.setValueTo(compressionFactor.getMax());
        compressionSlider.setStepSize(compressionFactor.getStep());
        // A null manual value falls back to the factor's normal value. For example, with null and
        // normal 5 the slider opens at 5.
        compressionSlider.setValue(manualCompressionValue != null ? manualCompressionValue : compressionFactor.getNormal());

        new MaterialDialog.Builder(context)
                .title(R.string.scan_settings_compression)
                .customView(manualCompressionView, false)
                .positiveText(R.string.save)
                .onPositive((dialog, which) -> onSave.call((int) compressionSlider.getValue()))
                .negativeText(android.R.string.cancel)
                .cancelable(false)
                .onNegative((dialog, which) -> onDismiss.call())
                .build().show();
    }

    /**
     * Works like the compression dialog, but the title is the string resource id the caller passes
     * in type, so one layout serves several enhancement settings.
     */
    public static void showManualImageEnhancementDialog(Context context, ImageEnhancementFactor imageEnhancementFactor,
                                                        Integer manualImageEnhancementValue, Action1<Integer> onSave, Action0 onDismiss, int type) {
        View manualImageEnhancementView = View.inflate(context, R.layout.manual_image_enhancement_view, null);
        Slider imageEnhancementSlider = manualImageEnhancementView.findViewById(R.id.image_enhancement_slider);
        imageEnhancementSlider.setValueFrom(imageEnhancementFactor.getMin());
        imageEnhancementSlider.setValueTo(imageEnhancementFactor.getMax());
        imageEnhancementSlider.setStepSize(imageEnhancementFactor.getStep());
        imageEnhancementSlider.setValue(manualImageEnhancementValue != null ? manualImageEnhancementValue : imageEnhancementFactor.getNormal());

        new MaterialDialog.Builder(context)
                .title(type)
                .customView(manualImageEnhancementView, false)
                .positiveText(R.string.save)
                .onPositive((dialog, which) -> onSave.call((int) imageEnhancementSlider.getValue()))
                .negativeText(android.R.string.cancel)
                .cancelable(false)
                .onNegative((dialog, which) -> onDismiss.call())
                .build().show();
    }

    /**
     * Delegates with no callback, so closing the dialog has no effect beyond dismissing it.
     */
    public static void showFailedScanDialog(Context context) {
        showFailedScanDialog(context, null);
    }

    public static void showFailedScanDialog(Context context, Action0 onDismiss) {
        // Uses the default scan failed message text.
        showFailedScanDialog(context, R.string.scan_failed_message, onDismiss);
    }

    public static void showFailedScanDialog(Context context, int messageId, Action0 onDismiss) {
        new MaterialDialog.Builder(context)
                .title(R.string.scan_failed_title)
                .content(messageId)
                .neutralText(R.string.close)
                .onNeutral(((dialog, which) -> {
                    // The callback may be null because of the shorter overloads, so it is checked
                    // before use.
                    if (onDismiss != null) {
                        onDismiss.call();
                    }
                }))
                .show();
    }

    /**
     * Asks for a user name and password with a remember me box. The dialog title is the content
     * string. loadFromDefaultOption is not read here; it is handed back unchanged as the fourth
     * argument to onOkPressed.
     */
    public static void showAuthenticationDialog(Context context, String content, boolean isHttps, Action4<String, String, Boolean, Boolean> onOkPressed, boolean loadFromDefaultOption) {
        View authenticationView = View.inflate(context, R.layout.authentication_view, null);

        // The security risk warning is shown only when the connection is not HTTPS.
        authenticationView.findViewById(R.id.security_risk_message).setVisibility(isHttps ? View.GONE : View.VISIBLE);

        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(content)
                .customView(authenticationView, false)
                .positiveText(android.R.string.ok)
                .onPositive((dialog1, which) -> {
                    View view = dialog1.getCustomView();
                    // With no custom view the callback still runs, but with null credentials and
                    // remember me set to false.
                    if (view == null) {
                        onOkPressed.call(null, null, false, loadFromDefaultOption);
                    } else {
                        EditText userNameEditText = authenticationView.findViewById(R.id.user_name);
                        EditText passwordEditText = authenticationView.findViewById(R.id.password);
                        CheckBox rememberMeCheckBox = view.findViewById(R.id.chk_remember_me);
                        onOkPressed.call(userNameEditText.getText().toString(), passwordEditText.getText().toString(),
                                rememberMeCheckBox.isChecked(), loadFromDefaultOption);
                    }
                })
                .negativeText(android.R.string.cancel)
                .build();

        // The dialog is shown first, and then its positive button is fetched and disabled.
        dialog.show();

        final MDButton positiveAction = dialog.getActionButton(DialogAction.POSITIVE);
        positiveAction.setEnabled(false);
        // Holds one flag per field (index 0 for the user name, 1 for the password), kept in an
        // array so the anonymous watchers can change it. Both flags start true, so OK stays
        // disabled until each field has received text. Example: typing "a" as the user gives
        // {false, true} and OK stays off. Typing "x" as the password gives {false, false} and OK
        // turns on. Clearing the password gives {false, true} again and OK turns off.
        boolean[] isEmpty = {true, true};

        EditText userNameEditText = authenticationView.findViewById(R.id.user_name);
        userNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the length after the change matters. The before and after hooks do nothing.
                isEmpty[0] = s.length() < 1;
                positiveAction.setEnabled(!(isEmpty[0] || isEmpty[1]));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        EditText passwordEditText = authenticationView.findViewById(R.id.password);
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the user name watcher: OK is enabled only while both fields are
                // non-empty.
                isEmpty[1] = s.length() < 1;
                positiveAction.setEnabled(!(isEmpty[0] || isEmpty[1]));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Shows a raw message string rather than a resource id. The dialog can only be closed with
     * Close, which calls onDismiss if one was given.
     */
    public static void showFailedConnectDialog(Context context, String messageText, Action0 onDismiss) {
        new MaterialDialog.Builder(context)
                .cancelable(false)
                .title(R.string.connection_failed)
                .content(messageText)
                .neutralText(R.string.close)
                .onNeutral(((dialog, which) -> {
                    if (onDismiss != null) {
                        onDismiss.call();
                    }
                }))
                .show();
    }

    /**
     * progress(true, 0) shows an indeterminate spinner with no maximum. The dialog is returned so
     * the caller can dismiss it when scanning ends.
     */
    public static MaterialDialog showScanningDialog(Activity activity, Action0 onCancel) {
        return new MaterialDialog.Builder(activity)
                .title(R.string.scan_in_progress_title)
                .content(R.string.scan_in_progress_initial_text)
                .progress(true, 0)
                .cancelable(false)
                .negativeText(android.R.string.cancel)
                .onNegative((dialog, which) -> {

                    // Before onCancel runs, an analytics event is sent. It is built from the last
                    // scan attempt event, retyped as a cancel from the scanner detail screen, with
                    // the total scan count from UsageStatistics.
                    Analytics.sendEvent(Analytics.getLastScanAttemptEvent().setType(ScanEvent.Type.SCAN_CANCEL_SCANNER_DETAIL)
                            .setTotalScanCount(UsageStatistics.getAndIncreaseScanCount(activity))
                            .build());
                    onCancel.call();
                })
                .show();
    }

    /**
     * Turn on/off dialog by user's selection.
     *
     * @param activity from which do dialog
     * @return null if location is enabled
     */
    public static MaterialDialog showLocationDisabledDialog(Activity activity) {
        // Nothing is shown when location is already on, and the method returns null, so callers
        // must check for null before using the result.
        if (Utils.isLocationEnabled(activity)) {
            return null;
        }
        return new MaterialDialog.Builder(activity)
                .cancelable(false)
                .content(R.string.global_location_dialog_text)
                .neutralText(R.string.global_location_dialog_skip_location)
                .positiveText(R.string.global_location_dialog_enable_location)
                .checkBoxPromptRes(R.string.dont_show_again, false, null)
                .onPositive((dialog, which) -> activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .onAny((dialog, which) ->
                        PreferencesUtility.setShowDialogWhenGlobalLocationIsOff(activity, !dialog.isPromptCheckBoxChecked()))
                .show();
    }

    /**
     * Two-button form. Finish calls onFinish, and Continue scanning calls onContinue and then
     * dismisses the dialog.
     */
    public static MaterialDialog showContinueConfirmDialog(Activity activity, Action0 onFinish, Action0 onContinue) {
        return new MaterialDialog.Builder(activity)
                .content(R.string.continue_confirm_message)
                .cancelable(false)
                .positiveText(R.string.continue_finish)
                .negativeText(R.string.continue_scan)
                .onPositive((dialog, which) -> onFinish.call())
                .onNegative((dialog, which) -> {
                    onContinue.call();
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * Three-button form that adds a neutral delete job button wired to onCancel. Here the negative
     * handler calls onContinue without an explicit dismiss.
     */
    public static MaterialDialog showContinueConfirmDialog(Activity activity, Action0 onFinish, Action0 onContinue, Action0 onCancel) {
        return new MaterialDialog.Builder(activity)
                .content(R.string.continue_confirm_message)
                .cancelable(false)
                .neutralText(R.string.continue_delete_job)
                .positiveText(R.string.continue_finish)
                .negativeText(R.string.continue_scan)
                .onNeutral((dialog, which) -> onCancel.call())
                .onPositive((dialog, which) -> onFinish.call())
                .onNegative((dialog, which) -> onContinue.call())
                .show();
    }

    /**
     * An indeterminate processing spinner that can only be left through Cancel, which calls
     * onCancel. It is returned so the caller can dismiss it.
     */
    public static MaterialDialog showProcessingDialog(Activity activity, Action0 onCancel) {
        return new MaterialDialog.Builder(activity)
                .title(R.string.state_processing)
                .progress(true, 0)
                .cancelable(false)
                .negativeText(android.R.string.cancel)
                .onNegative((dialog, which) -> onCancel.call())
                .show();
    }

    /**
     * okAction runs only on Delete. Cancel or dismissing the dialog does nothing.
     */
    public static void showDeleteScanFileConfirmDialog(Context context, Action0 okAction) {
        new MaterialDialog.Builder(context)
                .title(R.string.delete_scan_file_title)
                .content(R.string.delete_scan_file_message)
                .positiveText(R.string.delete)
                .onPositive(((dialog, which) -> okAction.call()))
                .negativeText(android.R.string.cancel)
                .show();
    }

    public static void showDoneScanConfirmDialog(Context context, Action0 okAction) {
        new MaterialDialog.Builder(context)
                .title(R.string.done_scan_job_title)
                .content(R.string.done_scan_job_message)
                .negativeText(android.R.string.cancel)
                .positiveText(android.R.string.ok)
                .onPositive((dialog, which) -> {
                    // The "don't show again" choice is saved only when OK is pressed, and before
                    // okAction runs. Cancel ignores the checkbox.
                    if (dialog.isPromptCheckBoxChecked()) {
                        PreferencesUtility.setDontShowAgainDoneScanConfirm(context, true);
                    }

                    okAction.call();
                })
                .checkBoxPromptRes(R.string.dont_show_again, false, null)
                .show();
    }

    public static void showFileDetailsDialog(Context context, ArrayList<String> infoList) {
        // Each string in infoList becomes one list row. No item click handler is set, so the rows
        // are read-only.
        new MaterialDialog.Builder(context)
                .title(R.string.details)
                .items(infoList)
                .negativeText(R.string.close)
                .show();
    }

    public static void showDeleteFolderConfirmDialog(Context context, Action0 okAction) {
        // Same shape as the scan file delete confirmation, with folder texts. okAction runs only
        // on Delete.
        new MaterialDialog.Builder(context)
                .title(R.string.delete_folder_title)
                .content(R.string.delete_folder_message)
                .positiveText(R.string.delete)
                .onPositive(((dialog, which) -> okAction.call()))
                .negativeText(android.R.string.cancel)
                .show();
    }

    /**
     * Guides the user to the back side in manual two-sided scanning. Continue calls onContinue and
     * then dismisses, and Cancel calls onCancel.
     */
    public static MaterialDialog showContinueConfirmManualDuplexDialog(Activity activity, Action0 onCancel, Action0 onContinue) {
        return new MaterialDialog.Builder(activity)
                .title(R.string.manual_two_sided_guidance_dialog_title)
                .content(R.string.manual_two_sided_guidance_back_dialog_content)
                .cancelable(false)
                .positiveText(R.string.manual_two_sided_guidance_back_dialog_button)
                .negativeText(R.string.cancel)
                .onNegative((dialog, which) -> onCancel.call())
                .onPositive((dialog, which) -> {
                    onContinue.call();
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * The only way out is Close, which calls onClose and then dismisses the dialog.
     */
    public static MaterialDialog showNoPaperInFeederDialog(Activity activity, Action0 onClose) {
        return new MaterialDialog.Builder(activity)
                .title(R.string.no_paper_in_feeder_title)
                .content(R.string.no_paper_in_feeder_content)
                .cancelable(false)
                .positiveText(R.string.close)
                .onPositive((dialog, which) -> {
                    onClose.call();
                    dialog.dismiss();
                })
                .show();
    }

}
