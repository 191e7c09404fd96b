/*
 * String constants for input source values used by the InputSource scan setting.
 */
package org.calnolin.scan.library.escl.models;

public class EsclInputSource {
    public static final String PLATEN = "Platen";
    public static final String ADF = "Feeder";
    public static final String FILM_READER = "FilmReader";
}
