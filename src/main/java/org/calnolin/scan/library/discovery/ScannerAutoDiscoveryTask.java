/*
 * Finds scanners over mDNS and reports them to a ScannerDiscoveryListener. The constructor builds
 * one observable that runs two rxbonjour discoveries for each given type, with platform flag false
 * and true. It keeps services that carry an "rs" record, converts them to ScannerEvents and
 * delivers them on the main thread. discoverScanners subscribes to it; added scanners are probed
 * for capabilities and reported only when their reported ID matches the advertised one.
 * stopDiscovery disposes the subscription, reports the elapsed time and clears the found scanners.
 */
package org.calnolin.scan.library.discovery;

import android.content.Context;
import android.os.SystemClock;

import de.mannodermaus.rxbonjour.BonjourEvent;
import de.mannodermaus.rxbonjour.RxBonjour;
import de.mannodermaus.rxbonjour.drivers.jmdns.JmDNSDriver;
import de.mannodermaus.rxbonjour.platforms.android.AndroidPlatform;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.calnolin.scan.library.shared.helpers.ScanServiceProvider;
import org.calnolin.scan.library.shared.java8.Action1;
import org.calnolin.scan.library.shared.models.Credentials;
import org.calnolin.scan.library.shared.models.scanner.Scanner;
import org.calnolin.scan.library.shared.support.ServiceType;

import timber.log.Timber;

public class ScannerAutoDiscoveryTask {

    private final ScannerDiscoveryListener mListener;
    private Disposable mDiscoverySubscription;
    private Observable<ScannerEvent> mDiscoveryObservable;
    /**
     * Keyed by scanner ID, so a second sighting of the same scanner updates the first entry
     * instead of adding a duplicate; it is cleared by every stopDiscovery.
     */
    private Map<String, Scanner> mFoundScanners = new HashMap<>();
    private boolean mUseOnlySecure;
    /**
     * Start time from elapsedRealtime, used to compute the duration passed to scanningFinished.
     */
    private long mScanStart;

    public ScannerAutoDiscoveryTask(ServiceType[] uniCastedServiceTypes, Context context,
            ScannerDiscoveryListener listener) {
        mListener = listener;
        final RxBonjour jmDNSDiscovery = (new RxBonjour.Builder()).platform(
                AndroidPlatform.create(context, false))
                .driver(JmDNSDriver.create()).create();
        final RxBonjour jmDNSDiscoverySSL = (new RxBonjour.Builder()).platform(
                AndroidPlatform.create(context, true))
                .driver(JmDNSDriver.create()).create();

        // subscribeOn(io) keeps the start of the discoveries off the subscribing thread.
        final Observable<Observable<BonjourEvent>> jmDNSServices = Observable.fromArray(
                uniCastedServiceTypes).subscribeOn(Schedulers.io())
                .map(serviceType -> jmDNSDiscovery.newDiscovery(serviceType.toString()));
        final Observable<Observable<BonjourEvent>> jmDNSServicesSSL = Observable.fromArray(
                uniCastedServiceTypes).subscribeOn(Schedulers.io())
                .map(serviceType -> jmDNSDiscoverySSL.newDiscovery(serviceType.toString()));

        // flatMap merges every per-type stream into one. doOnError only logs, so an inner error
        // still terminates the merged stream and reaches the subscriber's error handler. The "rs"
        // filter runs before conversion, and the second filter drops null scanners.
        mDiscoveryObservable = Observable.merge(jmDNSServices, jmDNSServicesSSL).flatMap(
                observable -> observable.doOnError(e -> Timber.w(
                        "Error initiating mDNS discovery, reason: %s", e.getMessage()))
                        .doOnDispose(() -> Timber.i("Discovery finished"))
                        .filter(bonjourEvent -> bonjourEvent.getService()
                                .getTxtRecords()
                                .get("rs") != null)
                        .compose(BonjourScannerTransformer.transformer())
                        .filter(scannerEvent -> scannerEvent.getScanner() != null)
                        .observeOn(AndroidSchedulers.mainThread()));

        // This global handler is set on each construction and replaces any earlier one
        // process-wide; undeliverable errors are logged instead of thrown.
        RxJavaPlugins.setErrorHandler(e -> Timber.w("RxJava uncaught error, reason: %s",
                e.getMessage()));
    }

