package org.calnolin.scan.application.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;

import org.calnolin.scan.application.R;
import org.calnolin.scan.application.analytics.Analytics;
import org.calnolin.scan.application.analytics.events.ScannerAddFailedEvent;
import org.calnolin.scan.application.analytics.events.ScannerAddedEvent;
import org.calnolin.scan.application.databinding.ActivityAddDeviceBinding;
import org.calnolin.scan.application.fragments.AddScanner;
import org.calnolin.scan.application.helpers.AddScannerSavingState;
import org.calnolin.scan.application.helpers.PreferencesUtility;
import org.calnolin.scan.application.helpers.Utils;
import org.calnolin.scan.library.shared.helpers.UrlHelpers;
import org.calnolin.scan.library.shared.java8.Action0;
import org.calnolin.scan.library.shared.java8.Action1;
import org.calnolin.scan.library.shared.java8.Action2;
import org.calnolin.scan.library.shared.models.scanner.Scanner;
import org.calnolin.scan.library.shared.support.ServiceType;
import org.calnolin.scan.library.storage.ScannerStorage;
import org.calnolin.scan.library.storage.database.DatabaseStorage;

import timber.log.Timber;

public class AddDeviceActivity extends AppCompatActivity {
    /**
     * Database-backed storage taken from the application context in onCreate and handed to each
     * background save.
     */
    private ScannerStorage mScannerStorage;

    private ActivityAddDeviceBinding binding;

    /**
     * UI states read by updateView: LOADING hides the form, ERROR and DOES_EXIST show it again
     * with a toast, and SUCCESS closes the screen.
     */
    enum AddScannerState {
        LOADING, DOES_EXIST, ERROR, SUCCESS
    }

    /**
     * Set before every updateView call, because the switch in updateView would throw on a null
     * state.
     */
    private AddScannerState mState;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityAddDeviceBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        mScannerStorage = DatabaseStorage.getInstance(this.getApplicationContext());

