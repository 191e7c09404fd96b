/*
 * Shows the files produced by a scan and lets the user select, open, rename, save or share them.
 * It also drives the follow-up steps of continuous and manual two-sided scanning. onCreate reads
 * the scanner id, settings, credentials, picker flags and scanned files from the launching intent,
 * fills the list after a short delay, and uses the settings to decide whether to ask about
 * continuing, prompt for the back side, or combine into one PDF. Saving either copies files
 * directly when storage permission is held or writes through a persisted document-tree grant
 * chosen in the system folder picker. The two-sided path runs scanTheBackSide, StartScan,
 * scanFiles, handleResultManualDuplex, then combinePDF or uncombineManualDuplex, clearing the
 * front, back and combine folders as each stage no longer needs them.
 */
package org.calnolin.scan.application.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;
import org.calnolin.scan.application.R;
import org.calnolin.scan.application.ScannerStatusUpdateTask;
import org.calnolin.scan.application.adapters.ScanResultRecyclerViewAdapter;
import org.calnolin.scan.application.analytics.Analytics;
import org.calnolin.scan.application.analytics.UsageStatistics;
import org.calnolin.scan.application.analytics.events.ScanEvent;
import org.calnolin.scan.application.databinding.ActivityScanResultBinding;
import org.calnolin.scan.application.fragments.RenameFileDialogFragment;
import org.calnolin.scan.application.helpers.ClearScanFolderTask;
import org.calnolin.scan.application.helpers.Constants;
import org.calnolin.scan.application.helpers.ContactUsHelper;
import org.calnolin.scan.application.helpers.ContentHelper;
import org.calnolin.scan.application.helpers.DialogUtilities;
import org.calnolin.scan.application.helpers.FileHelper;
import org.calnolin.scan.application.helpers.ImageUtils;
import org.calnolin.scan.application.helpers.LoadScannerTask;
import org.calnolin.scan.application.helpers.PreferencesUtility;
import org.calnolin.scan.application.helpers.Utils;
import org.calnolin.scan.application.helpers.authentication.FindAuthenticationCredentialsExecutors;
import org.calnolin.scan.application.helpers.manualduplex.HandleNameFileManualDuplexTask;
import org.calnolin.scan.application.helpers.manualduplex.UncombineManualDuplexTask;
import org.calnolin.scan.library.escl.CombinePDFCallback;
import org.calnolin.scan.library.escl.CombinePDFTask;
import org.calnolin.scan.library.escl.ScanJobHandler;
import org.calnolin.scan.library.shared.ScanService;
import org.calnolin.scan.library.shared.helpers.ScanServiceProvider;
import org.calnolin.scan.library.shared.models.Credentials;
import org.calnolin.scan.library.shared.models.ScanSettings;
import org.calnolin.scan.library.shared.models.ScannerStatus;
import org.calnolin.scan.library.shared.models.common.InputSource;
import org.calnolin.scan.library.shared.models.scanner.Scanner;
import org.calnolin.scan.library.shared.support.ServiceType;
import org.calnolin.scan.library.storage.ScannerStorage;
import org.calnolin.scan.library.storage.database.DatabaseStorage;

import timber.log.Timber;

/**
 * Acts as the listener for three sources: list item clicks and rename requests from the adapter,
 * results from the rename dialog, and periodic scanner status from ScannerStatusUpdateTask. The
 * caller learns the outcome through setResult codes: RESULT_ADD, RESULT_CONTINUE or RESULT_FINISH.
 */
