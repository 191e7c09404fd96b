/*
 * Event marking the end of a discovery run, recording how many scanners were found and how long it
 * took.
 */
package org.calnolin.scan.application.analytics.events;

import android.os.Bundle;

import org.joda.time.Duration;
import org.joda.time.format.PeriodFormat;

public class StopDiscoveryEvent extends Event {

    public StopDiscoveryEvent(int scannersFound, Duration duration) {

        super();

        Bundle bundle = getBundle();
        bundle.putInt("scannersFound", scannersFound);
        // The duration is sent as English words from Joda's default period format rather than as
        // milliseconds.
        bundle.putString("discoveryDuration", PeriodFormat.getDefault().print(duration.toPeriod()));
    }

    @Override
    public String getName() {
        return "stop_discovery";
    }
}
