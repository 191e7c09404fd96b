/*
 * Merges three scanner sections into one list, each preceded by a header: favorites, then manually
 * added, then discovered, registered as six adapters in that order. All three sections share one
 * interaction listener. Most calls go to all three sections, and each section acts only on
 * scanners it holds. updateOrAddItem picks the section for a scanner and starts its status polling
 * once, recording it in mStatusCheckings. changedFavoriteEnable moves a scanner between the
 * favorite and discovered sections.
 */
package org.calnolin.scan.application.adapters;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.calnolin.scan.application.R;
import org.calnolin.scan.library.shared.models.ScannerInformation.ScannerInformation;
import org.calnolin.scan.library.shared.models.ScannerStatus;
import org.calnolin.scan.library.shared.models.scanner.Scanner;
import org.calnolin.scan.library.storage.ScannerStorage;

public class ScannersMergeRecyclerAdapter<T extends RecyclerView.Adapter> extends MergeRecyclerAdapter<T> {

    private FavoriteScannerRecyclerViewAdapter mFavoriteAdapter;
    private ManualScannerRecyclerViewAdapter mAddedAdapter;
    private ScannerRecyclerViewAdapter mDiscoveredAdapter;

    private SectionHeaderRecyclerViewAdapter mDiscoveredHeaderAdapter;
    private SectionHeaderRecyclerViewAdapter mAddedHeaderAdapter;
    private SectionHeaderRecyclerViewAdapter mFavoriteHeaderAdapter;

    private ScannerStorage mScannerStorage;

    /**
     * Scanners that already have a poller in some section, matched by equality. The stored
     * instance also records the host that polling was set up for.
     */
    private List<Scanner> mStatusCheckings = new ArrayList<>();

    public ScannersMergeRecyclerAdapter(Context context,
                                        ScannerStorage scannerStorage,
                                        ScannerRecyclerViewAdapter.OnListItemInteractionListener listener) {
        mScannerStorage = scannerStorage;

        mDiscoveredAdapter = new ScannerRecyclerViewAdapter(context);
        mDiscoveredAdapter.setItemInteractionListener(listener);

        mFavoriteAdapter = new FavoriteScannerRecyclerViewAdapter(context);
        mFavoriteAdapter.setItemInteractionListener(listener);

        mAddedAdapter = new ManualScannerRecyclerViewAdapter(context);
        mAddedAdapter.setItemInteractionListener(listener);

        // Each header watches only its own section, so it disappears while that section is empty.
        mFavoriteHeaderAdapter = new SectionHeaderRecyclerViewAdapter<>(context, R.string.section_title_favorite, Collections.singletonList(mFavoriteAdapter));
        mAddedHeaderAdapter = new SectionHeaderRecyclerViewAdapter<>(context, R.string.section_title_added, Collections.singletonList(mAddedAdapter));
        mDiscoveredHeaderAdapter = new SectionHeaderRecyclerViewAdapter<>(context, R.string.section_title_discovered, Collections.singletonList(mDiscoveredAdapter));

        addAdapter((T) mFavoriteHeaderAdapter);
        addAdapter((T) mFavoriteAdapter);
        addAdapter((T) mAddedHeaderAdapter);
        addAdapter((T) mAddedAdapter);
        addAdapter((T) mDiscoveredHeaderAdapter);
        addAdapter((T) mDiscoveredAdapter);
    }

    /**
     * Clearing the sections also stops their pollers and cancels their calls. The tracking list is
     * reset so that later adds start fresh pollers.
     */
    public void clear() {
        mDiscoveredAdapter.clear();
        mFavoriteAdapter.clear();
        mAddedAdapter.clear();

        mStatusCheckings.clear();
    }

    public void stopScannerStatusCheckers() {
        mDiscoveredAdapter.stopScannerStatusCheckers();
        mFavoriteAdapter.stopScannerStatusCheckers();
        mAddedAdapter.stopScannerStatusCheckers();
    }

    public void cancelCalls() {
        mDiscoveredAdapter.cancelCalls();
        mFavoriteAdapter.cancelCalls();
        mAddedAdapter.cancelCalls();
    }

    public void removeItem(String scannerId) {
        mDiscoveredAdapter.removeItem(scannerId);
        mFavoriteAdapter.removeItem(scannerId);
        mAddedAdapter.removeItem(scannerId);
    }