        final ActionBar actionBar = this.getSupportActionBar();
        // Without an action bar the method returns here, so the editor-action listener on the
        // address field is not installed either.
        if (actionBar == null) {
            return;
        }

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_cancel_white_24dp);

        // Every editor action hides the keyboard, but only one that
        // Utils.keyboardDoneButtonPressed accepts submits the form. Other actions return false and
        // are left to default handling.
        binding.scannerIp.setOnEditorActionListener((v, actionId, event) -> {

            Utils.hideKeyboard(this, binding.formWrapper);

            if (Utils.keyboardDoneButtonPressed(actionId, event)) {
                this.addScanner();
                return true;
            }

            return false;
        });
    }

    private void addScanner() {
        // LOADING is applied before validation, so the form hides at once. An empty field then
        // flips straight back to ERROR with the generic toast.
        mState = AddScannerState.LOADING;
        updateView();

        if (!fieldsValid()) {
            mState = AddScannerState.ERROR;
            updateView();
            return;
        }

        final Action0 tryESCL = () -> {
            addScannerWithType(ServiceType.ESCL, (scan) -> {
                setScannerAddErrorState(scan);
            });
        };

        final boolean isInsecureUrl = binding.scannerIp.getText().toString().startsWith("http://");

        if (isInsecureUrl && !PreferencesUtility.useAlwaysSecure(this)) {
            tryESCL.call();
            return;
        }

        if (isInsecureUrl && PreferencesUtility.useAlwaysSecure(this)) {
            mState = AddScannerState.ERROR;
            updateView(R.string.scanner_adding_only_secure_allowed);
            return;
        }

        // Try HTTPS
        addScannerWithType(ServiceType.ESCLS, (scan) -> {
            // The preference is read again when the ESCLS attempt fails, so with always-secure on
            // the failure is final.
            if (PreferencesUtility.useAlwaysSecure(this)) {
                setScannerAddErrorState(scan);
                return;
            }

            tryESCL.call();
        });
    }

    /**
     * Common failure exit: logs the failure, sets ERROR, reports a ScannerAddFailedEvent with the
     * scanner from the failed attempt, and shows the generic error toast.
     */
    private void setScannerAddErrorState(Scanner scan) {
        Timber.e("Adding scanner failed");
        mState = AddScannerState.ERROR;
        Analytics.sendEvent(new ScannerAddFailedEvent(AddScannerSavingState.Failed, scan));
        updateView();
    }

    /**
     * Both callers pass their failure handling as onFailure. A URL that cannot be parsed
     * ends here with its own message, and that callback is never called, so there is no fallback.
     */
    private void addScannerWithType(ServiceType type, Action1<Scanner> onFailure) {
        final HttpUrl url = UrlHelpers.parse(binding.scannerIp.getText().toString());

        if (url == null) {
            mState = AddScannerState.ERROR;
            updateView(R.string.scanner_adding_wrong_url);
            return;
        }

        Utils.hideKeyboard(this, binding.formWrapper);

        AddScanner.addScannerWithType(
                url,
                type,
                binding.scannerName.getText().toString(),
                scanner -> {
                    // A found scanner is checked and saved off the main thread, and handleResult
                    // later moves the screen out of its loading state.
                    new AddScannerExecutors(mScannerStorage, type, scanner, this::handleResult).execute();
                    updateView();
                },
                onFailure);
    }

    /**
     * Runs on the main thread through the executor's handler and turns the saving result into a
     * state. Success closes the screen, either kind of duplicate shows the does-exist message, and
     * Failed goes through the common error exit.
     */
    private void handleResult(final AddScannerSavingState result, final Scanner scanner) {
        switch (result) {
            case Success:
                mState = AddScannerState.SUCCESS;
                Analytics.sendEvent(new ScannerAddedEvent(scanner.getScannerInformation()));
                this.updateView();
                break;
            // Duplicates by id and by URL share one message on screen, while the analytics event
            // keeps which kind it was.
            case DoesExistId:
            case DoesExistIp:
                mState = AddScannerState.DOES_EXIST;
                Analytics.sendEvent(new ScannerAddFailedEvent(result, scanner));
                this.updateView(R.string.scanner_adding_scanner_does_exist);
                break;
            case Failed:
                setScannerAddErrorState(scanner);
                break;
            default:
                // do nothing
                break;

        }
    }

    /**
     * Both the address and the name must be non-empty. Whitespace alone passes, because
     * TextUtils.isEmpty checks only the length.
     */
    private boolean fieldsValid() {
        return !TextUtils.isEmpty(binding.scannerIp.getText().toString()) && !TextUtils.isEmpty(binding.scannerName.getText().toString());
    }

    private void updateView() {
       this.updateView(null);
    }

    /**
     * messageResId replaces the default toast text for ERROR, DOES_EXIST and SUCCESS; LOADING
     * ignores it.
     */
    private void updateView(@Nullable Integer messageResId) {
        switch (mState) {
            case LOADING:
                binding.formWrapper.setVisibility(View.GONE);
                binding.addScannerProgress.setVisibility(View.VISIBLE);
                binding.addScannerProgress.setIndeterminate(true);
                break;

            case ERROR:
            case DOES_EXIST:
                binding.formWrapper.setVisibility(View.VISIBLE);
                binding.addScannerProgress.setVisibility(View.GONE);
                Toast.makeText(this, messageResId != null ? messageResId : R.string.adding_scanner_error, Toast.LENGTH_SHORT).show();
                break;

            case SUCCESS:
                // The toast is shown before finish, and a toast is not tied to the activity
                // window, so it stays visible after the screen closes.
                Toast.makeText(this, messageResId != null ? messageResId : R.string.scanner_added, Toast.LENGTH_SHORT).show();
                binding.formWrapper.setVisibility(View.GONE);
                binding.addScannerProgress.setVisibility(View.GONE);
                finish();
                break;

            default:
                binding.formWrapper.setVisibility(View.VISIBLE);
                binding.addScannerProgress.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Runs the duplicate check and the save on a new single-thread executor, then hands the result
     * to the main looper, split like doInBackground and onPostExecute.
     */
    private static class AddScannerExecutors {
        private ScannerStorage mScannerStorage;
        private ServiceType mServiceType;
        private Scanner mScanner;
        private Action2<AddScannerSavingState, Scanner> mCallback;

        private AddScannerExecutors(ScannerStorage scannerStorage, ServiceType type, Scanner scanner, Action2<AddScannerSavingState, Scanner> callback) {
            mScannerStorage = scannerStorage;
            mServiceType = type;
            mScanner = scanner;
            mCallback = callback;
        }

        /**
         * Blocks on storage, so it must run off the main thread. Only manually added scanners
         * count as duplicates. A stored scanner with the same id or URL that is not manual does
         * not stop the save call.
         */
        protected AddScannerSavingState doInBackground(final Void... voids) {
            // first check if there is a scanner in the database that is manually added and exists
            Scanner scannerWithSameId = mScannerStorage.find(mScanner.getId());

            if (scannerWithSameId != null && scannerWithSameId.isManual()) {
                return AddScannerSavingState.DoesExistId;
            }

            // The URL comes from the connection setting of the service type whose probe succeeded.
            Scanner scannerWithSameUrl = mScannerStorage.find(mScanner.getConnectionSetting(mServiceType).getUrl());

            if (scannerWithSameUrl != null && scannerWithSameUrl.isManual()) {
                return AddScannerSavingState.DoesExistIp;
            }

            // save the scanner
            return mScannerStorage.save(mScanner) ? AddScannerSavingState.Success : AddScannerSavingState.Failed;
        }

        protected void onPostExecute(AddScannerSavingState result) {
            mCallback.call(result, mScanner);
        }

        public void execute(final Void... voids) {
            // Each call creates a new executor and shuts it down right after submitting. The
            // submitted task still runs, and the thread ends when it is done.
            final ExecutorService executor = Executors.newSingleThreadExecutor();
            final Handler handler = new Handler(Looper.getMainLooper());

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final AddScannerSavingState result = doInBackground(voids);

                    // Posting to the main looper keeps the callback and the view changes on the UI
                    // thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecute(result);
                        }
                    });
                }
            });
            executor.shutdown();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_scanner_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The keyboard is hidden before any menu item is handled, including ones passed on to the
        // superclass.
        Utils.hideKeyboard(this, binding.formWrapper);

        if (item.getItemId() == R.id.done_action) {
            this.addScanner();
            return true;
        }

        // Home shows the cancel icon set in onCreate and closes the screen without saving.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
