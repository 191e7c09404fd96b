package org.calnolin.scan.application.activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.annimon.stream.Stream;

import java.io.File;

import org.calnolin.scan.application.analytics.Analytics;
import org.calnolin.scan.application.analytics.UsageStatistics;
import org.calnolin.scan.application.analytics.events.ScanEvent;
import org.calnolin.scan.application.databinding.ActivityPreviewScanBinding;
import org.calnolin.scan.application.helpers.ClearScanFolderTask;
import org.calnolin.scan.application.helpers.Constants;
import org.calnolin.scan.application.helpers.DialogUtilities;
import org.calnolin.scan.application.helpers.FileHelper;
import org.calnolin.scan.application.helpers.LoadScannerTask;
import org.calnolin.scan.application.helpers.PreferencesUtility;
import org.calnolin.scan.application.helpers.authentication.FindAuthenticationCredentialsExecutors;
import org.calnolin.scan.application.models.ScanSizeBounds;
import org.calnolin.scan.library.escl.ScanJobHandler;
import org.calnolin.scan.library.shared.ScanService;
import org.calnolin.scan.library.shared.helpers.ScanServiceProvider;
import org.calnolin.scan.library.shared.models.Credentials;
import org.calnolin.scan.library.shared.models.ScanResolution;
import org.calnolin.scan.library.shared.models.ScanSettings;
import org.calnolin.scan.library.shared.models.common.DocumentFormat;
import org.calnolin.scan.library.shared.models.common.InputSource;
import org.calnolin.scan.library.shared.models.common.PageSize;
import org.calnolin.scan.library.shared.models.common.ScanIntent;
import org.calnolin.scan.library.shared.models.scanner.Scanner;
import org.calnolin.scan.library.storage.database.DatabaseStorage;

/**
 * Scans the whole platen as a preview, lets the user pick a region on it, then scans that region
 * and opens the result screen. The result screen's answer is passed back to the detail screen.
 */
public class PreviewScanActivity extends AppCompatActivity {
    private static final int SCAN_REQUEST_CODE = 54251;

    private ActivityPreviewScanBinding binding;
    private ScanSettings mScanSettings;
    private ScanSizeBounds mScanSizeBounds;
    private int mScanMode;
    private Scanner mScanner;
    private Credentials mCredentials;
    private ScanService mService;
    private ScanJobHandler mScanJobHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPreviewScanBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mScanSettings = (ScanSettings) getIntent().getSerializableExtra("org.calnolin.scan.application.SCAN_SETTINGS");
        mScanSizeBounds = (ScanSizeBounds) getIntent().getSerializableExtra("org.calnolin.scan.application.SCAN_SIZE_BOUNDS");
        mScanMode = getIntent().getIntExtra("org.calnolin.scan.application.SCAN_MODE", Constants.SCAN_MODE_NORMAL);
        binding.initiateScanButton.setEnabled(false);
        binding.initiateScanButton.setOnClickListener(v -> scanRegion());

