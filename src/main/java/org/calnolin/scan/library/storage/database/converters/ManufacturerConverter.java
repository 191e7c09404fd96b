/*
 * Lets Room store a Manufacturer column as its constant name and read it back.
 */
package org.calnolin.scan.library.storage.database.converters;

import androidx.room.TypeConverter;

import org.calnolin.scan.library.shared.models.scanner.Manufacturer;

public class ManufacturerConverter {
    @TypeConverter
    public static Manufacturer toManufacturer(String value) {
        // Null passes through both ways so nullable columns stay null.
        if (value == null) {
            return null;
        }
        // valueOf throws IllegalArgumentException for a stored name matching no constant.
        return Manufacturer.valueOf(value);
    }

    @TypeConverter
    public static String fromManufacturer(Manufacturer manufacturer) {
        if (manufacturer == null) {
            return null;
        }
        return manufacturer.name();
    }
}
