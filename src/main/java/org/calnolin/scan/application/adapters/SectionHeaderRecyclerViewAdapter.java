/*
 * Shows one title row for a section, present only while the adapters it watches hold at least one
 * item. The title is fixed at construction, either given directly or resolved from a string
 * resource.
 */
package org.calnolin.scan.application.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.calnolin.scan.application.databinding.FragmentScannerSectionHeaderBinding;

public class SectionHeaderRecyclerViewAdapter<T> extends RecyclerView.Adapter<SectionHeaderRecyclerViewAdapter.ViewHolder> {

    private final Context mContext;
    private final String mTitle;
    /**
     * Watched adapters, whose counts are read each time RecyclerView asks for this header's item
     * count.
     */
    private final List<T> mAdapters;

    public SectionHeaderRecyclerViewAdapter(Context context, String title, List<T> adapters) {
        mContext = context;
        mTitle = title;
        mAdapters = adapters;
    }

    public SectionHeaderRecyclerViewAdapter(Context context, int titleResourceId, List<T> adapters) {
        mContext = context;
        mTitle = mContext.getString(titleResourceId);
        mAdapters = adapters;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FragmentScannerSectionHeaderBinding binding = FragmentScannerSectionHeaderBinding.inflate(LayoutInflater.from(mContext), parent, false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // The position is ignored because this adapter has at most one row.
        holder.binding.sectionHeaderTitle.setText(mTitle);
    }

    @Override
    public int getItemCount() {
        return getItemCountAllAdapter() > 0 ? 1 : 0;
    }

    /**
     * Adds up the counts of watched adapters that are ScannerRecyclerViewAdapter or
     * SavedFilesRecyclerViewAdapter. Any other type counts as zero, so a header that watches only
     * such adapters never appears.
     */
    private int getItemCountAllAdapter() {
        int allItemCount = 0;

        for (T a : mAdapters) {
            int size = 0;

            if (a instanceof ScannerRecyclerViewAdapter) {
                size = ((ScannerRecyclerViewAdapter) a).getItemCount();
            } else if (a instanceof SavedFilesRecyclerViewAdapter) {
                size = ((SavedFilesRecyclerViewAdapter) a).getItemCount();
            } else {
                continue;
            }

            allItemCount += size;
        }

        return allItemCount;
    }

    public String getTitle() {
        return mTitle;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        FragmentScannerSectionHeaderBinding binding;

        ViewHolder(FragmentScannerSectionHeaderBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
