/*
 * Declares two no-argument callbacks, one for a short and one for a long home press.
 */
package org.calnolin.scan.application.helpers.homewatcher;

public interface OnHomePressedListener {
    public void onHomePressed();
    public void onHomeLongPressed();
}
