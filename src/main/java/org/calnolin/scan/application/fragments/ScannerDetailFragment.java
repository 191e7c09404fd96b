/*
 * Drives the settings screen for one scanner, from loading it to starting a scan. It loads the
 * stored scanner by id, picks a service type, looks up credentials and builds a ScanService. It
 * then asks that service for capabilities and fills the setting spinners from them, optionally
 * restoring the last saved settings through ScanSettingsUtility. A ScannerStatusUpdateTask polls
 * the scanner and drives the loading, error and authentication views. The scan button passes
 * through two optional dialogs into StartScan, which turns the spinner choices into
 * LastSavedScanSettings and either opens a preview or runs a ScanJobHandler and then the result
 * screen. Results from those screens switch the scan mode, and the mode filters input sources and
 * formats on the next capabilities refresh.
 */
package org.calnolin.scan.application.fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import androidx.core.app.NotificationCompat;
import androidx.core.os.ConfigurationCompat;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.calnolin.scan.application.ContinuousDiscovery;
import org.calnolin.scan.application.R;
import org.calnolin.scan.application.ScannerStatusUpdateTask;
import org.calnolin.scan.application.activities.EditCustomPageSizesActivity;
import org.calnolin.scan.application.activities.PreviewScanActivity;
import org.calnolin.scan.application.activities.ScanMoreOptionsActivity;
import org.calnolin.scan.application.activities.ScanResultActivity;
import org.calnolin.scan.application.adapters.EnumSpinnerAdapter;
import org.calnolin.scan.application.analytics.Analytics;
import org.calnolin.scan.application.analytics.UsageStatistics;
import org.calnolin.scan.application.analytics.events.ManagePageSizeTemplatesEvent;
import org.calnolin.scan.application.analytics.events.ScanEvent;
import org.calnolin.scan.application.databinding.FragmentScannerDetailBinding;
import org.calnolin.scan.application.helpers.AnimationHelper;
import org.calnolin.scan.application.helpers.ClearScanFolderTask;
import org.calnolin.scan.application.helpers.Constants;
import org.calnolin.scan.application.helpers.DialogUtilities;
import org.calnolin.scan.application.helpers.FileHelper;
import org.calnolin.scan.application.helpers.LoadScannerTask;
import org.calnolin.scan.application.helpers.Localizator;
import org.calnolin.scan.application.helpers.PreferencesUtility;
import org.calnolin.scan.application.helpers.Utils;
import org.calnolin.scan.application.helpers.authentication.FindAuthenticationCredentialsExecutors;
import org.calnolin.scan.application.helpers.authentication.SaveAuthenticationCredentialsExecutors;
import org.calnolin.scan.application.helpers.favoritescanner.DeleteFavoriteExecutors;
import org.calnolin.scan.application.helpers.favoritescanner.SaveFavoriteExecutors;
import org.calnolin.scan.application.helpers.homewatcher.HomeWatcher;
import org.calnolin.scan.application.helpers.homewatcher.OnHomePressedListener;
import org.calnolin.scan.application.models.ScanSizeBounds;
import org.calnolin.scan.application.views.ScanSettingSpinner;
import org.calnolin.scan.library.escl.ScanJobHandler;
import org.calnolin.scan.library.escl.models.SupportedEdge;
import org.calnolin.scan.library.shared.ScanService;
import org.calnolin.scan.library.shared.helpers.ScanServiceProvider;
import org.calnolin.scan.library.shared.java8.Action4;
import org.calnolin.scan.library.shared.models.Credentials;
import org.calnolin.scan.library.shared.models.ScanResolution;
import org.calnolin.scan.library.shared.models.ScanSettings;
import org.calnolin.scan.library.shared.models.ScannerInformation.AdfInformation;
import org.calnolin.scan.library.shared.models.ScannerInformation.CompressionFactor;
import org.calnolin.scan.library.shared.models.ScannerInformation.ContentType;
import org.calnolin.scan.library.shared.models.ScannerInformation.ImageEnhancementFactor;
import org.calnolin.scan.library.shared.models.ScannerInformation.InputInformation;
import org.calnolin.scan.library.shared.models.ScannerInformation.ScannerInformation;
import org.calnolin.scan.library.shared.models.ScannerInformation.SupportedResolution;
import org.calnolin.scan.library.shared.models.ScannerInformation.SupportedResolutions;
import org.calnolin.scan.library.shared.models.ScannerInformation.values.ScanSupportedEdge;
import org.calnolin.scan.library.shared.models.ScannerState;
import org.calnolin.scan.library.shared.models.ScannerStatus;
import org.calnolin.scan.library.shared.models.common.CommonColorModes;
import org.calnolin.scan.library.shared.models.common.DocumentFormat;
import org.calnolin.scan.library.shared.models.common.ImageEnhancement.ImageEnhancement;
import org.calnolin.scan.library.shared.models.common.ImageEnhancement.ImageEnhancementType;
import org.calnolin.scan.library.shared.models.common.InputSource;
import org.calnolin.scan.library.shared.models.common.PageSize;
import org.calnolin.scan.library.shared.models.common.ScanBlankPageDetection;
import org.calnolin.scan.library.shared.models.common.ScanColorMode;
import org.calnolin.scan.library.shared.models.common.ScanFeedDirection;
import org.calnolin.scan.library.shared.models.common.ScanSides;
import org.calnolin.scan.library.shared.models.common.compression.Compression;
import org.calnolin.scan.library.shared.models.common.compression.CompressionType;
import org.calnolin.scan.library.shared.models.scanner.Scanner;
import org.calnolin.scan.library.shared.support.ServiceType;
import org.calnolin.scan.library.storage.CustomPageSize;
import org.calnolin.scan.library.storage.FavoriteScanner;
import org.calnolin.scan.library.storage.PreferencesCustomScanSizeStorage;
import org.calnolin.scan.library.storage.ScannerStorage;
import org.calnolin.scan.library.storage.database.CredentialsMemory;
import org.calnolin.scan.library.storage.database.DatabaseStorage;
import org.calnolin.scan.library.storage.scansettings.LastSavedScanSettings;
import org.calnolin.scan.library.storage.scansettings.ScanSettingsUtility;

import timber.log.Timber;

/**
 * Receives status polls from ScannerStatusUpdateTask through onScannerStatusUpdated. Keeps the
 * selected scanner, its service and the spinner-driven settings as instance state rebuilt on each
 * capabilities refresh.
 */
public class ScannerDetailFragment extends Fragment implements ScannerStatusUpdateTask.ScannerStatusListener {

    /**
     * Keys passed with the matching enhancement list to getLastUseSetting in
     * setupControlImageEnhancement, so the utility knows which saved enhancement value to match.
     */
    private static final int BRIGHTNESS_SUPPORT = 1;
    private static final int SHARPEN_SUPPORT = 2;
    private static final int CONTRAST_SUPPORT = 3;
    private static final int THRESHOLD_SUPPORT = 4;
    /**
     * Shared by the preview and result activities; onActivityResult ignores any other request
     * code.
     */
    private static final int SCAN_REQUEST_CODE = 54251;
    /**
     * Used both as the PendingIntent request code and as the notification id, so each successful
     * scan replaces the previous success notification.
     */
    private static final int REQUEST_CODE_NOTIFICATION = 2222;
    /**
     * Channel used by showNotification, which recreates it on Android O and later before each
     * notify call.
     */
    private static final String CHANNEL_ID = "channel_scan_notification";
    /**
     * Priority order for the default color mode; getDefaultColorMode returns the first of these
     * the input offers, so a scanner offering Grayscale8 and BlackAndWhite1 defaults to
     * Grayscale8.
     */
    private static final List<CommonColorModes> COLOR_PRIORITY_LIST =
                    Arrays.asList(
                                    CommonColorModes.RGB48,
                                    CommonColorModes.RGB24,
                                    CommonColorModes.Grayscale16,
                                    CommonColorModes.Grayscale8,
                                    CommonColorModes.BlackAndWhite1);
    /**
     * Fixed ids that tag page-size spinner entries: CUSTOM marks the single editable custom size,
     * PRESET marks scanner sizes and the Auto entry, and PREVIEW marks the define-on-preview entry
     * that switches to preview mode.
     */
    public static final UUID CUSTOM_UUID = UUID.fromString("00000000-0000-0000-0000-000000000000");
    public static final UUID PRESET_UUID = UUID.fromString("00000000-0000-0000-0000-000000000001");
    public static final UUID PREVIEW_UUID = UUID.fromString("00000000-0000-0000-0000-000000000002");

    /**
     * Set in onCreateView; every listener and update method reads the views through it.
     */
    private FragmentScannerDetailBinding viewBinding;

    /**
     * Set in onAttach and cleared in onDetach; saveScannerInformation reads it on its worker
     * thread and skips the update once it is null.
     */
    private ScannerStorage mScannerStorage;
    private SharedPreferences mSharedPreferences;
    private String mScannerId;
    /**
     * Last state from the status poller; it stays null until the first status arrives, and until
     * then updateView only handles the no-scanner label.
     */
    private ScannerState mScannerState;
    /**
     * LOADING while capabilities are requested, FINISHED after they are applied, FAILED when the
     * scanner, service type or capabilities are missing.
     */
    private ScannerLoadingStatus mScannerLoadingStatus = ScannerLoadingStatus.LOADING;
    /**
     * True until the first status is handled, so an ADF found loaded on the first poll can become
     * the default source; toggling use-last-settings sets it again.
     */
    private boolean mFirstScannerStatus = true;



    /**
     * Target of normal scans; it is cleared before each normal scan and its files, sorted by date,
     * are handed to the result screen.
     */
    private File mScanFolder;
    /**
     * Target of scans that are combined into one document, either by the checkbox or by continuous
     * scanning.
     */
    private File mCombineFolder;
    /**
     * Target of the front-side pass of a manual two-sided scan; it wins over the other folders in
     * scanFiles.
     */
    private File mManualFrontSideFolder;
    /**
     * Stops the authentication dialog from reopening on every status poll;
     * saveAuthenticationCredentials clears it once the user answers.
     */
    private boolean mIsAuthenticationDialogShown = false;
    /**
     * Current status poller; every creation site stops the previous one first so only one keeps
     * polling.
     */
    private ScannerStatusUpdateTask mScannerStatusChecker;
    /**
     * Built from the scanner, the chosen service type and the credentials; rebuilt whenever
     * credentials change or StartScan reloads the scanner.
     */
    private ScanService mService;
    /**
     * False means the next capabilities update must rebuild the input source spinner; cleared when
     * the scan mode changes so the mode filter is applied again.
     */
    private boolean mInputSourceInitialized;
    /**
     * Set when the define-on-preview size is chosen; StartScan then opens the preview screen
     * instead of scanning.
     */
    private boolean mScanPreviewMode;
    /**
     * Name shown in the authentication dialog and banner, resolved by setupScannerName.
     */
    private String mScannerMakeAndModelOrName;
    /**
     * Handler of the running scan job; the scanning dialog's cancel action reads this field when
     * pressed.
     */
    private ScanJobHandler mScanJobHandler;
    private Credentials mCredentials;
    private ServiceType mCurrentlyUsedServiceType;
    /**
     * Size limits of the current input; used by the custom size dialog, to filter stored
     * templates, and passed to the preview and template screens.
     */
    private ScanSizeBounds mScanSizeBounds;
    /**
     * Watches the home key so a Wi-Fi Direct connection can be dropped and later restored in
     * onResume.
     */
    private HomeWatcher mHomeWatcher;



    /**
     * Position chosen by the last size selection; the previous one below lets a cancelled custom
     * size dialog restore the earlier choice.
     */
    private int mSelectedPageSizePosition;
    private int mPreviouslySelectedPageSizePosition;

    /**
     * Shared discovery helper set through setContinuousDiscovery; used to disconnect and reconnect
     * the Wi-Fi Direct peer.
     */
    public  static ContinuousDiscovery mContinuousDiscovery;

    /**
     * Holds the saved scan settings and the switch flag; the switch flag tells listeners and setup
     * code that a settings switch is rebuilding the controls.
     */
    private ScanSettingsUtility mScanSettingsUtility;
    /**
     * True from view creation until the first capabilities update finishes; compression and
     * enhancement spinners are only set up then or during a settings switch.
     */
    private boolean mIsFirstScanControlsUpdate = false;

    /*** set true for manual options are activated */
    private boolean mIsManualCompressionSelected;
    /**
     * Set by the enhancement listeners when a non-Auto value is chosen; StartScan stores a manual
     * value only when its flag is true.
     */
    private boolean mIsManualBrightnessSelected;
    private boolean mIsManualSharpenSelected;
    private boolean mIsManualContrastSelected;
    private boolean mIsManualThresholdSelected;

    /**
     * Settings of the last finished pass in continuous or add mode, passed back to the result
     * screen when back is pressed.
     */
    private ScanSettings mLastCompleteScanSettings;
    /** scan modes for activities state */
    private int mScanMode = Constants.SCAN_MODE_NORMAL;

