/*
 * Names the two directions in which a sheet can be fed.
 */
package org.calnolin.scan.application.models;

public enum ScanFeedDirection {
    SHORT_EDGE_FEED,
    LONG_EDGE_FEED
}
