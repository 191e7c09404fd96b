/*
 * Event with no parameters, logged under the name rename_result.
 */
package org.calnolin.scan.application.analytics.events;

public class RenameResultEvent extends Event {

    @Override
    public String getName() {
        return "rename_result";
    }
}
