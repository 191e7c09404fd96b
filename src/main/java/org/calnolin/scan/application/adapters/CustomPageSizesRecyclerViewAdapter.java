/*
 * Shows a user's custom page sizes as a list, each row with its formatted name plus edit and
 * delete buttons that report the row position to a CustomPageSizesAdapterClickListener. The
 * adapter owns a private list that the caller fills, trims and replaces through the mutator
 * methods. The caller reads entries back by position through getCustomPageSize, so a click
 * position can be turned into the stored entry. None of the mutators notify RecyclerView, so the
 * caller must issue the matching notify call after each change.
 */
package org.calnolin.scan.application.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.calnolin.scan.application.databinding.CustomPageSizeItemBinding;
import org.calnolin.scan.application.helpers.Utils;
import org.calnolin.scan.library.shared.models.common.PageSize;
import org.calnolin.scan.library.storage.CustomPageSize;

public class CustomPageSizesRecyclerViewAdapter extends RecyclerView.Adapter<CustomPageSizesRecyclerViewAdapter.ViewHolder> {


    private final CustomPageSizesAdapterClickListener mListener;
    /**
     * Backing list in display order; every position passed to the accessors indexes directly into
     * it and is not range-checked.
     */
    private final List<CustomPageSize> mCustomPageSizes = new ArrayList<>();


    public CustomPageSizesRecyclerViewAdapter(CustomPageSizesAdapterClickListener listener) {
        mListener = listener;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CustomPageSizeItemBinding binding = CustomPageSizeItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new ViewHolder(binding);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PageSize pageSize = mCustomPageSizes.get(position).getPageSize();
        holder.binding.customPageSizeName.setText(Utils.formatPageSizeName(pageSize));
        // The position is read when the button is clicked, not captured at bind time, so it
        // follows later removals. It is RecyclerView.NO_POSITION (-1) if the row is no longer in
        // the adapter.
        holder.binding.editCustomPageSize.setOnClickListener(v -> mListener.editButtonClicked(holder.getAdapterPosition()));
        holder.binding.deleteCustomPageSize.setOnClickListener(v -> mListener.deleteButtonClicked(holder.getAdapterPosition()));
    }


    public void addCustomPageSizes(List<CustomPageSize> customPageSize) {
        mCustomPageSizes.addAll(customPageSize);
    }

    public void removeCustomPageSize(int position) {
        mCustomPageSizes.remove(position);
    }

    public void replaceCustomPageSize(int position, CustomPageSize customPageSize) {
        mCustomPageSizes.set(position, customPageSize);
    }


    public CustomPageSize getCustomPageSize(int position) {
        return mCustomPageSizes.get(position);
    }


    @Override
    public int getItemCount() {
        return mCustomPageSizes.size();
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        private CustomPageSizeItemBinding binding;
        ViewHolder(CustomPageSizeItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public interface CustomPageSizesAdapterClickListener {
        void editButtonClicked(int position);
        void deleteButtonClicked(int position);
    }
}
