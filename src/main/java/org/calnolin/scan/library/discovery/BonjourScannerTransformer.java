/*
 * Converts rxbonjour discovery events into ScannerEvents, pairing each event with a Scanner built
 * from the service's TXT records and address. getScanner reads the UUID, picks a host, and chooses
 * https for ESCLS and IPPS and http for the rest. It then builds a ConnectionSetting from that
 * address, the last "representation" entry and the "rs" path. When the UUID or every host is
 * missing, the scanner is null but the event still goes downstream, so consumers must filter it
 * out.
 */
package org.calnolin.scan.library.discovery;

import android.text.TextUtils;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

import de.mannodermaus.rxbonjour.BonjourEvent;
import de.mannodermaus.rxbonjour.BonjourService;

import io.reactivex.ObservableTransformer;

import java.net.Inet6Address;
import java.net.URI;
import java.net.URISyntaxException;

import okhttp3.HttpUrl;

import org.calnolin.scan.library.shared.models.Version;
import org.calnolin.scan.library.shared.models.scanner.ConnectionSetting;
import org.calnolin.scan.library.shared.models.scanner.Scanner;
import org.calnolin.scan.library.shared.support.ServiceType;

import timber.log.Timber;

class BonjourScannerTransformer {
    static ObservableTransformer<BonjourEvent, ScannerEvent> transformer() {
        // The BonjourEvent is kept beside the scanner so receivers can tell additions from
        // removals; the scanner in the pair may be null.
        return rx -> rx.map(bonjourEvent -> new ScannerEvent(getScanner(bonjourEvent), bonjourEvent));
    }

    private static Scanner getScanner(BonjourEvent bonjourEvent) {
        final BonjourService discoveredService = bonjourEvent.getService();
        Timber.d("Discovered service: %s", discoveredService);
        final String guid = parseGuid(discoveredService);
        // A service with no UUID under either key cannot be identified, so no scanner is built for
        // it.
        if (TextUtils.isEmpty(guid)) {
            return null;
        }
        ServiceType serviceType = ServiceType.stringToType(
                discoveredService.getType());
        final HttpUrl scannerUrl = buildScannerHttpUrl(discoveredService, serviceType);

        if (scannerUrl == null) {
            return null;
        }
        // The connection setting is registered under the discovered service type, and the
        // remaining builder fields come from TXT records.
        return new Scanner.Builder(guid, discoveredService.getName()).connectionSetting(serviceType,
                new ConnectionSetting(scannerUrl, parseLastRepresentation(discoveredService),
                        parseResourcePath(discoveredService))).manual(false)
                .calnolinCertifiedScan(parseCalnolinCertifiedScan(discoveredService)).manufacturer(parseManufacturer(discoveredService)).build();
    }

    private static String parseManufacturer(BonjourService discoveredService) {
        return discoveredService.getTxtRecords().get("usb_MFG");
    }

    private static String parseGuid(BonjourService service) {
        // "UUID" is tried first and lowercase "uuid" only when the first is missing or empty.
        String result = service.getTxtRecords().get("UUID");
        if (TextUtils.isEmpty(result)) {
            result = service.getTxtRecords().get("uuid");
        }
        return result;
    }

    private static Version parseCalnolinCertifiedScan(BonjourService service) {
        // The raw record is passed as is, so an absent record reaches Version.fromString as null.
        return Version.fromString(service.getTxtRecords().get("calnolin-certified-scan"));
    }

    /**
     * This takes the last entry of the comma-separated list, so "a,b" gives "b".
     * A value that fails URI parsing is logged and returned unchanged.
     */
    private static String parseLastRepresentation(BonjourService discoveredService) {
        final String representations = discoveredService.getTxtRecords().get("representation");

        final String[] splitUrls = representations != null ? representations.split(
                ",") : new String[0];
        // No representation record advertised
        if (splitUrls.length == 0) {
            return null;
        }
        final String representationUrl = splitUrls[splitUrls.length - 1];

        try {
            // Parsing through URI only validates the text; on failure the raw value is still
            // returned after the warning.
            return (new URI(representationUrl)).toString();
        } catch (URISyntaxException e) {
            Timber.w("Could not parse representation url: %s", representationUrl);
        }

        return representationUrl;
    }

    private static HttpUrl buildScannerHttpUrl(BonjourService discoveredService,
            ServiceType discoveredServiceType) {
        final String defaultHost = getDefaultHost(discoveredService);
        if (defaultHost == null) {
            return null;
        }
        final HttpUrl url = (new HttpUrl.Builder()).scheme(
                discoveredServiceType == ServiceType.ESCLS ||
                        discoveredServiceType == ServiceType.IPPS ? "https" : "http")
                .host(defaultHost).port(discoveredService.getPort()).build();

        Timber.d("Resolved url which will be used to communicate with scanner: %s for %s",
                url, discoveredService.getName());

        return url;
    }

    private static String parseResourcePath(BonjourService discoveredService) {
        return discoveredService.getTxtRecords().get("rs");
    }

    private static String getDefaultHost(BonjourService discoveredService) {
        // Only the first non-link-local IPv6 address counts; without one, the IPv4 host and then
        // the generic host are tried in that order.
        Optional<Inet6Address> firstNonLinkInet6Address = Stream.of(discoveredService.getV6Host())
                .filter(inet6Address -> !inet6Address.isLinkLocalAddress()).findFirst();
        if (firstNonLinkInet6Address.isPresent()) {
            // Hex digits are uppercased, so "fd00::ab" becomes "FD00::AB".
            return firstNonLinkInet6Address.get().getHostAddress().toUpperCase();
        } else if (discoveredService.getV4Host() != null) {
            return discoveredService.getV4Host().getHostAddress();
        } else if (discoveredService.getHost() != null) {
            return discoveredService.getHost().getHostAddress();
        } else {
            Timber.e("Service has no host set: %s", discoveredService.getName());
            return null;
        }
    }
}
