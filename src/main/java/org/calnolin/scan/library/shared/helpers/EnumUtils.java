/*
 * Maps a string onto a constant of the given enum type. When no constant matches, it logs a
 * warning and returns an empty Optional instead of throwing.
 */
package org.calnolin.scan.library.shared.helpers;

import com.annimon.stream.Optional;

import timber.log.Timber;

public class EnumUtils {

    private static final String TAG = "EnumUtils";

    public static <T extends Enum<T>> Optional<T> checkedParsedValue(String text, Class<T> clazz) {
        try {
            return Optional.of(Enum.valueOf(clazz, text));
        } catch (Exception ignored) {
            Timber.w("Unknown value for enum class %s, value: %s", clazz.getSimpleName(), text);
        }
        return Optional.empty();
    }
}
