/*
 * Two-valued choice between automatic and manual compression.
 */
package org.calnolin.scan.library.shared.models.common.compression;

public enum CompressionType {
    Auto,
    Manual
}