    public void updateOrAddItem(Scanner scanner, boolean isFavorite) {
        int existingIndex = mStatusCheckings.indexOf(scanner);

        // Manual scanners get a poller the first time they are seen and are never restarted here,
        // even if their host changes.
        if (scanner.isManual()) {
            mAddedAdapter.updateOrAddItem(scanner, isFavorite);
            if (existingIndex == -1) {
                mAddedAdapter.setupScannerStatusUpdate(scanner, mScannerStorage);
                mStatusCheckings.add(scanner);
            }
        } else {
            if (isFavorite) {
                mFavoriteAdapter.updateOrAddItem(scanner, isFavorite);
                mAddedAdapter.updateIfNeeded(scanner);
                if (existingIndex == -1) {
                    mFavoriteAdapter.setupScannerStatusUpdate(scanner, mScannerStorage);
                    mStatusCheckings.add(scanner);
                } else {
                    if (scanner.getHostOrIpaddress() != null
                            && !scanner.getHostOrIpaddress().equals(mStatusCheckings.get(existingIndex).getHostOrIpaddress())) {
                        stopScannerStatusUpdate(scanner);
                        mFavoriteAdapter.setupScannerStatusUpdate(scanner, mScannerStorage);
                        mStatusCheckings.set(existingIndex, scanner);
                    }
                }
            } else {
                mDiscoveredAdapter.updateOrAddItem(scanner, isFavorite);
                mAddedAdapter.updateIfNeeded(scanner);
                if (existingIndex == -1) {
                    mDiscoveredAdapter.setupScannerStatusUpdate(scanner, mScannerStorage);
                    mStatusCheckings.add(scanner);
                } else {
                    if (scanner.getHostOrIpaddress() != null
                            && !scanner.getHostOrIpaddress().equals(mStatusCheckings.get(existingIndex).getHostOrIpaddress())) {
                        stopScannerStatusUpdate(scanner);
                        mDiscoveredAdapter.setupScannerStatusUpdate(scanner, mScannerStorage);
                        mStatusCheckings.set(existingIndex, scanner);
                    }
                }
            }
        }
    }

    /**
     * Only the section that holds a poller for the scanner acts; the others return because the key
     * is absent.
     */
    private void stopScannerStatusUpdate(Scanner scanner) {
        mDiscoveredAdapter.stopScannerStatusUpdate(scanner);
        mFavoriteAdapter.stopScannerStatusUpdate(scanner);
        mAddedAdapter.stopScannerStatusUpdate(scanner);
    }

    /**
     * A scanner counts as a favorite exactly when the favorite section holds it.
     */
    public boolean isFavorite(Scanner scanner) {
        return mFavoriteAdapter.exists(scanner);
    }

    /**
     * The scanner is added to the target section first and its last status is copied from the
     * source section before it is removed there; removing first would lose that status. The
     * running poller stays registered in the source section.
     */
    public void changedFavoriteEnable(Scanner scanner, boolean isChecked) {
        if (isChecked) {
            mFavoriteAdapter.updateOrAddItem(scanner, isChecked);
            mFavoriteAdapter.updateStatus(scanner, mDiscoveredAdapter.getScannerStatus(scanner));
            mDiscoveredAdapter.removeItem(scanner.getId());
        } else {
            mDiscoveredAdapter.updateOrAddItem(scanner, isChecked);
            mDiscoveredAdapter.updateStatus(scanner, mFavoriteAdapter.getScannerStatus(scanner));
            mFavoriteAdapter.removeItem(scanner.getId());
        }
    }

    /**
     * Each section stores the status only if it holds the scanner, so the section that shows it
     * gets the update.
     */
    public void updateStatus(Scanner scanner, ScannerStatus scannerStatus) {
        mDiscoveredAdapter.updateStatus(scanner, scannerStatus);
        mFavoriteAdapter.updateStatus(scanner, scannerStatus);
        mAddedAdapter.updateStatus(scanner, scannerStatus);
    }

    public void updateScannerInformation(Scanner scanner, ScannerInformation scannerInformation) {
        mDiscoveredAdapter.updateScannerInformation(scanner, scannerInformation);
        mFavoriteAdapter.updateScannerInformation(scanner, scannerInformation);
        mAddedAdapter.updateScannerInformation(scanner, scannerInformation);
    }

}
