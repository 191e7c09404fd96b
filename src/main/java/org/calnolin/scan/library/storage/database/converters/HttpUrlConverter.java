package org.calnolin.scan.library.storage.database.converters;

import androidx.room.TypeConverter;

import okhttp3.HttpUrl;

/**
 * Converts a HttpUrl from a database representation to model representation.
 */
public class HttpUrlConverter {
    @TypeConverter
    public static HttpUrl toHttpUrl(String url) {
        // HttpUrl.parse returns null for text that is not a valid http or https URL.
        return HttpUrl.parse(url);
    }

    @TypeConverter
    public static String fromHttpUrl(HttpUrl parsedUrl) {
        return parsedUrl.toString();
    }
}
