/*
 * Models one scanner, keyed by id, with a map of connection settings per service type and one
 * selected service type. The selected type picks which setting supplies the host. Two fixed
 * priority lists order the service types, secure ones first, and offsets into them let callers
 * fall back to the next candidate. Equality and hashing use only the id. Ordering puts manual
 * scanners first, then sorts by name. The nested Builder gathers fields and copies them into a new
 * instance in build.
 */
package org.calnolin.scan.library.shared.models.scanner;

import android.text.TextUtils;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.calnolin.scan.library.shared.models.ScannerInformation.ScannerInformation;
import org.calnolin.scan.library.shared.models.Version;
import org.calnolin.scan.library.shared.support.ServiceType;

public class Scanner implements Comparable<Scanner> {

    /**
     * Compares only the manual flag and returns 0 on ties, so a stable sort keeps the earlier
     * order inside each group.
     */
    public static final Comparator<Scanner> MANUAL_FIRST_COMPARATOR = (first, second) -> {
        if (first.isManual() == second.isManual()) {
            return 0;
        } else if (first.isManual()) {
            return -1;
        } else {
            return 1;
        }
    };

    /**
     * Sorts by ascending favorite index. The default of -1 sorts before any assigned index of zero
     * or more.
     */
    public static final Comparator<Scanner> FAVORITE_INDEX_COMPARATOR = (first, second) -> Integer.valueOf(first.getFavoriteIndex()).compareTo(second.getFavoriteIndex());
    /**
     * List order is preference order; getAvailableServiceTypes keeps it when filtering.
     */
    private static final List<ServiceType> SECURE_SERVICE_PRIORITY = Arrays.asList(ServiceType.ESCLS, ServiceType.IPPS);
    private static final List<ServiceType> SERVICE_PRIORITY = Arrays.asList(ServiceType.ESCLS, ServiceType.IPPS, ServiceType.ESCL, ServiceType.IPP);

    private String id;
    private String name;
    private String manufacturer;
    private String makeAndModel;
    private boolean manual;

    private Version protocolVersion;
    private Version calnolinCertifiedScan;
    private boolean wifiDirectDevice;
    private boolean wifiDirectDeviceConnected;
    /**
     * A value of -1 marks no favorite position; the Builder uses the same default.
     */
    private int favoriteIndex = -1;

    /**
     * Holds at most one setting per service type. build assigns the Builder's map reference here
     * rather than a copy.
     */
    private Map<ServiceType, ConnectionSetting> connectionSettings;
    private ScannerInformation scannerInformation;

    /**
     * Used as the key into connectionSettings; it is never checked to be present in that map.
     */
    private ServiceType selectedServiceType;

    /**
     * Starts with an empty settings map and no WiFi Direct state; the Builder fills in the other
     * fields afterwards.
     */
    protected Scanner(String id, String name) {
        this.id = id;
        this.name = name;

        connectionSettings = new HashMap<>();
        wifiDirectDevice = false;
        wifiDirectDeviceConnected = false;
    }

    /**
     * Any call marks the scanner as a WiFi Direct device, even with false. Only the Builder can
     * produce an instance where that flag is false again.
     */
    public void indicateWiFiDirectConnectedState(boolean connected) {
        wifiDirectDevice = true;
        wifiDirectDeviceConnected = connected;
    }

    public boolean isConnectedWiFiDirect() {
        return wifiDirectDeviceConnected;
    }

