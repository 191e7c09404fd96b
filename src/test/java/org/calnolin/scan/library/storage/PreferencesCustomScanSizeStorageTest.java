/*
 * Saves two custom page sizes, then opens a second PreferencesCustomScanSizeStorage on the same
 * application to check that both were stored, that one can be fetched by UUID and that it can be
 * removed.
 */
package org.calnolin.scan.library.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import org.calnolin.scan.library.shared.models.common.PageSize;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreferencesCustomScanSizeStorageTest {

    @Test
    public void customPageSizesAreStoredListedByNameAndRemoved() {
        CustomPageSize a5 = new CustomPageSize(UUID.randomUUID(), PageSize.getPageSizeA5());
        CustomPageSize a4 = new CustomPageSize(UUID.randomUUID(), PageSize.getPageSizeA4());
        PreferencesCustomScanSizeStorage storage = new PreferencesCustomScanSizeStorage(RuntimeEnvironment.getApplication());
        storage.save(a5);
        storage.save(a4);

        PreferencesCustomScanSizeStorage reopened = new PreferencesCustomScanSizeStorage(RuntimeEnvironment.getApplication());
        // A5 was saved first but A4 is listed first, so the listing is not in save order.
        assertEquals(Arrays.asList(a4, a5), reopened.retrieveAll());
        assertEquals(a4, reopened.get(a4.getUuid()));
        // remove reports true for a stored UUID, and only that entry goes.
        assertTrue(reopened.remove(a4.getUuid()));
        assertEquals(Collections.singletonList(a5), reopened.retrieveAll());
    }
}
