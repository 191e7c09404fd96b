/*
 * Variant of the scanner list for scanners the user added by hand: rows have no favorite checkbox,
 * and a scanner already listed is not added again. updateIfNeeded swaps in fresh details when a
 * listed scanner reports a different host.
 */
package org.calnolin.scan.application.adapters;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import org.calnolin.scan.library.shared.models.scanner.Scanner;

public class ManualScannerRecyclerViewAdapter extends ScannerRecyclerViewAdapter {

    public ManualScannerRecyclerViewAdapter(Context context) {
        super(context);
    }


    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        // Hide the favorite checkbox for manual scanners
        holder.binding.favoriteCheckBox.setVisibility(View.GONE);

        super.onBindViewHolder(holder, position);
    }


    @Override
    public void updateOrAddItem(Scanner scanner, boolean isFavorite) {
        // Don't add if it's already in manual scanners list
        int index = getScanners().indexOf(scanner);
        // Membership relies on Scanner's equals, so a match is skipped even if its details differ;
        // updateIfNeeded handles that case.
        if (index == -1) {
            super.updateOrAddItem(scanner, isFavorite);
        }
    }


    public void updateIfNeeded(Scanner scanner) {

        int oldScannerIndex = getScanners().indexOf(scanner);
        if (oldScannerIndex == -1) {
            return;
        }

        // Only a non-null host that differs from the listed one triggers a replacement; any other
        // difference is ignored.
        if (scanner.getHostOrIpaddress() != null && !scanner.getHostOrIpaddress().equals(getScanners().get(oldScannerIndex).getHostOrIpaddress())) {

            // The rebuilt entry keeps the listed scanner's id and name, takes the other fields
            // from the new one, and is forced to stay manual.
            Scanner replacement = new Scanner.Builder(getScanners().get(oldScannerIndex).getId(), getScanners().get(oldScannerIndex).getName())
                    .version(scanner.getProtocolVersion())
                    .calnolinCertifiedScan(scanner.getCalnolinCertifiedScan())
                    .manufacturer(scanner.getManufacturer())
                    .selectedServiceType(scanner.getSelectedServiceType())
                    .connectionSettings(scanner.getConnectionSettings())
                    .scannerInformation(scanner.getScannerInformation())
                    .makeAndModel(scanner.getMakeAndModel())
                    .favoriteIndex(scanner.getFavoriteIndex())
                    .manual(true)
                    .build();

            getScanners().set(oldScannerIndex, replacement);
            notifyDataSetChanged();
        }
    }
}
