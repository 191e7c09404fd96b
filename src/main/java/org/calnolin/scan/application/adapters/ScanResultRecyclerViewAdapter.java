/*
 * Shows scan-result files in a RecyclerView with a checkbox on each row, and keeps the checked
 * files in a set in which every added file starts out selected. Binding a row sets its checkbox
 * from that set and reports the selected count through an optional callback. Row clicks and rename
 * taps are passed on by position to the interaction listener, which must be set before rows are
 * tapped. In picker mode without multiple selection, the checkboxes are hidden.
 */
package org.calnolin.scan.application.adapters;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.calnolin.scan.application.databinding.ScanResultFieldBinding;
import org.calnolin.scan.application.helpers.ImageUtils;
import org.calnolin.scan.library.shared.java8.Action1;

public class ScanResultRecyclerViewAdapter extends RecyclerView.Adapter<ScanResultRecyclerViewAdapter.ViewHolder> {

    private final List<File> mValues = new ArrayList<>();
    /**
     * The checked subset of mValues; files join it as they are added and leave it only through
     * unchecking, replacement or clearing.
     */
    private final Set<File> mSelectedValues = new HashSet<>();
    private final Context mContext;
    /**
     * Together with the next flag, decides whether checkboxes are shown.
     */
    private final boolean mIsPickerMode;
    private final boolean mAllowMultipleInPickerMode;
    private Action1<Integer> mOnNumberOfSelectedItemsChanged;
    private OnListItemInteractionListener mListener;

    public ScanResultRecyclerViewAdapter(Context context, boolean isPickerMode, boolean allowMultipleInPickerMode) {
        mContext = context;
        mIsPickerMode = isPickerMode;
        mAllowMultipleInPickerMode = allowMultipleInPickerMode;
    }

    public void addItems(Object[] items) {
        for (Object item : items) {
            // Each cast throws ClassCastException for an element that is not a File; every added
            // file starts out selected.
            mValues.add((File) item);
            mSelectedValues.add((File) item);
        }
    }


    // Replaces the current list with the given files and selects all of them
    public void addNewListItems(Object[] items) {
        mValues.clear();
        mSelectedValues.clear();
        for (Object item : items) {
            mValues.add((File) item);
            mSelectedValues.add((File) item);
        }
    }

    public void replaceItem(int pos, File item) {

        // Selection follows the slot: if the old file was checked, the new file takes its place in
        // the set.
        File old = mValues.remove(pos);
        mValues.add(pos, item);

        if (mSelectedValues.contains(old)) {
            mSelectedValues.remove(old);
            mSelectedValues.add(item);
        }

        notifyItemChanged(pos);
    }

    public void clear() {
        mValues.clear();
        mSelectedValues.clear();
    }

    public File getItem(int position) {
        return mValues.get(position);
    }


    public Set<File> getSelectedItems() {
        // Returns the live set, so changes made by the caller alter the selection directly.
        return mSelectedValues;
    }

    public void setItemInteractionListener(OnListItemInteractionListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ScanResultFieldBinding binding = ScanResultFieldBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final File file = mValues.get(position);
        holder.binding.fileName.setText(file.getName());
        holder.binding.fileSize.setText(Formatter.formatShortFileSize(mContext, file.length()));
        holder.binding.fileCheckbox.setChecked(mSelectedValues.contains(file));
        // Re-applying the bound state fires the count callback on every bind, which keeps any
        // counter in step.
        handleCheckChange(file, holder.binding.fileCheckbox.isChecked());

        if (mIsPickerMode && !mAllowMultipleInPickerMode) {
            // Single-pick picker mode hides the checkbox, so a row is chosen through the item
            // click instead.
            holder.binding.fileCheckbox.setVisibility(View.GONE);
        }

        ImageUtils.loadPreview(file, holder.binding.filePreview,mContext);
        // The listener receives the position captured at bind time; a null listener throws
        // NullPointerException on click.
        holder.itemView.setOnClickListener(view -> mListener.onItemClicked(position));
        holder.binding.fileCheckbox.setOnClickListener(view -> {
            // The checkbox has already toggled when this runs, so its new state is the one
            // recorded.
            handleCheckChange(file, holder.binding.fileCheckbox.isChecked());
        });
        holder.binding.renameFile.setOnClickListener(view -> mListener.onRenameFile(position));
    }

    private void handleCheckChange(File file, boolean isChecked) {
        if (isChecked) mSelectedValues.add(file);
        else mSelectedValues.remove(file);

        if (mOnNumberOfSelectedItemsChanged != null) {
            // Reports the set size after the change; for example, unchecking one of three selected
            // files reports 2.
            mOnNumberOfSelectedItemsChanged.call(mSelectedValues.size());
        }
    }

    public void selectAll() {
        mSelectedValues.addAll(mValues);

        if (mOnNumberOfSelectedItemsChanged != null) {
            mOnNumberOfSelectedItemsChanged.call(mSelectedValues.size());
        }

        // Every row is redrawn because any checkbox may have changed.
        notifyDataSetChanged();
    }

    public void deselectAll() {
        mSelectedValues.clear();

        if (mOnNumberOfSelectedItemsChanged != null) {
            // Reports 0 after clearing.
            mOnNumberOfSelectedItemsChanged.call(mSelectedValues.size());
        }

        notifyDataSetChanged();
    }

    public void onNumberOfSelectedItemsChanged(Action1<Integer> action) {
        mOnNumberOfSelectedItemsChanged = action;
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public interface OnListItemInteractionListener {
        void onItemClicked(int position);

        void onRenameFile(int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ScanResultFieldBinding binding;

        ViewHolder(ScanResultFieldBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