    public boolean isWiFiDirectDevice() {
        return wifiDirectDevice;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public boolean isManual() {
        return manual;
    }

    public void setManual(boolean manual) {
        this.manual = manual;
    }

    public ScannerInformation getScannerInformation() {
        return scannerInformation;
    }

    public void setScannerInformation(ScannerInformation scannerInformation) {
        // The protocol version comes from the information only while none is set, so an earlier
        // version wins. Passing null clears the information but keeps the version.
        if (protocolVersion == null && scannerInformation != null) {
            protocolVersion = scannerInformation.getVersion();
        }
        this.scannerInformation = scannerInformation;
    }

    public Version getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(Version protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public Version getCalnolinCertifiedScan() {
        return calnolinCertifiedScan;
    }

    public void setCalnolinCertifiedScan(Version calnolinCertifiedScan) {
        this.calnolinCertifiedScan = calnolinCertifiedScan;
    }

    /**
     * True when either IPP key is present, whatever setting is stored under it.
     */
    public boolean isIppScanner() {
        return connectionSettings.containsKey(ServiceType.IPP) || connectionSettings.containsKey(ServiceType.IPPS);
    }

    public void setConnectionSetting(ServiceType serviceType, ConnectionSetting connectionSetting) {
        connectionSettings.put(serviceType, connectionSetting);
    }

    public void removeConnectionSetting(ServiceType serviceType) {
        connectionSettings.remove(serviceType);
    }

    /**
     * Comma-separated URIs are each appended to the existing setting for the type; without a
     * setting they are dropped. Pieces are not trimmed, so "a, b" adds " b". Empty pieces, as in
     * ",a", are skipped by addRepresentationPath.
     */
    public void addIconUri(ServiceType serviceType, String iconUri) {
        if (!TextUtils.isEmpty(iconUri)) {
            final ConnectionSetting connectionSetting = getConnectionSetting(serviceType);
            if (connectionSetting != null) {
                final String[] iconUris = iconUri.split(",");
                for (String uri : iconUris) {
                    connectionSetting.addRepresentationPath(uri);
                }
                // Puts the same object back, so the map entry does not change.
                setConnectionSetting(serviceType, connectionSetting);
            }
        }
    }

    public ConnectionSetting getConnectionSetting(ServiceType serviceType) {
        return connectionSettings.get(serviceType);
    }

    public Map<ServiceType, ConnectionSetting> getConnectionSettings() {
        return connectionSettings;
    }

    /**
     * Returns null unless a selected type is set and has a setting; the setting's url is already
     * non-null through its constructor.
     */
    public String getHostOrIpaddress() {
        if (!connectionSettings.isEmpty() && selectedServiceType != null && connectionSettings.get(selectedServiceType) != null && connectionSettings.get(selectedServiceType).getUrl() != null) {
            return connectionSettings.get(selectedServiceType).getUrl().host();
        }
        return null;
    }

    /**
     * This is the map's live key set, so it follows later additions and removals.
     */
    public Set<ServiceType> getServiceTypes() {
        return connectionSettings.keySet();
    }

    /**
     * Keeps the priority order and drops types without a setting. With keys {IPP, ESCLS},
     * non-secure gives [ESCLS, IPP] and secure gives [ESCLS]. Types outside the lists never
     * appear.
     */
    public List<ServiceType> getAvailableServiceTypes(boolean secure) {
        return Stream.of(secure ? SECURE_SERVICE_PRIORITY : SERVICE_PRIORITY)
                .filter(getServiceTypes()::contains)
                .collect(Collectors.toList());
    }

    /**
     * Offset 1 gives the next fallback after the first. An offset past the end returns null, while
     * a negative offset throws from get.
     */
    public ServiceType getSupportedServiceType(boolean secure, int offset) {
        final List<ServiceType> serviceTypes = getAvailableServiceTypes(secure);
        return offset < serviceTypes.size() ? serviceTypes.get(offset) : null;
    }

    public ServiceType getSupportedServiceType(boolean secure) {
        return getSupportedServiceType(secure, 0);
    }

    public ServiceType getSelectedServiceType() {
        return selectedServiceType;
    }

    public void setSelectedServiceType(ServiceType selectedServiceType) {
        this.selectedServiceType = selectedServiceType;
    }

    /**
     * Checks only membership in the chosen priority list, not whether a connection setting exists
     * for that type.
     */
    public boolean isSelectedServiceTypeValid(boolean secureOnly) {
        if (selectedServiceType == null) {
            return false;
        }
        return (secureOnly ? SECURE_SERVICE_PRIORITY : SERVICE_PRIORITY).contains(selectedServiceType);
    }

    /**
     * Only the id is used to determine equality.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Scanner scanner = (Scanner) o;

        // Two scanners whose ids are both null are equal, which matches hashCode returning 0 for
        // them.
        return id != null ? id.equals(scanner.id) : scanner.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public int compareTo(Scanner another) {
        // A manual scanner sorts before a non-manual one. Pairs with the same manual flag are
        // ordered by name, so both names must be non-null.
        if (isManual() && !another.isManual()) {
            return -1;
        }
        if (!isManual() && another.isManual()) {
            return 1;
        }

        return getName().compareTo(another.getName());
    }

    @Override
    public String toString() {
        return "Scanner{" +
                "protocolVersion=" + protocolVersion +
                ", id='" + id + '\'' +
                ", calnolinCertifiedScan='" + calnolinCertifiedScan + '\'' +
                ", name='" + name + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", connectionSettings=" + connectionSettings +
                ", manual=" + manual +
                ", scannerInformation=" + scannerInformation +
                '}';
    }

    public String getMakeAndModel() {
        return makeAndModel;
    }

    public void setMakeAndModel(String makeAndModel) {
        this.makeAndModel = makeAndModel;
    }

    /**
     * True when at least one service type has an entry, even if its value is null.
     */
    public boolean hasConnectionSettings() {
        return !connectionSettings.keySet().isEmpty();
    }

    public int getFavoriteIndex() {
        return favoriteIndex;
    }

    public void setFavoriteIndex(int favoriteIndex) {
        this.favoriteIndex = favoriteIndex;
    }

    /**
     * Each setter returns the Builder for chaining. build creates the Scanner, so the same Builder
     * can produce several instances that share one settings map.
     */
    public static class Builder {
        private String id;
        private String name;
        private String manufacturer;
        private String makeAndModel;
        private boolean manual;

        private Version version;
        private Version calnolinCertifiedScan;
        private boolean wifiDirectDevice;
        private boolean wifiDirectConnected;
        private int favoriteIndex = -1;

        private Map<ServiceType, ConnectionSetting> connectionSettings;
        private ScannerInformation scannerInformation;
        private ServiceType selectedServiceType;

        public Builder(String id, String name) {
            this.id = id;
            this.name = name;

            connectionSettings = new HashMap<>();
            wifiDirectDevice = false;
            wifiDirectConnected = false;
        }

        public Builder wifiDirectConnected(boolean wifiDirectDeviceConnected) {
            this.wifiDirectConnected = wifiDirectDeviceConnected;
            return this;
        }

        public Builder wifiDirectDevice(boolean wifiDirectDevice) {
            this.wifiDirectDevice = wifiDirectDevice;
            return this;
        }

        public String getId() {
            return id;
        }

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public String getName() {
            return name;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder manufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
            return this;
        }

        public Builder makeAndModel(String makeAndModel) {
            this.makeAndModel = makeAndModel;
            return this;
        }

        public Builder manual(boolean manual) {
            this.manual = manual;
            return this;
        }

        public Builder version(Version version) {
            this.version = version;
            return this;
        }

        public Builder calnolinCertifiedScan(Version calnolinCertifiedScan) {
            this.calnolinCertifiedScan = calnolinCertifiedScan;
            return this;
        }

        /**
         * Writes into whatever map is current, including a map passed to connectionSettings(...).
         * Calling connectionSettings afterwards discards earlier entries.
         */
        public Builder connectionSetting(ServiceType serviceType, ConnectionSetting connectionSetting) {
            this.connectionSettings.put(serviceType, connectionSetting);
            return this;
        }

        /**
         * Keeps the caller's map by reference. A null map makes later connectionSetting or
         * getConnectionSetting calls throw NullPointerException.
         */
        public Builder connectionSettings(Map<ServiceType, ConnectionSetting> connectionSettings) {
            this.connectionSettings = connectionSettings;
            return this;
        }

        public ConnectionSetting getConnectionSetting(ServiceType serviceType) {
            return connectionSettings.get(serviceType);
        }

        public Builder selectedServiceType(ServiceType selectedServiceType) {
            this.selectedServiceType = selectedServiceType;
            return this;
        }

        public Builder scannerInformation(ScannerInformation scannerInformation) {
            this.scannerInformation = scannerInformation;
            return this;
        }

        public Builder favoriteIndex(int favoriteIndex) {
            this.favoriteIndex = favoriteIndex;
            return this;
        }

        /**
         * The constructor's defaults are overwritten field by field. Unlike setScannerInformation,
         * the protocol version is not taken from scannerInformation here, so it stays null unless
         * version(...) was called.
         */
        public Scanner build() {
            final Scanner scanner = new Scanner(id, name);
            scanner.manufacturer = this.manufacturer;
            scanner.manual = this.manual;

            scanner.connectionSettings = this.connectionSettings;
            scanner.selectedServiceType = this.selectedServiceType;

            scanner.makeAndModel = this.makeAndModel;
            scanner.protocolVersion = version;
            scanner.calnolinCertifiedScan = calnolinCertifiedScan;

            scanner.scannerInformation = this.scannerInformation;

            scanner.wifiDirectDevice = this.wifiDirectDevice;
            // The connected flag is copied independently, so a Scanner can be connected without
            // being marked as a WiFi Direct device.
            scanner.wifiDirectDeviceConnected = this.wifiDirectConnected;
            scanner.favoriteIndex = this.favoriteIndex;

            return scanner;
        }
    }
}
