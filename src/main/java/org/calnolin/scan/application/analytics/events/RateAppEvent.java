/*
 * Event recording which rating prompt action the user took, stored as a single string parameter.
 * An enum action is sent as its toString text.
 */
package org.calnolin.scan.application.analytics.events;

import org.calnolin.scan.application.models.PromptRating;

public class RateAppEvent extends Event {
    private static final String RATE_APP_ACTION_KEY = "org.calnolin.scan.application.RATE_APP_ACTION";

    public RateAppEvent(PromptRating.Action action){
        this(action.toString());
    }

    public RateAppEvent(String action){
        super();
        getBundle().putString(RATE_APP_ACTION_KEY, action);
    }

    @Override
    public String getName() {
        return "RateAppEvent";
    }
}
