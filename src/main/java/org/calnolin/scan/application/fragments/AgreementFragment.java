/*
 * Hosts the licence, privacy and analytics consent screen. The host activity is cast to
 * LicensesAgreedListener on attach and is told when the user agrees. Agree is enabled only while
 * both the licence and privacy boxes are ticked; analytics stays optional. Agreeing stores
 * acceptance and the analytics choice, then applies that choice to Analytics before notifying the
 * host. Declining shows a warning whose dismissal finishes the activity, and the link texts open
 * LegalNoticeActivity with a notice type picked from the tapped URL.
 */
package org.calnolin.scan.application.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.calnolin.scan.application.R;
import org.calnolin.scan.application.activities.LegalNoticeActivity;
import org.calnolin.scan.application.analytics.Analytics;
import org.calnolin.scan.application.databinding.CalnolinAgreementFragmentBinding;
import org.calnolin.scan.application.helpers.PreferencesUtility;
import org.calnolin.scan.application.helpers.Utils;

/**
 * AgreementFragment defines a class that displays the licenses and end user agreements associated
 * with this application.
 * <p>
 * To use this fragment, the caller activity should implement {@link LicensesAgreedListener}
 * to receive notification when the user confirms the user agreements.
 */
public class AgreementFragment extends Fragment {

    /**
     * Interface that must be implemented by the hosting activity.
     */
    public interface LicensesAgreedListener {
        void licensesConfirmed();
    }

    private LicensesAgreedListener mAgreeListener;
    private AlertDialog mWarningDialog;
    private CalnolinAgreementFragmentBinding viewBinding;

    public static AgreementFragment newInstance() {
        return new AgreementFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener makes this cast throw ClassCastException
        // during attach.
        mAgreeListener = (LicensesAgreedListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewBinding = CalnolinAgreementFragmentBinding.inflate(getLayoutInflater(), container, false);
        ScrollView v = viewBinding.getRoot();

        // Runs after the binding is inflated, since it reads the text views from it.
        initControls();

        // handle select all:
        viewBinding.eulaView.chkSelectAll.setOnClickListener($ -> selectAll(viewBinding.eulaView.chkSelectAll));
        // Each required box only re-evaluates the Agree state; ticking both also ticks Select All
        // through updateControls.
        viewBinding.eulaView.chkLicenseAgreement.setOnClickListener($ -> licenseCheckChanged());
        viewBinding.eulaView.chkPrivacyPolicy.setOnClickListener($ -> licenseCheckChanged());

        viewBinding.eulaControls.btnAgree.setOnClickListener($ -> agreeClicked());
        viewBinding.eulaControls.btnDontAgree.setOnClickListener($ -> handleCancel());

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recomputes Agree and Select All from the current box states each time the screen
        // resumes.
        updateControls();
    }

    /**
     * Method called when "Select All" check box state changed.
     *
     * @param chkSelectAll CheckBox, which state changed.
     */
    void selectAll(final CheckBox chkSelectAll) {
        // Copies the Select All state to all four boxes, analytics included, then recomputes, so
        // unticking Select All also clears analytics consent.
        setAllCheckBox(chkSelectAll.isChecked());
        updateControls();
    }

    /**
     * Method called when one of license check boxes changed.
     */
    void licenseCheckChanged() {
        updateControls();
    }

    void agreeClicked() {
        // Acceptance and the analytics choice are saved before licensesConfirmed, so the host sees
        // them already stored.
        PreferencesUtility.eulaAccepted(getActivity());
        PreferencesUtility.setAnalyticsEnabled(getActivity(), viewBinding.eulaView.chkAnalytics.isChecked());

        Analytics.enableAnalytics(requireActivity(), viewBinding.eulaView.chkAnalytics.isChecked());

        mAgreeListener.licensesConfirmed();
    }

    private void initControls() {
        final TextView txtLicenseAgreement = viewBinding.eulaView.txtLicenseAgreement;
        final TextView txtPrivacyPolicy = viewBinding.eulaView.txtPrivacyPolicy;
        final TextView txtAnalytics = viewBinding.eulaView.txtAnalytics;

        Utils.UrlClickedListener listener = (url -> {
            Intent intent = new Intent(getActivity(), LegalNoticeActivity.class);
            // Compares the tapped URL with the link strings; any URL other than the licence and
            // privacy links selects the analytics notice.
            if (getString(R.string.link_license).equals(url)) {
                intent.putExtra("notice-type", "eula");
            } else if (getString(R.string.link_privacy).equals(url)) {
                intent.putExtra("notice-type", "privacy");
            } else {
                intent.putExtra("notice-type", "analytics");
            }
            getActivity().startActivity(intent);
        });

        // Each string resource takes its link URL as a format argument; the text is then passed to
        // Utils.htmlize with the shared URL listener.
        txtLicenseAgreement.setText(getString(R.string.calnolin_license_agreement, getString(R.string.link_license)));
        Utils.htmlize(txtLicenseAgreement, listener);

        txtPrivacyPolicy.setText(getString(R.string.calnolin_privacy_policy, getString(R.string.link_privacy)));
        Utils.htmlize(txtPrivacyPolicy, listener);

        txtAnalytics.setText(getString(R.string.calnolin_app_analytics, getString(R.string.link_analytics)));
        Utils.htmlize(txtAnalytics, listener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the binding and closes any warning dialog still open as the fragment is
        // destroyed.
        viewBinding = null;

        if (mWarningDialog != null) {
            mWarningDialog.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mAgreeListener = null;
    }

    private void updateControls() {
        // Example: with licence and privacy ticked and analytics unticked, Agree is enabled and
        // Select All ticked; unticking either required box clears both.
        final boolean enableAgree = viewBinding.eulaView.chkPrivacyPolicy.isChecked()
                && viewBinding.eulaView.chkLicenseAgreement.isChecked();

        viewBinding.eulaView.chkSelectAll.setChecked(enableAgree);
        viewBinding.eulaControls.btnAgree.setEnabled(enableAgree);
    }

    private void setAllCheckBox(final boolean checked) {

        viewBinding.eulaView.chkSelectAll.setChecked(checked);
        viewBinding.eulaView.chkPrivacyPolicy.setChecked(checked);
        viewBinding.eulaView.chkLicenseAgreement.setChecked(checked);
        viewBinding.eulaView.chkAnalytics.setChecked(checked);
    }

    void handleCancel() {
        final Activity activity = getActivity();
        // Kept in a field so onDestroy can dismiss it.
        mWarningDialog = new AlertDialog.Builder(activity)
                .setMessage(getString(R.string.calnolin_eula_warning, getString(R.string.app_name)))
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> activity.finish())
                .create();
        // Touching outside does not close it; closing it by OK or any other dismissal finishes the
        // host activity, so declining leaves that screen.
        mWarningDialog.setCanceledOnTouchOutside(false);
        mWarningDialog.show();
    }
}
