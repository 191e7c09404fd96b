// Stand-in for RxBonjour's BonjourEvent (not served by any registry): a discovered service that
// was resolved (Added) or went away (Removed).
package de.mannodermaus.rxbonjour;

public abstract class BonjourEvent {
    private final BonjourService service;

    BonjourEvent(BonjourService service) {
        this.service = service;
    }

    public BonjourService getService() {
        return service;
    }

    public static final class Added extends BonjourEvent {
        public Added(BonjourService service) {
            super(service);
        }
    }

    public static final class Removed extends BonjourEvent {
        public Removed(BonjourService service) {
            super(service);
        }
    }
}
