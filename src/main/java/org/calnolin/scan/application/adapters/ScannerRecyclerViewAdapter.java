/*
 * Backs one scanner section of a list: an ordered list of scanners plus a status and a favorite
 * flag per scanner, bound to rows that show name, model, a coloured status dot, a status line and
 * an image. Clicks, long clicks and favorite toggles go to an OnListItemInteractionListener.
 * setupScannerStatusUpdate finds credentials, builds a ScanService and a ScannerStatusUpdateTask,
 * and sends each polled status to the listener's onStatusUpdate. updateStatus is the method that
 * stores a status and redraws. Every data change ends in notifyDataChanged, and services and
 * pollers stay in maps keyed by Scanner until stopScannerStatusCheckers, cancelCalls,
 * stopScannerStatusUpdate or clear removes them.
 */
package org.calnolin.scan.application.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.calnolin.scan.application.R;
import org.calnolin.scan.application.ScannerStatusUpdateTask;
import org.calnolin.scan.application.databinding.FragmentScannerBinding;
import org.calnolin.scan.application.helpers.PreferencesUtility;
import org.calnolin.scan.application.helpers.Utils;
import org.calnolin.scan.application.helpers.authentication.FindAuthenticationCredentialsExecutors;
import org.calnolin.scan.application.helpers.imageloader.GlideApp;
import org.calnolin.scan.application.helpers.imageloader.GlideRequest;
import org.calnolin.scan.library.shared.ScanService;
import org.calnolin.scan.library.shared.helpers.ScanServiceProvider;
import org.calnolin.scan.library.shared.models.ScannerInformation.ScannerInformation;
import org.calnolin.scan.library.shared.models.ScannerStatus;
import org.calnolin.scan.library.shared.models.scanner.Scanner;
import org.calnolin.scan.library.shared.support.ServiceType;
import org.calnolin.scan.library.storage.ScannerStorage;

import timber.log.Timber;

public class ScannerRecyclerViewAdapter extends RecyclerView.Adapter<ScannerRecyclerViewAdapter.ViewHolder> {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final List<Scanner> mScanners = new ArrayList<>();
    /**
     * A scanner with no entry reads as null here, and that null goes straight to Utils for the dot
     * colour and the status text.
     */
    private final Map<Scanner, ScannerStatus> mScannerStatuses = new HashMap<>();
    /**
     * Read with auto-unboxing when the favorite checkbox is bound, so every scanner whose row
     * shows the checkbox needs an entry; updateOrAddItem always writes one.
     */
    private final Map<Scanner, Boolean> mFavorites = new HashMap<>();
    private OnListItemInteractionListener mListener;
    /**
     * Filled only inside the credential callback of setupScannerStatusUpdate, so an entry exists
     * only after that callback has run.
     */
    private Map<Scanner, ScannerStatusUpdateTask> mScannerStatusCheckers;
    /**
     * Holds the services created for polling so that cancelCalls can reach their outstanding
     * calls.
     */
    private Map<Scanner, ScanService> mScanServices;

