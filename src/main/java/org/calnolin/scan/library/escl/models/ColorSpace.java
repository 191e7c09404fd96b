/*
 * Defines no fields, so each entry in a profile's list carries no values.
 */
package org.calnolin.scan.library.escl.models;

public class ColorSpace {
}
