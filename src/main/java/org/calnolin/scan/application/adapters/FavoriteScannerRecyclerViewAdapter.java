/*
 * Variant of the scanner list for favorites: manual scanners are never added, and the rows are
 * ordered by favorite index each time the data is refreshed.
 */
package org.calnolin.scan.application.adapters;

import android.content.Context;

import java.util.Collections;

import org.calnolin.scan.library.shared.models.scanner.Scanner;

public class FavoriteScannerRecyclerViewAdapter extends ScannerRecyclerViewAdapter {


    public FavoriteScannerRecyclerViewAdapter(Context context) {
        super(context);
    }


    @Override
    public void updateOrAddItem(Scanner scanner, boolean isFavorite) {
        // Don't show manually added scanner to favorites
        if (scanner.isManual()) {
            return;
        }

        super.updateOrAddItem(scanner, isFavorite);
    }


    @Override
    public void notifyDataChanged() {

        // Sort by favorite index
        Collections.sort(getScanners(), Scanner.FAVORITE_INDEX_COMPARATOR);

        // Sorting happens before the base refresh so the rows redraw in the new order.
        super.notifyDataChanged();
    }
}