    /**
     * Static flags shared by all instances: Wi-Fi Direct mode from setIsWifiDirect, and a home
     * press noted while in that mode.
     */
    private static boolean isWifiDirect = false;
    private static boolean isHomeClick = false;



    /**
     * Static, so the last loaded scanner is shared across instances; it is replaced on every load
     * and after StartScan reloads it.
     */
    private static Scanner mScanner;


    /**
     * Packs the launch options under the keys that setupScannerDetail, isInPickerMode,
     * isMultipleFilesSelectionAllowed and getMimeTypes read back.
     */
    public static ScannerDetailFragment newInstance(String scannerId, boolean pickerMode, boolean multipleAllowed, String[] mimeTypes, String scannerName, boolean scannerManual, boolean scannerFavorite) {
        Bundle bundle = new Bundle();
        bundle.putString("org.calnolin.scan.application.SCANNER_ID", scannerId);
        bundle.putBoolean("org.calnolin.scan.application.PICKER_MODE", pickerMode);
        bundle.putBoolean("org.calnolin.scan.application.MULTIPLE_ALLOWED", multipleAllowed);
        bundle.putStringArray("org.calnolin.scan.application.MIME_TYPES", mimeTypes);
        bundle.putString("org.calnolin.scan.application.SCANNER_NAME", scannerName);
        bundle.putBoolean("org.calnolin.scan.application.SCANNER_MANUAL", scannerManual);
        bundle.putBoolean("org.calnolin.scan.application.SCANNER_FAVORITE", scannerFavorite);
        ScannerDetailFragment fragment = new ScannerDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mScannerStorage = DatabaseStorage.getInstance(context.getApplicationContext());
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScanFolder = FileHelper.getBaseDirectory(requireActivity());
        mCombineFolder = FileHelper.getCombineDirectory(requireActivity());
        mManualFrontSideFolder = FileHelper.getManualFrontSideDirectory((requireActivity()));
        mScanSettingsUtility = new ScanSettingsUtility(getContext());
        setHasOptionsMenu(true);
        mHomeWatcher = new HomeWatcher(getContext());
        mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                if (isWifiDirect) {
                    isHomeClick = true;
                    mContinuousDiscovery.disconnectFromPeer();
                }
            }

