/*
 * Event with no parameters, logged under the name manage_page_size_templates.
 */
package org.calnolin.scan.application.analytics.events;

public class ManagePageSizeTemplatesEvent extends Event {


    @Override
    public String getName() {
        return "manage_page_size_templates";
    }
}
