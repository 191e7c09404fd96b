/*
 * Event marking the start of a discovery run, recording whether it was started automatically or
 * manually.
 */
package org.calnolin.scan.application.analytics.events;

public class StartDiscoveryEvent extends Event {

    public enum DiscoveryStartType {
        AUTOMATIC,
        MANUAL
    }

    public StartDiscoveryEvent(DiscoveryStartType discoveryStartType) {

        super();

        getBundle().putString("discoveryStartType", discoveryStartType.name());
    }

    @Override
    public String getName() {
        return "start_discovery";
    }
}
