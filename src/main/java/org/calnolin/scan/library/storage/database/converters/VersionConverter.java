/*
 * Room type converter that stores a Version as its toString() text and reads it back with
 * Version.fromString. Null input is passed to fromString unchanged.
 */
package org.calnolin.scan.library.storage.database.converters;

import androidx.annotation.Nullable;
import androidx.room.TypeConverter;

import org.calnolin.scan.library.shared.models.Version;

public class VersionConverter {

    @TypeConverter
    @Nullable
    public static Version toProtocolVersion(String version) {
        return Version.fromString(version);
    }

    @TypeConverter
    @Nullable
    public static String fromProtocolVersion(Version version) {
        return (version == null ? null : version.toString());
    }

}