    public void discoverScanners(boolean useOnlySecure) {
        Timber.i("Starting autodiscovery");
        // Stopping first ends any previous run, reports it to the listener and empties
        // mFoundScanners, so each run starts fresh.
        stopDiscovery();
        mUseOnlySecure = useOnlySecure;
        mScanStart = SystemClock.elapsedRealtime();
        mDiscoverySubscription = mDiscoveryObservable.subscribe(this::processDiscoveredScannerEvent,
                e -> Timber.e(e, "Error getting scanners"));
    }

    private void processDiscoveredScannerEvent(ScannerEvent scannerEvent) {
        final Scanner scanner = scannerEvent.getScanner();
        // Any event other than Added is treated as a removal and matched by scanner ID.
        if (scannerEvent.getType() instanceof BonjourEvent.Added) {
            retrieveScannerCapabilities(scanner, mUseOnlySecure, 0);
        } else {
            mListener.scannerRemoved(scanner);
            mFoundScanners.remove(scanner.getId());
        }
    }

    private void retrieveScannerCapabilities(Scanner scanner, boolean scanOnlySecure,
            int startIndex) {
        // startIndex walks the scanner's supported service types in order; null means every
        // candidate has been tried.
        final ServiceType serviceType = scanner.getSupportedServiceType(scanOnlySecure,
                startIndex);
        if (serviceType == null) {
            Timber.w("Could not communicate with scanner. Scanner: %s", scanner);
            return;
        }
        // Probing waits for the listener to invoke the credentials action; if it never does, this
        // scanner is not probed.
        mListener.findAuthenticationCredentials(scanner.getId(), credentials ->
            ScanServiceProvider.createService(scanner, serviceType,
                    credentials).getScannerCapabilities(scannerInformation -> {
                if (scannerInformation == null) {
                    // A null capabilities result moves on to the next type, so a failure at index
                    // 0 retries at index 1 until no type remains.
                    retrieveScannerCapabilities(scanner, scanOnlySecure, startIndex + 1);
                } else {
                    scanner.setSelectedServiceType(serviceType);
                    scanner.setProtocolVersion(scannerInformation.getVersion());
                    scanner.setScannerInformation(scannerInformation);
                    scanner.setManufacturer(scannerInformation.getManufacturer());
                    scanner.setMakeAndModel(scannerInformation.getMakeAndModel());
                    scanner.addIconUri(serviceType, scannerInformation.getIconUri());
                    // The ID check ignores case; on a mismatch the scanner is dropped without
                    // notice even though its fields were already set.
                    if (scanner.getId()
                            .equalsIgnoreCase(scannerInformation.getScannerId())) {
                        addOrUpdateScanner(scanner, scanOnlySecure);
                    }
                }
            }));
    }

    private void addOrUpdateScanner(Scanner scanner, boolean scanOnlySecure) {
        final Scanner existingScanner = mFoundScanners.get(scanner.getId());
        if (existingScanner == null) {
            mFoundScanners.put(scanner.getId(), scanner);
            mListener.scannerFound(scanner);
        } else {
            // Each connection setting from the new sighting is copied into the stored scanner,
            // then the selected type is re-chosen across the merged settings.
            for (ServiceType type : scanner.getServiceTypes()) {
                existingScanner.setConnectionSetting(type, scanner.getConnectionSetting(type));
            }
            existingScanner.setSelectedServiceType(
                    existingScanner.getSupportedServiceType(scanOnlySecure));
            mListener.scannerUpdated(existingScanner);
        }
    }

    public void stopDiscovery() {
        if (mDiscoverySubscription != null) {
            mDiscoverySubscription.dispose();
            mDiscoverySubscription = null;
            // scanningFinished fires only when a subscription was active, and its count is taken
            // before the map is cleared.
            mListener.scanningFinished(SystemClock.elapsedRealtime() - mScanStart,
                    mFoundScanners.size());
        }
        mFoundScanners.clear();
    }

    /**
     * findAuthenticationCredentials must call the supplied action for capability probing of that
     * scanner to continue.
     */
    public interface ScannerDiscoveryListener {
        void scanningFinished(long timeElapsed, int numDevicesFound);

        void findAuthenticationCredentials(String scannerGuid,
                Action1<Credentials> credentialsConfirmation);

        void scannerFound(Scanner scanner);

        void scannerUpdated(Scanner scanner);

        void scannerRemoved(Scanner scanner);
    }
}
