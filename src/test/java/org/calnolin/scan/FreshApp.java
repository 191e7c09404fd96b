package org.calnolin.scan;

import org.calnolin.scan.application.helpers.PreferencesUtility;
import org.calnolin.scan.library.storage.database.DatabaseStorage;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: the app keeps its preferences and its database in static fields, which outlive Robolectric's
 * application of one test. A test that starts screens calls forget() first, as a new process would start.
 */
public final class FreshApp
{
    public static void forget()
    {
        DatabaseStorage storage = ReflectionHelpers.getStaticField(DatabaseStorage.class, "INSTANCE");
        if (storage != null)
        {
            storage.close();
        }
        ReflectionHelpers.setStaticField(DatabaseStorage.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(PreferencesUtility.class, "mSharedPreferences", null);
    }
}
