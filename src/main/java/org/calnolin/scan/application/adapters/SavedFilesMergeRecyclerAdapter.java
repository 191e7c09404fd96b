/*
 * Combines section-header adapters and saved-file body adapters into one merged list, and passes
 * selection, deletion, favorite and counting calls on to the body adapters it holds. Each
 * operation comes in a java.io.File form and a DocumentFile form (the DF suffix), and both forms
 * work over the same inherited mAdapters list. Calls about one item are sent to a single body
 * adapter: folders go to the first entry, and files go to the entry placed directly after the
 * header whose title equals the file's date. Aggregate calls loop over the list, skip anything
 * that is not a SavedFilesRecyclerViewAdapter, and combine the results, so adapters must be added
 * with the folder adapter first and each header just before its body.
 */
package org.calnolin.scan.application.adapters;

import android.content.Context;
import android.view.View;

import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.calnolin.scan.application.helpers.Utils;

/**
 * T is the element type of the inherited adapter list; header and body adapters are cast to it
 * unchecked when they are added.
 */
public class SavedFilesMergeRecyclerAdapter <T extends RecyclerView.Adapter> extends MergeRecyclerAdapter<T> {

    /**
     * Used only to format a file's date when deciding which section the file belongs to.
     */
    private final Context mContext;

    public SavedFilesMergeRecyclerAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        // Adds nothing to the inherited count; header rows are counted along with file rows.
        return super.getItemCount();
    }

    public void addHeaderAdapter(SectionHeaderRecyclerViewAdapter adapter) {
        // The order of add calls sets the layout that date routing depends on, so a header must be
        // added immediately before its body adapter.
        addAdapter((T) adapter);
    }

    public void addBodyAdapter(SavedFilesRecyclerViewAdapter adapter) {
        addAdapter((T) adapter);
    }

    /**
     * Inserts at an index in the adapter list instead of appending; for date routing to find this
     * body, the matching header must sit at pos - 1.
     */
    public void addBodyAdapter(int pos,SavedFilesRecyclerViewAdapter adapter) {addAdapter(pos, (T) adapter);}

    public Set<File> getSelectedItems() {
        // A HashSet merges the selections of all body adapters, so a file reported by two sections
        // appears once.
        Set<File> files = new HashSet<>();
        for (LocalAdapter a : mAdapters) {
            if (a.mAdapter instanceof  SavedFilesRecyclerViewAdapter) {
                SavedFilesRecyclerViewAdapter adapter = (SavedFilesRecyclerViewAdapter) a.mAdapter;
                files.addAll(adapter.getSelectedItems());
            }
        }
        return files;
    }

    public Set<DocumentFile> getSelectedItemsDF() {
        Set<DocumentFile> files = new HashSet<>();
        for (LocalAdapter a : mAdapters) {
            if (a.mAdapter instanceof  SavedFilesRecyclerViewAdapter) {
                SavedFilesRecyclerViewAdapter adapter = (SavedFilesRecyclerViewAdapter) a.mAdapter;
                files.addAll(adapter.getSelectedItemsDF());
            }
        }
        return files;
    }

    public List<File> getDeletedItems() {
        // A list keeps the adapter order and any duplicates, unlike the selected-item sets.
        List<File> files = new ArrayList<>();
        for (LocalAdapter a : mAdapters) {
            if (a.mAdapter instanceof  SavedFilesRecyclerViewAdapter) {
                SavedFilesRecyclerViewAdapter adapter = (SavedFilesRecyclerViewAdapter) a.mAdapter;
                files.addAll(adapter.getDeletedFiles());
            }
        }
        return files;
    }

    public List<DocumentFile> getDeletedItemsDF() {
        List<DocumentFile> files = new ArrayList<>();
        for (LocalAdapter a : mAdapters) {
            if (a.mAdapter instanceof  SavedFilesRecyclerViewAdapter) {
                SavedFilesRecyclerViewAdapter adapter = (SavedFilesRecyclerViewAdapter) a.mAdapter;
                files.addAll(adapter.getDeletedFilesDF());
            }
        }
        return files;
    }

    public void handleCheckChange(File file, boolean isChecked) {
        // Sent to the section that holds the file; if no header title matches the file's date,
        // getBodyAdapter returns null.
        getBodyAdapter(file).handleCheckChange(file, isChecked);
    }

    public void handleCheckChangeDF(DocumentFile uriPath, boolean isChecked) {
        getBodyAdapterDF(uriPath).handleCheckChangeDF(uriPath, isChecked);
    }

    public void handleCheckChangeSingleChoice(File file, boolean isChecked) {
        // The owning adapter records the choice and is redrawn first; the loop then clears every
        // other body adapter, so only one item stays selected across all sections.
        getBodyAdapter(file).handleCheckChangeSingleChoice(file, isChecked);
        getBodyAdapter(file).notifyDataSetChanged();

        for (LocalAdapter a : mAdapters) {
            if (a.mAdapter instanceof SavedFilesRecyclerViewAdapter) {
                SavedFilesRecyclerViewAdapter adapter = (SavedFilesRecyclerViewAdapter) a.mAdapter;
                // Reference comparison against the owner, which is resolved again for each entry;
                // only the owner keeps its selection.
                if (adapter != getBodyAdapter(file)) {
                    adapter.deselectAll();
                }
            }
        }
    }

    public void handleCheckChangeSingleChoiceDF(DocumentFile file, boolean isChecked) {
        // Same single-choice flow as the File form, with the owner found by the DocumentFile's
        // date.
        getBodyAdapterDF(file).handleCheckChangeSingleChoiceDF(file, isChecked);
        getBodyAdapterDF(file).notifyDataSetChanged();

        for (LocalAdapter a : mAdapters) {
            if (a.mAdapter instanceof SavedFilesRecyclerViewAdapter) {
                SavedFilesRecyclerViewAdapter adapter = (SavedFilesRecyclerViewAdapter) a.mAdapter;
                if (adapter != getBodyAdapterDF(file)) {
                    adapter.deselectAll();
                }
            }
        }
    }

    public void replaceItem(int index, File file) {
        // index is passed on unchanged, so it must be the position inside the owning section, not
        // in the merged list.
        getBodyAdapter(file).replaceItem(index, file);
    }

    public void replaceItemDF(int index, DocumentFile uriPath) {
        getBodyAdapterDF(uriPath).replaceItemDF(index, uriPath);
    }

    private SavedFilesRecyclerViewAdapter getBodyAdapter(File file) {
        // Every folder is held by the first entry, so index 0 must be a
        // SavedFilesRecyclerViewAdapter or this cast throws ClassCastException.
        if (file.isDirectory()) {
            return (SavedFilesRecyclerViewAdapter) mAdapters.get(0).mAdapter;
        }

        SavedFilesRecyclerViewAdapter adapter = null;
        for (int i = 0; i < mAdapters.size(); i++) {
            LocalAdapter a = mAdapters.get(i);
            if (a.mAdapter instanceof SectionHeaderRecyclerViewAdapter) {
                // The file's date label is compared with each header title; for example, a file
                // whose date formats to the same text as the third header's title is sent to the
                // entry right after that header.
                String date = Utils.getDate(mContext, file);
                if (date.equals(((SectionHeaderRecyclerViewAdapter) a.mAdapter).getTitle())) {
                    // Pre-increment reads the entry that follows the matching header; the loop
                    // breaks at once, so the changed i is not used again.
                    adapter = (SavedFilesRecyclerViewAdapter) mAdapters.get(++i).mAdapter;
                    break;
                }
            }
        }
        // Null when no header title matches the file's date.
        return adapter;
    }

    private SavedFilesRecyclerViewAdapter getBodyAdapterDF(DocumentFile uriPath) {
        if (uriPath.isDirectory()) {
            // Directories are sent to the first entry, as in the File form.
            return (SavedFilesRecyclerViewAdapter) mAdapters.get(0).mAdapter;
        }

        SavedFilesRecyclerViewAdapter adapter = null;
        for (int i = 0; i < mAdapters.size(); i++) {
            LocalAdapter a = mAdapters.get(i);
            if (a.mAdapter instanceof SectionHeaderRecyclerViewAdapter) {
                // The date comes from the DocumentFile form of the date helper, so headers must
                // use the same text for DF items.
                String date = Utils.getDateDF(mContext, uriPath);
                if (date.equals(((SectionHeaderRecyclerViewAdapter) a.mAdapter).getTitle())) {
                    adapter = (SavedFilesRecyclerViewAdapter) mAdapters.get(++i).mAdapter;
                    break;
                }
            }
        }
        return adapter;
    }

    public int getPosition(File file) {
        // -1 means the file was not found in any body adapter.
        int pos = -1;
        for (LocalAdapter a : mAdapters) {
            if (a.mAdapter instanceof SavedFilesRecyclerViewAdapter) {
                SavedFilesRecyclerViewAdapter adapter = (SavedFilesRecyclerViewAdapter) a.mAdapter;
                for (int i = 0; i < adapter.getValues().size(); i++) {
                    // Reference equality, so only the exact File object stored in the adapter
                    // matches; a new File object with the same path is not found.
                    if (file == adapter.getItem(i)) {
                        pos = i;
                        break;
                    }
                }
                // The result is an index inside the first body adapter that holds the file, not a
                // position in the merged list; for example, the second item of the third section
                // gives 1.
                if (pos != -1)
                    return pos;
            }
        }
        return pos;
    }
    public int getPositionDF(DocumentFile uriPath) {
        int pos = -1;
        for (LocalAdapter a : mAdapters) {
            if (a.mAdapter instanceof SavedFilesRecyclerViewAdapter) {
                SavedFilesRecyclerViewAdapter adapter = (SavedFilesRecyclerViewAdapter) a.mAdapter;
                for (int i = 0; i < adapter.getValuesDF().size(); i++) {
                    // Compared by reference, as in getPosition.
                    if (uriPath == adapter.getItemDF(i)) {
                        pos = i;
                        break;
                    }
                }
                if (pos != -1)
                    return pos;
            }
        }
        return pos;
    }

    public boolean delete() {
        // Every body adapter is asked to delete even after one fails; the result is true only if
        // all of them succeed, and it is also true when there are no body adapters.
        boolean success = true;
        for (LocalAdapter a : mAdapters) {
            if (a.mAdapter instanceof SavedFilesRecyclerViewAdapter) {
                SavedFilesRecyclerViewAdapter adapter = (SavedFilesRecyclerViewAdapter) a.mAdapter;
                if (!adapter.delete()) {
                    success = false;
                }
            }
        }
        return success;
    }

    public boolean deleteDF() {
        // Same rule as delete: every body adapter runs, and any single failure makes the result
        // false.
        boolean success = true;
        for (LocalAdapter a : mAdapters) {
            if (a.mAdapter instanceof SavedFilesRecyclerViewAdapter) {
                SavedFilesRecyclerViewAdapter adapter = (SavedFilesRecyclerViewAdapter) a.mAdapter;
                if (!adapter.deleteDF()) {
                    success = false;
                }
            }
        }
        return success;
    }

    public void selectAll() {

        for (LocalAdapter a : mAdapters) {
            if (a.mAdapter instanceof SavedFilesRecyclerViewAdapter) {
                SavedFilesRecyclerViewAdapter adapter = (SavedFilesRecyclerViewAdapter) a.mAdapter;
                // Each section selects its own items; header adapters are left untouched.
                adapter.selectAll();
            }
        }
    }

    public void selectAllDF() {

        for (LocalAdapter a : mAdapters) {
            if (a.mAdapter instanceof SavedFilesRecyclerViewAdapter) {
                SavedFilesRecyclerViewAdapter adapter = (SavedFilesRecyclerViewAdapter) a.mAdapter;
                adapter.selectAllDF();
            }
        }
    }

    public void deselectAll() {

        for (LocalAdapter a : mAdapters) {
            if (a.mAdapter instanceof SavedFilesRecyclerViewAdapter) {
                SavedFilesRecyclerViewAdapter adapter = (SavedFilesRecyclerViewAdapter) a.mAdapter;
                // Clears the selection in every section, unlike the single-choice handlers, which
                // spare the owner.
                adapter.deselectAll();
            }
        }
    }

    public void deselectAllDF() {

        for (LocalAdapter a : mAdapters) {
            if (a.mAdapter instanceof SavedFilesRecyclerViewAdapter) {
                SavedFilesRecyclerViewAdapter adapter = (SavedFilesRecyclerViewAdapter) a.mAdapter;
                adapter.deselectAllDF();
            }
        }
    }

    public void addNewFolder(File folder) {

        SavedFilesRecyclerViewAdapter adapter = ((SavedFilesRecyclerViewAdapter) mAdapters.get(0).mAdapter);
        // New folders go to the top of the first entry, the same adapter that getBodyAdapter uses
        // for directories.
        adapter.addItem(0, folder);
    }

    public void addNewFolderDF(DocumentFile folder) {

        SavedFilesRecyclerViewAdapter adapter = ((SavedFilesRecyclerViewAdapter) mAdapters.get(0).mAdapter);
        // The DocumentFile folder is also inserted at the top of the first entry.
        adapter.addItemDF(0, folder);
    }

    public int getFileItemCount() {
        int count = 0;

        for (LocalAdapter a : mAdapters) {
            // Skip section headers
            if (a.mAdapter instanceof SectionHeaderRecyclerViewAdapter || !(a.mAdapter instanceof SavedFilesRecyclerViewAdapter))
                continue;
            SavedFilesRecyclerViewAdapter adapter = (SavedFilesRecyclerViewAdapter) a.mAdapter;

            // Sums the file lists of every body adapter; folders are counted separately in
            // getFolderItemCount.
            count += adapter.getfiles().size();

        }
        return count;
    }

    public int getFileItemCountDF() {
        int count = 0;

        for (LocalAdapter a : mAdapters) {
            // Skip section headers
            if (a.mAdapter instanceof SectionHeaderRecyclerViewAdapter || !(a.mAdapter instanceof SavedFilesRecyclerViewAdapter))
                continue;
            SavedFilesRecyclerViewAdapter adapter = (SavedFilesRecyclerViewAdapter) a.mAdapter;

            // Counts from the DocumentFile file lists, which are kept apart from the File lists.
            count += adapter.getfilesDF().size();

        }
        return count;
    }

    public int getFolderItemCount() {
        int count = 0;

        for (LocalAdapter a : mAdapters) {
            // Skip section headers
            if (a.mAdapter instanceof SectionHeaderRecyclerViewAdapter || !(a.mAdapter instanceof SavedFilesRecyclerViewAdapter))
                continue;
            SavedFilesRecyclerViewAdapter adapter = (SavedFilesRecyclerViewAdapter) a.mAdapter;

            // Sums only the folder lists; a body that holds folders and files adds to both totals.
            count += adapter.getfolders().size();

        }
        return count;
    }

    public int getFolderItemCountDF() {
        int count = 0;

        for (LocalAdapter a : mAdapters) {
            // Skip section headers
            if (a.mAdapter instanceof SectionHeaderRecyclerViewAdapter || !(a.mAdapter instanceof SavedFilesRecyclerViewAdapter))
                continue;
            SavedFilesRecyclerViewAdapter adapter = (SavedFilesRecyclerViewAdapter) a.mAdapter;

            count += adapter.getfoldersDF().size();

        }
        return count;
    }

    public  void changedFavoriteEnable(File file, boolean isFavorite){
        // The favorite flag of a single file changes only in the section that owns it by date.
        getBodyAdapter(file).handleCheckChangeFavorite(file,isFavorite);
    }

    public  void changedFavoriteEnableDF(DocumentFile file, boolean isFavorite){
        // Changes the flag only in the owning section, as in the File form.
        getBodyAdapterDF(file).handleCheckChangeFavoriteDF(file,isFavorite);
    }

    public void addFavorites(List<String> favorites){
        for (LocalAdapter a : mAdapters) {
            // Skip section headers

            if (a.mAdapter instanceof SavedFilesRecyclerViewAdapter){
                SavedFilesRecyclerViewAdapter adapter = (SavedFilesRecyclerViewAdapter) a.mAdapter;
                // The same favorites list is given to every body adapter, with no routing by date.
                adapter.addFavorites(favorites);
            }
        }
    }

    public void addFavoritesDF(List<String> favoritesDF){
        for (LocalAdapter a : mAdapters) {
            // Skip section headers

            if (a.mAdapter instanceof SavedFilesRecyclerViewAdapter){
                SavedFilesRecyclerViewAdapter adapter = (SavedFilesRecyclerViewAdapter) a.mAdapter;
                // The same DocumentFile favorites list goes to every body adapter.
                adapter.addFavoritesDF(favoritesDF);
            }
        }
    }

    public void addFavorites(File file){
        for (LocalAdapter a : mAdapters) {
            // Skip section headers
            if (a.mAdapter instanceof SavedFilesRecyclerViewAdapter){
                SavedFilesRecyclerViewAdapter adapter = (SavedFilesRecyclerViewAdapter) a.mAdapter;
                // Unlike changedFavoriteEnable, this sends the file to every body adapter instead
                // of routing it by date.
                adapter.addFavorites(file);
            }
        }
    }
    public void addFavoritesDF(DocumentFile uriPath){
        for (LocalAdapter a : mAdapters) {
            // Skip section headers
            if (a.mAdapter instanceof SavedFilesRecyclerViewAdapter){
                SavedFilesRecyclerViewAdapter adapter = (SavedFilesRecyclerViewAdapter) a.mAdapter;
                adapter.addFavoritesDF(uriPath);
            }
        }
    }

    public void addFavoritesDF(DocumentFile uriPath, int index){
        for (LocalAdapter a : mAdapters) {
            // Skip section headers
            if (a.mAdapter instanceof SavedFilesRecyclerViewAdapter){
                SavedFilesRecyclerViewAdapter adapter = (SavedFilesRecyclerViewAdapter) a.mAdapter;
                // The index is passed to every body adapter unchanged.
                adapter.addFavoritesDF(uriPath, index);
            }
        }
    }

    public void deleteFavorite(File file){
        for (LocalAdapter a : mAdapters) {
            // Skip section headers
            if (a.mAdapter instanceof SavedFilesRecyclerViewAdapter){
                SavedFilesRecyclerViewAdapter adapter = (SavedFilesRecyclerViewAdapter) a.mAdapter;
               // Removal is sent to every body adapter, with no routing by date.
               adapter.deleteFavorite(file);
            }
        }
    }

    public void deleteFavoriteDF(DocumentFile folder){
        for (LocalAdapter a : mAdapters) {
            // Skip section headers
            if (a.mAdapter instanceof SavedFilesRecyclerViewAdapter){
                SavedFilesRecyclerViewAdapter adapter = (SavedFilesRecyclerViewAdapter) a.mAdapter;
                // Sent to every body adapter, with no routing by date.
                adapter.deleteFavoriteDF(folder);
            }
        }
    }

    public void deleteFavoriteDF(String path){
        for (LocalAdapter a : mAdapters) {
            // Skip section headers
            if (a.mAdapter instanceof SavedFilesRecyclerViewAdapter){
                SavedFilesRecyclerViewAdapter adapter = (SavedFilesRecyclerViewAdapter) a.mAdapter;
                // Removal by path string, also sent to every body adapter.
                adapter.deleteFavoriteDF(path);
            }
        }
    }

    public void handleHideOptionSaveFiles(){
        for (LocalAdapter a : mAdapters) {
            if (a.mAdapter instanceof SavedFilesRecyclerViewAdapter) {
                SavedFilesRecyclerViewAdapter adapter = (SavedFilesRecyclerViewAdapter) a.mAdapter;
                // The selection is gathered across all sections on each pass, so every body
                // adapter gets the same visibility: the save option is hidden while anything is
                // selected anywhere and shown when nothing is.
                if (getSelectedItems().size()>0){
                    adapter.setVisibleOptionSaveFile(View.INVISIBLE);
                } else {
                    adapter.setVisibleOptionSaveFile(View.VISIBLE);
                }
            }
        }
    }

    public void handleHideOptionSaveFilesDF(){
        for (LocalAdapter a : mAdapters) {
            if (a.mAdapter instanceof SavedFilesRecyclerViewAdapter) {
                SavedFilesRecyclerViewAdapter adapter = (SavedFilesRecyclerViewAdapter) a.mAdapter;
                // Same rule as above, driven by the DocumentFile selections.
                if (getSelectedItemsDF().size()>0){
                    adapter.setVisibleOptionSaveFile(View.INVISIBLE);
                } else {
                    adapter.setVisibleOptionSaveFile(View.VISIBLE);
                }
            }
        }
    }
}
