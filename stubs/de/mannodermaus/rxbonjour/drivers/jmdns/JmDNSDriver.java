// Stand-in for RxBonjour's JmDNS driver (not served by any registry): browses one service type
// with a JmDNS bound to the given address; resolved services become Added events and removed
// ones Removed events (with the service as it was last resolved). The JmDNS is closed when the
// subscription ends.
package de.mannodermaus.rxbonjour.drivers.jmdns;

import de.mannodermaus.rxbonjour.BonjourEvent;
import de.mannodermaus.rxbonjour.BonjourService;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

public final class JmDNSDriver {
    private JmDNSDriver() {
    }

    public static JmDNSDriver create() {
        return new JmDNSDriver();
    }

    public Observable<BonjourEvent> discover(InetAddress address, String type) {
        return Observable.create(source -> {
            ObservableEmitter<BonjourEvent> emitter = source.serialize();
            JmDNS jmdns = JmDNS.create(address);
            Map<String, BonjourService> resolved = new ConcurrentHashMap<>();
            ServiceListener listener = new ServiceListener() {
                @Override
                public void serviceAdded(ServiceEvent event) {
                    // jmdns resolves added services by itself and then calls serviceResolved.
                }

                @Override
                public void serviceRemoved(ServiceEvent event) {
                    // A goodbye carries no TXT records, so the service as it was resolved goes out.
                    BonjourService service = resolved.remove(event.getName());
                    emitter.onNext(new BonjourEvent.Removed(
                            service != null ? service : new BonjourService(event.getInfo())));
                }

                @Override
                public void serviceResolved(ServiceEvent event) {
                    BonjourService service = new BonjourService(event.getInfo());
                    resolved.put(event.getName(), service);
                    emitter.onNext(new BonjourEvent.Added(service));
                }
            };
            emitter.setCancellable(() -> {
                jmdns.removeServiceListener(type, listener);
                // Closing sends goodbyes and waits for jmdns' timers, so it is kept off the
                // disposing thread.
                Schedulers.io().scheduleDirect(() -> {
                    try {
                        jmdns.close();
                    } catch (IOException ignored) {
                    }
                });
            });
            jmdns.addServiceListener(type, listener);
        });
    }
}
