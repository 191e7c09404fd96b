// Stand-in for RxBonjour (not served by any registry): newDiscovery browses one mDNS service type
// through the driver on the platform's address, holding the platform's multicast lock while
// subscribed.
package de.mannodermaus.rxbonjour;

import android.net.wifi.WifiManager;

import de.mannodermaus.rxbonjour.drivers.jmdns.JmDNSDriver;
import de.mannodermaus.rxbonjour.platforms.android.AndroidPlatform;

import io.reactivex.Observable;

public final class RxBonjour {
    private final AndroidPlatform platform;
    private final JmDNSDriver driver;

    private RxBonjour(AndroidPlatform platform, JmDNSDriver driver) {
        this.platform = platform;
        this.driver = driver;
    }

    public Observable<BonjourEvent> newDiscovery(String type) {
        return Observable.using(platform::acquireMulticastLock,
                lock -> driver.discover(platform.getAddress(), type),
                WifiManager.MulticastLock::release);
    }

    public static final class Builder {
        private AndroidPlatform platform;
        private JmDNSDriver driver;

        public Builder platform(AndroidPlatform platform) {
            this.platform = platform;
            return this;
        }

        public Builder driver(JmDNSDriver driver) {
            this.driver = driver;
            return this;
        }

        public RxBonjour create() {
            return new RxBonjour(platform, driver);
        }
    }
}
