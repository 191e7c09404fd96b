/*
 * Base class for analytics events. Each subclass supplies a name and fills this shared bundle,
 * usually in its constructor. Analytics sends the bundle, and toString renders it for debug
 * logging.
 */
package org.calnolin.scan.application.analytics.events;

import android.os.Bundle;

public abstract class Event {
    private final Bundle mBundle = new Bundle();

    public abstract String getName();

    public Bundle getBundle() { return mBundle; }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("Event: ").append(getName()).append(" {");

        for (String key: mBundle.keySet()) {
            // For example, a start_discovery event prints as "Event: start_discovery
            // {discoveryStartType:MANUAL;}".
            sb.append(key).append(":").append(mBundle.get(key)).append(";");
        }

        sb.append("}");
        return sb.toString();
    }
}