            @Override
            public void onHomeLongPressed() {
                isHomeClick = true;
            }
        });
        // Paired with stopWatch in onDestroy.
        mHomeWatcher.startWatch();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewBinding = FragmentScannerDetailBinding.inflate(getLayoutInflater(), container, false);
        viewBinding.initiateScanButton.setOnClickListener(view -> scanClick());
        viewBinding.singlePickerModeInfo.singlePickerInfo.setOnClickListener(view -> singlePickerInfo());
        return viewBinding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loading();
        if (getArguments() != null) {
            mScannerId = getArguments().getString("org.calnolin.scan.application.SCANNER_ID");
            // The same credentials callback serves the banner click here and the dialogs opened
            // from status updates and failed scans.
            Action4<String, String, Boolean, Boolean> saveCredentials = this::saveAuthenticationCredentials;
            // The banner click reads mCurrentlyUsedServiceType at click time; that field is only
            // set once setupScannerDetail has run.
            viewBinding.authenticationBanner.setOnClickListener(view1 -> DialogUtilities.showAuthenticationDialog(getActivity(), mScannerMakeAndModelOrName, mCurrentlyUsedServiceType.isSecure(), saveCredentials, false));
            // Set before loading so the first setupScanOptions call also sets up the compression
            // and enhancement spinners.
            mIsFirstScanControlsUpdate = true;
            new LoadScannerTask(mScannerStorage)
                    .scannerRetrieved(scanner -> {
                        mScanner = scanner;
                        setupScannerDetail(mScanner);
                    })
                    .execute(mScannerId);
        } else {
            Timber.e("Arguments are not set for this fragment. Scanner argument is required.");
        }
    }

    /**
     * Needs an attached fragment and a non-null scanner; without them it logs and, for a null
     * scanner, marks the screen failed. It applies the name and manual flag from the arguments,
     * picks a service type, then looks up credentials asynchronously. The credentials callback
     * builds the service, wires every spinner listener and requests capabilities.
     */
    private void setupScannerDetail(Scanner scanner) {
        if (getActivity() == null || getContext() == null) {
            Timber.e("setupScannerDetail.error.null!!!!.");
            return;
        }
        if (scanner == null) {
            Timber.e("setupScannerDetail.error.null.scanner!!!!.");
            failed();
            return;
        }
        mScanner = scanner;
        // The name and manual flag from the launch arguments replace the stored values on the
        // scanner object.
        String favScannerName = getArguments().getString("org.calnolin.scan.application.SCANNER_NAME");
        mScanner.setName(favScannerName);
        boolean isManualScanner = getArguments().getBoolean("org.calnolin.scan.application.SCANNER_MANUAL");
        mScanner.setManual(isManualScanner);
        boolean alwaysUseSecure = PreferencesUtility.useAlwaysSecure(getActivity());
        // Keeps the scanner's selected service type when it is valid under the always-secure
        // preference; otherwise asks for a supported one, which may be null.
        mCurrentlyUsedServiceType = mScanner.isSelectedServiceTypeValid(alwaysUseSecure) ? mScanner.getSelectedServiceType() : mScanner.getSupportedServiceType(alwaysUseSecure);
        if (mCurrentlyUsedServiceType == null) {
            Timber.e("setupScannerDetail.mCurrentlyUsedServiceType.error.null.scanner!!!!.");
            failed();
            return;
        }
        new FindAuthenticationCredentialsExecutors(mScannerStorage).setFinishedCallback(credentials -> {
            mCredentials = credentials;
            // Credentials found for this scanner id are used for the service and kept for later
            // rebuilds and the result screen.
            mService = ScanServiceProvider.createService(mScanner, mCurrentlyUsedServiceType, credentials);
            getActivity().setTitle(mScanner.getName());
            // The favorite checkbox lives in the activity layout and is only shown for scanners
            // that were not added manually.
            if (!mScanner.isManual()) {
                final CheckBox cb = getActivity().findViewById(R.id.favorite_on_off);
                cb.setVisibility(View.VISIBLE);
                // set widget according fav_mode
                if (getArguments().getBoolean("org.calnolin.scan.application.SCANNER_FAVORITE")) {
                    cb.setChecked(true);
                } else {
                    cb.setChecked(false);
                }

                cb.setOnCheckedChangeListener((buttonView, checked) -> {
                    if (checked) {
                        // save favorite to DB
                        int currentIndex = PreferencesUtility.getFavoriteIndex(getActivity());
                        mScanner.setFavoriteIndex(currentIndex + 1);
                        new SaveFavoriteExecutors(mScannerStorage)
                                .setFinishedCallback(() -> PreferencesUtility.setFavoriteIndex(getActivity(), currentIndex + 1))
                                .setErrorCallback(() -> Timber.i("favorite save/update error id:%s.", mScanner.getName()))
                                .execute(new FavoriteScanner(mScanner));
                    } else {
                        // delete from DB
                        mScanner.setFavoriteIndex(-1);
                        new DeleteFavoriteExecutors(mScannerStorage).execute(new FavoriteScanner(mScanner));
                    }
                });
            }
            // Forces the first capabilities update to build the input source spinner.
            mInputSourceInitialized = false;
            // A source change rebuilds every control for the new source, except for the initial
            // callback and during a settings switch, when the caller does the rebuild.
            viewBinding.scannerInputSources.setOnItemSelectedListener((parent, view, position, id, fromUser, initial) -> {
                if (!initial && !mScanSettingsUtility.isSwitchScanSettings()) {
                    updateControlsBasedOnScannerCapabilities(mScanner.getScannerInformation());
                }
            });
            viewBinding.scanAdfSides.setOnItemSelectedListener((parent, view, position, id, fromUser, initial) -> {
                // Position 1 is the second sides entry, and it maps to the duplex input; for a
                // simplex-only ADF that entry is manual two-sided, getDuplex is null, and
                // setupScanOptions returns leaving the simplex options in place.
                if ((mScanner.getScannerInformation().getAdf() != null) && (!initial && !mScanSettingsUtility.isSwitchScanSettings())) {
                    InputInformation inputInformation = position == 1 ? mScanner.getScannerInformation().getAdf().getDuplex() : mScanner.getScannerInformation().getAdf().getSimplex();
                    setupScanOptions(inputInformation);
                }
            });

            // Tracks the selection for cancel-restore and sets preview mode. It opens the custom
            // size dialog only when the user picks the custom entry, and resets a changed custom
            // size to its default for any other choice. It then relabels the scan button and
            // toggles the feed direction row.
            viewBinding.scanSizes.setOnItemSelectedListener((parent, view, position, id, fromUser, initial) -> {
                mScanPreviewMode = false;
                CustomPageSize customPageSize = (CustomPageSize) parent.getItemAtPosition(position);
                mPreviouslySelectedPageSizePosition = mSelectedPageSizePosition;
                mSelectedPageSizePosition = position;
                if (Objects.equals(customPageSize.getUuid(), CUSTOM_UUID)) {
                    if (fromUser) {
                        setListenerForDefaultCustomPageSize(position);
                    }
                } else if (Objects.equals(customPageSize.getUuid(), PREVIEW_UUID)) {
                    mScanPreviewMode = true;
                    changeDefaultCustomPageSizeToDefault();
                } else {
                    changeDefaultCustomPageSizeToDefault();
                }
                viewBinding.initiateScanButton.setText(mScanPreviewMode ? R.string.preview_button : R.string.scan_button);

                // Read before the row is changed, so the first-item reset and scroll only happen
                // when the row first appears.
                final boolean isFeedDirectionInvisible = viewBinding.feedDirectionContainer.getVisibility() == View.GONE;

                // Feed direction only matters for sizes that also fit when rotated;
                // getSelectedScanArea rotates them for long-edge feed.
                if (customPageSize.getPageSize().fitsRotated()) {
                    if (isFeedDirectionInvisible) {
                        viewBinding.feedDirections.setSelection(0);
                        viewBinding.feedDirectionContainer.setVisibility(View.VISIBLE);
                        setupOptionFeedDirection();

                        // Delayed by 200 ms so the newly visible row is laid out before a 500 ms
                        // animated scroll to the bottom.
                        viewBinding.scrollView.postDelayed(
                                () ->
                                        ObjectAnimator.ofInt(
                                                        viewBinding.scrollView, "scrollY", viewBinding.scrollView.getBottom())
                                                .setDuration(500)
                                                .start(),
                                200);
                    }
                } else {
                    viewBinding.feedDirectionContainer.setVisibility(View.GONE);
                }
            });
            // A content type carries a suggested MIME type and resolution. Each is applied only
            // when the user has not changed that spinner and this is not the initial callback or a
            // settings switch. setTouched(false) keeps the change from counting as a user choice.
            viewBinding.contentType.setOnItemSelectedListener((parent, view, position, id, fromUser, initial) -> {
                ContentType selectedItem = (ContentType) viewBinding.contentType.getAdapter().getItem(position);
                if (!viewBinding.fileFormat.changedByUser() && (!initial && !mScanSettingsUtility.isSwitchScanSettings())) {
                    ArrayAdapter adapter = (ArrayAdapter) viewBinding.fileFormat.getAdapter();
                    int position1 = adapter.getPosition(selectedItem.getMimeType());
                    if (position1 != -1) {
                        viewBinding.fileFormat.setSelection(position1);
                        viewBinding.fileFormat.setTouched(false);
                    }
                }
                if (!viewBinding.scanResolution.changedByUser() && (selectedItem.getResolution() != null && (!initial && !mScanSettingsUtility.isSwitchScanSettings()))) {
                    // Only a square resolution matches, so a content type suggesting 300 selects
                    // 300 x 300 dpi and not 300 x 600.
                    ScanResolution scanResolution = getResolutionFor(selectedItem.getResolution());
                    if (scanResolution != null) {
                        ArrayAdapter<ScanResolution> adapter1 = (ArrayAdapter<ScanResolution>) viewBinding.scanResolution.getAdapter();
                        int position1 = adapter1.getPosition(scanResolution);
                        if (position1 != -1) {
                            viewBinding.scanResolution.setSelection(position1);
                            viewBinding.scanResolution.setTouched(false);
                        }
                    }
                }
            });
            // Auto clears the scanner's manual compression value. A manual choice takes the
            // scanner's normal value without a dialog when the normalized maximum is 0; otherwise
            // a dialog collects the value. If the dialog ends with no value, the flag is cleared
            // and the spinner returns to position 0.
            viewBinding.compressionFactor.setOnItemSelectedListener((parent, view, position, id, fromUser, initial) -> {
                mIsManualCompressionSelected = false;
                Compression selectedCompression = (Compression) parent.getItemAtPosition(position);
                if (selectedCompression.getType() == CompressionType.Auto) {
                    mScanner.getScannerInformation().getCompressionFactor().getManualCompression().setValue(null);
                } else {
                    mIsManualCompressionSelected = true;
                    // The value is only asked for on a user pick or a later programmatic pick, not
                    // on the initial setup callback.
                    if (fromUser || !initial) {
                        if (mScanner.getScannerInformation().getCompressionFactor().getNormalizedMax() == 0) {
                            selectedCompression.setValue(mScanner.getScannerInformation().getCompressionFactor().getNormal());
                        } else {
                            DialogUtilities.showManualCompressionDialog(
                                    getContext(),
                                    mScanner.getScannerInformation().getCompressionFactor(),
                                    selectedCompression.getValue(),
                                    selectedCompression::setValue,
                                    () -> {
                                        if (selectedCompression.getValue() == null) {
                                            mIsManualCompressionSelected = false;
                                            viewBinding.compressionFactor.setSelection(0);
                                        }
                                    });
                        }

                    }
                }
            });
            // The four enhancement spinners use the same Auto and manual handling as compression
            // above, each in its own method.
            actionBrightnessChange();
            actionSharpenChange();
            actionContrastChange();
            actionThresholdChange();
            viewBinding.fileFormat.setOnItemSelectedListener((parent, view, position, id, fromUser, initial) -> {
                // A scanner whose second sides entry is manual two-sided cannot keep TIFF with
                // two-sided, so one-sided is forced and the sides spinner locked until another
                // format is picked.
                if (viewBinding.fileFormat.getSelectedItem() == DocumentFormat.TIFF && checkManualTwoSided(false)) {
                    viewBinding.scanAdfSides.setSelection(0);
                    viewBinding.scanAdfSides.setEnabled(false);
                } else {
                    viewBinding.scanAdfSides.setEnabled(true);
                }
                updateCombineToSingleDocumentVisibility();
            });
            // Resolutions depend on the color mode, so each color change rebuilds the resolution
            // spinner from the current input's list for that mode.
            viewBinding.scanColor.setOnItemSelectedListener((parent, view, position, id, fromUser, initial) -> {
                ScanColorMode scanColorMode = (ScanColorMode) viewBinding.scanColor.getSelectedItem();
                InputInformation inputInformation = getCurrentlyChosenInputInformation();
                if (inputInformation == null)
                    return;
                SupportedResolutions supportedResolutions = inputInformation.getSupportedResolutions();
                SupportedResolution resolutionForColorMode = supportedResolutions.getResolutionByColorMode(scanColorMode.getColorMode());
                viewBinding.scanResolution.setupControl(viewBinding.resolutionContainer, resolutionForColorMode.getResolutions(), resolutionForColorMode.getDefaultResolution(), " dpi", mScanSettingsUtility.getLastUsedSetting(resolutionForColorMode.getResolutions()));
            });
            viewBinding.scanResolution.setOnItemSelectedListener((parent, view, position, id, fromUser, initial) -> {
            });
            // The single-picker note is shown when the caller asked for a pick but allowed only
            // one file.
            boolean isSinglePickerMode = isInPickerMode() && !isMultipleFilesSelectionAllowed();
            viewBinding.singlePickerModeInfo.singlePickerContainer.setVisibility(isSinglePickerMode ? View.VISIBLE : View.GONE);
            // Capabilities arrive in updateControlsBasedOnScannerCapabilities, which builds the
            // spinners from them.
            mService.getScannerCapabilities(this::updateControlsBasedOnScannerCapabilities);
        }).execute(mScanner.getId());
    }

    /**
     * The combine checkbox exists only for ADF scans to PDF. The first time it appears it takes
     * the saved choice, or is checked when there is none. While ask-to-continue is on it stays
     * checked and disabled, because continuous scanning always combines into one document.
     */
    private void updateCombineToSingleDocumentVisibility() {
        if (viewBinding.scannerInputSources.getSelectedItem() == InputSource.Adf && viewBinding.fileFormat.getSelectedItem() == DocumentFormat.PDF) {
            if (viewBinding.combineToSingleDocumentCheckbox.getVisibility() == View.GONE) {
                viewBinding.combineToSingleDocumentCheckbox.setVisibility(View.VISIBLE);
                if (mScanSettingsUtility.shouldUseLastSavedSettings() && mScanSettingsUtility.getLastScanSavedSettings().isCombineToSingleDocument() != null) {
                    viewBinding.combineToSingleDocumentCheckbox.setChecked(mScanSettingsUtility.getLastScanSavedSettings().isCombineToSingleDocument());
                } else {
                    viewBinding.combineToSingleDocumentCheckbox.setChecked(true);
                }
                if (mScanSettingsUtility.isAskToContinueAfterScanning()) {
                    viewBinding.combineToSingleDocumentCheckbox.setEnabled(false);
                    viewBinding.combineToSingleDocumentCheckbox.setChecked(true);
                } else {
                    viewBinding.combineToSingleDocumentCheckbox.setEnabled(true);
                }
            } else {
                if (mScanSettingsUtility.isAskToContinueAfterScanning()) {
                    viewBinding.combineToSingleDocumentCheckbox.setEnabled(false);
                    viewBinding.combineToSingleDocumentCheckbox.setChecked(true);
                } else {
                    viewBinding.combineToSingleDocumentCheckbox.setEnabled(true);
                }
            }
        } else {
            viewBinding.combineToSingleDocumentCheckbox.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null rather than false when the checkbox is hidden, so saved settings can tell "not
     * offered" apart from "unchecked".
     */
    private Boolean isCombineToSingleDocument() {
        return viewBinding.combineToSingleDocumentCheckbox.getVisibility() == View.VISIBLE ? viewBinding.combineToSingleDocumentCheckbox.isChecked() : null;
    }

    /**
     * Opens the custom size dialog with the current bounds. A saved custom entry replaces the item
     * at the picked position; any other saved size is appended and selected at the end. The
     * spinner is rebuilt after either change, and cancelling restores the previous selection.
     */
    private void setListenerForDefaultCustomPageSize(final int selectedItemPosition) {
        CustomScanAreaSizeDialogFragment.instance(
                                new CustomScanAreaSizeDialogFragment.CustomScanAreaListener() {
                                    @Override
                                    public void onSuccessfulSave(CustomPageSize customPageSize) {
                                        List<CustomPageSize> spinnerItems =
                                                ((EnumSpinnerAdapter<CustomPageSize>)
                                                                viewBinding.scanSizes.getAdapter())
                                                        .getItems();
                                        if (customPageSize.getUuid() == CUSTOM_UUID) {
                                            spinnerItems.set(
                                                    selectedItemPosition,
                                                    formatCustomPageSizeName(customPageSize));
                                        } else {
                                            spinnerItems.add(formatCustomPageSizeName(customPageSize));
                                        }
                                        viewBinding.scanSizes.setupControl(
                                                viewBinding.sizeContainer, spinnerItems, null);
                                        if (customPageSize.getUuid() == CUSTOM_UUID) {
                                            viewBinding.scanSizes.setSelection(selectedItemPosition);
                                        } else {
                                            viewBinding.scanSizes.setSelection(spinnerItems.size() - 1);
                                        }
                                    }

                                    @Override
                                    public void onCancelled() {
                                        // Restore previously selected item.
                                        viewBinding.scanSizes.setSelection(mPreviouslySelectedPageSizePosition);
                                    }
                                },
                                mScanSizeBounds)
                        .show(getActivity().getSupportFragmentManager(), "Scan_sizes_dialog");
    }

    private void changeDefaultCustomPageSizeToDefault() {
        // getCustomPageSizes adds exactly one custom entry in every case, so the search finds it.
        // When it holds a real size, it is reset to the 0 x 0 default, persisted and the spinner
        // refreshed.
        List<CustomPageSize> spinnerItems =
                ((EnumSpinnerAdapter<CustomPageSize>) viewBinding.scanSizes.getAdapter()).getItems();
        CustomPageSize customPageSize =
                Stream.of(spinnerItems)
                        .filter(pageSize -> pageSize.getUuid().equals(CUSTOM_UUID))
                        .findFirst()
                        .get();
        PageSize defaultCustomPageSize = createDefaultCustomPageSize();
        if (!customPageSize.getPageSize().equals(defaultCustomPageSize)) {
            customPageSize.setPageSize(defaultCustomPageSize);
            new PreferencesCustomScanSizeStorage(getContext()).save(customPageSize);
            viewBinding.scanSizes.setupControl(viewBinding.sizeContainer, spinnerItems, null);
        }
    }

    /**
     * A 0 x 0 size in millimetres; getCustomPageSizes treats a zero width or height as no custom
     * size set.
     */
    private PageSize createDefaultCustomPageSize() {
        return new PageSize(getString(R.string.custom), 0, 0, PageSize.Unit.Millimeters, false);
    }

    /**
     * Scans the resolution adapter linearly and returns the first entry whose X and Y both equal
     * the value, or null when none does.
     */
    private ScanResolution getResolutionFor(final int resolution) {
        EnumSpinnerAdapter<ScanResolution> adapter =
                (EnumSpinnerAdapter) viewBinding.scanResolution.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            ScanResolution item = adapter.getItem(i);
            if (item.getX() == resolution && item.getY() == resolution) return item;
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isHomeClick) {
            if (isWifiDirect) {
                isHomeClick = false;
                mContinuousDiscovery.updateWiFiDirectSupport();
                mContinuousDiscovery.restartDiscovery();
                mContinuousDiscovery.navigateToScannerWiFiDirect(mScanner, false);
            }
        }
        reloadCapabilities();
    }

    @Override
    public void onStop() {
        if (mService != null) {
            mService.cancelCalls();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mContinuousDiscovery.disconnectFromPeer();
        if (mScannerStatusChecker != null) {
            mScannerStatusChecker.stopUpdates();
            mScannerStatusChecker = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SCAN_REQUEST_CODE && getActivity() != null) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            } else if (resultCode == Constants.RESULT_CONTINUE) {
                if (mScanMode != Constants.SCAN_MODE_CONTINUOUS) {
                    mScanMode = Constants.SCAN_MODE_CONTINUOUS;
                    mInputSourceInitialized = false;
                }
                mLastCompleteScanSettings =
                        (ScanSettings) data.getSerializableExtra("org.calnolin.scan.application.SCAN_SETTINGS");
            } else if (resultCode == Constants.RESULT_ADD) {
                if (mScanMode != Constants.SCAN_MODE_ADD) {
                    mScanMode = Constants.SCAN_MODE_ADD;
                    mInputSourceInitialized = false;
                }
                mLastCompleteScanSettings =
                        (ScanSettings) data.getSerializableExtra("org.calnolin.scan.application.SCAN_SETTINGS");
            } else if (resultCode == Constants.RESULT_PREVIEW_CANCELED) {
                if (data != null) {
                    int mode = data.getIntExtra("org.calnolin.scan.application.SCAN_MODE", Constants.SCAN_MODE_NORMAL);
                    if (mScanMode != mode) {
                        mScanMode = mode;
                        mInputSourceInitialized = false;
                    }
                }
            } else if (resultCode == Constants.RESULT_FINISH) {
                getActivity().setResult(resultCode);
                getActivity().finish();
            } else {
                if (mScanMode != Constants.SCAN_MODE_NORMAL) {
                    mScanMode = Constants.SCAN_MODE_NORMAL;
                    mInputSourceInitialized = false;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        mHomeWatcher.stopWatch();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        mScannerStorage = null;
        super.onDetach();
    }

    private void updateSingleScanInfoVisibility(boolean isVisible) {if (isVisible) {
        viewBinding.singlePickerModeInfo.singlePickerInfo.setVisibility(View.VISIBLE);
    } else {
        viewBinding.singlePickerModeInfo.singlePickerInfo.setVisibility(View.GONE);
    }}

    /**
     * Restarts status polling with the current service, even when capabilities are null; null
     * capabilities then mark the screen failed. Otherwise it stores the capabilities, rebuilds the
     * source spinner when needed, and chooses the input whose options fill the other spinners. It
     * also sets up the ADF sides, blank-page detection and dependent visibilities.
     */
    private void updateControlsBasedOnScannerCapabilities(ScannerInformation capabilities) {
        if (getActivity() == null) return;
        if (mScannerStatusChecker != null) {
            mScannerStatusChecker.stopUpdates();
        }
        mScannerStatusChecker = new ScannerStatusUpdateTask(mService, this);
        mScannerStatusChecker.startUpdates();
        if (capabilities == null) {
            Timber.e("updateControlsBasedOnScannerCapabilities - no scannerInformation!");
            failed();
            return;
        }
        // The capabilities are kept on the scanner for later lookups and also written to storage
        // in the background.
        mScanner.setScannerInformation(capabilities);
        saveScannerInformation(capabilities);
        mScannerLoadingStatus = ScannerLoadingStatus.FINISHED;
        setupScannerName(capabilities);

        // Filtered by scan mode, so continuous mode offers only platen and ADF.
        List<InputSource> inputSources = getInputSources(capabilities);
        /*
         * keep the input source selection unless it is not initialized yet
         * or the scan settings are being switched
         */
        if (!mInputSourceInitialized || mScanSettingsUtility.isSwitchScanSettings()) {
            mInputSourceInitialized = true;

            viewBinding.scannerInputSources.setAdapter(EnumSpinnerAdapter.create(getContext(), inputSources, null));
            // Container visibility counts every source the scanner reports, while enabling counts
            // only the filtered list.
            viewBinding.inputSourcesContainer.setVisibility(capabilities.getInputSources().size() > 1 ? View.VISIBLE : View.GONE);
            viewBinding.scannerInputSources.setEnabled(inputSources.size() > 1);
            if (mScanSettingsUtility.shouldUseLastSavedSettings(inputSources)) {
                InputSource inputSource = mScanSettingsUtility.getLastScanSavedSettings().getInputSource();
                ArrayAdapter<InputSource> adapter = (ArrayAdapter<InputSource>) viewBinding.scannerInputSources.getAdapter();
                int position = adapter.getPosition(inputSource);
                // Restores the saved source only when the utility says the saved settings apply to
                // this source list.
                viewBinding.scannerInputSources.setSelection(position, true);
            }
        }
        int selectedItemPosition = viewBinding.scannerInputSources.getSelectedItemPosition();
        // Platen wins when nothing is selected or platen is selected; otherwise the selected
        // camera; otherwise the ADF.
        if (capabilities.getPlaten() != null &&
                (selectedItemPosition == -1 || inputSources.get(selectedItemPosition) == InputSource.Platen)) {
            viewBinding.adfSidesContainer.setVisibility(View.GONE);
            setupScanOptions(capabilities.getPlaten());
        } else if (capabilities.getCamera() != null && inputSources.get(selectedItemPosition) == InputSource.Camera) {
            viewBinding.adfSidesContainer.setVisibility(View.GONE);
            setupScanOptions(capabilities.getCamera());
        } else if (capabilities.getAdf() != null) {
            // The sides list always has two entries: one-sided, then manual two-sided for a
            // simplex-only ADF or two-sided otherwise. With saved settings, a duplex scanner
            // restores the duplex choice and a simplex-only one restores manual duplex. Without
            // them, only a duplex-only ADF starts on entry 1.
            boolean hasDuplex = capabilities.getAdf().getDuplex() != null;
            boolean hasSimplex = capabilities.getAdf().getSimplex() != null;
            List<String> scanSides = new ArrayList<>();
            scanSides.add(Localizator.engage(getContext(), ScanSides.ONE_SIDE));
            if (!hasDuplex && hasSimplex) {
                scanSides.add(Localizator.engage(getContext(), ScanSides.MANUAL_TWO_SIDES));
            } else {
                scanSides.add(Localizator.engage(getContext(), ScanSides.TWO_SIDES));
            }
            viewBinding.scanAdfSides.setAdapter(EnumSpinnerAdapter.create(getContext(), scanSides, null));
            if (mScanSettingsUtility.shouldUseLastSavedSettings()) {
                if (hasDuplex) {
                    boolean isDuplex = mScanSettingsUtility.getLastScanSavedSettings().isDuplex() != null && mScanSettingsUtility.getLastScanSavedSettings().isDuplex();
                    viewBinding.scanAdfSides.setSelection(mScanSettingsUtility.shouldUseLastSavedSettings() && isDuplex && hasDuplex ? 1 : 0, true);
                } else {
                    boolean isManualDuplex = mScanSettingsUtility.getLastScanSavedSettings().isManualDuplex() != null && mScanSettingsUtility.getLastScanSavedSettings().isManualDuplex();
                    viewBinding.scanAdfSides.setSelection(mScanSettingsUtility.shouldUseLastSavedSettings() && isManualDuplex && hasSimplex && !hasDuplex ? 1 : 0, true);
                }
            } else {
                viewBinding.scanAdfSides.setSelection(hasDuplex && !hasSimplex ? 1 : 0);
            }
            // Without real duplex the second entry is manual two-sided, which TIFF does not allow,
            // so the sides spinner is locked while TIFF is chosen.
            if (viewBinding.fileFormat.getSelectedItem() == DocumentFormat.TIFF && !hasDuplex) {
                viewBinding.scanAdfSides.setEnabled(false);
            } else {
                viewBinding.scanAdfSides.setEnabled(true);
            }
            viewBinding.adfSidesContainer.setVisibility(View.VISIBLE);
            AdfInformation adf = capabilities.getAdf();
            // Options come from the simplex input when there is one, whatever side is selected;
            // the sides listener switches to duplex options later.
            InputInformation inputInformation = hasSimplex ? adf.getSimplex() : adf.getDuplex();
            setupScanOptions(inputInformation);
            if (!hasSimplex && !hasDuplex) {
                Timber.w("Scanner supports ADF but does not support duplex or simplex.");
            }
        }
        Boolean blankPageDetectionAndRemoval = capabilities.getBlankPageDetectionAndRemoval();
        // A null flag is treated as unsupported, so the row is hidden.
        if (blankPageDetectionAndRemoval != null && blankPageDetectionAndRemoval) {
            viewBinding.blankPageDetectionContainer.setVisibility(View.VISIBLE);
            setupOptionBlankPageDetection();
        } else {
            viewBinding.blankPageDetectionContainer.setVisibility(View.GONE);
        }
        updateView();
        // During a settings switch the menu item already holds its new state, so the menu is not
        // rebuilt.
        if(!mScanSettingsUtility.isSwitchScanSettings()) {
            getActivity().invalidateOptionsMenu();
        }
        updateSingleScanInfoVisibility(viewBinding.scannerInputSources.getSelectedItem() == InputSource.Adf);
        updateCombineToSingleDocumentVisibility();
        // Cleared last, so a later partial refresh keeps the compression and enhancement choices.
        mIsFirstScanControlsUpdate = false;
    }

    /**
     * Example: a scanner offering Platen, Adf and Camera gives Platen and Adf in continuous mode
     * and all three otherwise.
     */
    private List<InputSource> getInputSources(ScannerInformation capabilities) {
        return Stream.of(capabilities.getInputSources())
                .filter((it) -> mScanMode != Constants.SCAN_MODE_CONTINUOUS || it == InputSource.Platen || it == InputSource.Adf)
                .collect(Collectors.toList());
    }

    private void saveScannerInformation(ScannerInformation capabilities) {
        // A one-shot single-thread executor runs the write; shutdown after queueing lets the task
        // finish and then frees the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Storage is read when the task runs, not when it is queued, so a fragment
                // detached in between skips the write.
                ScannerStorage storage = mScannerStorage;
                if (storage != null) {
                    storage.update(mScanner.getId(), capabilities);
                }
            }
        });
        executor.shutdown();
    }

    /**
     * Picks a display name from make and model, then the reported name, then the scanner's own
     * name. With none of these, the banner uses generic wording. The model line is shown unless
     * the scanner name already equals the make and model.
     */
    private void setupScannerName(ScannerInformation capabilities) {
        mScannerMakeAndModelOrName = capabilities.getMakeAndModel();
        if (!TextUtils.isEmpty(capabilities.getMakeAndModel())) {
            mScannerMakeAndModelOrName = capabilities.getMakeAndModel();
        } else if (!TextUtils.isEmpty(capabilities.getName())) {
            mScannerMakeAndModelOrName = capabilities.getName();
        } else if (!TextUtils.isEmpty(mScanner.getName())) {
            mScannerMakeAndModelOrName = mScanner.getName();
        } else {
            viewBinding.bannerScannerRequiresAuthentication.setText(String.format(getString(R.string.scanner_requires_authentication), getString(R.string.this_scanner_requires_authentication)));
        }
        if (!TextUtils.isEmpty(mScannerMakeAndModelOrName)) {
            viewBinding.bannerScannerRequiresAuthentication.setText(String.format(getString(R.string.scanner_requires_authentication), mScannerMakeAndModelOrName));
        }
        if (mScanner.getName() == null || !mScanner.getName().equals(capabilities.getMakeAndModel())) {
            viewBinding.scannerModel.setVisibility(View.VISIBLE);
            viewBinding.scannerModel.setText(capabilities.getMakeAndModel());
        } else {
            viewBinding.scannerModel.setVisibility(View.GONE);
        }
    }

    private void setupScanOptions(InputInformation inputInformation) {
        // No options change for a missing input, for example duplex on a simplex-only ADF, or when
        // the fragment is detached.
        if (inputInformation == null) {
            return;
        }
        if (getContext() == null) {
            return;
        }
        // Bounds are set before the sizes are built, because getCustomPageSizes filters stored
        // templates against them.
        mScanSizeBounds =
                        new ScanSizeBounds(
                                inputInformation.getMaxHeight(),
                                inputInformation.getMaxWidth(),
                                inputInformation.getMinHeight(),
                                inputInformation.getMinWidth());
        List<CustomPageSize> customPageSize = getCustomPageSizes(inputInformation);
        viewBinding.scanSizes.setupControl(viewBinding.sizeContainer, customPageSize, getDefaultPageSize(customPageSize), mScanSettingsUtility.getLastUsedSetting(customPageSize));
        viewBinding.scanColor.setupControl(viewBinding.colorContainer, inputInformation.getColorModes(), getDefaultColorMode(inputInformation.getColorModes()), mScanSettingsUtility.getLastUsedSetting(inputInformation.getColorModes()));
        // Only PDF is offered in continuous mode. The last flag is true in continuous or picker
        // mode, and the dimmed alpha below marks the format as fixed in continuous mode.
        viewBinding.fileFormat.setupControl(viewBinding.fileFormatContainer, getDocumentFormats(inputInformation), DocumentFormat.PDF, mScanSettingsUtility.getLastUsedSetting(getDocumentFormats(inputInformation)), mScanMode == Constants.SCAN_MODE_CONTINUOUS || isInPickerMode());
        viewBinding.fileFormat.setAlpha(mScanMode == Constants.SCAN_MODE_CONTINUOUS ? 0.5f : 1f);
        // Compression and enhancements are rebuilt only on the first update or a settings switch,
        // so a source or sides change keeps what the user chose.
        if (mIsFirstScanControlsUpdate || mScanSettingsUtility.isSwitchScanSettings()) {
            CompressionFactor compressionFactor = mScanner.getScannerInformation().getCompressionFactor();
            if (compressionFactor != null) {
                if (mScanSettingsUtility.getLastScanSavedSettings() != null) {
                    // The saved compression is loaded as the manual value before the spinner is
                    // built, so restoring a manual choice brings its number back.
                    compressionFactor.getManualCompression().setValue(mScanSettingsUtility.getLastScanSavedSettings().getCompressionFactor());
                }
                viewBinding.compressionFactor.setupControl(viewBinding.compressionContainer, compressionFactor.getCompressions(), compressionFactor.getAutoCompression(), mScanSettingsUtility.getLastUsedSetting(compressionFactor.getCompressions()));
            }
            setupControlImageEnhancement();
        }
        ScanColorMode scanColorMode = (ScanColorMode) viewBinding.scanColor.getSelectedItem();
        // Resolutions are built for the color mode already selected; the color listener rebuilds
        // them when the color changes.
        if (scanColorMode != null) {
            SupportedResolution resolutionForColorMode = inputInformation.getSupportedResolutions().getResolutionByColorMode(scanColorMode.getColorMode());
            viewBinding.scanResolution.setupControl(viewBinding.resolutionContainer, resolutionForColorMode.getResolutions(), resolutionForColorMode.getDefaultResolution(), " dpi", mScanSettingsUtility.getLastUsedSetting(resolutionForColorMode.getResolutions()));
        }
        viewBinding.contentType.setupControl(viewBinding.contentTypeContainer, getContentTypes(inputInformation), ContentType.TextAndPhoto, mScanSettingsUtility.getLastUsedSetting(getContentTypes(inputInformation)));
    }

    /**
     * Uses the Auto entry when the list starts with it. Otherwise it looks for A4, or US Letter
     * when the locale is exactly English-Canada or English-US. For example, French-Canada still
     * gets A4. It returns null when no entry suits.
     */
    private CustomPageSize getDefaultPageSize(List<CustomPageSize> pageSizes) {
        if (pageSizes.size() != 0 && pageSizes.get(0).getPageSize().getName().equals(getString(R.string.auto))) {
            return pageSizes.get(0);
        } else {
            Locale locale = ConfigurationCompat.getLocales(getResources().getConfiguration()).get(0);
            boolean northAmerican = Locale.CANADA.equals(locale) || Locale.US.equals(locale);
            PageSize defaultPageSize = !northAmerican ? PageSize.getPageSizeA4() : PageSize.getPageSizeUSLetter();
            return Stream.of(pageSizes).filter(pageSize -> pageSize.getPageSize().isSuitableAsDefaultPage(defaultPageSize)).findFirst().orElse(null);
        }
    }

    /**
     * Builds the size list in a fixed order: Auto when edge detection allows it, the scanner's
     * sizes, the single custom entry, the preview entry on platen only, then stored templates
     * within the current bounds. A stored custom entry with a zero side is replaced by the default
     * one.
     */
    private List<CustomPageSize> getCustomPageSizes(InputInformation inputInformation) {
        List<CustomPageSize> list = new ArrayList<>();
        if (checkSupportedEdge(inputInformation)) {
            list.add(new CustomPageSize(PRESET_UUID, new PageSize(getString(R.string.auto), false)));
        }
        list.addAll(Stream.of(inputInformation.getPageSizes()).map(x -> new CustomPageSize(PRESET_UUID, x)).toList());
        List<CustomPageSize> customPageSizeList = new PreferencesCustomScanSizeStorage(getContext()).retrieveAll();
        Optional<CustomPageSize> first = Stream.of(customPageSizeList).filter(x -> x.getUuid().equals(CUSTOM_UUID)).map(this::formatCustomPageSizeName).findFirst();
        if (first.isPresent()) {
            if (first.get().getPageSize().getWidth() != 0 && first.get().getPageSize().getHeight() != 0) {
                list.add(first.get());
            } else {
                list.add(new CustomPageSize(CUSTOM_UUID, createDefaultCustomPageSize()));
            }
        } else {
            list.add(new CustomPageSize(CUSTOM_UUID, createDefaultCustomPageSize()));
        }
        // Reads the source currently selected in the spinner, so the preview entry follows the
        // active selection.
        if (viewBinding.scannerInputSources.getSelectedItem() != null && viewBinding.scannerInputSources.getSelectedItem().equals(InputSource.Platen)) {
            list.add(new CustomPageSize(PREVIEW_UUID, new PageSize(getString(R.string.scan_size_define_on_preview),0, 0, PageSize.Unit.Millimeters, false)));
        }
        list.addAll(Stream.of(customPageSizeList).filter(x -> !x.getUuid().equals(CUSTOM_UUID)).filter(x -> mScanSizeBounds.isPageSizeWithinBounds(x)).map(this::formatCustomPageSizeName).toList());
        return list;
    }

    /**
     * Auto size needs three or four detectable edges, or two different edges that are not an
     * opposite pair. For example, top and left qualify, while top and bottom, or top twice, do
     * not.
     */
    private boolean checkSupportedEdge(InputInformation inputInformation) {
        if (inputInformation.getEdgeAutoDetection() != null) {
            if (inputInformation.getEdgeAutoDetection().size() == 4) return true;
            if (inputInformation.getEdgeAutoDetection().size() == 3) return true;
            if (inputInformation.getEdgeAutoDetection().size() == 2) {
                if (equalTwoTextEdge(inputInformation)) return false;
                if (checkTwoTextEdge(inputInformation)) return true;
            }
        }
        return false;
    }

    /**
     * Compares the first two reported edges for equality.
     */
    private boolean equalTwoTextEdge(InputInformation inputInformation) {
        SupportedEdge textOne = inputInformation.getEdgeAutoDetection().get(0);
        SupportedEdge textTwo = inputInformation.getEdgeAutoDetection().get(1);
        return textOne.equals(textTwo);
    }

    /**
     * True when the first edge is top, bottom, left or right and the second is not its opposite;
     * edge texts are compared with the localized edge names.
     */
    private boolean checkTwoTextEdge(InputInformation inputInformation) {
        String textOne = inputInformation.getEdgeAutoDetection().get(0).text;
        String textTwo = inputInformation.getEdgeAutoDetection().get(1).text;
        return (
                (
                        (textOne.equals(Localizator.engage(getContext(), ScanSupportedEdge.TopEdge)))
                                && (!textTwo.equals(Localizator.engage(getContext(), ScanSupportedEdge.BottomEdge))))
                        ||
                        ((textOne.equals(Localizator.engage(getContext(), ScanSupportedEdge.BottomEdge)))
                                && (!textTwo.equals(Localizator.engage(getContext(), ScanSupportedEdge.TopEdge))))
                        ||
                        ((textOne.equals(Localizator.engage(getContext(), ScanSupportedEdge.LeftEdge)))
                                && (!textTwo.equals(Localizator.engage(getContext(), ScanSupportedEdge.RightEdge))))
                        ||
                        ((textOne.equals(Localizator.engage(getContext(), ScanSupportedEdge.RightEdge)))
                                && (!textTwo.equals(Localizator.engage(getContext(), ScanSupportedEdge.LeftEdge))))
        );
    }

    /**
     * Renames the entry in place through Utils.formatPageSizeName and returns the same object, so
     * stream mappings change the stored list items too.
     */
    private CustomPageSize formatCustomPageSizeName(CustomPageSize customPageSize) {
        customPageSize.setPageSize(new PageSize(
                        Utils.formatPageSizeName(customPageSize.getPageSize()),
                        customPageSize.getPageSize().getWidth(),
                        customPageSize.getPageSize().getHeight(),
                        customPageSize.getPageSize().getUnit(), false
                )
        );
        return customPageSize;
    }

    /**
     * Formats a name with rounded sizes and unit, for example A4 with 210 by 297 millimetres gives
     * "A4 (210 × 297 mm)", and 11 by 17 inches gives "Name (11 × 17\")".
     */
    private String formatPageSizeName(PageSize pageSize) {
        return String.format(
                "%s (%.0f × %.0f%s)",
                pageSize.getName(),
                pageSize.getWidth(),
                pageSize.getHeight(),
                pageSize.getUnit() == PageSize.Unit.Millimeters ? " mm" : "\"");
    }

    private List<DocumentFormat> getDocumentFormats(
                    InputInformation inputInformation) {
        // Continuous mode offers only PDF; other modes offer everything except AUTO; the picker
        // MIME filter then applies in both.
        return Stream.of(inputInformation.getDocumentFormats())
                        .filter(format -> mScanMode == Constants.SCAN_MODE_CONTINUOUS ? format == DocumentFormat.PDF : format != DocumentFormat.AUTO)
                        .filter(this::mimeTypeFilter)
                        .collect(Collectors.toList());
    }

    /**
     * Lets every format through unless in picker mode with MIME types. Otherwise a lower-cased
     * MIME type must be among the format's match words, so "image/JPEG" is checked as
     * "image/jpeg".
     */
    private boolean mimeTypeFilter(final DocumentFormat format) {
        return !isInPickerMode()
                        || getMimeTypes() == null
                        || Stream.of(getMimeTypes())
                                        .anyMatch(mime -> format.getMatchWords().contains(mime.toLowerCase()));
    }

    /**
     * Indexes the modes by color mode and returns the highest in COLOR_PRIORITY_LIST. With none of
     * those it takes the first mode, or null for an empty list.
     */
    private ScanColorMode getDefaultColorMode(List<ScanColorMode> colorModes) {
        Map<CommonColorModes, ScanColorMode> colorModesMap =
                        Stream.of(colorModes).collect(Collectors.toMap(x -> x.getColorMode(), x -> x));
        for (CommonColorModes type : COLOR_PRIORITY_LIST) if (colorModesMap.containsKey(type)) return colorModesMap.get(type);
        return colorModes.size() > 0 ? colorModes.get(0) : null;
    }

    /**
     * A scanner that reports no content types still gets Text-and-photo and Photo, so the content
     * type spinner always has entries.
     */
    private List<ContentType> getContentTypes(InputInformation inputInformation) {
        return inputInformation.getContentTypes() != null && !inputInformation.getContentTypes().isEmpty() ? inputInformation.getContentTypes() : Arrays.asList(ContentType.TextAndPhoto, ContentType.Photo);
    }

    private void loading() {
        mScannerLoadingStatus = ScannerLoadingStatus.LOADING;
        updateView();
    }

    private void failed() {
        mScannerLoadingStatus = ScannerLoadingStatus.FAILED;
        updateView();
    }

    /**
     * Drives the loading indicator and the no-scanner label through updateView.
     */
    private static enum ScannerLoadingStatus {
        LOADING,
        FINISHED,
        FAILED
    }

    /**
     * The no-scanner label is left alone in Wi-Fi Direct mode. The rest waits for the first
     * status: the scan button hides and the unavailable notice shows while authentication is
     * required.
     */
    private void updateView() {
        if (!isWifiDirect) {
            viewBinding.noScannerLabel.setVisibility(mScannerLoadingStatus == ScannerLoadingStatus.FAILED ? View.VISIBLE : View.GONE);
        }
        if (mScannerState == null) {
            return;
        }
        viewBinding.scannerLoadingIndicator.setVisibility(mScannerLoadingStatus == ScannerLoadingStatus.LOADING ? View.VISIBLE : View.GONE);
        viewBinding.scannerNotAvailable.setVisibility(mScannerState == ScannerState.AUTHENTICATION_REQUIRED ? View.VISIBLE : View.GONE);
        viewBinding.scanButtonContainer.setVisibility(mScannerState == ScannerState.AUTHENTICATION_REQUIRED ? View.GONE : View.VISIBLE);
    }

    /**
     * Without a scanner, reports a disconnect and closes the activity. Otherwise it runs the
     * uncertified dialog, then the manual two-sided guidance. Each dialog returns true when shown
     * and continues the chain from its positive button, so StartScan runs once.
     */
    public void scanClick() {
        if (mScanner == null) {
            Timber.e("The scanner was null when scan button was clicked.");
            DialogUtilities.showFailedScanDialog(requireActivity(), R.string.scan_failed_scanner_disconnected, () -> {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            });
            return;
        }
        if (displayNotCertifiedDialog()) {
            return;
        }
        if (checkManualTwoSided(true) && displayManualTwoSidedGuidanceDialog()) {
            return;
        }
        StartScan();
    }

    /**
     * Warns once per scanner id when the scanner has no certified-scan information, unless "don't
     * show again" was ticked earlier. With the box ticked, the id is added to the set and the set
     * is written back after removing the key.
     */
    private boolean displayNotCertifiedDialog() {
        Set<String> alertedScanners =
                mSharedPreferences.getStringSet(
                        "org.calnolin.scan.application.CALNOLIN_UNCERTIFIED_ALERT_PREFERENCES_KEY", new HashSet<>());
        if (mScanner.getCalnolinCertifiedScan() == null && !alertedScanners.contains(mScanner.getId())) {
            new MaterialDialog.Builder(getActivity())
                            .title(R.string.not_certified_dialog_title)
                            .content(R.string.not_certified_dialog_content)
                            .negativeText(android.R.string.cancel)
                            .positiveText(R.string.scan_button)
                            .onPositive(
                                    (dialog, which) -> {
                                        if (dialog.isPromptCheckBoxChecked()) {
                                            alertedScanners.add(mScanner.getId());
                                            mSharedPreferences.edit()
                                                            .remove("org.calnolin.scan.application.CALNOLIN_UNCERTIFIED_ALERT_PREFERENCES_KEY")
                                                            .apply();
                                            mSharedPreferences
                                                            .edit()
                                                            .putStringSet(
                                                                            "org.calnolin.scan.application.CALNOLIN_UNCERTIFIED_ALERT_PREFERENCES_KEY", alertedScanners)
                                                            .apply();
                                        }
                                        // Confirming continues with the guidance step before
                                        // scanning, the same as scanClick.
                                        if (checkManualTwoSided(true) && displayManualTwoSidedGuidanceDialog()) {
                                            return;
                                        }
                                        StartScan();
                                    })
                            .checkBoxPromptRes(R.string.dont_show_again, false, null)
                            .show();
            return true;
        }
        return false;
    }

    /**
     * Shows front-side guidance for manual two-sided scans, per scanner id, until "don't show
     * again" is ticked. Confirming starts the scan.
     */
    private boolean displayManualTwoSidedGuidanceDialog() {
        Set<String> alertedScanners =
                mSharedPreferences.getStringSet(
                                "org.calnolin.scan.application.CALNOLIN_MANUAL_TWO_SIDE_GUIDANCE_PREFERENCES_KEY", new HashSet<>());
        if (!alertedScanners.contains(mScanner.getId())) {
            new MaterialDialog.Builder(getActivity())
                            .title(R.string.manual_two_sided_guidance_dialog_title)
                            .content(R.string.manual_two_sided_guidance_front_dialog_content)
                            .negativeText(android.R.string.cancel)
                            .positiveText(R.string.manual_two_sided_guidance_front_dialog_button)
                            .onPositive(
                                    (dialog, which) -> {
                                        if (dialog.isPromptCheckBoxChecked()) {
                                            alertedScanners.add(mScanner.getId());
                                            mSharedPreferences
                                                            .edit()
                                                            .remove("org.calnolin.scan.application.CALNOLIN_MANUAL_TWO_SIDE_GUIDANCE_PREFERENCES_KEY")
                                                            .apply();
                                            mSharedPreferences
                                                            .edit()
                                                            .putStringSet(
                                                                            "org.calnolin.scan.application.CALNOLIN_MANUAL_TWO_SIDE_GUIDANCE_PREFERENCES_KEY", alertedScanners)
                                                            .apply();
                                        }
                                        StartScan();
                                    })
                            .checkBoxPromptRes(R.string.dont_show_again, false, null)
                            .show();
            return true;
        }
        return false;
    }

    /**
     * Keeps the screen on during the scan and builds LastSavedScanSettings from the spinners. It
     * saves those settings, then adjusts the file format for the job. Preview mode hands the
     * settings to the preview screen; otherwise it reloads the scanner, shows the scanning dialog
     * and starts the job.
     */
    private void StartScan() {
        getActivity().getWindow().addFlags((WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        InputInformation inputInformation = getCurrentlyChosenInputInformation();
        LastSavedScanSettings lastScanSavedSettings = new LastSavedScanSettings(mScanner.getProtocolVersion());
        lastScanSavedSettings.setInputSource(viewBinding.scannerInputSources.getSelectedItemPosition() == -1 ? null : (InputSource) viewBinding.scannerInputSources.getSelectedItem());
        // Manual values are stored only for supported factors with a manual pick; a manual pick
        // without a number falls back to the scanner's normal value.
        if (mScanner.getScannerInformation().getCompressionFactor() != null && this.mIsManualCompressionSelected) {
            Integer compression = ((Compression) viewBinding.compressionFactor.getSelectedItem()).getValue();
            lastScanSavedSettings.setCompressionFactor(compression != null ? compression : mScanner.getScannerInformation().getCompressionFactor().getNormal());
        }
        if (mScanner.getScannerInformation().getBrightnessSupport() != null && this.mIsManualBrightnessSelected) {
            Integer value = ((ImageEnhancement) viewBinding.brightnessFactor.getSelectedItem()).getValue();
            lastScanSavedSettings.setBrightValue(value != null ? value : mScanner.getScannerInformation().getBrightnessSupport().getNormal());
        }
        if (mScanner.getScannerInformation().getSharpenSupport() != null && this.mIsManualSharpenSelected) {
            Integer value = ((ImageEnhancement) viewBinding.sharpenFactor.getSelectedItem()).getValue();
            lastScanSavedSettings.setSharpenValue(value != null ? value : mScanner.getScannerInformation().getSharpenSupport().getNormal());
        }
        if (mScanner.getScannerInformation().getContrastSupport() != null && this.mIsManualContrastSelected) {
            Integer value = ((ImageEnhancement) viewBinding.contrastFactor.getSelectedItem()).getValue();
            lastScanSavedSettings.setContrastValue(value != null ? value : mScanner.getScannerInformation().getContrastSupport().getNormal());
        }
        if (mScanner.getScannerInformation().getThresholdSupport() != null && this.mIsManualThresholdSelected) {
            Integer value = ((ImageEnhancement) viewBinding.thresholdFactor.getSelectedItem()).getValue();
            lastScanSavedSettings.setThresholdValue(value != null ? value : mScanner.getScannerInformation().getThresholdSupport().getNormal());
        }
        if (inputInformation != null && inputInformation.getContentTypes() != null && !inputInformation.getContentTypes().isEmpty()) {
            lastScanSavedSettings.setContentType((ContentType) viewBinding.contentType.getSelectedItem());
        }
        // Clearing the touched marks lets later content type changes drive these spinners again.
        viewBinding.compressionFactor.setTouched(false);
        viewBinding.brightnessFactor.setTouched(false);
        viewBinding.sharpenFactor.setTouched(false);
        viewBinding.contrastFactor.setTouched(false);
        viewBinding.thresholdFactor.setTouched(false);
        lastScanSavedSettings.setCompression((Compression) viewBinding.compressionFactor.getSelectedItem());
        lastScanSavedSettings.setBrightnessSupport((ImageEnhancement) viewBinding.brightnessFactor.getSelectedItem());
        lastScanSavedSettings.setSharpenSupport((ImageEnhancement) viewBinding.sharpenFactor.getSelectedItem());
        lastScanSavedSettings.setContrastSupport((ImageEnhancement) viewBinding.contrastFactor.getSelectedItem());
        lastScanSavedSettings.setThresholdSupport((ImageEnhancement) viewBinding.thresholdFactor.getSelectedItem());
        lastScanSavedSettings.setFileFormat((DocumentFormat) viewBinding.fileFormat.getSelectedItem());
        lastScanSavedSettings.setScanColorMode((ScanColorMode) viewBinding.scanColor.getSelectedItem());
        // With no size selected, the first size of the input is used; otherwise the chosen size,
        // rotated for long-edge feed.
        PageSize pageSize = viewBinding.scanSizes.getSelectedItemPosition() == -1 ? getDefaultPageSize(inputInformation) : getSelectedScanArea(((CustomPageSize) viewBinding.scanSizes.getSelectedItem()).getPageSize(), (ScanFeedDirection) viewBinding.feedDirections.getSelectedItem());
        lastScanSavedSettings.setPageSize(pageSize);
        lastScanSavedSettings.setCustomPageSize((CustomPageSize) viewBinding.scanSizes.getSelectedItem());
        lastScanSavedSettings.setScanFeedDirection((ScanFeedDirection) viewBinding.feedDirections.getSelectedItem());
        lastScanSavedSettings.setResolution((ScanResolution) viewBinding.scanResolution.getSelectedItem());
        // Duplex is set only for ADF with the two-sided entry, while manual duplex comes from the
        // manual two-sided entry; both compare the entry's text with the string resources.
        lastScanSavedSettings.setDuplex(viewBinding.scannerInputSources.getSelectedItem() == InputSource.Adf && viewBinding.scanAdfSides.getSelectedItem().toString().equals(getResources().getString(R.string.two_sided)));
        lastScanSavedSettings.setManualDuplex(viewBinding.scannerInputSources.getSelectedItem() == InputSource.Adf && checkManualTwoSided(true));
        lastScanSavedSettings.setCombineToSingleDocument(isCombineToSingleDocument());
        lastScanSavedSettings.setSavedContentType((ContentType) viewBinding.contentType.getSelectedItem());
        // Continuous scanning needs platen or ADF, PDF output and the ask-to-continue option.
        lastScanSavedSettings.setContinuousScan((lastScanSavedSettings.getInputSource() == InputSource.Platen || lastScanSavedSettings.getInputSource() == InputSource.Adf) && lastScanSavedSettings.getFileFormat() == DocumentFormat.PDF && mScanSettingsUtility.isAskToContinueAfterScanning() ? true : false);
        if (mScanner.getScannerInformation().getBlankPageDetection() != null) {
            lastScanSavedSettings.setBlankPageDetection(mScanner.getScannerInformation().getBlankPageDetection());
        }
        if (mScanner.getScannerInformation().getBlankPageDetectionAndRemoval() != null) {
            lastScanSavedSettings.setScanBlankPageDetection((ScanBlankPageDetection) viewBinding.blankPageDetections.getSelectedItem());
        }
        // Saved before the JPEG switch below, so the stored format stays PDF. For example, ADF to
        // PDF with combine unchecked saves PDF but scans single JPEG pages.
        mScanSettingsUtility.saveScanSettings(lastScanSavedSettings);
        if (lastScanSavedSettings.isCombineToSingleDocumentAvailable() && !lastScanSavedSettings.isCombineToSingleDocument()) {
            lastScanSavedSettings.setFileFormat(DocumentFormat.JPEG);
        }
        if (mScanPreviewMode) {
            Intent intent = new Intent(getContext(), PreviewScanActivity.class);
            intent.putExtra("org.calnolin.scan.application.SCANNER_ID", mScanner.getId());
            intent.putExtra("org.calnolin.scan.application.SCAN_SETTINGS", lastScanSavedSettings);
            intent.putExtra("org.calnolin.scan.application.SCAN_SIZE_BOUNDS", mScanSizeBounds);
            intent.putExtra("org.calnolin.scan.application.PICKER_MODE", isInPickerMode());
            intent.putExtra("org.calnolin.scan.application.MULTIPLE_ALLOWED", isMultipleFilesSelectionAllowed());
            intent.putExtra("org.calnolin.scan.application.SCAN_MODE", mScanMode);
            startActivityForResult(intent, SCAN_REQUEST_CODE);
        } else {
            // Reloading picks up a service type changed elsewhere and rebuilds the service with
            // the current credentials; a missing scanner or service type keeps the existing
            // service.
            new LoadScannerTask(mScannerStorage)
                .scannerRetrieved(scannerRetrieved -> {
                    if (scannerRetrieved != null && scannerRetrieved.getSelectedServiceType() != null) {
                        mScanner = scannerRetrieved;
                        ServiceType selectedServiceType = mScanner.getSelectedServiceType();
                        mCurrentlyUsedServiceType = selectedServiceType;
                        mService = ScanServiceProvider.createService(mScanner, selectedServiceType, mCredentials);
                    }
                    // The load is asynchronous, so the fragment may be gone by the time it
                    // returns.
                    if (!isAdded()) {
                        return;
                    }
                    // The cancel action reads mScanJobHandler when pressed, by which time
                    // scanFiles has assigned it.
                    MaterialDialog scanningDialog = DialogUtilities.showScanningDialog(getActivity(), () -> mScanJobHandler.cancelScanJob());
                    Analytics.sendEvent(
                            Analytics.getLastScanAttemptEvent()
                                    .setType(ScanEvent.Type.SCAN_ATTEMP)
                                    .setTotalScanCount(UsageStatistics.getAndIncreaseScanCount(getContext()))
                                    .setScanner(mScanner)
                                    .setServiceType(mCurrentlyUsedServiceType)
                                    .setScanSettings(lastScanSavedSettings)
                                    .build());
                    // Continuous and add passes keep earlier pages; a normal scan empties the scan
                    // folder first and scans once that completes.
                    if (mScanMode == Constants.SCAN_MODE_CONTINUOUS || mScanMode == Constants.SCAN_MODE_ADD) {
                        scanFiles(lastScanSavedSettings, scanningDialog);
                    } else {
                        new ClearScanFolderTask()
                                .folderCleared(() -> scanFiles(lastScanSavedSettings, scanningDialog))
                                .execute(mScanFolder);
                    }
                })
                .execute(mScanner.getId());
        }
    }

    /**
     * With true, checks whether the visible sides spinner has manual two-sided selected. With
     * false, checks whether its second entry is manual two-sided, which is the case for a
     * simplex-only ADF, whatever is selected.
     */
    private boolean checkManualTwoSided(boolean newManualTwoSided) {
        if (newManualTwoSided && viewBinding.scanAdfSides.getSelectedItem() != null && viewBinding.adfSidesContainer.getVisibility() == View.VISIBLE) {
            return viewBinding.scanAdfSides.getSelectedItem().toString().equals(getResources().getString(R.string.manual_two_sided));
        } else {
            if (!newManualTwoSided && viewBinding.scanAdfSides.getAdapter() != null) {
                return viewBinding.scanAdfSides.getAdapter().getItem(1).toString().equals(getResources().getString(R.string.manual_two_sided));
            }
        }
        return false;
    }

    /**
     * Example: a size that fits rotated, with long-edge feed, is replaced by its rotated form; any
     * other case keeps the size.
     */
    private PageSize getSelectedScanArea(PageSize pageSize, ScanFeedDirection feedDirection) {
        return pageSize.fitsRotated() && feedDirection == ScanFeedDirection.LONG_EDGE_FEED ? pageSize.getRotated() : pageSize;
    }

    /**
     * Picks the output folder by priority: manual duplex, then continuous, then combine, else the
     * base folder. It starts the job with callbacks for progress, result, authentication and
     * failure. Each callback returns early once the fragment has lost its activity.
     */
    private void scanFiles(ScanSettings scanSettings, MaterialDialog scanningDialog) {
        File scanFolder = mScanFolder;
        if (scanSettings.isManualDuplex() != null && scanSettings.isManualDuplex()) {
            scanFolder = mManualFrontSideFolder;
        } else if (scanSettings.isContinuousScan() != null && scanSettings.isContinuousScan()) {
            scanFolder = mCombineFolder;
        } else if (scanSettings.isCombineToSingleDocument() != null && scanSettings.isCombineToSingleDocument()) {
            scanFolder = mCombineFolder;
        }
        mScanJobHandler =
                new ScanJobHandler(mService, scanSettings, mScanner.getScannerInformation(), scanFolder)
                    .scanJobUpdated((currentIndex, currentStatus, scanned) -> {
                        if (getActivity() == null) return;
                        // The page count is shown for ADF only.
                        if (scanSettings.getInputSource() == InputSource.Adf) {
                            scanningDialog.setContent(getString(R.string.scan_in_progress_progress, scanned));
                        }
                    })
                    .scanFinished(scanResult -> {
                        Timber.i("SCAN JOB FINISHED");
                        if (getActivity() == null) return;
                        scanningDialog.cancel();
                        // Success needs at least one scanned path. A success is reported, followed
                        // by a notification when permitted, and the result screen opens; an empty
                        // result counts as a failure.
                        if (scanResult != null && scanResult.getPaths().size() > 0) {
                            Analytics.sendEvent(
                                    Analytics.getLastScanAttemptEvent()
                                            .setType(ScanEvent.Type.SCAN_SUCCESSFUL)
                                            .setTotalScanCount(UsageStatistics.getAndIncreaseScanCount(getContext()))
                                            .setScanResult(scanResult)
                                            .build());
                            if (Utils.hasNotificationPermission(getActivity())) {
                                actionNotificationSuccess();
                            }
                            moveToResultScreen(scanSettings);
                        } else {
                            Analytics.sendEvent(
                                    Analytics.getLastScanAttemptEvent()
                                            .setType(ScanEvent.Type.SCAN_FAILED)
                                            .setTotalScanCount(UsageStatistics.getAndIncreaseScanCount(getContext()))
                                            .setFailReason("Scan result was null, or there were not scanned files.")
                                            .build());
                            DialogUtilities.showFailedScanDialog(getActivity());
                        }
                })
                    .scanRequiresAuthentication(message -> {
                            Timber.e(message, "Scanning failed");
                            Analytics.sendEvent(
                                    Analytics.getLastScanAttemptEvent()
                                            .setType(ScanEvent.Type.SCAN_FAILED)
                                            .setTotalScanCount(UsageStatistics.getAndIncreaseScanCount(getContext()))
                                            .setFailReason(message)
                                            .build());
                            if (getActivity() == null) return;
                            // Acts only if the scanning dialog is still showing, so a user cancel
                            // is not followed by a prompt.
                            if (scanningDialog.isShowing()) {
                                scanningDialog.cancel();
                                // Stored credentials are retried at once when the user accepted
                                // the risk or the service is secure; otherwise the user is asked
                                // for credentials, and the answer restarts the scan.
                                if (mCredentials != null && (mCredentials.getUserAcceptedSecurityRisk() || mCurrentlyUsedServiceType.isSecure())) {
                                    setupAuthenticationCredentials(mCredentials.getUserName(), mCredentials.getPassword(), true);
                                } else {
                                    DialogUtilities.showAuthenticationDialog(getActivity(), mScannerMakeAndModelOrName, mCurrentlyUsedServiceType.isSecure(), this::saveAuthenticationCredentials, true);
                                }
                            }
                })
            .scanFailed(e -> {
                    Timber.e(e, "Scanning failed");
                    Analytics.sendEvent(
                            Analytics.getLastScanAttemptEvent()
                                    .setType(ScanEvent.Type.SCAN_FAILED)
                                    .setTotalScanCount(UsageStatistics.getAndIncreaseScanCount(getContext()))
                                    .setFailReason(e.getMessage())
                                    .build());
                    if (getActivity() == null) return;
                    if (scanningDialog.isShowing()) {
                        scanningDialog.cancel();
                        DialogUtilities.showFailedScanDialog(getActivity());
                    }
            })
            .startScan();
    }

    /**
     * Uses an empty intent, so tapping the notification only dismisses it.
     */
    public void actionNotificationSuccess() {
        Intent notificationIntent = new Intent();
        String title = getString(R.string.title_notification);
        String text = getString(R.string.content_notification);
        showNotification(getContext(), title, text, notificationIntent, REQUEST_CODE_NOTIFICATION);
    }

    /**
     * Builds an auto-cancelling notification whose tap fires the given intent as an immutable
     * PendingIntent. On Android O and later it creates the channel with high importance before
     * posting under the given id.
     */
    public void showNotification(Context context, String title, String contentText, Intent intent, int notificationId) {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(R.drawable.generic_scanner)
                        .setColor(Color.TRANSPARENT)
                        .setContentTitle(title)
                        .setContentText(contentText)
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name_notification);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            manager.createNotificationChannel(mChannel);
        }
        manager.notify(notificationId, builder.build());
    }

    /**
     * Stores the new credentials for this scanner in memory, marking them insecure when the
     * service is not secure. It rebuilds the service with them and restarts the poller so later
     * status checks use them.
     */
    private void reloadScannerStatusChecker(final String user, final String password) {
        mCredentials = new Credentials(mScannerId, !mCurrentlyUsedServiceType.isSecure(), user, password);
        CredentialsMemory.add(mScannerId, mCredentials);
        mService = ScanServiceProvider.createService(mScanner, mCurrentlyUsedServiceType, mCredentials);
        if (mScannerStatusChecker != null) {
            mScannerStatusChecker.stopUpdates();
        }
        mScannerStatusChecker = new ScannerStatusUpdateTask(mService, this);
        mScannerStatusChecker.startUpdates();
    }

    /**
     * With scan true, the scan is retried at once; otherwise the scanner is reloaded and the whole
     * screen set up again with the new credentials.
     */
    private void setupAuthenticationCredentials(final String user, final String password, final Boolean scan) {
        reloadScannerStatusChecker(user, password);
        if (scan) {
            StartScan();
        } else {
            if (getActivity() == null) return;
            loading();
            new LoadScannerTask(mScannerStorage)
                    .scannerRetrieved(scanner -> {
                                mScanner = scanner;
                                setupScannerDetail(mScanner);
                    }).execute(mScannerId);
        }
    }

    /**
     * Clears the dialog flag first so a later authentication demand can prompt again. When saving,
     * it continues only from the save callback, whether or not the save succeeded.
     */
    private void saveAuthenticationCredentials(String user, String password, boolean save, boolean scan) {
        mIsAuthenticationDialogShown = false;
        if (save) {
            try {
                new SaveAuthenticationCredentialsExecutors(mScannerStorage)
                    .setFinishedCallback(success -> {
                        if (!success) Timber.i("Authentication credentials saving error id:%s.", mScanner.getName());
                        setupAuthenticationCredentials(user, password, scan);
                    })
                    .execute(
                            new Credentials(
                                    mScannerId,
                                    !mCurrentlyUsedServiceType.isSecure(),
                                    user,
                                    password));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            setupAuthenticationCredentials(user, password, scan);
        }
    }

    /**
     * Maps the selected source to its input, and ADF to duplex or simplex by the sides position.
     * Returns the default input when nothing is selected, and null before capabilities are known.
     */
    private InputInformation getCurrentlyChosenInputInformation() {
        if (mScanner == null || mScanner.getScannerInformation() == null) {
            return null;
        }
        InputSource selectedSource = (InputSource) viewBinding.scannerInputSources.getSelectedItem();
        if (selectedSource == null) {
            return getDefaultInputInformation();
        }
        switch (selectedSource) {
            case Platen:
                return mScanner.getScannerInformation().getPlaten();
            case Camera:
                return mScanner.getScannerInformation().getCamera();
            case Adf:
                return viewBinding.scanAdfSides.getSelectedItemPosition() == 1 ? mScanner.getScannerInformation().getAdf().getDuplex() : mScanner.getScannerInformation().getAdf().getSimplex();
            default:
                return null;
        }
    }

    /**
     * Falls back from platen to ADF simplex, then ADF duplex, then the camera, which may be null.
     */
    private InputInformation getDefaultInputInformation() {
        if (mScanner.getScannerInformation().getPlaten() != null) {
            return mScanner.getScannerInformation().getPlaten();
        } else if (mScanner.getScannerInformation().getAdf() != null) {
            if (mScanner.getScannerInformation().getAdf().getSimplex() != null) {
                return mScanner.getScannerInformation().getAdf().getSimplex();
            } else if (mScanner.getScannerInformation().getAdf().getDuplex() != null) {
                return mScanner.getScannerInformation().getAdf().getDuplex();
            }
        }
        return mScanner.getScannerInformation().getCamera();
    }

    /**
     * Returns the first size the input reports, or null for a missing input or empty list.
     */
    private PageSize getDefaultPageSize(InputInformation capabilities) {
        if (capabilities == null || capabilities.getPageSizes().size() == 0) {
            return null;
        }
        return capabilities.getPageSizes().get(0);
    }

    /**
     * Shows the loading state first. Without a service nothing is requested, and
     * setupScannerDetail requests capabilities once it has built one.
     */
    private void reloadCapabilities() {
        loading();
        if (mService == null) {
            return;
        }
        mService.getScannerCapabilities(this::updateControlsBasedOnScannerCapabilities);
    }

    /**
     * Explains the single-file picker limit when its info icon is tapped.
     */
    public void singlePickerInfo() {
        new MaterialDialog.Builder(getActivity()).title(R.string.single_picker_mode_image_title).content(R.string.single_picker_mode_image_text).positiveText(android.R.string.ok).show();
    }

    @Override
    public void onScannerStatusUpdated(ScannerStatus status) {
        if (getActivity() == null) return;
          getActivity().runOnUiThread(() -> {
              if (getActivity() == null) return;
              if (status != null) {
                  // A visible no-scanner label means loading failed, so a live status triggers a
                  // fresh capabilities request.
                  if (viewBinding.noScannerLabel.getVisibility() == View.VISIBLE) {
                      reloadCapabilities();
                  }
                  // On the first status, without saved settings, a loaded feeder makes ADF the
                  // selected source.
                  if (mFirstScannerStatus && !mScanSettingsUtility.shouldUseLastSavedSettings() &&
                      status.getAdfState() == ScannerStatus.AdfState.LOADED) {
                      ArrayAdapter<InputSource> adapter = (ArrayAdapter<InputSource>) viewBinding.scannerInputSources.getAdapter();
                      if (adapter != null) {
                          viewBinding.scannerInputSources.setSelection(adapter.getPosition(InputSource.Adf));
                      }
                  }
                  // The feeder error row shows only when ADF is selected and the feeder is not
                  // loaded.
                  viewBinding.deviceErrorStateContainer.setVisibility(
                          status.getAdfState() != ScannerStatus.AdfState.LOADED &&
                          viewBinding.scannerInputSources.getSelectedItem() == InputSource.Adf ? View.VISIBLE : View.GONE);
                  viewBinding.feederStatus.setText(Localizator.engage(getActivity(), status.getAdfState()));
                  mScannerState = status.getScannerState();
                  if (status.getScannerState() == ScannerState.AUTHENTICATION_REQUIRED) {
                      viewBinding.scannerNotAvailable.setVisibility(View.VISIBLE);
                      if (viewBinding.authenticationBanner.getVisibility() == View.GONE) {
                          AnimationHelper.expand(viewBinding.authenticationBanner);
                      }
                      // The dialog opens once per authentication demand; the banner stays expanded
                      // until a later status no longer requires authentication.
                      if (!mIsAuthenticationDialogShown) {
                          DialogUtilities.showAuthenticationDialog(getActivity(),
                          mScannerMakeAndModelOrName, mCurrentlyUsedServiceType.isSecure(), this::saveAuthenticationCredentials, false);
                          mIsAuthenticationDialogShown = true;
                      }
                  } else {
                      viewBinding.scannerNotAvailable.setVisibility(View.GONE);
                      if (viewBinding.authenticationBanner.getVisibility() == View.VISIBLE) {
                          AnimationHelper.collapse(viewBinding.authenticationBanner);
                      }
                  }
              } else {
                  mScannerState = ScannerState.UNKNOWN;
              }
              updateView();
              // Without a status in Wi-Fi Direct mode the label says connecting; otherwise the
              // status text is built from it, even a null one.
              if (status == null && isWifiDirect) {
                  viewBinding.scannerStatus.setText(R.string.connecting);
              } else {
                  viewBinding.scannerStatus.setText(Utils.buildScannerStatus(getActivity(), status));
              }
              ((GradientDrawable) viewBinding.deviceStatusIndicator.getBackground()).setColor(Utils.getStateColor(getActivity(), status));
          });
          mFirstScannerStatus = false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (mScanner != null) {
            inflater.inflate(R.menu.scanner_detail_menu, menu);
            menu.findItem(R.id.use_last_settings)
                            .setChecked(mScanSettingsUtility.usingLastSavedSettings());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {final int itemId = item.getItemId();
        if (itemId == R.id.manage_page_size_templates) {
            navigateToPageSizeTemplatesManager();
            return true;
        } else if (itemId == R.id.more_options) {
            navigateToMoreOptionsScreen();
            return true;
        } else if (itemId == R.id.use_last_settings) {
            // Toggles the choice and rebuilds every control right away with the switch flag set.
            // Listeners skip their usual reactions while the flag is set, and the source spinner
            // is rebuilt. The flag is cleared after the synchronous rebuild.
            item.setChecked(!item.isChecked());
            mScanSettingsUtility.setUseSavedSettings(item.isChecked());
            mScanSettingsUtility.setSwitchScanSettings(true);
            // Allows the ADF-loaded default to apply again after the switch.
            mFirstScannerStatus = true;
            updateControlsBasedOnScannerCapabilities(mScanner.getScannerInformation());
            mScanSettingsUtility.setSwitchScanSettings(false);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Passes the current bounds so the template editor can judge sizes against this input.
     */
    private void navigateToPageSizeTemplatesManager() {
        Intent intent = new Intent(getActivity(), EditCustomPageSizesActivity.class);
        intent.putExtra("org.calnolin.scan.application.SCAN_SIZE_BOUNDS", mScanSizeBounds);
        startActivity(intent);
        Analytics.sendEvent(new ManagePageSizeTemplatesEvent());
    }

    /**
     * Passes only the selected source and format, together with the scan mode.
     */
    private void navigateToMoreOptionsScreen() {
        Intent intent = new Intent(getActivity(), ScanMoreOptionsActivity.class);
        LastSavedScanSettings lastScanSavedSettings = new LastSavedScanSettings(mScanner.getProtocolVersion());
        lastScanSavedSettings.setInputSource(viewBinding.scannerInputSources.getSelectedItemPosition() == -1 ? null : (InputSource) viewBinding.scannerInputSources.getSelectedItem());
        lastScanSavedSettings.setFileFormat((DocumentFormat) viewBinding.fileFormat.getSelectedItem());
        intent.putExtra("org.calnolin.scan.application.SCAN_SETTINGS", lastScanSavedSettings);
        intent.putExtra("org.calnolin.scan.application.SCAN_MODE", mScanMode);
        startActivity(intent);
    }

    /**
     * These read the launch arguments and fall back to false or null when there are none.
     */
    private boolean isInPickerMode() {
        return getArguments() != null && getArguments().getBoolean("org.calnolin.scan.application.PICKER_MODE", false);
    }

    private boolean isMultipleFilesSelectionAllowed() {
        return getArguments() != null && getArguments().getBoolean("org.calnolin.scan.application.MULTIPLE_ALLOWED", false);
    }

    private String[] getMimeTypes() {return getArguments() != null ? getArguments().getStringArray("org.calnolin.scan.application.MIME_TYPES") : null;}

    /**
     * In continuous or add mode, back goes to the result screen with the last pass's settings and
     * returns true so the caller does not close the screen.
     */
    public boolean pressedBackKey() {
        if (mScanMode == Constants.SCAN_MODE_CONTINUOUS || mScanMode == Constants.SCAN_MODE_ADD) {
            moveToResultScreen(mLastCompleteScanSettings, true);
            return true;
        }
        return false;
    }

    private void moveToResultScreen(ScanSettings scanSettings) {
        moveToResultScreen(scanSettings, false);
    }

    /**
     * Hands the result screen the scanner, the settings, the base folder's files sorted by date,
     * the picker options, the mode, whether back was pressed and the credentials. It is started
     * for a result so its outcome reaches onActivityResult.
     */
    private void moveToResultScreen(ScanSettings scanSettings, boolean backPress) {
        Intent intent = new Intent(getActivity(), ScanResultActivity.class);
        intent.putExtra("org.calnolin.scan.application.SCANNER_ID", mScanner.getId());
        intent.putExtra("org.calnolin.scan.application.SCAN_SETTINGS", scanSettings);
        intent.putExtra("org.calnolin.scan.application.SCANNED_FILES", FileHelper.getFilesSortedByDate(mScanFolder));
        intent.putExtra("org.calnolin.scan.application.PICKER_MODE", isInPickerMode());
        intent.putExtra("org.calnolin.scan.application.MULTIPLE_ALLOWED", isMultipleFilesSelectionAllowed());
        intent.putExtra("org.calnolin.scan.application.SCAN_MODE", mScanMode);
        intent.putExtra("org.calnolin.scan.application.BACK_PRESSED", backPress);
        intent.putExtra("org.calnolin.scan.application.SCAN_CREDENTIALS", mCredentials);
        startActivityForResult(intent, SCAN_REQUEST_CODE);
    }

    /**
     * The blank-page choice is Enable or Disable, defaulting to Enable unless a saved choice
     * matches.
     */
    private void setupOptionBlankPageDetection() {
        List<ScanBlankPageDetection> scanBlankPageDetections = Arrays.asList(ScanBlankPageDetection.ENABLE, ScanBlankPageDetection.DISABLE);
        viewBinding.blankPageDetections.setupControl(viewBinding.blankPageDetectionContainer, scanBlankPageDetections, ScanBlankPageDetection.ENABLE, mScanSettingsUtility.getLastUsedSetting(scanBlankPageDetections));
    }

    /**
     * Follows the compression pattern: Auto clears the scanner's manual value. Otherwise a
     * normalized maximum of 0 takes the normal value, or a dialog asks for one. An empty answer
     * returns the spinner to position 0 and clears the manual flag.
     */
    private void actionSharpenChange() {
        viewBinding.sharpenFactor.setOnItemSelectedListener((parent, view, position, id, fromUser, initial) -> {
            mIsManualSharpenSelected = false;
            ImageEnhancement selectedSharpen = (ImageEnhancement) parent.getItemAtPosition(position);
            if (selectedSharpen.getType() == ImageEnhancementType.Auto) {
                mScanner.getScannerInformation().getSharpenSupport().getImageEnhancementManual().setValue(null);
            } else {
                mIsManualSharpenSelected = true;
                if (fromUser || !initial) {
                    if (mScanner.getScannerInformation().getSharpenSupport().getNormalizedMax() == 0) {
                        selectedSharpen.setValue(mScanner.getScannerInformation().getSharpenSupport().getNormal());
                    } else
                        DialogUtilities.showManualImageEnhancementDialog(
                                getContext(),
                                mScanner.getScannerInformation().getSharpenSupport(),
                                selectedSharpen.getValue(),
                                selectedSharpen::setValue,
                                () -> {
                                    if (selectedSharpen.getValue() == null) {
                                        mIsManualSharpenSelected = false;
                                        viewBinding.sharpenFactor.setSelection(0);
                                    }
                                },
                                R.string.scan_settings_sharpen);
                }
            }

        });
    }

    /**
     * Same Auto and manual handling as sharpen, for brightness; StartScan reads the flag and the
     * selected value.
     */
    private void actionBrightnessChange() {
        viewBinding.brightnessFactor.setOnItemSelectedListener(new ScanSettingSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id, boolean fromUser, boolean initial) {
                mIsManualBrightnessSelected = false;
                ImageEnhancement selectedBrightness = (ImageEnhancement) parent.getItemAtPosition(position);
                if (selectedBrightness.getType() == ImageEnhancementType.Auto) {
                    mScanner.getScannerInformation().getBrightnessSupport().getImageEnhancementManual().setValue(null);
                } else {
                    mIsManualBrightnessSelected = true;
                    if (fromUser || !initial) {
                        if (mScanner.getScannerInformation().getBrightnessSupport().getNormalizedMax() == 0) {
                            selectedBrightness.setValue(mScanner.getScannerInformation().getBrightnessSupport().getNormal());
                        } else
                            DialogUtilities.showManualImageEnhancementDialog(
                                    getContext(),
                                    mScanner.getScannerInformation().getBrightnessSupport(),
                                    selectedBrightness.getValue(),
                                    selectedBrightness::setValue,
                                    () -> {
                                        if (selectedBrightness.getValue() == null) {
                                            mIsManualBrightnessSelected = false;
                                            viewBinding.brightnessFactor.setSelection(0);
                                        }
                                    },
                                    R.string.scan_settings_brightness);
                    }
                }
            }
        });
    }

    /**
     * Same Auto and manual handling, for contrast.
     */
    private void actionContrastChange() {
        viewBinding.contrastFactor.setOnItemSelectedListener(new ScanSettingSpinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id, boolean fromUser, boolean initial) {
                mIsManualContrastSelected = false;
                ImageEnhancement selectedContrast = (ImageEnhancement) parent.getItemAtPosition(position);
                if (selectedContrast.getType() == ImageEnhancementType.Auto) {
                    mScanner.getScannerInformation().getContrastSupport().getImageEnhancementManual().setValue(null);
                } else {
                    mIsManualContrastSelected = true;
                    if (fromUser || !initial) {
                        if (mScanner.getScannerInformation().getContrastSupport().getNormalizedMax() == 0) {
                            selectedContrast.setValue(mScanner.getScannerInformation().getContrastSupport().getNormal());
                        } else
                            DialogUtilities.showManualImageEnhancementDialog(
                                    getContext(),
                                    mScanner.getScannerInformation().getContrastSupport(),
                                    selectedContrast.getValue(),
                                    selectedContrast::setValue,
                                    () -> {
                                        if (selectedContrast.getValue() == null) {
                                            mIsManualContrastSelected = false;
                                            viewBinding.contrastFactor.setSelection(0);
                                        }
                                    },
                                    R.string.scan_settings_contrast);
                    }
                }
            }
        });
    }

    /**
     * Same Auto and manual handling, for threshold.
     */
    private void actionThresholdChange() {
        viewBinding.thresholdFactor.setOnItemSelectedListener(new ScanSettingSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position,
                                       final long id, boolean fromUser, boolean initial) {
                mIsManualThresholdSelected = false;
                ImageEnhancement selectedThreshold = (ImageEnhancement) parent.getItemAtPosition(position);
                if (selectedThreshold.getType() == ImageEnhancementType.Auto) {
                    mScanner.getScannerInformation().getThresholdSupport().getImageEnhancementManual().setValue(null);
                } else {
                    mIsManualThresholdSelected = true;
                    if (fromUser || !initial) {
                        if (mScanner.getScannerInformation().getThresholdSupport().getNormalizedMax() == 0) {
                            selectedThreshold.setValue(mScanner.getScannerInformation().getThresholdSupport().getNormal());
                        } else
                            DialogUtilities.showManualImageEnhancementDialog(
                                    getContext(),
                                    mScanner.getScannerInformation().getThresholdSupport(),
                                    selectedThreshold.getValue(),
                                    selectedThreshold::setValue,
                                    () -> {
                                        if (selectedThreshold.getValue() == null) {
                                            mIsManualThresholdSelected = false;
                                            viewBinding.thresholdFactor.setSelection(0);
                                        }
                                    },
                                    R.string.scan_settings_threshold);
                    }
                }
            }
        });
    }

    /**
     * For each enhancement the scanner supports, loads the saved value as the manual value before
     * building its spinner. Auto is the default and the last used entry is restored when it
     * matches; unsupported enhancements are left unset.
     */
    private void setupControlImageEnhancement() {
        ImageEnhancementFactor brightnessSupport = mScanner.getScannerInformation().getBrightnessSupport();
        if (brightnessSupport != null) {
            if (mScanSettingsUtility.getLastScanSavedSettings() != null) {
               brightnessSupport.getImageEnhancementManual().setValue(mScanSettingsUtility.getLastScanSavedSettings().getBrightValue());
            }
            List<ImageEnhancement> brightnessList = brightnessSupport.getListImageEnhancements();
            ImageEnhancement brightnessAuto = brightnessSupport.getImageEnhancementAuto();
            viewBinding.brightnessFactor.setupControl(viewBinding.brightnessContainer, brightnessList, brightnessAuto, mScanSettingsUtility.getLastUseSetting(brightnessList, BRIGHTNESS_SUPPORT));
        }
        ImageEnhancementFactor sharpenSupport = mScanner.getScannerInformation().getSharpenSupport();
        if (sharpenSupport != null) {
            if (mScanSettingsUtility.getLastScanSavedSettings() != null) {
                sharpenSupport.getImageEnhancementManual().setValue(mScanSettingsUtility.getLastScanSavedSettings().getSharpenValue());
            }
            List<ImageEnhancement> sharpenList = sharpenSupport.getListImageEnhancements();
            ImageEnhancement sharpenAuto = sharpenSupport.getImageEnhancementAuto();
            viewBinding.sharpenFactor.setupControl(viewBinding.sharpenContainer, sharpenList, sharpenAuto, mScanSettingsUtility.getLastUseSetting(sharpenList, SHARPEN_SUPPORT));
        }
        ImageEnhancementFactor contrastSupport = mScanner.getScannerInformation().getContrastSupport();
        if (contrastSupport != null) {
            if (mScanSettingsUtility.getLastScanSavedSettings() != null) {
                contrastSupport.getImageEnhancementManual().setValue(mScanSettingsUtility.getLastScanSavedSettings().getContrastValue());
            }
            List<ImageEnhancement> contrastList = contrastSupport.getListImageEnhancements();
            ImageEnhancement contrastAuto = contrastSupport.getImageEnhancementAuto();
            viewBinding.contrastFactor.setupControl(viewBinding.contrastContainer, contrastList, contrastAuto, mScanSettingsUtility.getLastUseSetting(contrastList, CONTRAST_SUPPORT));
        }
        ImageEnhancementFactor thresholdSupport = mScanner.getScannerInformation().getThresholdSupport();
        if (thresholdSupport != null) {
            if (mScanSettingsUtility.getLastScanSavedSettings() != null) {
                thresholdSupport.getImageEnhancementManual().setValue(mScanSettingsUtility.getLastScanSavedSettings().getThresholdValue());
            }
            List<ImageEnhancement> thresholdList = thresholdSupport.getListImageEnhancements();
            ImageEnhancement thresholdAuto = thresholdSupport.getImageEnhancementAuto();
            viewBinding.thresholdFactor.setupControl(viewBinding.thresholdContainer, thresholdList, thresholdAuto, mScanSettingsUtility.getLastUseSetting(thresholdList, THRESHOLD_SUPPORT));
        }
    }

    /**
     * Offers short-edge then long-edge feed with no default, restoring the last used direction
     * when it matches.
     */
    private void setupOptionFeedDirection() {
        List<ScanFeedDirection> feedDirections = Arrays.asList(ScanFeedDirection.SHORT_EDGE_FEED, ScanFeedDirection.LONG_EDGE_FEED);
        viewBinding.feedDirections.setupControl(viewBinding.feedDirectionContainer, feedDirections, null, mScanSettingsUtility.getLastUsedSetting(feedDirections));
    }

    /**
     * Static, so the helper set here serves every instance.
     */
    public static void setContinuousDiscovery(final ContinuousDiscovery continuousDiscovery) {
        mContinuousDiscovery = continuousDiscovery;
    }

    /**
     * Static, shared by all instances, and read by the home watcher, onResume, updateView and the
     * status updates.
     */
    public static void setIsWifiDirect(boolean _isWifiDirect) {
        isWifiDirect = _isWifiDirect;
    }
}
