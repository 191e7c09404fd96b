/*
 * Lists scanners found by ContinuousDiscovery and lets the user open one, mark it as a favorite or
 * delete it, then passes a successful scan result back to the host activity. While the fragment is
 * resumed, a Runnable on a Handler restarts discovery and reposts itself every two minutes;
 * pull-to-refresh and a cancelled connection restart that cycle at once. Results arrive through
 * the ContinuousDiscoveryListener callbacks, are checked against stored favorites off the main
 * thread, and are merged into the adapter, after which the empty-state view is refreshed. Ordinary
 * scanners open the detail screen directly, while Wi-Fi Direct ones go through ContinuousDiscovery
 * and come back via scannerCompletedReady.
 */
package org.calnolin.scan.application.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;

import org.calnolin.scan.application.ContinuousDiscovery;
import org.calnolin.scan.application.R;
import org.calnolin.scan.application.activities.AddDeviceActivity;
import org.calnolin.scan.application.activities.FavoriteListActivity;
import org.calnolin.scan.application.activities.PreferenceActivity;
import org.calnolin.scan.application.activities.ScannerDetailActivity;
import org.calnolin.scan.application.adapters.ScannerRecyclerViewAdapter;
import org.calnolin.scan.application.adapters.ScannersMergeRecyclerAdapter;
import org.calnolin.scan.application.analytics.Analytics;
import org.calnolin.scan.application.analytics.Performance;
import org.calnolin.scan.application.analytics.events.SelectScannerEvent;
import org.calnolin.scan.application.analytics.events.StartDiscoveryEvent;
import org.calnolin.scan.application.databinding.FragmentScannerListBinding;
import org.calnolin.scan.application.helpers.DialogUtilities;
import org.calnolin.scan.application.helpers.PreferencesUtility;
import org.calnolin.scan.application.helpers.Utils;
import org.calnolin.scan.application.helpers.favoritescanner.DeleteFavoriteExecutors;
import org.calnolin.scan.application.helpers.favoritescanner.FindFavoriteExecutors;
import org.calnolin.scan.application.helpers.favoritescanner.SaveFavoriteExecutors;
import org.calnolin.scan.library.discovery.DiscoveryHelper;
import org.calnolin.scan.library.shared.models.ScannerStatus;
import org.calnolin.scan.library.shared.models.scanner.Scanner;
import org.calnolin.scan.library.storage.FavoriteScanner;
import org.calnolin.scan.library.storage.ScannerStorage;
import org.calnolin.scan.library.storage.database.DatabaseStorage;

import timber.log.Timber;