public class ScanResultActivity extends AppCompatActivity
        implements ScanResultRecyclerViewAdapter.OnListItemInteractionListener,
        RenameFileDialogFragment.FileNameChangedListener,
        ScannerStatusUpdateTask.ScannerStatusListener {

    /**
     * Request code passed to requestPermissions. After the system dialog closes, onResume
     * invalidates the menu, so onPrepareOptionsMenu re-checks the permission and updates the save
     * and share items.
     */
    private static final int PERMISSIONS_REQUEST = 5148;
    private ActivityScanResultBinding binding;
    private ScanResultRecyclerViewAdapter mAdapter;
    private ScannerStorage mScannerStorage;
    private ScanService mService;
    private String mScannerId;
    private Scanner mScanner;
    private Credentials mCredentials;

    /**
     * Together with mIsPickerMode, this decides whether several files may be returned. Picker mode
     * without multiple selection keeps only the first file of each batch and hides the "add
     * another scan" link.
     */
    private boolean mIsMultipleSelection;
    private boolean mIsPickerMode;
    private ServiceType mCurrentlyUsedServiceType;

    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Output folder for combined and uncombined documents; uncombineManualDuplex reloads the list
     * from it.
     */
    private File mScanFolder;
    /**
     * Holds the pages waiting to be merged by combinePDF, or split by uncombineManualDuplex.
     */
    private File mCombineFolder;
    /**
     * Front-side pages of a manual two-sided scan. This folder is kept on failures, so a retry
     * only has to rescan the back side.
     */
    private File mManualFrontSideFolder;
    /**
     * Target folder of the back-side scan job in scanFiles. It is cleared whenever that scan is
     * cancelled or its result is discarded.
     */
    private File mManualBackSideFolder;
    private CombinePDFTask mCombinePDFTask;
    private ScanSettings mScanSettings;
    /**
     * Last status pushed by the status checker. It stays null until the first update arrives, and
     * scanTheBackSide treats null as "feeder not known to be empty".
     */
    private ScannerStatus mStatus;
    private ScannerStatusUpdateTask mScannerStatusChecker;
    private ScanJobHandler mScanJobHandler;
    /**
     * Blocks a second share while the first one is in progress; onActivityResult resets it.
     */
    private boolean mShareClicked;
    /**
     * Number of files in the most recent addNewScans batch before any single-pick trimming;
     * showSingleScanInfo formats it into its message.
     */
    private int mLastPagesCount;

    /**
     * Static, so the directory last resolved by getFileStoragePath outlives this activity
     * instance.
     */
    private static DocumentFile mSavedDir;

    /**
     * Identifies the folder picker's answer in onActivityResult.
     */
    private final int OPEN_DIRECTORY_REQUEST_CODE = 61726;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Allow the screen to turn off on this screen
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Binding must exist before any listener is attached or setContentView is called.
        binding = ActivityScanResultBinding.inflate(getLayoutInflater());
        binding.singlePickerModeInfoLayout.singlePickerInfo.setOnClickListener(v -> showSingleScanInfo());
        binding.bottomButtonLayout.bottomButton.setOnClickListener(v -> finishScanning());

        setContentView(binding.getRoot());

        // Storage must be assigned before setupScannerService, whose background task reads it.
        mScannerStorage = DatabaseStorage.getInstance(getApplicationContext());

        mScannerId = getIntent().getStringExtra("org.calnolin.scan.application.SCANNER_ID");
        setupScannerService(mScannerId);

        mScanSettings = (ScanSettings) getIntent().getSerializableExtra("org.calnolin.scan.application.SCAN_SETTINGS");
        // mAdapter is still null at this point. With 0 the condition in selectedCountChanged
        // short-circuits before touching the adapter, so this call only resets the checkbox to an
        // unchecked "select all" and refreshes the menu.
        selectedCountChanged(0);
        mCredentials = (Credentials)getIntent().getSerializableExtra("org.calnolin.scan.application.SCAN_CREDENTIALS");

        mIsPickerMode = getIntent().getBooleanExtra("org.calnolin.scan.application.PICKER_MODE", false);
        mIsMultipleSelection = getIntent().getBooleanExtra("org.calnolin.scan.application.MULTIPLE_ALLOWED", false);
        mAdapter = new ScanResultRecyclerViewAdapter(this, mIsPickerMode, mIsMultipleSelection);
        mAdapter.onNumberOfSelectedItemsChanged(this::selectedCountChanged);

        // The "add another scan" link ends this screen with RESULT_ADD. It is visible unless
        // single-pick picker mode is active: for example, picker=true and multiple=false gives
        // GONE, and every other combination gives VISIBLE.
        Utils.htmlize(binding.addAnotherScans, s -> addScan());
        binding.addAnotherScans.setVisibility(!mIsPickerMode || mIsMultipleSelection ? View.VISIBLE : View.GONE);

        // Before Q, direct saving needs the legacy storage permission, so a request button is
        // shown while that permission is missing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            binding.requestPermission.setOnClickListener((v) -> requestPermission());
            binding.requestPermission.setVisibility(Utils.hasStoragePermission(this) ? View.GONE : View.VISIBLE);
            // Disable the button if we can't show the rationale AND we haven't got permission
            binding.requestPermission.setEnabled(ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        }
        mAdapter.setItemInteractionListener(this);
        binding.bottomButtonLayout.bottomButton.setText(mIsPickerMode ? R.string.attach : R.string.save);

        // The scanned files arrive as a Serializable Object[] and are copied into a File[]. The
        // extra is required: a missing value would throw at scannedFiles.length.
        Object[] scannedFiles = (Object[]) getIntent().getSerializableExtra("org.calnolin.scan.application.SCANNED_FILES");
        addNewScans(Arrays.copyOf(scannedFiles, scannedFiles.length, File[].class));

        // addNewScans posts its work 500 ms later, so the layout manager created here exists by
        // the time that work scrolls the list.
        setupRecyclerView();

        mScanFolder = FileHelper.getBaseDirectory(this);
        mCombineFolder = FileHelper.getCombineDirectory(this);
        mManualFrontSideFolder = FileHelper.getManualFrontSideDirectory(this);
        mManualBackSideFolder = FileHelper.getManualBackSideDirectory(this);

        binding.selectAllCheckbox.setOnClickListener(v ->
        {
            if (binding.selectAllCheckbox.isChecked())
                mAdapter.selectAll();
            else
                mAdapter.deselectAll();
        });

        // The adapter is normally still empty here because addNewScans is delayed, so the
        // container starts hidden; addNewScans re-evaluates it once the items are added.
        binding.selectAllCheckboxContainer.setVisibility(mAdapter.getItemCount() > 1 ? View.VISIBLE : View.GONE);

        // Without an action bar the method returns here, which also skips the continue, back-side
        // and combine steps below.
        if (getSupportActionBar() == null) {
            return;
        }
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Ask whether to combine PDFs or continue when continuously scanning
        if (mScanSettings.isContinuousScan() && !mScanSettings.isManualDuplex()) {
            // BACK_PRESSED marks a return to this screen rather than a fresh scan result. Only in
            // continuous scan mode does the dialog then get a third option that leads to
            // finishAttempt. A fresh arrival gets the two-option dialog.
            if (getIntent().getBooleanExtra("org.calnolin.scan.application.BACK_PRESSED", false)) {
                if (getIntent().getIntExtra("org.calnolin.scan.application.SCAN_MODE", Constants.SCAN_MODE_NORMAL) == Constants.SCAN_MODE_CONTINUOUS) {
                    DialogUtilities.showContinueConfirmDialog(this, this::combinePDF, this::returnContinueMode, this::finishAttempt);
                }
            } else
                DialogUtilities.showContinueConfirmDialog(this, this::combinePDF, this::returnContinueMode);
        }

        // A fresh manual two-sided result hides the list and asks for the back side. Otherwise, a
        // single-document request outside continuous mode combines immediately. The null check
        // guards the unboxing of the Boolean returned by isCombineToSingleDocument.
        if (mScanSettings.isManualDuplex() && !getIntent().getBooleanExtra("org.calnolin.scan.application.BACK_PRESSED", false)) {
            binding.scanResultList.setVisibility(View.GONE);
            showManualTwoSidedGuidanceBackSideDialog();
        } else if (mScanSettings.isCombineToSingleDocument() != null && mScanSettings.isCombineToSingleDocument() &&
                !mScanSettings.isContinuousScan() &&
                !getIntent().getBooleanExtra("org.calnolin.scan.application.BACK_PRESSED", false)) {
            combinePDF();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-runs onPrepareOptionsMenu so the menu follows permission changes made while the
        // activity was paused.
        invalidateOptionsMenu();
    }

    /**
     * Looks up the scanner on a one-thread executor and posts the result to the main looper. It
     * then fetches stored credentials asynchronously, builds mService with the service type chosen
     * by the always-secure preference, and starts status polling that feeds
     * onScannerStatusUpdated. shutdown lets the queued task finish before the thread ends. If no
     * scanner is found, mService stays null.
     */
    private void setupScannerService(String scannerId) {
        ExecutorService executor = Executors.newSingleThreadExecutor();

        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {

                Scanner scanner = mScannerStorage.find(scannerId);

                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        if (scanner != null) {
                            new FindAuthenticationCredentialsExecutors(DatabaseStorage.getInstance(getApplicationContext()))
                                    .setFinishedCallback(credentials -> {
                                        // This service uses the credentials found in storage.
                                        // StartScan later replaces mService with one built from
                                        // the intent's mCredentials and the scanner's selected
                                        // service type.
                                        mService = ScanServiceProvider.createService(scanner, scanner.getSupportedServiceType(PreferencesUtility.useAlwaysSecure(ScanResultActivity.this)), credentials);
                                        mScannerStatusChecker = new ScannerStatusUpdateTask(mService, ScanResultActivity.this::onScannerStatusUpdated);
                                        mScannerStatusChecker.startUpdates();
                                    }).execute(scanner.getId());

                        }
                    }
                });
            }
        });
        executor.shutdown();
    }

    private void setupRecyclerView() {
        binding.scanResultList.setAdapter(mAdapter);
        // Dividers are drawn only in list mode; single-pick picker mode shows one file without
        // separators.
        if (!mIsPickerMode || mIsMultipleSelection) {
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(binding.scanResultList.getContext(), DividerItemDecoration.VERTICAL);
            binding.scanResultList.addItemDecoration(dividerItemDecoration);
        }
        mLinearLayoutManager = new LinearLayoutManager(this);
        binding.scanResultList.setLayoutManager(mLinearLayoutManager);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // mService is created asynchronously and only when the scanner is found, so it can still
        // be null here.
        if (null != mService)
            mService.cancelCalls();
    }

    /**
     * On Q and later the folder picker opens at a CalnolinScan folder on the primary volume. The
     * volume's initial URI is rewritten from a root to a tree URI with that folder appended. For
     * example, ".../root/primary" becomes ".../tree/primary%3ACalnolinScan", where %3A is an encoded
     * ':'.
     */
    private void openDirectorySAF() {
        // Any exception while building or launching the intent is only logged, and no picker is
        // shown.
        try {
            Intent intent = null;

            // Below Q the intent stays null and falls through to a plain ACTION_OPEN_DOCUMENT_TREE
            // with no initial location.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                StorageManager sm = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
                intent = sm.getPrimaryStorageVolume().createOpenDocumentTreeIntent();
                Uri uri = intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);
                String uriString = uri.toString();
                Log.d("Debug", "INITIAL_URI scheme: " + uriString);

                uriString = uriString.replace("/root/", "/tree/");
                uriString += "%3ACalnolinScan";
                Uri newUri = Uri.parse(uriString);
                DocumentFile rootDir = DocumentFile.fromTreeUri(this, newUri);
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, rootDir.getUri());

                Log.d("Debug", "uri: " + newUri);
            }
            if (intent == null) {
                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            }

            // The chosen tree is handled in onActivityResult under OPEN_DIRECTORY_REQUEST_CODE.
            startActivityForResult(intent, OPEN_DIRECTORY_REQUEST_CODE);
        } catch (Exception e) {
            Log.d("Debug", "Exception!");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up button follows the same discard rules as the back button.
            finishAttempt();
            return true;
        }

        // Save copies files directly while storage permission is held; otherwise it reuses a
        // persisted tree grant or opens the folder picker. Unlike finishScanning, this path keeps
        // the activity open.
        if (item.getItemId() == R.id.scan_result_save) {

                if (Utils.hasStoragePermission(this)) {

                    if (saveScanFiles(FileHelper.sortFiles(new ArrayList<>(mAdapter.getSelectedItems()), false))) {
                        Toast.makeText(this, R.string.save_success, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    if (isFileStoragePathAvailable()) {

                        saveToSharedStorageViaSAF(getFileStoragePath());
                    } else {
                        openDirectorySAF();
                    }

                }

            return true;
        }
        // Once mShareClicked is set, further share taps fall through to the superclass until
        // onActivityResult clears the flag.
        if (item.getItemId() == R.id.scan_result_share && !mShareClicked) {
            mShareClicked = true;
            Utils.finishScanning(this, mIsPickerMode, mAdapter.getSelectedItems());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Check to see if we have an up-to-date path to a DocumentsTree that we can use.
     * @return true if we have permissions to a directory and so can directly save to it
     */
    public boolean isFileStoragePathAvailable(){

        // An empty stored path means no folder has been picked yet. Otherwise the stored string
        // must exactly equal a persisted grant's URI string, and that grant must allow both read
        // and write.
        String uriStoragePath = PreferencesUtility.getStoragePath(this);
        if (!uriStoragePath.equals("")) {
            List<UriPermission> uriList = getContentResolver().getPersistedUriPermissions();

            for (UriPermission uriPermission : uriList) {
                if (uriStoragePath.equals(uriPermission.getUri().toString())) {
                    if (uriPermission.isReadPermission() && uriPermission.isWritePermission()) {

                        return true;
                    }
                }
            }
        }
        return false;
    }

    public DocumentFile getFileStoragePath(){

        // Repeats the grant check from isFileStoragePathAvailable, which callers run first, so a
        // matching grant sets mSavedDir. When no grant matches, the static value from an earlier
        // call is returned unchanged.
        String uriStoragePath = PreferencesUtility.getStoragePath(this);
        if (!uriStoragePath.equals("")) {
            List<UriPermission> uriList = getContentResolver().getPersistedUriPermissions();

            for (UriPermission uriPermission : uriList) {
                if (uriStoragePath.equals(uriPermission.getUri().toString())) {
                    if (uriPermission.isReadPermission() && uriPermission.isWritePermission()) {

                        mSavedDir = DocumentFile.fromTreeUri(this, Uri.parse(uriStoragePath));

                    }
                }
            }
        }
        return mSavedDir;
    }

    @Override
    public void onBackPressed() {
        // Goes through finishAttempt, so a non-empty result list asks before it is discarded.
        finishAttempt();
    }

    private void selectedCountChanged(int selected) {
        // Example: with 3 items and 3 selected, the box shows checked with "deselect all". With 0
        // selected out of 0 items, the `selected != 0` guard keeps it unchecked. The menu is
        // refreshed so save and share follow the selection.
        if (selected != 0 && selected == mAdapter.getItemCount()) {
            binding.selectAllCheckbox.setChecked(true);
            binding.selectAllCheckbox.setText(R.string.deselect_all);
        } else {
            binding.selectAllCheckbox.setChecked(false);
            binding.selectAllCheckbox.setText(R.string.select_all);
        }
        invalidateOptionsMenu();
    }

    private void openScanResult(File file) {

        Intent imageIntent = new Intent();
        imageIntent.setAction(Intent.ACTION_VIEW);
        // The file is exposed through the app's FileProvider authority as a content URI, and the
        // viewer receives read access via the grant flag.
        Uri uri = FileProvider.getUriForFile(this, "org.calnolin.scan.application.fileprovider", file);

        imageIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        imageIntent.setDataAndType(uri, Utils.getMimeTypeFromUri(this, uri));

        // Checking for a handler first avoids ActivityNotFoundException and shows a toast instead.
        if (imageIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(imageIntent);
        } else {
            Toast.makeText(this, R.string.no_application_to_open_file, Toast.LENGTH_SHORT).show();
        }
    }

    void addScan() {
        Intent intent = new Intent();
        // Returning the current settings lets the caller start the next scan with the same
        // options.
        intent.putExtra("org.calnolin.scan.application.SCAN_SETTINGS", mScanSettings);
        setResult(Constants.RESULT_ADD, intent);
        finish();
    }

    private void addNewScans(final File[] files) {
        mLastPagesCount = files.length;
        // Captured before the delay, this is the index the new batch will start at. Example: with
        // 4 items present and 2 new files, the list scrolls to position 4 and positions 4 and 5
        // are reported as inserted.
        final int scrollTo = mAdapter.getItemCount();

        // The no-argument Handler binds to the calling thread's looper, which is the main thread
        // here, so the adapter and views are touched on the UI thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {

                File[] filesList = files;
                // In picker mode without multiple selection, we can accept only one file
                if (mIsPickerMode && !mIsMultipleSelection) {
                    if (files.length > 0) {
                        // Only the first file is kept in single-pick mode; an empty batch stays
                        // empty.
                        filesList = new File[]{files[0]};
                    }
                    binding.resultSinglePageContainer.setVisibility(View.VISIBLE);
                    // The info icon appears when more pages were scanned than can be attached, and
                    // it opens showSingleScanInfo.
                    binding.singlePickerModeInfoLayout.singlePickerInfo.setVisibility(files.length > 1 ? View.VISIBLE : View.GONE);
                }

                mAdapter.addItems(filesList);

                // For a first batch, the code refreshes position 0 instead of scrolling there.
                if(scrollTo == 0) //we cannot call the recyclerview to scroll to zero using layoutmanager
                    mAdapter.notifyItemChanged(scrollTo);
                else {
                    mLinearLayoutManager.scrollToPositionWithOffset(scrollTo, 0);
                    mAdapter.notifyItemRangeInserted(scrollTo, filesList.length);
                }
                binding.selectAllCheckboxContainer.setVisibility(mAdapter.getItemCount() > 1 ? View.VISIBLE : View.GONE);
                // filesList is already in the adapter here, so the item count already includes it.
                if (mAdapter.getItemCount() < Constants.PREVIEW_PRELOAD_THRESHOLD)
                    ImageUtils.preloadPreview(filesList, ScanResultActivity.this);
            }
        }, 500);
    }

    /**
     * Bound to the bottom button. Picker mode returns the selection. Otherwise the code saves and
     * then finishes with RESULT_FINISH. When no folder grant exists yet, it opens the picker, and
     * onActivityResult completes the save and finish.
     */
    void finishScanning() {
        if (mIsPickerMode) {
            Utils.finishScanning(this, mIsPickerMode, mAdapter.getSelectedItems());
        } else {

                if (Utils.hasStoragePermission(this)) {

                    if (saveScanFiles(FileHelper.sortFiles(new ArrayList<>(mAdapter.getSelectedItems()), false))) {
                        Toast.makeText(this, R.string.save_success, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show();
                    }
                    // The screen finishes even when saveScanFiles reports failure; the toast is
                    // the only signal.
                    doneScanning();
                } else {
                    if (isFileStoragePathAvailable()) {

                        saveToSharedStorageViaSAF(getFileStoragePath());
                        doneScanning();
                    } else {
                        openDirectorySAF();
                    }
                }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // Prompt for a rating when returning from the activity started with this request code
        if (requestCode == Constants.APP_LINKAGE_REQUEST_CODE) {
            ContactUsHelper.promptForRating(this, true);
        }

        // The picker returns the chosen tree in resultData on RESULT_OK. The grant is made
        // persistable so that isFileStoragePathAvailable finds it on later saves.
        if (requestCode == OPEN_DIRECTORY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
            Uri uri = resultData.getData();
            getContentResolver().takePersistableUriPermission(uri, takeFlags);

            DocumentFile pickedDir = DocumentFile.fromTreeUri(this, uri);
            ContentHelper.setPickedDir(pickedDir);

            // The exact URI string is stored because isFileStoragePathAvailable compares it
            // character for character against the persisted grants.
            PreferencesUtility.setStoragePath(this, uri.toString());

            saveToSharedStorageViaSAF(pickedDir);
            doneScanning();
        }

        // Cleared after any activity result so that share can be used again.
        mShareClicked = false;
    }

    private void returnContinueMode() {
        Intent intent = new Intent();
        intent.putExtra("org.calnolin.scan.application.SCAN_SETTINGS", mScanSettings);
        setResult(Constants.RESULT_CONTINUE, intent);
        finish();
    }

    /**
     * Merges the combine folder's files, sorted by name, into one PDF in mScanFolder, with the
     * manual-duplex flag passed along. On success, the result joins the list, the side folders are
     * cleared, and the dialog closes only after the combine folder is emptied. On failure, the
     * front-side folder is kept so the user can retry the back side.
     */
    private void combinePDF() {
        final MaterialDialog dialog = DialogUtilities.showProcessingDialog(this, this::cancelCombinePDF);
        mCombinePDFTask = new CombinePDFTask(mScanFolder,
                FileHelper.getFilesSortedByName(mCombineFolder),
                mScanSettings.isManualDuplex(), new CombinePDFCallback() {
            @Override
            public void onCombineFinished(File resultFile) {
                addNewScans(new File[]{resultFile});
                new ClearScanFolderTask().execute(mManualFrontSideFolder);
                new ClearScanFolderTask().execute(mManualBackSideFolder);
                new ClearScanFolderTask()
                        .folderCleared(dialog::dismiss)
                        .execute(mCombineFolder);
            }

            @Override
            public void onCombineFailed() {
                new ClearScanFolderTask().execute(mManualBackSideFolder);
                new ClearScanFolderTask()
                        .folderCleared( () -> {
                            dialog.dismiss();
                            DialogUtilities.showFailedScanDialog(ScanResultActivity.this, () -> showManualTwoSidedGuidanceBackSideDialog());
                        })

                        .execute(mCombineFolder);
            }
        });
        mCombinePDFTask.execute();
    }
    /*************************** Manual Duplex Methods  ***************************************/
    private void showManualTwoSidedGuidanceBackSideDialog(){
        DialogUtilities.showContinueConfirmManualDuplexDialog(this, this::cancelScanTheBackSide, this::scanTheBackSide);
    }

    private void scanTheBackSide(){
        // Without a status update the scan is attempted. An empty feeder leads back to the
        // same prompt.
        if (mStatus != null && mStatus.getAdfState() == ScannerStatus.AdfState.EMPTY) {
            DialogUtilities.showNoPaperInFeederDialog(this, this::showManualTwoSidedGuidanceBackSideDialog);
        } else {
            StartScan();
        }
    }

    private void cancelScanTheBackSide(){

        // The stored front pages are dropped. An add-mode session returns to the caller with
        // RESULT_ADD; any other session finishes without setting a result.
        new ClearScanFolderTask().execute(mManualFrontSideFolder);
        if(getIntent().getIntExtra("org.calnolin.scan.application.SCAN_MODE", Constants.SCAN_MODE_NORMAL) == Constants.SCAN_MODE_ADD)
            addScan();
        else
            finish();
    }

    private void cancelCombinePDF() {
        // Also used as the cancel action of the uncombine dialog, where mCombinePDFTask may be
        // null or left from an earlier combine. Either way, the combine folder is emptied before
        // the failure dialog appears.
        if (mCombinePDFTask != null)
            mCombinePDFTask.setCancelled(true);
        new ClearScanFolderTask()
                .folderCleared(() -> DialogUtilities.showFailedScanDialog(this))
                .execute(mCombineFolder);
    }

    private void finishAttempt() {
        if (shouldFinish()) {
            finish();
        } else {
            showDiscardDialog();
        }
    }

    private boolean shouldFinish() {
        // A null adapter or an empty list closes the screen right away; any items trigger the
        // discard confirmation first.
        return mAdapter == null || mAdapter.getItemCount() == 0;
    }

    private void showDiscardDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.discard_scan_job_title)
                .content(R.string.discard_scan_job_message)
                .positiveText(R.string.discard_scan_job_action)
                .onPositive((dialog, which) -> finish())
                .negativeText(android.R.string.cancel)
                .show();

    }

    public void showSingleScanInfo() {
        new MaterialDialog.Builder(this)
                .title(R.string.scan_result_single_upload_title)
                .content(R.string.scan_result_single_upload_text, mLastPagesCount)
                .positiveText(android.R.string.ok)
                .show();
    }

    @Override
    public void onItemClicked(int position) {
        openScanResult(mAdapter.getItem(position));
    }

    @Override
    public void onRenameFile(int position) {
        File currentFile = mAdapter.getItem(position);
        // A null item means the position no longer maps to a file, so the rename dialog is not
        // opened.
        if (currentFile == null) {
            return;
        }
        RenameFileDialogFragment dialogFragment = RenameFileDialogFragment.instance(position, currentFile);
        dialogFragment.setListener(this);
        dialogFragment.show(getSupportFragmentManager(), "Rename_dialog");
    }

    @Override
    public void fileNameChanged(int position, File file) {
        // Position -1 signals a failed rename from the dialog; otherwise the renamed file replaces
        // the old entry in place.
        if (position == -1) {
            Toast.makeText(this, R.string.rename_file_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        mAdapter.replaceItem(position, file);
    }

    @Override
    public void fileNameChangedDF(int position, DocumentFile file) {
    }

    @Override
    public DocumentFile getOldFileDF() {
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.scan_result_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Save is offered only in picker mode and share only outside it. Both are hidden, and the
        // bottom button is disabled, when nothing is selected or, before Q, when storage
        // permission is missing. Example: outside picker mode with 2 selected, share is visible,
        // save is hidden and the button is enabled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (Utils.hasStoragePermission(this)) {
                binding.requestPermission.setVisibility(View.GONE);
                if (mAdapter.getSelectedItems().size() > 0) {
                    //There are selected items, show the menu
                    menu.findItem(R.id.scan_result_save).setVisible(mIsPickerMode);
                    menu.findItem(R.id.scan_result_share).setVisible(!mIsPickerMode);
                    binding.bottomButtonLayout.bottomButton.setEnabled(true);
                } else {
                    //If nothing is selected, hide the menu
                    menu.findItem(R.id.scan_result_save).setVisible(false);
                    menu.findItem(R.id.scan_result_share).setVisible(false);
                    binding.bottomButtonLayout.bottomButton.setEnabled(false);
                }
            } else {
                binding.requestPermission.setVisibility(View.VISIBLE);
                // Disable the button if we can't show the rationale AND we haven't got permission
                binding.requestPermission.setEnabled(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                //If the permission was not granted, hide the menu items
                menu.findItem(R.id.scan_result_save).setVisible(false);
                menu.findItem(R.id.scan_result_share).setVisible(false);
                binding.bottomButtonLayout.bottomButton.setEnabled(false);
            }
        } else {
            if (mAdapter.getSelectedItems().size() > 0) {
                //There are selected items, show the menu
                menu.findItem(R.id.scan_result_save).setVisible(mIsPickerMode);
                menu.findItem(R.id.scan_result_share).setVisible(!mIsPickerMode);
                binding.bottomButtonLayout.bottomButton.setEnabled(true);
            } else {
                //If nothing is selected, hide the menu
                menu.findItem(R.id.scan_result_save).setVisible(false);
                menu.findItem(R.id.scan_result_share).setVisible(false);
                binding.bottomButtonLayout.bottomButton.setEnabled(false);
            }
        }
        return true;
    }

    private boolean saveScanFiles(List<File> scanFiles) {
        boolean result = false;

        // Each file is copied under a unique name in the save directory. The method returns true
        // if at least one copy succeeded: 3 files with 1 failure gives true, and an empty list
        // gives false.
        String path = FileHelper.getSaveDirectory().getPath();
        for (File scanFile : scanFiles) {
            File destinationFile = FileHelper.getUniqueFile(path + "/" + scanFile.getName());
            try {
                FileUtils.copyFile(scanFile, destinationFile);
                result = true;
            } catch (IOException e) {
                Timber.d("copy error file : %s", scanFile != null ? scanFile.getPath() : "null");
            }
        }

        return result;
    }

    private void doneScanning() {
        // RESULT_FINISH tells the caller that the scan session is complete.
        setResult(Constants.RESULT_FINISH);
        finish();
    }

    @Override
    public void onScannerStatusUpdated(ScannerStatus status) {
        // Only cached here; scanTheBackSide reads it when deciding whether the feeder is empty.
        mStatus = status;
    }


    private void StartScan() {

        // Reloads the scanner asynchronously. If it has a selected service type, mService is
        // rebuilt with the intent's credentials. When the lookup yields nothing, a scanner kept
        // from an earlier call is reused; if there is none, the failure dialog leads back to the
        // back-side prompt.
        new LoadScannerTask(mScannerStorage).scannerRetrieved(scanner -> {
            if (scanner != null && scanner.getSelectedServiceType() != null) {
                mScanner = scanner;
                mCurrentlyUsedServiceType = mScanner.getSelectedServiceType();
                mService = ScanServiceProvider.createService(mScanner, mCurrentlyUsedServiceType, mCredentials);
            }
            if (mScanner == null) {
                DialogUtilities.showFailedScanDialog(this, () -> showManualTwoSidedGuidanceBackSideDialog());
                return;
            }

            final MaterialDialog dialog = DialogUtilities.showScanningDialog(this, this::cancelScanning);

            // Records the attempt, together with an incremented total scan count, before the job
            // starts.
            Analytics.sendEvent(Analytics.getLastScanAttemptEvent()
                    .setType(ScanEvent.Type.SCAN_ATTEMP)
                    .setTotalScanCount(UsageStatistics.getAndIncreaseScanCount(this))
                    .setScanner(mScanner)
                    .setServiceType(mCurrentlyUsedServiceType)
                    .setScanSettings(mScanSettings)
                    .build());

            scanFiles(mScanSettings, dialog);
        }).execute(mScannerId);
    }

    private void scanFiles(ScanSettings scanSettings, MaterialDialog dialog) {
        // The scan job writes into the back-side folder. Progress text is updated only for the
        // document feeder. A null or empty result is treated as a failure and offers a retry.
        mScanJobHandler = new ScanJobHandler(mService, scanSettings, mScanner.getScannerInformation(), mManualBackSideFolder)
                .scanJobUpdated((retrieved, total, currentStatus) -> {
            if (scanSettings.getInputSource() == InputSource.Adf) {
                dialog.setContent(getString(R.string.scan_in_progress_progress, currentStatus));
            }
        }).scanFinished(scanResult -> {
            Timber.i("SCAN JOB FINISHED");
            dialog.cancel();
            if (scanResult == null || scanResult.getPaths().size() <= 0) {
                Analytics.sendEvent(Analytics.getLastScanAttemptEvent()
                        .setType(ScanEvent.Type.SCAN_FAILED)
                        .setTotalScanCount(UsageStatistics.getAndIncreaseScanCount(this))
                        .setFailReason("Scan result was null, or there were not scanned files.")
                        .build());

                DialogUtilities.showFailedScanDialog(this, () -> showManualTwoSidedGuidanceBackSideDialog());
            } else {
                Analytics.sendEvent(Analytics.getLastScanAttemptEvent()
                        .setType(ScanEvent.Type.SCAN_SUCCESSFUL)
                        .setTotalScanCount(UsageStatistics.getAndIncreaseScanCount(this))
                        .setScanResult(scanResult)
                        .build());

                // A successful result moves on to combining the front and back pages.
                handleResultManualDuplex();
            }
        }).scanFailed(exception -> {
            Timber.e(exception, "Scanning failed");

            Analytics.sendEvent(Analytics.getLastScanAttemptEvent()
                    .setType(ScanEvent.Type.SCAN_FAILED)
                    .setTotalScanCount(UsageStatistics.getAndIncreaseScanCount(this))
                    .setFailReason(exception.getMessage())
                    .build());

            // The failure dialog appears only while the progress dialog is still showing, so a
            // failure that arrives after the dialog has already closed does not stack another
            // prompt.
            if (dialog.isShowing()) {
                dialog.cancel();
                DialogUtilities.showFailedScanDialog(this, () -> showManualTwoSidedGuidanceBackSideDialog());
            }
        }).startScan();
    }

    private void cancelScanning() {
        // Cancels the job, discards any partial back-side pages, and asks for the back side again.
        mScanJobHandler.cancelScanJob();
        new ClearScanFolderTask().execute(mManualBackSideFolder);
        showManualTwoSidedGuidanceBackSideDialog();
    }

    private void handleResultManualDuplex(){
        // The task works on the front, back and combine folders. On success, continuous mode asks
        // whether to continue or combine and clears both side folders; single-document mode calls
        // combinePDF; otherwise uncombineManualDuplex runs. The list becomes visible again in all
        // three branches.
        new HandleNameFileManualDuplexTask(mManualFrontSideFolder, mManualBackSideFolder, mCombineFolder, new HandleNameFileManualDuplexTask.HandleNameFileManualDuplexCallback(){
            @Override
            public void onHandleNameFileFinished() {
                if (mScanSettings.isContinuousScan()) {
                    DialogUtilities.showContinueConfirmDialog(ScanResultActivity.this,
                            ScanResultActivity.this::combinePDF,
                            ScanResultActivity.this::returnContinueMode);
                    new ClearScanFolderTask().execute(mManualFrontSideFolder);
                    new ClearScanFolderTask().execute(mManualBackSideFolder);
                    binding.scanResultList.setVisibility(View.VISIBLE);

                } else if (mScanSettings.isCombineToSingleDocumentAvailable() && mScanSettings.isCombineToSingleDocument()) {
                    combinePDF();
                    binding.scanResultList.setVisibility(View.VISIBLE);
                } else {
                    uncombineManualDuplex(mCombineFolder);
                    binding.scanResultList.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onHandleNameFileFailed() {
                // On failure the back and combine folders are emptied while the front pages are
                // kept for the retry.
                DialogUtilities.showFailedScanDialog(ScanResultActivity.this, () -> showManualTwoSidedGuidanceBackSideDialog());
                new ClearScanFolderTask().execute(mManualBackSideFolder);
                new ClearScanFolderTask().execute(mCombineFolder);
            }
        }).execute();
    }

    private void uncombineManualDuplex(final File folder) {
        final MaterialDialog dialog = DialogUtilities.showProcessingDialog(this, this::cancelCombinePDF);
        // Reads the given folder and both side folders, each sorted by name, and writes its output
        // to mScanFolder. On success, the adapter receives every file in mScanFolder sorted by
        // date and the list scrolls to its end. The dialog closes once the input folder is
        // cleared.
        new UncombineManualDuplexTask(mScanFolder,
                FileHelper.getFilesSortedByName(folder),
                FileHelper.getFilesSortedByName(mManualFrontSideFolder),
                FileHelper.getFilesSortedByName(mManualBackSideFolder),
                new UncombineManualDuplexTask.UncombineManualDuplexCallback() {
                    @Override
                    public void onUncombineFinished() {
                        mAdapter.addNewListItems(FileHelper.getFilesSortedByDate(mScanFolder));
                        mAdapter.notifyDataSetChanged();
                        mLinearLayoutManager.scrollToPositionWithOffset(mAdapter.getItemCount(), 0);

                        new ClearScanFolderTask().execute(mManualFrontSideFolder);
                        new ClearScanFolderTask().execute(mManualBackSideFolder);
                        new ClearScanFolderTask()
                                .folderCleared(dialog::dismiss)
                                .execute(folder);


                    }

                    @Override
                    public void onUncombineFailed() {
                        // Like combinePDF's failure path, this keeps the front-side pages so the
                        // back side can be rescanned.
                        new ClearScanFolderTask().execute(mManualBackSideFolder);
                        new ClearScanFolderTask()
                                .folderCleared( () -> {
                                    dialog.dismiss();
                                    DialogUtilities.showFailedScanDialog(ScanResultActivity.this, () -> showManualTwoSidedGuidanceBackSideDialog());
                                })

                                .execute(folder);
                    }
                }).execute();
    }

    void requestPermission() {
        // The runtime request is made only from M up to Q; below M the permission is granted at
        // install time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            String[] permissionsToRequest = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissionsToRequest, PERMISSIONS_REQUEST);
            }
        }

    }

    void saveToSharedStorageViaSAF(DocumentFile pickedDir){
        // Writes the selected files, sorted, into the picked tree via ContentHelper, then reports
        // the outcome in a toast. pickedDir comes from getFileStoragePath or from the picker
        // result.
        if (ContentHelper.procSaveToSharedStorage(this, FileHelper.sortFiles(new ArrayList<>(mAdapter.getSelectedItems()), false), pickedDir)) {
            Toast.makeText(this, R.string.save_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show();
        }
    }

}
