/*
 * Storage contract for custom page sizes keyed by their UUID: save, look up, remove and list them
 * all.
 */
package org.calnolin.scan.library.storage;

import java.util.List;
import java.util.UUID;

public interface CustomScanSizeStorage
{
    void save(CustomPageSize customPageSize);

    CustomPageSize get(UUID uuid);

    boolean remove(UUID uuid);

    List<CustomPageSize> retrieveAll();
}