        new LoadScannerTask(DatabaseStorage.getInstance(getApplicationContext()))
                .scannerRetrieved(scanner -> {
                    if (scanner == null) {
                        previewFailed();
                        return;
                    }
                    mScanner = scanner;
                    new FindAuthenticationCredentialsExecutors(DatabaseStorage.getInstance(getApplicationContext()))
                            .setFinishedCallback(credentials -> {
                                mCredentials = credentials;
                                mService = ScanServiceProvider.createService(scanner, scanner.getSupportedServiceType(PreferencesUtility.useAlwaysSecure(this)), credentials);
                                File previewFolder = FileHelper.getPreviewDirectory(this);
                                new ClearScanFolderTask().folderCleared(() -> scanPreview(previewFolder)).execute(previewFolder);
                            }).execute(scanner.getId());
                })
                .execute(getIntent().getStringExtra("org.calnolin.scan.application.SCANNER_ID"));
    }

    /**
     * The whole platen at its lowest resolution for the chosen colour mode, as JPEG.
     */
    private void scanPreview(File previewFolder) {
        ScanSettings preview = new ScanSettings(mScanSettings.getDeviceProtocolVersion());
        preview.setInputSource(InputSource.Platen);
        preview.setIntent(ScanIntent.Preview);
        preview.setFileFormat(DocumentFormat.JPEG);
        preview.setScanColorMode(mScanSettings.getScanColorMode());
        preview.setResolution(Stream.of(mScanner.getScannerInformation().getPlaten().getSupportedResolutions()
                .getResolutionByColorMode(mScanSettings.getScanColorMode().getColorMode()).getResolutions())
                .min(ScanResolution::compare).orElse(mScanSettings.getResolution()));
        preview.setPageSize(new PageSize(mScanSettings.getPageSize().getName(), mScanSizeBounds.getMaxWidthInches(), mScanSizeBounds.getMaxHeightInches(), PageSize.Unit.Inches));
        mScanJobHandler = new ScanJobHandler(mService, preview, mScanner.getScannerInformation(), previewFolder)
                .scanFinished(scanResult -> {
                    if (isFinishing()) return;
                    if (scanResult == null || scanResult.getPaths().size() == 0) {
                        previewFailed();
                        return;
                    }
                    binding.scanPreviewProgressBar.setVisibility(View.GONE);
                    binding.cropImageView.setImageBitmap(BitmapFactory.decodeFile(scanResult.getPaths().get(0).getPath()));
                    binding.initiateScanButton.setEnabled(true);
                })
                .scanRequiresAuthentication(message -> previewFailed())
                .scanFailed(e -> previewFailed())
                .startScan();
    }

    private void previewFailed() {
        if (isFinishing()) return;
        binding.scanPreviewProgressBar.setVisibility(View.GONE);
        DialogUtilities.showFailedScanDialog(this);
    }

    /**
     * The chosen rectangle, as a share of the platen, becomes a page size with offsets in inches,
     * no smaller than the scanner's minimum.
     */
    private void scanRegion() {
        RectF crop = binding.cropImageView.getCropRect();
        double maxWidth = mScanSizeBounds.getMaxWidthInches();
        double maxHeight = mScanSizeBounds.getMaxHeightInches();
        double width = Math.max(crop.width() * maxWidth, mScanSizeBounds.getMinWidthInches() == null ? 0 : mScanSizeBounds.getMinWidthInches());
        double height = Math.max(crop.height() * maxHeight, mScanSizeBounds.getMinHeightInches() == null ? 0 : mScanSizeBounds.getMinHeightInches());
        mScanSettings.setPageSize(new PageSize(mScanSettings.getPageSize().getName(), width, height, PageSize.Unit.Inches,
                Math.min(crop.left * maxWidth, maxWidth - width), Math.min(crop.top * maxHeight, maxHeight - height)));

        MaterialDialog scanningDialog = DialogUtilities.showScanningDialog(this, () -> mScanJobHandler.cancelScanJob());
        Analytics.sendEvent(
                Analytics.getLastScanAttemptEvent()
                        .setType(ScanEvent.Type.SCAN_ATTEMP)
                        .setTotalScanCount(UsageStatistics.getAndIncreaseScanCount(this))
                        .setScanner(mScanner)
                        .setScanSettings(mScanSettings)
                        .build());
        File baseFolder = FileHelper.getBaseDirectory(this);
        // The same folders as the detail screen: modes 1 and 2 keep the pages already scanned.
        File scanFolder = baseFolder;
        if (mScanSettings.isManualDuplex() != null && mScanSettings.isManualDuplex()) {
            scanFolder = FileHelper.getManualFrontSideDirectory(this);
        } else if ((mScanSettings.isContinuousScan() != null && mScanSettings.isContinuousScan())
                || (mScanSettings.isCombineToSingleDocument() != null && mScanSettings.isCombineToSingleDocument())) {
            scanFolder = FileHelper.getCombineDirectory(this);
        }
        File destination = scanFolder;
        if (mScanMode == Constants.SCAN_MODE_CONTINUOUS || mScanMode == Constants.SCAN_MODE_ADD) {
            scanFiles(destination, baseFolder, scanningDialog);
        } else {
            new ClearScanFolderTask().folderCleared(() -> scanFiles(destination, baseFolder, scanningDialog)).execute(baseFolder);
        }
    }

    private void scanFiles(File scanFolder, File baseFolder, MaterialDialog scanningDialog) {
        mScanJobHandler = new ScanJobHandler(mService, mScanSettings, mScanner.getScannerInformation(), scanFolder)
                .scanFinished(scanResult -> {
                    if (isFinishing()) return;
                    scanningDialog.cancel();
                    if (scanResult != null && scanResult.getPaths().size() > 0) {
                        Analytics.sendEvent(
                                Analytics.getLastScanAttemptEvent()
                                        .setType(ScanEvent.Type.SCAN_SUCCESSFUL)
                                        .setTotalScanCount(UsageStatistics.getAndIncreaseScanCount(this))
                                        .setScanResult(scanResult)
                                        .build());
                        Intent intent = new Intent(this, ScanResultActivity.class);
                        intent.putExtra("org.calnolin.scan.application.SCANNER_ID", mScanner.getId());
                        intent.putExtra("org.calnolin.scan.application.SCAN_SETTINGS", mScanSettings);
                        intent.putExtra("org.calnolin.scan.application.SCANNED_FILES", FileHelper.getFilesSortedByDate(baseFolder));
                        intent.putExtra("org.calnolin.scan.application.PICKER_MODE", getIntent().getBooleanExtra("org.calnolin.scan.application.PICKER_MODE", false));
                        intent.putExtra("org.calnolin.scan.application.MULTIPLE_ALLOWED", getIntent().getBooleanExtra("org.calnolin.scan.application.MULTIPLE_ALLOWED", false));
                        intent.putExtra("org.calnolin.scan.application.SCAN_MODE", mScanMode);
                        intent.putExtra("org.calnolin.scan.application.BACK_PRESSED", false);
                        intent.putExtra("org.calnolin.scan.application.SCAN_CREDENTIALS", mCredentials);
                        startActivityForResult(intent, SCAN_REQUEST_CODE);
                    } else {
                        scanFailed(scanningDialog, "Scan result was null, or there were not scanned files.");
                    }
                })
                .scanRequiresAuthentication(message -> scanFailed(scanningDialog, message))
                .scanFailed(e -> scanFailed(scanningDialog, e.getMessage()))
                .startScan();
    }

    private void scanFailed(MaterialDialog scanningDialog, String reason) {
        Analytics.sendEvent(
                Analytics.getLastScanAttemptEvent()
                        .setType(ScanEvent.Type.SCAN_FAILED)
                        .setTotalScanCount(UsageStatistics.getAndIncreaseScanCount(this))
                        .setFailReason(reason)
                        .build());
        if (isFinishing() || !scanningDialog.isShowing()) return;
        scanningDialog.cancel();
        DialogUtilities.showFailedScanDialog(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCAN_REQUEST_CODE) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaving the preview tells the detail screen to stay in the mode it was in.
     */
    @Override
    public void onBackPressed() {
        setResult(Constants.RESULT_PREVIEW_CANCELED, new Intent().putExtra("org.calnolin.scan.application.SCAN_MODE", mScanMode));
        finish();
    }
}
