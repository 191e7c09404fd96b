/*
 * Two-valued choice between automatic and manual image enhancement.
 */
package org.calnolin.scan.library.shared.models.common.ImageEnhancement;

public enum ImageEnhancementType {
    Auto,
    Manual
}