    public ScannerRecyclerViewAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mScannerStatusCheckers = new HashMap<>();
        mScanServices = new HashMap<>();
    }

    /**
     * Stops and forgets every poller, but leaves their services in mScanServices; cancelCalls
     * releases those, which is why clear calls both.
     */
    public void stopScannerStatusCheckers() {
        if (mScannerStatusCheckers.isEmpty()) {
            return;
        }

        for (Scanner key : mScannerStatusCheckers.keySet()) {
            ScannerStatusUpdateTask scannerStatusUpdateTask = mScannerStatusCheckers.get(key);
            if (scannerStatusUpdateTask != null) {
                scannerStatusUpdateTask.stopUpdates();
            }
        }
        mScannerStatusCheckers.clear();
    }

    public void cancelCalls() {
        if (mScanServices.isEmpty()) {
            return;
        }

        for (Scanner key : mScanServices.keySet()) {
            ScanService scanService = mScanServices.get(key);
            if (scanService != null) {
                scanService.cancelCalls();
            }
        }
        mScanServices.clear();
    }

    public void setItemInteractionListener(OnListItemInteractionListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToParent is false because RecyclerView attaches the row itself.
        FragmentScannerBinding binding = FragmentScannerBinding.inflate(mInflater, parent, false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The click lambdas read holder.scanner when they run, so storing the bound scanner on the
        // holder keeps them pointed at the current row's scanner.
        final Scanner scanner = mScanners.get(position);

        holder.scanner = scanner;
        holder.binding.deviceName.setText(scanner.getName());

        ScannerInformation scannerInformation = scanner.getScannerInformation();

        // The model line appears only when it adds something: information exists, its make and
        // model is non-empty, and it differs from the name. For example, name "Office" with model
        // "X 100" shows both lines, while a name equal to the model hides the second line.
        if (scannerInformation != null && !TextUtils.isEmpty(scannerInformation.getMakeAndModel()) && !scanner.getName().equals(scannerInformation.getMakeAndModel())) {
            holder.binding.deviceType.setVisibility(View.VISIBLE);
            holder.binding.deviceType.setText(scannerInformation.getMakeAndModel());
        } else {
            holder.binding.deviceType.setVisibility(View.GONE);
        }

        ScannerStatus scannerStatus = mScannerStatuses.get(scanner);
        // The cast requires the indicator's background to be a GradientDrawable, and setColor
        // changes that drawable in place.
        GradientDrawable d = (GradientDrawable) holder.binding.deviceStatusIndicator.getBackground();
        d.setColor(Utils.getStateColor(mContext, scannerStatus));

        // An unconnected Wi-Fi Direct scanner shows a fixed message instead of its status text,
        // but the dot colour still follows the stored status.
        if (scanner.isWiFiDirectDevice() && !scanner.isConnectedWiFiDirect()) {
            holder.binding.deviceStatus.setText(R.string.wifi_direct_not_connected);
        } else {
            holder.binding.deviceStatus.setText(Utils.buildScannerStatus(mContext, scannerStatus));
        }

        // Candidate images come from the connection setting of the scanner's currently selected
        // service type.
        List<String> representationPaths = holder.scanner.getConnectionSetting(holder.scanner.getSelectedServiceType()).getRepresentationPaths();

        Timber.i("Trying to load any of the following images [%s] for scanner %s", representationPaths, scanner.getMakeAndModel());
        buildGlideLoader(mContext, representationPaths, holder.binding.scannerRepresentationImage);

        // Click listeners are set again on every bind and cleared in onViewRecycled.
        holder.binding.scannerListItemContainer.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onListItemInteraction(holder.scanner);
            }
        });

        holder.binding.scannerListItemContainer.setOnLongClickListener(v -> {
            if (mListener != null) {
                mListener.onListItemLongClick(holder.scanner);
            }
            // Returning false leaves the long click unconsumed, so Android still opens the context
            // menu that the ViewHolder registers.
            return false;
        });

        // When a checkbox listener from an earlier bind is still attached, setChecked makes it
        // fire with the new holder.scanner. The flag comparison below then finds no difference, so
        // only a real user toggle reaches onChangedFavoriteEnable.
        if ((holder.binding.favoriteCheckBox.getVisibility() == View.VISIBLE)) {
            holder.binding.favoriteCheckBox.setChecked(mFavorites.get(holder.scanner));
            holder.binding.favoriteCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if ((mListener != null) && mFavorites.get(holder.scanner) != isChecked) {
                    mListener.onChangedFavoriteEnable(holder.scanner, isChecked);
                }
            });
        }
    }

    /**
     * Paths are tried from last to first, ending with the generic drawable. For [a, b] the loop
     * builds load(b), which falls back to load(a), which falls back to generic_scanner. An empty
     * list loads the generic drawable directly.
     */
    private void buildGlideLoader(Context context, List<String> representationPaths, ImageView target) {
        GlideRequest<Drawable> glideRequest = GlideApp.with(context).load(R.drawable.generic_scanner);

        // Each path falls back to the previously built request on error, ending with the generic image
        for (String representationPath : representationPaths) {
            glideRequest = GlideApp.with(context).load(representationPath)
                    .error(glideRequest);
        }

        glideRequest
                .fitCenter()
                .into(target);
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);

        // Removing the lambdas means a recycled row keeps no click handlers until it is bound
        // again.
        holder.binding.scannerListItemContainer.setOnClickListener(null);
        holder.binding.scannerListItemContainer.setOnLongClickListener(null);
    }

    @Override
    public int getItemCount() {
        return mScanners.size();
    }

    /**
     * Removes only the first scanner whose id matches, along with its status and favorite flag; an
     * unknown id changes nothing. Any poller or service for that scanner stays in its map.
     */
    public void removeItem(String scannerId) {
        for (int i = 0; i < mScanners.size(); ++i) {
            Scanner scanner = mScanners.get(i);
            if (scanner.getId().equals(scannerId)) {
                mScanners.remove(i);
                mScannerStatuses.remove(scanner);
                mFavorites.remove(scanner);
                notifyDataChanged();
                notifyItemRangeChanged(i, mScanners.size() - 1);
                break;
            }
        }
    }

    public void clear() {
        // Pollers and calls are stopped before the lists are emptied, and one full refresh
        // follows.
        stopScannerStatusCheckers();
        cancelCalls();

        mScanners.clear();
        mScannerStatuses.clear();
        mFavorites.clear();
        notifyDataChanged();
    }

    /**
     * Matching uses Scanner equality, so an equal but newer instance replaces the stored one at
     * the same position. For an existing entry, only a name change triggers a redraw; a new
     * favorite flag otherwise shows on the next bind.
     */
    public void updateOrAddItem(Scanner scanner, boolean isFavorite) {
        int existingIndex = mScanners.indexOf(scanner);

        if (existingIndex == -1) {
            mScanners.add(scanner);
            mFavorites.put(scanner, isFavorite);
            notifyDataChanged();
        } else {
            Scanner previousScanner = mScanners.set(existingIndex, scanner);
            mFavorites.put(scanner, isFavorite);
            if (!scanner.getName().equals(previousScanner.getName())) {
                notifyDataChanged();
            }
        }
    }

    public void updateStatus(Scanner scanner, ScannerStatus scannerStatus) {
        int index = mScanners.indexOf(scanner);
        // Scanners outside this section are ignored, which lets callers send one status to several
        // sections.
        if (index == -1) {
            mScannerStatuses.remove(scanner);
            return;
        }

        // Redraws only on a real change. A null status over an absent or null entry returns, and
        // so does a status equal to the stored one. A stored status followed by null is saved as
        // null and redrawn.
        if (scannerStatus == null && mScannerStatuses.get(scanner) == null) {
            return;
        }

        if ((scannerStatus != null) && scannerStatus.equals(mScannerStatuses.get(scanner))) {
            return;
        }

        mScannerStatuses.put(scanner, scannerStatus);
        notifyDataChanged();
    }

    /**
     * Information is filled in only once; a scanner that already has information keeps it. The
     * stored instance is the one changed, and it may be a different object that is merely equal to
     * the argument.
     */
    public void updateScannerInformation(Scanner scanner, ScannerInformation scannerInformation) {
        int index = mScanners.indexOf(scanner);

        if (index == -1) {
            return;
        }

        Scanner cachedScanner = mScanners.get(index);

        if (cachedScanner.getScannerInformation() != null) {
            return;
        }

        cachedScanner.setScannerInformation(scannerInformation);
        notifyDataChanged();
    }

    /**
     * The listener is dereferenced without a check, so setItemInteractionListener must be called
     * before any change to the data.
     */
    public void notifyDataChanged() {
        notifyDataSetChanged();
        mListener.onDataChanged();
    }

    public void setupScannerStatusUpdate(@NonNull Scanner scanner, ScannerStorage scannerStorage) {
        boolean useAlwaysSecure = PreferencesUtility.useAlwaysSecure(mContext);
        ServiceType serviceType;

        // The selected service type is used when it is valid under the always-secure preference;
        // otherwise the scanner is asked for a supported type. If neither exists, the method logs
        // and starts nothing.
        if (scanner.isSelectedServiceTypeValid(useAlwaysSecure)) {
            serviceType = scanner.getSelectedServiceType();
        } else {
            serviceType = scanner.getSupportedServiceType(useAlwaysSecure);
        }

        if (serviceType == null) {
            Timber.e("onBindViewHolder.mCurrentlyUsedServiceType.error.null.scanner!.");
            return;
        }

        // Copied into an effectively final local so the lambda can capture it.
        ServiceType currentlyUsedServiceType = serviceType;

        // The service and poller are created and stored only when the credential callback runs,
        // not when this method returns.
        new FindAuthenticationCredentialsExecutors(scannerStorage).setFinishedCallback(credentials -> {
            try {
                ScanService scanService = ScanServiceProvider.createService(scanner, currentlyUsedServiceType, credentials);
                mScanServices.put(scanner, scanService);
                // Each polled status goes to the listener, not into mScannerStatuses; it reaches
                // this adapter only through updateStatus.
                ScannerStatusUpdateTask scannerStatusUpdateTask = new ScannerStatusUpdateTask(scanService, scannerStatus -> {
                    mListener.onStatusUpdate(scanner, scannerStatus);
                });
                scannerStatusUpdateTask.startUpdates();
                mScannerStatusCheckers.put(scanner, scannerStatusUpdateTask);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).execute(scanner.getId());
    }

    /**
     * Stops the poller and drops both the poller and its service for one scanner; the service is
     * removed without cancelCalls being called on it. It does nothing if no poller has been
     * registered yet.
     */
    public void stopScannerStatusUpdate(Scanner scanner) {
        if (!mScannerStatusCheckers.containsKey(scanner)) {
            return;
        }

        mScannerStatusCheckers.get(scanner).stopUpdates();
        mScannerStatusCheckers.remove(scanner);
        mScanServices.remove(scanner);
    }

    public List<Scanner> getScanners() {
        // Returns the live backing list, so changes made through it skip every notification.
        return mScanners;
    }

    public boolean exists(Scanner scanner) {
        // Membership is decided by Scanner equality, the same rule the maps and indexOf use.
        return mScanners.indexOf(scanner) != -1;
    }

    public ScannerStatus getScannerStatus(Scanner scanner) {
        return mScannerStatuses.get(scanner);
    }


    /**
     * Callbacks for row clicks, long clicks, favorite toggles, polled statuses and any change to
     * the data.
     */
    public interface OnListItemInteractionListener {
        void onListItemInteraction(Scanner scanner);

        void onListItemLongClick(Scanner scanner);

        void onStatusUpdate(Scanner scanner, ScannerStatus scannerStatus);

        void onChangedFavoriteEnable(Scanner scanner, boolean isChecked);

        void onDataChanged();
    }

    /**
     * Registers itself on the row container as the context-menu creator and adds one entry, which
     * Android reports under the id R.id.remove_scanner_menu.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {

        FragmentScannerBinding binding;
        Scanner scanner;

        ViewHolder(FragmentScannerBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            this.binding.scannerListItemContainer.setOnCreateContextMenuListener(this);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + binding.deviceName.getText() + "'";
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
            menu.add(0, R.id.remove_scanner_menu, 0, R.string.remove_scanner);
        }
    }
}
