/*
 * Builds a Scanner record and confirms it by fetching the device's capabilities before handing it
 * to the caller. Both public entry points rewrite the URL scheme to match the service type and
 * fill a Scanner with a random UUID as a provisional id. They then pass it to addScanner, which
 * queries the device and, on a reply, copies the reported identity and details onto the scanner.
 * Wi-Fi Direct scanners start from discovered properties and report failures with an error-type
 * code. Manually added ones start from a bare URL and report failures with the scanner only.
 */
package org.calnolin.scan.application.fragments;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;

import org.calnolin.scan.application.helpers.Constants;
import org.calnolin.scan.library.discovery.ScannerProps;
import org.calnolin.scan.library.shared.helpers.CommunicationTimeouts;
import org.calnolin.scan.library.shared.helpers.ScanServiceProvider;
import org.calnolin.scan.library.shared.java8.Action1;
import org.calnolin.scan.library.shared.java8.Action2;
import org.calnolin.scan.library.shared.models.scanner.ConnectionSetting;
import org.calnolin.scan.library.shared.models.scanner.Scanner;
import org.calnolin.scan.library.shared.support.ServiceType;

public class AddScanner {
    public static void addWiFiDirectScannerWithType(ScannerProps scannerProps, String friendlyName, ServiceType serviceType,
                                                    Action1<Scanner> onSuccess, Action2<Scanner, Integer> onFailure) {
        // Takes the URL from the HTTPS or HTTP connection setting matching the service type; if
        // the properties lack that setting, the call fails at once with the SSL error type and a
        // null scanner.
        HttpUrl httpUrl = getHttpUrl(scannerProps, serviceType);
        if (httpUrl == null) {
            onFailure.call(null, Constants.CONNECT_ERROR_TYPE_SSL);
        } else {
            List myPaths;
            String myScanRoot;
            // Representation paths and scan root come from the same setting as the URL, so all
            // three match the chosen scheme.
            if (serviceType.isSecure()) {
                myPaths = scannerProps.getConnectionSettingHTTPS().getRepresentationPaths();
                myScanRoot = scannerProps.getConnectionSettingHTTPS().getScanRoot();
            } else {
                myPaths = scannerProps.getConnectionSettingHTTP().getRepresentationPaths();
                myScanRoot = scannerProps.getConnectionSettingHTTP().getScanRoot();
            }

            HttpUrl sourceURI = httpUrl.newBuilder().scheme(serviceType.isSecure() ? "https" : "http").build();
            Scanner scanner = new Scanner.Builder(UUID.randomUUID().toString(), friendlyName)
                    .connectionSetting(serviceType, new ConnectionSetting(sourceURI, myPaths, myScanRoot))
                    .selectedServiceType(serviceType)
                    .manual(false)
                    .calnolinCertifiedScan(scannerProps.getCalnolinCertifiedScan())
                    .wifiDirectDevice(true)
                    .wifiDirectConnected(true)
                    .build();
            // Adapts addScanner's one-argument failure callback, tagging any capabilities failure
            // with the capabilities error type.
            addScanner(scanner, onSuccess, scannerX -> onFailure.call(scannerX, Constants.CONNECT_ERROR_TYPE_CAPABILITIES));
        }
    }

    public static void addScannerWithType(HttpUrl httpUrl, ServiceType serviceType, String friendlyName,
                                          Action1<Scanner> onSuccess, Action1<Scanner> onFailure) {

        HttpUrl sourceURI = httpUrl.newBuilder().scheme(serviceType.isSecure() ? "https" : "http").build();
        Scanner scanner = new Scanner.Builder(UUID.randomUUID().toString(), friendlyName)
                .connectionSetting(serviceType, new ConnectionSetting(sourceURI, Collections.emptyList(), null))
                .selectedServiceType(serviceType)
                .manual(true)
                .build();
        addScanner(scanner, onSuccess, onFailure);
    }

    /**
     * Each attempt builds its own service with five-second connect, read and write timeouts; a
     * null capabilities reply counts as failure, and the scanner is passed back either way.
     */
    private static void addScanner(Scanner scanner, Action1<Scanner> onSuccess, Action1<Scanner> onFailure) {

        CommunicationTimeouts timeouts = new CommunicationTimeouts()
                .setConnectionTimeout(5L, TimeUnit.SECONDS)
                .setReadTimeout(5L, TimeUnit.SECONDS)
                .setWriteTimeout(5L, TimeUnit.SECONDS);

        ServiceType serviceType = scanner.getSelectedServiceType();
        ScanServiceProvider.createService(scanner, serviceType, timeouts).getScannerCapabilities(scannerInformation -> {

            if (scannerInformation != null) {
                // The device's own id replaces the random UUID when it reports one; otherwise the
                // UUID stays.
                if (scannerInformation.getScannerId() != null) {
                    scanner.setId(scannerInformation.getScannerId());
                }
                scanner.setManufacturer(scannerInformation.getManufacturer());
                scanner.setMakeAndModel(scannerInformation.getMakeAndModel());
                scanner.setScannerInformation(scannerInformation);
                scanner.setProtocolVersion(scannerInformation.getVersion());
                scanner.addIconUri(serviceType, scannerInformation.getIconUri());

                // When an icon URI is reported, the connection setting is rebuilt from its
                // existing URL and scan root together with that URI.
                if (scannerInformation.getIconUri() != null) {
                    ConnectionSetting connectionSetting = scanner.getConnectionSetting(serviceType);
                    scanner.setConnectionSetting(serviceType, new ConnectionSetting(
                            connectionSetting.getUrl(),
                            scannerInformation.getIconUri(),
                            connectionSetting.getScanRoot()));

                }
                onSuccess.call(scanner);
            } else {
                onFailure.call(scanner);
            }
        });
    }

    private static HttpUrl getHttpUrl(ScannerProps scannerProps, ServiceType serviceType) {
        ConnectionSetting connectionSetting = serviceType.isSecure() ? scannerProps.getConnectionSettingHTTPS() : scannerProps.getConnectionSettingHTTP();
        return connectionSetting != null ? connectionSetting.getUrl() : null;
    }

}
