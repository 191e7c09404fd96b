/*
 * Room type converter that stores a ServiceType as its name() text and reads it back through
 * ServiceType.parseNameString. A null value maps to null in both directions.
 */
package org.calnolin.scan.library.storage.database.converters;

import androidx.annotation.Nullable;
import androidx.room.TypeConverter;

import org.calnolin.scan.library.shared.support.ServiceType;

public class ServiceTypeConverter {

    @TypeConverter
    @Nullable
    public static ServiceType toServiceType(String type) {
        return (type == null ? null : ServiceType.parseNameString(type));
    }

    @TypeConverter
    @Nullable
    public static String fromServiceType(ServiceType type) {
        return (type == null ? null : type.name());
    }

}
