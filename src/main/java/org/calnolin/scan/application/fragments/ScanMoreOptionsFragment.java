/*
 * Shows one extra scan option, a switch for whether to ask to continue after scanning. newInstance
 * stores the scan settings and scan mode in the arguments. onCreateView wires the switch so each
 * toggle is written to ScanSettingsUtility. onViewCreated reads the arguments back to decide
 * whether the switch appears, whether it can be used and what state it starts in.
 */
package org.calnolin.scan.application.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.calnolin.scan.application.databinding.FragmentScanMoreOptionsBinding;
import org.calnolin.scan.application.helpers.Constants;
import org.calnolin.scan.library.shared.models.ScanSettings;
import org.calnolin.scan.library.shared.models.common.DocumentFormat;
import org.calnolin.scan.library.shared.models.common.InputSource;
import org.calnolin.scan.library.storage.scansettings.ScanSettingsUtility;

public class ScanMoreOptionsFragment extends Fragment {

    private FragmentScanMoreOptionsBinding binding;
    private ScanSettingsUtility mScanSettingsUtility;

    /**
     * Packs the serialized settings and the scan mode into the arguments bundle, under the keys
     * onViewCreated reads back.
     */
    public static ScanMoreOptionsFragment newInstance(ScanSettings scanSettings, int scanMode) {
        Bundle args = new Bundle();
        args.putSerializable("org.calnolin.scan.application.SCAN_SETTINGS", scanSettings);
        args.putInt("org.calnolin.scan.application.SCAN_MODE", scanMode);
        ScanMoreOptionsFragment fragment = new ScanMoreOptionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate because both the switch listener and onViewCreated use it, and
        // onCreate runs before either of them.
        mScanSettingsUtility = new ScanSettingsUtility(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentScanMoreOptionsBinding.inflate(inflater, container, false);
        // The listener is attached before onViewCreated calls setChecked, so setting the initial
        // state also fires it and writes the stored value back unchanged.
        binding.askToContinueAfterScanningSwitch.setOnCheckedChangeListener((b, isChecked) -> mScanSettingsUtility.setAskToContinueAfterScanning(isChecked));
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ScanSettings scanSettings = (ScanSettings) getArguments().getSerializable("org.calnolin.scan.application.SCAN_SETTINGS");
        int scanMode = getArguments().getInt("org.calnolin.scan.application.SCAN_MODE", Constants.SCAN_MODE_NORMAL);
        // The switch appears only for Platen or Adf input with PDF output. Adf with any other
        // format, for example, hides it with GONE, so it takes no layout space.
        if ((scanSettings.getInputSource() == InputSource.Platen || scanSettings.getInputSource() == InputSource.Adf) && scanSettings.getFileFormat() == DocumentFormat.PDF) {
            binding.askToContinueAfterScanningSwitch.setVisibility(View.VISIBLE);
            // In continuous mode the switch stays visible but locked. A missing mode argument
            // defaults to normal, which leaves it enabled.
            binding.askToContinueAfterScanningSwitch.setEnabled(scanMode != Constants.SCAN_MODE_CONTINUOUS);
            binding.askToContinueAfterScanningSwitch.setChecked(mScanSettingsUtility.isAskToContinueAfterScanning());
        } else {
            binding.askToContinueAfterScanningSwitch.setVisibility(View.GONE);
        }
    }
}