@SuppressWarnings("unchecked")
public class ScannersFragment extends Fragment implements ScannerRecyclerViewAdapter.OnListItemInteractionListener,
        ContinuousDiscovery.ContinuousDiscoveryListener {
    /**
     * Delay in milliseconds between automatic discovery restarts; 120000 ms is two minutes.
     */
    private static final int DISCOVERY_INTERVAL = 120000;

    /**
     * Request code that lets onActivityResult match the result of the detail screen started in
     * moveToScanSetting.
     */
    private static final int SCAN_REQUEST_CODE = 28425;

    private FragmentScannerListBinding viewBinding;
    private ScannersMergeRecyclerAdapter<RecyclerView.Adapter> mAdapter;
    private ScannerStorage mScannerStorage;
    /**
     * Scanner last long-pressed in the list. onListItemLongClick records it, and the context menu
     * delete acts on it.
     */
    private Scanner mLongClickedItem;

    private SharedPreferences mSharedPreferences;
    /**
     * True while the Wi-Fi prompt is on screen, so repeated resumes do not stack a second dialog.
     */
    private boolean mWifiAlertShown = false;

    private ContinuousDiscovery mContinuousDiscovery;

    private Handler mHandler;
    private Runnable mDiscoveryRunnable;

    private MaterialDialog mLocationDisabledDialog;

    /**
     * The picker arguments are stored only so moveToScanSetting can copy them into the detail
     * screen intent.
     */
    public static ScannersFragment newInstance(boolean pickerMode, boolean mMultipleAllowed, String[] mMimeTypes) {
        Bundle args = new Bundle();
        args.putBoolean("org.calnolin.scan.application.PICKER_MODE", pickerMode);
        args.putBoolean("org.calnolin.scan.application.MULTIPLE_ALLOWED", mMultipleAllowed);
        args.putStringArray("org.calnolin.scan.application.MIME_TYPES", mMimeTypes);
        ScannersFragment fragment = new ScannersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        // Releases the ContinuousDiscovery local receiver on top of the adapter shutdown that
        // onStop also performs.
        mContinuousDiscovery.unregisterLocalReceiver();
        mAdapter.stopScannerStatusCheckers();
        mAdapter.cancelCalls();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        mAdapter.stopScannerStatusCheckers();
        mAdapter.cancelCalls();
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // mContinuousDiscovery already exists here because onAttach, which creates it, runs before
        // onCreate.
        mContinuousDiscovery.updateWiFiDirectSupport();
        // Handler on the creating thread's looper; it runs the discovery Runnable and its delayed
        // reposts.
        mHandler = new Handler();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Storage, the discovery helper and preferences are built on attach, the first point a
        // Context is available, so every later callback can use them.
        mScannerStorage = DatabaseStorage.getInstance(context.getApplicationContext());
        mContinuousDiscovery = new ContinuousDiscovery(getActivity(), mScannerStorage);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.scanners_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        viewBinding = FragmentScannerListBinding.inflate(inflater, container, false);

        viewBinding.bottomButtonLayout.bottomButton.setOnClickListener((v) -> addScannerManually());
        viewBinding.bottomButtonLayout.bottomButton.setText(R.string.add_device_manually_label);

        // The adapter gets this fragment as its listener, so clicks, long presses and favorite
        // toggles come back through the OnListItemInteractionListener methods.
        mAdapter = new ScannersMergeRecyclerAdapter<>(getActivity(), mScannerStorage, this);

        viewBinding.scannerList.setAdapter(mAdapter);

        // Add divider between items.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(viewBinding.scannerList.getContext(), DividerItemDecoration.VERTICAL);
        viewBinding.scannerList.addItemDecoration(itemDecoration);

        registerForContextMenu(viewBinding.scannerList);
        // Self-rescheduling loop: each run restarts discovery, then posts itself again after
        // DISCOVERY_INTERVAL. onPause removes the pending run, which ends the loop.
        mDiscoveryRunnable = () -> {
            manualRestartDiscovery();
            mHandler.postDelayed(mDiscoveryRunnable, DISCOVERY_INTERVAL);
        };
        final SwipeRefreshLayout.OnRefreshListener listener = () -> {
            Toast.makeText(getActivity(), R.string.updating_scanner_status, Toast.LENGTH_SHORT).show();
            // Removing pending runs before posting keeps a single chain alive. Without it, a
            // manual refresh would start a second two-minute cycle alongside the first.
            mHandler.removeCallbacks(mDiscoveryRunnable);
            mHandler.post(mDiscoveryRunnable);
        };
        viewBinding.swipeRefreshLayout.setOnRefreshListener(listener);
        return viewBinding.getRoot();
    }

    /**
     * Clears the list and shows the spinner and empty view before restarting discovery, so
     * scanners reappear only as the discovery callbacks report them.
     */
    private void manualRestartDiscovery() {
        viewBinding.swipeRefreshLayout.setRefreshing(true);
        mAdapter.clear();
        updateEmptyView();
        mContinuousDiscovery.restartDiscovery();
        Analytics.sendEvent(new StartDiscoveryEvent(StartDiscoveryEvent.DiscoveryStartType.MANUAL));
    }

    private void checkWifi() {
        // Returns early if the user ticked don't-show-again earlier or if the prompt is already
        // showing.
        if (mSharedPreferences.getBoolean("org.calnolin.scan.application.WIFI_ALERT_PREFERENCES_KEY", false) || mWifiAlertShown) {
            return;
        }

        final WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Prompts only when a Wi-Fi manager is available and Wi-Fi is off.
        if (wifiManager != null && !wifiManager.isWifiEnabled()) {
            mWifiAlertShown = true;
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.enable_wifi_title)
                    .content(R.string.enable_wifi_text)
                    .negativeText(android.R.string.cancel)
                    .positiveText(R.string.enable)
                    .onPositive((dialog, which) -> {
                        // On Q and later the user switches Wi-Fi on in the system panel; older
                        // versions turn it on directly through the manager.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            Intent panelIntent = new Intent();
                            panelIntent.setAction(Settings.Panel.ACTION_WIFI);
                            startActivity(panelIntent);
                        } else

                        // this method was deprecated in API level 29.
                        {
                            wifiManager.setWifiEnabled(true);
                        }
                    }).onAny((dialog, which) -> {
                // Any button clears the showing flag. A ticked checkbox saves the opt-out that
                // checkWifi reads at its start.
                mWifiAlertShown = false;

                if (dialog.isPromptCheckBoxChecked()) {
                    mSharedPreferences.edit().putBoolean("org.calnolin.scan.application.WIFI_ALERT_PREFERENCES_KEY", true).apply();
                }
            }).cancelListener(dialog -> mWifiAlertShown = false)
                    .checkBoxPromptRes(R.string.dont_show_again, false, null)
                    .show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Marks the start of first-discovery measurement; scannerFoundOrUpdated calls it with
        // false for scanners that were not added manually.
        Performance.firstScannerDiscovery(true);
        requireActivity().setTitle(R.string.scanners_title);
        showLocationDisabledDialog();
        checkWifi();
        Analytics.sendEvent(new StartDiscoveryEvent(StartDiscoveryEvent.DiscoveryStartType.AUTOMATIC));
        // The listener is set before the Runnable is posted, so results of the immediate restart
        // reach this fragment; onPause removes it again.
        mContinuousDiscovery.setListener(this);
        mHandler.post(mDiscoveryRunnable);
        mContinuousDiscovery.updateWiFiDirectSupport();
    }

    private void showLocationDisabledDialog() {
        // Shows the dialog only when all five checks pass: Wi-Fi Direct is supported and enabled,
        // the device runs Android Q or later, location permission for Wi-Fi P2P is held, and the
        // preference asks for the dialog.
        boolean canShowDialog = DiscoveryHelper.isWifiDirectSupported(getAppContext())
                && PreferencesUtility.isWifiDirectEnabled(getAppContext())
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && Utils.hasLocationPermissionForWiFiP2P(getActivity())
                && PreferencesUtility.shouldShowDialogWhenGlobalLocationIsOff(getAppContext());
        if (canShowDialog) {
            mLocationDisabledDialog = DialogUtilities.showLocationDisabledDialog(requireActivity());
        }
    }

    private void hideLocationDisabledDialog() {
        if (mLocationDisabledDialog != null) {
            mLocationDisabledDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        // Stops the spinner, detaches the listener and cancels the discovery loop, so no callback
        // touches the view while paused.
        viewBinding.swipeRefreshLayout.setRefreshing(false);
        mContinuousDiscovery.removeListener();
        mHandler.removeCallbacks(mDiscoveryRunnable);
        super.onPause();
        mContinuousDiscovery.unregisterBroadcastReceiver();
        hideLocationDisabledDialog();
    }

    @Override
    public void onDetach() {
        // Discovery itself stops only on detach; pausing only halts the periodic restarts and
        // detaches the listener.
        mContinuousDiscovery.stopDiscovery();
        super.onDetach();
    }

    public void addScannerManually() {
        final Intent intent = new Intent(getActivity(), AddDeviceActivity.class);
        startActivity(intent);
    }

    private Context getAppContext() {
        return getActivity().getApplicationContext();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.edit_favorite_button:
                startActivity(new Intent(getActivity(), FavoriteListActivity.class));
                return true;
            case R.id.add_scanner_button:
                addScannerManually();
                return true;
            case R.id.preference_screen:
                startActivity(new Intent(getActivity(), PreferenceActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful scan becomes the host activity's own result and the activity finishes. The
        // device session is marked complete whatever the result code.
        if (requestCode == SCAN_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                requireActivity().setResult(Activity.RESULT_OK, data);
                requireActivity().finish();
            }

            mContinuousDiscovery.notifyDeviceSessionComplete();

        }
    }

    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        // Deletes the long-pressed scanner from storage on a background thread and removes it from
        // the list at once, without waiting for the delete to finish.
        new DeleteScannerTask(mScannerStorage).execute(mLongClickedItem);

        mAdapter.removeItem(mLongClickedItem.getId());
        updateEmptyView();

        return super.onContextItemSelected(item);
    }

    @Override
    public void onListItemInteraction(Scanner item) {

        // Ordinary scanners open the detail screen directly. Wi-Fi Direct ones are handed to
        // ContinuousDiscovery, and the detail screen then opens from scannerCompletedReady.
        if (!item.isWiFiDirectDevice()) {
            ScannerDetailFragment.setIsWifiDirect(false);
            moveToScanSetting(item);
        } else {
            mContinuousDiscovery.navigateToScannerWiFiDirect(item, true);
        }
    }

    @Override
    public void onChangedFavoriteEnable(Scanner scanner, boolean enable) {
        if (enable) {
            // A new favorite takes the stored index plus one: a stored 4 gives this scanner 5. The
            // stored index moves to 5 only after the save finishes, and a failed save is only
            // logged.
            final int index = PreferencesUtility.getFavoriteIndex(getActivity());
            scanner.setFavoriteIndex(index + 1);
            SaveFavoriteExecutors saver = new SaveFavoriteExecutors(mScannerStorage)
                    .setFinishedCallback(() -> {
                        mAdapter.changedFavoriteEnable(scanner, true);
                        PreferencesUtility.setFavoriteIndex(getActivity(), index + 1);
                    })
                    .setErrorCallback(() -> Timber.i("favorite save/update error id:%s.", scanner.getName()));
            saver.execute(new FavoriteScanner(scanner));
        } else {
            // -1 marks the scanner as not a favorite. The adapter is updated only after the delete
            // finishes.
            scanner.setFavoriteIndex(-1);
            DeleteFavoriteExecutors delete = new DeleteFavoriteExecutors(mScannerStorage)
                    .setFinishedCallback(() -> mAdapter.changedFavoriteEnable(scanner, false));
            delete.execute(new FavoriteScanner(scanner));
        }
    }

    @Override
    public void onListItemLongClick(Scanner item) {
        mLongClickedItem = item;
    }

    @Override
    public void onStatusUpdate(Scanner scanner, ScannerStatus status) {
        mAdapter.updateStatus(scanner, status);
    }

    @Override
    public void onDataChanged() {
        updateEmptyView();
    }

    private void updateEmptyView() {
        // The no-scanners view is visible exactly when the adapter holds zero items.
        if (viewBinding.noScannersFound != null) {
            viewBinding.noScannersFound.setVisibility(mAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Opens ScannerDetailActivity for the given scanner, passing on the picker arguments.
     */
    private void moveToScanSetting(Scanner item) {

        final Intent intent = new Intent(getActivity(), ScannerDetailActivity.class);
        intent.putExtra("org.calnolin.scan.application.SCANNER_ID", item.getId());
        // Picker flags default to false when missing from the arguments.
        intent.putExtra("org.calnolin.scan.application.PICKER_MODE", getArguments().getBoolean("org.calnolin.scan.application.PICKER_MODE", false));
        intent.putExtra("org.calnolin.scan.application.MULTIPLE_ALLOWED", getArguments().getBoolean("org.calnolin.scan.application.MULTIPLE_ALLOWED", false));
        intent.putExtra("org.calnolin.scan.application.MIME_TYPES", getArguments().getStringArray("org.calnolin.scan.application.MIME_TYPES"));
        intent.putExtra("org.calnolin.scan.application.SCANNER_NAME", item.getName());
        intent.putExtra("org.calnolin.scan.application.SCANNER_MANUAL", item.isManual());
        intent.putExtra("org.calnolin.scan.application.SCANNER_FAVORITE", mAdapter.isFavorite(item));
        // The discovery instance is handed to ScannerDetailFragment through a static setter before
        // the activity starts, as the Wi-Fi Direct flag was by the caller.
        ScannerDetailFragment.setContinuousDiscovery(mContinuousDiscovery);
        startActivityForResult(intent, SCAN_REQUEST_CODE);
        Analytics.sendEvent(new SelectScannerEvent(item));
    }

    @Override
    public void scannerFoundOrUpdated(Scanner scanner, ScannerStatus scannerStatus) {
        // Manually added scanners do not count toward first-discovery timing.
        if (!scanner.isManual()) {
            Performance.firstScannerDiscovery(false);
        }

        viewBinding.swipeRefreshLayout.setRefreshing(false);

        // The favorite lookup by name and id runs asynchronously. Only its callback adds or
        // updates the scanner, using the stored favorite index if a favorite was found. Status and
        // scanner information are then applied when present.
        FindFavoriteExecutors finder = new FindFavoriteExecutors(mScannerStorage)
                .setFinishedCallback(favoriteScanner -> {
                    final boolean isFavorite = favoriteScanner != null;
                    if (favoriteScanner != null) {
                        scanner.setFavoriteIndex(favoriteScanner.getIndex());
                    }
                    mAdapter.updateOrAddItem(scanner, isFavorite);
                    updateEmptyView();

                    if (scannerStatus != null) {
                        mAdapter.updateStatus(scanner, scannerStatus);
                    }

                    if (scanner.getScannerInformation() != null) {
                        mAdapter.updateScannerInformation(scanner, scanner.getScannerInformation());
                    }
                });
        finder.execute(scanner.getName(), scanner.getId());
    }

    @Override
    public void scannerRemoved(Scanner scanner) {
        mAdapter.removeItem(scanner.getId());
        updateEmptyView();
    }

    @Override
    public void scannerCanceledConnect() {
        // Restarts the discovery loop at once, dropping any pending run so only one chain
        // continues.
        mHandler.removeCallbacks(mDiscoveryRunnable);
        mHandler.post(mDiscoveryRunnable);
    }

    @Override
    public void scannerCompletedReady(Scanner scanner) {
        // The Wi-Fi Direct path sets the flag to true, the counterpart of the false set in
        // onListItemInteraction for ordinary scanners.
        ScannerDetailFragment.setIsWifiDirect(true);
        moveToScanSetting(scanner);
    }

    /**
     * Deletes a scanner by id on a new single-thread executor; shutdown lets the submitted task
     * finish, then ends the thread. Only the first argument is used, and a null first argument is
     * skipped.
     */
    private static class DeleteScannerTask {
        private ScannerStorage scannerStorage;

        private DeleteScannerTask(ScannerStorage scannerStorage) {
            this.scannerStorage = scannerStorage;
        }

        protected Void doInBackground(Scanner... scanners) {
            if (scanners[0] != null) {
                scannerStorage.delete(scanners[0].getId());
            }
            return null;
        }

        public void execute(final Scanner... scanners) {
            java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    doInBackground(scanners);
                }
            });
            executor.shutdown();
        }

    }
}
