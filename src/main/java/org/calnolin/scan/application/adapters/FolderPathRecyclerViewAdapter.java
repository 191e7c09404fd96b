/*
 * Draws a breadcrumb of folder names for moving through a directory tree, kept either as
 * java.io.File entries or as DocumentFile entries. goItem appends a level, backItemWithPosition
 * cuts the path back to a tapped level, and setFolders or setFoldersDF replace it wholesale; each
 * of these refreshes the whole list. Clicking a crumb reports its position and folder to the
 * OnItemSelectedListener. The two path lists are static, so every instance of the adapter shares
 * and edits the same path.
 */
package org.calnolin.scan.application.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.calnolin.scan.application.R;
import org.calnolin.scan.application.databinding.FolderPathFieldBinding;

public class FolderPathRecyclerViewAdapter extends RecyclerView.Adapter<FolderPathRecyclerViewAdapter.ViewHolder> {
    /**
     * Path as File entries, root first; getItemCount uses this list whenever it is non-empty.
     */
    private static final List<File> mFolders = new ArrayList<>();
    /**
     * Path as DocumentFile entries; counted only while the File path is empty.
     */
    private static final List<DocumentFile> mFoldersDF = new ArrayList<>();
    private Context mContext;
    private OnItemSelectedListener mListener;

    public FolderPathRecyclerViewAdapter(Context context, OnItemSelectedListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void goItem(File file){
        mFolders.add(file);
        notifyDataSetChanged();
    }

    public void goItem(DocumentFile file){
        mFoldersDF.add(file);
        notifyDataSetChanged();
    }

    public void backItemWithPosition(int position){
        if (mFolders.size() >= 1) {
            // Keeps entries 0 through position: with path A, B, C, D and position 1, C and D are
            // removed, leaving A, B.
            while (mFolders.size() > (position + 1)) {
                //removing last item from the list
                mFolders.remove(mFolders.size() - 1);
            }
        }
        if (mFoldersDF.size() >= 1) {
            // Same truncation for the DocumentFile path, applied independently of the File path.
            while (mFoldersDF.size() > (position + 1)) {
                //removing last item from the list
                mFoldersDF.remove(mFoldersDF.size() - 1);
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FolderPathFieldBinding binding = FolderPathFieldBinding.inflate(LayoutInflater.from(parent.getContext()),
                parent, false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        if (mFolders.size() >= 1) {
            String name = mFolders.get(position).getName();
            // Every crumb except the last gets a separator, so a path A, B, C reads as A > B > C.
            if (mFolders.size() > 1) {
                if (position < (mFolders.size() - 1)) {
                    name += " > ";
                }
            }

            // The last crumb is the current folder and gets the primary theme color, while the
            // others use the normal text color. Both branches set a color because rows are
            // recycled.
            if (position == (mFolders.size() - 1)) {
                holder.binding.folderPathFieldName.setTextColor(mContext.getResources().getColor(R.color.calnolin_theme_primary));
            } else {
                holder.binding.folderPathFieldName.setTextColor(mContext.getResources().getColor(R.color.calnolin_text_color));
            }

            holder.binding.folderPathFieldName.setText(name);

            holder.itemView.setOnClickListener(v -> {
                // Passes the position captured at bind time together with the folder at that
                // index.
                mListener.onItemFolderPathClicked(position, mFolders.get(position));
            });
        }

        // When both paths hold entries, this block runs after the File block, and its text, color
        // and click handler overwrite the File ones for the same row.
        if (mFoldersDF.size() >= 1) {
            String name = mFoldersDF.get(position).getName();
            if (mFoldersDF.size() > 1) {
                if (position < (mFoldersDF.size() - 1)) {
                    name += " > ";
                }
            }

            if (position == (mFoldersDF.size() - 1)) {
                holder.binding.folderPathFieldName.setTextColor(mContext.getResources().getColor(R.color.calnolin_theme_primary));
            } else {
                holder.binding.folderPathFieldName.setTextColor(mContext.getResources().getColor(R.color.calnolin_text_color));
            }

            holder.binding.folderPathFieldName.setText(name);

            holder.itemView.setOnClickListener(v -> {
                mListener.onItemFolderPathClickedDF(position, mFoldersDF.get(position));
            });
        }
    }

    @Override
    public int getItemCount() {
        if (mFolders.size() > 0) {
            return mFolders.size();
        } else if (mFoldersDF.size() > 0) {
            return mFoldersDF.size();
        } else {
            return 0;
        }
    }

    public void setFolders(List<File> folders) {
        mFolders.clear();
        mFolders.addAll(folders);
        notifyDataSetChanged();
    }

    public void setFoldersDF(List<DocumentFile> folders) {
        mFoldersDF.clear();
        mFoldersDF.addAll(folders);
        notifyDataSetChanged();
    }

    /**
     * Returns the shared static list itself, so changes made by the caller alter the displayed
     * path without a refresh.
     */
    public List<File> getFolders() {
        return mFolders;
    }

    public List<DocumentFile> getFoldersDF() {
        return mFoldersDF;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private FolderPathFieldBinding binding;

        ViewHolder(FolderPathFieldBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }


    public interface OnItemSelectedListener {
        void onItemFolderPathClicked(int position, File folderPath);
        void onItemFolderPathClickedDF(int position, DocumentFile folderPath);
    }

}
