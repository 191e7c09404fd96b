/*
 * Backs a RecyclerView of saved scans drawn either from java.io.File objects or from DocumentFile
 * objects, with a File method and a parallel DF method for nearly every operation, each working on
 * its own lists. Callers fill one item list plus favourite keys and selection, and rows are bound
 * from whichever list is non-empty, with clicks, checkboxes and a per-row popup menu routed to an
 * OnListItemInteractionListener. Selection changes are reported through an optional Action0
 * callback. Mode flags set by the host hide the checkbox, the option button or the move and copy
 * menu entries.
 */
package org.calnolin.scan.application.adapters;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.calnolin.scan.application.R;
import org.calnolin.scan.application.databinding.SavedFileFieldBinding;
import org.calnolin.scan.application.helpers.Constants;
import org.calnolin.scan.application.helpers.ContentHelper;
import org.calnolin.scan.application.helpers.DialogUtilities;
import org.calnolin.scan.application.helpers.FileHelper;
import org.calnolin.scan.application.helpers.ImageUtils;
import org.calnolin.scan.library.shared.java8.Action0;

import timber.log.Timber;

public class SavedFilesRecyclerViewAdapter extends RecyclerView.Adapter<SavedFilesRecyclerViewAdapter.ViewHolder> {

    /**
     * Payload passed to notifyItemChanged so that only the name and favourite star of a
     * DocumentFile row are rebound, not the whole row.
     */
    public static final String PAYLOAD_FILE_NAME_STAR = "PAYLOAD_FILE_NAME_STAR";
    /**
     * Items for the File source; rows are bound by index into this list, so its order is the
     * on-screen order.
     */
    private final List<File> mValues = new ArrayList<>();
    /**
     * Selected File items, held in a set so selecting the same file twice keeps one entry; only
     * non-directory rows show a checkbox.
     */
    private final Set<File> mSelectedValues = new HashSet<>();
    /**
     * Favourite keys for File items, stored as absolute paths and matched with contains, so a
     * renamed or moved file must have its key replaced to keep its star.
     */
    private final List<String> mListFavorite = new ArrayList<>();
    /**
     * Files removed by either delete path, added to across calls and exposed through
     * getDeletedFiles.
     */
    private final List<File> mListDeletedFile = new ArrayList<>();
    /**
     * Visibility used for the option button when neither copy/move mode nor picker mode forces it
     * to INVISIBLE.
     */
    private int mVisibleOptionSaveFile = View.VISIBLE;
    private OnListItemInteractionListener mListener;
    /**
     * DocumentFile counterparts of the File collections above; favourite keys here are the part of
     * the URI path after its last colon, as produced by getPathFile, not absolute paths.
     */
    private final List<DocumentFile> mValuesDF = new ArrayList<>();
    private final Set<DocumentFile> mSelectedValuesDF = new HashSet<>();
    private final List<DocumentFile> mListDeletedFileDF = new ArrayList<>();
    private final List<String> mListFavoriteDF = new ArrayList<>();
    /**
     * Optional; every selection change checks it for null before calling it.
     */
    private Action0 mOnNumberOfSelectedItemsChanged;
    private boolean mCopyOrMoveFileMode;
    private boolean mSelectToFolderMode;
    private boolean mPickerMode;
    private final Context mContext;
    private static final String SEPARATOR = ": ";

    /**
     * pickerMode is fixed for the adapter's lifetime and hides the option button and the move and
     * copy menu entries.
     */
    public SavedFilesRecyclerViewAdapter(Context context, boolean pickerMode) {
        mContext = context;
        mPickerMode = pickerMode;
    }

    /**
     * Each element must be a File or the cast throws ClassCastException. The threshold is compared
     * with the list size after appending, so with a threshold of 50, adding 10 items to 45
     * existing ones skips preloading because the total is 55.
     */
    public void addItems(Object[] items) {
        for (Object item : items) {
            File file = (File) item;
            mValues.add(file);
        }

        if (mValues.size() < Constants.PREVIEW_PRELOAD_THRESHOLD) {
            ImageUtils.preloadPreview(items, mContext);
        }
    }

    /**
     * Same as addItems, but every element must be a DocumentFile and preloading uses the
     * DocumentFile preview path.
     */
    public void addItemsDF(Object[] items) {
        for (Object item : items) {
            DocumentFile file = (DocumentFile) item;
            mValuesDF.add(file);
        }

        if (mValuesDF.size() < Constants.PREVIEW_PRELOAD_THRESHOLD) {
            ImageUtils.preloadPreviewDF(items, mContext);
        }
    }

    /**
     * Inserts at position, shifting later items down; an index beyond the list size throws
     * IndexOutOfBoundsException.
     */
    public void addItem(int position, File file) {
        mValues.add(position, file);
        this.notifyDataSetChanged();
    }

    public void addItemDF(int position, DocumentFile file) {
        mValuesDF.add(position, file);
        this.notifyDataSetChanged();
    }

    /**
     * Returns the live backing list rather than a copy, so changes made through it skip the
     * adapter's notify calls.
     */
    public List<File> getValues() {
        return mValues;
    }

    public List<DocumentFile> getValuesDF() {
        return mValuesDF;
    }

    /**
     * Swaps the item in place and carries its selection and favourite state over to the new file,
     * so a renamed file stays selected and starred. Only the single row is notified because the
     * list length does not change.
     */
    public void replaceItem(int position, File newFile) {
        File removedFile = mValues.remove(position);
        mValues.add(position, newFile);

        if (mSelectedValues.contains(removedFile)) {
            mSelectedValues.remove(removedFile);
            mSelectedValues.add(newFile);
        }

        if (mListFavorite.contains(removedFile.getAbsolutePath())) {
            mListFavorite.remove(removedFile.getAbsolutePath());
            mListFavorite.add(newFile.getAbsolutePath());
        }

        this.notifyItemChanged(position);
    }

    /**
     * The favourite key is computed before the old entry is replaced, since the new DocumentFile
     * has a different URI. For example, a path ending in ":Scans/old.jpg" gives the key
     * "Scans/old.jpg", which is swapped for the new file's key.
     */
    public void replaceItemDF(int position, DocumentFile newFile) {

        DocumentFile removedFile = mValuesDF.remove(position);
        String removePath = getPathFile(removedFile.getUri().getPath());

        mValuesDF.add(position, newFile);

        if (mSelectedValuesDF.contains(removedFile)) {
            mSelectedValuesDF.remove(removedFile);
            mSelectedValuesDF.add(newFile);
        }

        if (mListFavoriteDF.contains(removePath)) {
            mListFavoriteDF.remove(removePath);
            mListFavoriteDF.add(getPathFile(newFile.getUri().getPath()));
        }

        this.notifyItemChanged(position);
    }

    public File getItem(int position) {
        return mValues.get(position);
    }

    public DocumentFile getItemDF(int position) {
        return mValuesDF.get(position);
    }

    public Set<File> getSelectedItems() {
        return mSelectedValues;
    }

    public Set<DocumentFile> getSelectedItemsDF() {
        return mSelectedValuesDF;
    }

    public List<File> getDeletedFiles() {
        return mListDeletedFile;
    }

    public List<DocumentFile> getDeletedFilesDF() {
        return mListDeletedFileDF;
    }

    public void setItemInteractionListener(OnListItemInteractionListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SavedFileFieldBinding binding = SavedFileFieldBinding.inflate(LayoutInflater.from(parent.getContext()),
                parent,
                false);


        return new ViewHolder(binding);
    }

    /**
     * With no payloads the call falls through to the base class, which runs the full two-argument
     * bind. With PAYLOAD_FILE_NAME_STAR only the name and favourite star are refreshed, and only
     * for DocumentFile rows; other payloads, and File rows, change nothing.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position, List<Object> payloads) {

        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            for (Object object : payloads) {
                if (object.equals(PAYLOAD_FILE_NAME_STAR)) {
                    if (mValuesDF.size() > 0) {
                        DocumentFile file = mValuesDF.get(position);

                        holder.binding.savedFileName.setText(file.getName());
                        holder.binding.favoriteCheckBox.setChecked(mListFavoriteDF.contains(getPathFile(file.getUri().getPath())));
                    }

                }
            }
        }

    }



    /**
     * Binds from mValues if it has items, then from mValuesDF if that has items. Because holders
     * are recycled, each branch resets padding, visibility and checked state explicitly; without
     * that, a row reused after showing a folder would keep the folder's padding and hidden
     * controls.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {


        if (mValues.size() > 0) {

            // The file is captured as final so the click lambdas below act on the item bound here,
            // not on whatever the holder shows after it is recycled.
            final File file = mValues.get(position);

            if (file.isDirectory()) {
                holder.binding.savedFileName.setText(file.getName());
                holder.binding.savedFileSize.setVisibility(View.GONE);
                holder.binding.savedFileCheckbox.setVisibility(View.GONE);
                // Folder rows pad the small folder icon; file rows reset padding to zero below so
                // previews fill the view.
                holder.binding.savedFilePreview.setPadding(15, 15, 15, 15);
                holder.binding.savedFilePreview.setImageResource(R.drawable.ic_folder_24dp);
                holder.binding.favoriteCheckBox.setVisibility(View.GONE);

            } else {
                holder.binding.savedFileName.setText(file.getName());
                holder.binding.savedFileSize.setText(Formatter.formatShortFileSize(mContext, file.length()));
                holder.binding.savedFileSize.setVisibility(View.VISIBLE);
                // The checkbox is set from the selection set, and handleCheckChange then writes
                // that same state back to the set and fires the count callback on every bind of a
                // file row.
                holder.binding.savedFileCheckbox.setChecked(mSelectedValues.contains(file));
                handleCheckChange(file, holder.binding.savedFileCheckbox.isChecked());
                // INVISIBLE rather than GONE keeps the row layout stable while copy or move mode
                // hides selection.
                holder.binding.savedFileCheckbox.setVisibility(mCopyOrMoveFileMode ? View.INVISIBLE : View.VISIBLE);
                ImageUtils.loadPreview(file, holder.binding.savedFilePreview, mContext);
                holder.binding.favoriteCheckBox.setChecked(mListFavorite.contains(file.getAbsolutePath()));
                holder.binding.favoriteCheckBox.setVisibility(View.VISIBLE);
                holder.binding.savedFilePreview.setPadding(0, 0, 0, 0);
            }

            // mListener is called without a null check, so setItemInteractionListener must be
            // called before any row can be clicked.
            holder.itemView.setOnClickListener(view -> mListener.onItemClicked(file));

            // The checkbox state is read inside the click handler, after the click has already
            // toggled it, so the listener receives the new value.
            holder.binding.savedFileCheckbox.setOnClickListener(view -> mListener.onItemChecked(file, holder.binding.savedFileCheckbox.isChecked()));

            // Copy/move mode or picker mode always hides the option button; otherwise the
            // host-chosen visibility applies.
            holder.binding.optionSavedFile.setVisibility((mCopyOrMoveFileMode || mPickerMode) ? View.INVISIBLE : mVisibleOptionSaveFile);

            holder.binding.favoriteCheckBox.setOnClickListener(v -> mListener.onChangedFavoriteEnable(file, holder.binding.favoriteCheckBox.isChecked()));

            // Builds the popup on each tap; move and copy are hidden in select-to-folder or picker
            // mode, and every menu click returns true to mark it handled.
            holder.binding.optionSavedFile.setOnClickListener(view -> {
                PopupMenu popup = new PopupMenu(mContext, holder.binding.optionSavedFile);
                popup.inflate(R.menu.saved_file_item_menu);

                popup.getMenu().findItem(R.id.move_saved_file_item).setVisible(!(mSelectToFolderMode || mPickerMode));
                popup.getMenu().findItem(R.id.copy_saved_file_item).setVisible(!(mSelectToFolderMode || mPickerMode));

                popup.setOnMenuItemClickListener(item -> {
                    switch (item.getItemId()) {
                        case R.id.details_saved_file_item:
                            DialogUtilities.showFileDetailsDialog(mContext, createDetails(file));
                            break;
                        case R.id.rename_saved_file_item:
                            mListener.onRenameFile(file);
                            break;
                        case R.id.move_saved_file_item:
                            mListener.onMoveFile(file);
                            break;
                        case R.id.copy_saved_file_item:
                            mListener.onCopyFile(file);
                            break;
                        // Deletion goes through a confirmation dialog with delete(file) as its
                        // action; folders and scan files get different dialogs.
                        case R.id.delete_saved_file_item:
                            if (file.isDirectory()) {
                                DialogUtilities.showDeleteFolderConfirmDialog(
                                        mContext,
                                        () -> delete(file));
                            } else {
                                DialogUtilities.showDeleteScanFileConfirmDialog(
                                        mContext,
                                        () -> delete(file));
                            }
                            break;
                        case R.id.share_saved_file_item:
                            mListener.onShareFile(file);
                            break;
                    }
                    return true;
                });
                popup.show();
            });


        }

        if (mValuesDF.size() > 0) {
            // Mirrors the File branch but reads the DocumentFile list and calls the DF listener
            // methods. The checkbox here is not synced back through handleCheckChangeDF during
            // bind.
            final DocumentFile file = mValuesDF.get(position);

            if (file.isDirectory()) {

                // DocumentFile.getName can return null, so the display name falls back to the last
                // path segment of the URI path.
                if (file.getName() != null){
                    holder.binding.savedFileName.setText(file.getName());
                } else {
                    holder.binding.savedFileName.setText(getNameDFile(file.getUri().getPath()));
                }

                holder.binding.savedFileSize.setVisibility(View.GONE);
                holder.binding.savedFileCheckbox.setVisibility(View.GONE);
                holder.binding.savedFilePreview.setPadding(15, 15, 15, 15);
                holder.binding.savedFilePreview.setImageResource(R.drawable.ic_folder_24dp);
                holder.binding.favoriteCheckBox.setVisibility(View.GONE);

            } else {
                if (file.getName() != null){
                    holder.binding.savedFileName.setText(file.getName());
                } else {
                    holder.binding.savedFileName.setText(getNameDFile(file.getUri().getPath()));
                }

                holder.binding.savedFileSize.setText(Formatter.formatShortFileSize(mContext, file.length()));
                holder.binding.savedFileSize.setVisibility(View.VISIBLE);
                holder.binding.savedFileCheckbox.setChecked(mSelectedValuesDF.contains(file));
                holder.binding.savedFileCheckbox.setVisibility(mCopyOrMoveFileMode ? View.INVISIBLE : View.VISIBLE);
                ImageUtils.loadPreviewDF(file, holder.binding.savedFilePreview, mContext);
                // The favourite lookup uses the same colon-suffix key that addFavoritesDF and
                // handleCheckChangeFavoriteDF store.
                holder.binding.favoriteCheckBox.setChecked(mListFavoriteDF.contains(getPathFile(file.getUri().getPath())));
                holder.binding.favoriteCheckBox.setVisibility(View.VISIBLE);
                holder.binding.savedFilePreview.setPadding(0, 0, 0, 0);
            }

            holder.itemView.setOnClickListener(view -> mListener.onItemClickedDF(file));

            holder.binding.savedFileCheckbox.setOnClickListener(view -> mListener.onItemCheckedDF(file, holder.binding.savedFileCheckbox.isChecked()));

            holder.binding.optionSavedFile.setVisibility((mCopyOrMoveFileMode || mPickerMode) ? View.INVISIBLE : mVisibleOptionSaveFile);

            holder.binding.favoriteCheckBox.setOnClickListener(v -> mListener.onChangedFavoriteEnableDF(file, holder.binding.favoriteCheckBox.isChecked()));

            holder.binding.optionSavedFile.setOnClickListener(view -> {
                PopupMenu popup = new PopupMenu(mContext, holder.binding.optionSavedFile);
                popup.inflate(R.menu.saved_file_item_menu);

                popup.getMenu().findItem(R.id.move_saved_file_item).setVisible(!(mSelectToFolderMode || mPickerMode));
                popup.getMenu().findItem(R.id.copy_saved_file_item).setVisible(!(mSelectToFolderMode || mPickerMode));

                popup.setOnMenuItemClickListener(item -> {
                    switch (item.getItemId()) {
                        case R.id.details_saved_file_item:
                            DialogUtilities.showFileDetailsDialog(mContext, createDetailsDF(file));
                            break;
                        case R.id.rename_saved_file_item:
                            mListener.onRenameFileDF(file);
                            break;
                        case R.id.move_saved_file_item:
                            mListener.onMoveFileDF(file);
                            break;
                        case R.id.copy_saved_file_item:
                            mListener.onCopyFileDF(file);
                            break;
                        case R.id.delete_saved_file_item:
                            if (file.isDirectory()) {
                                DialogUtilities.showDeleteFolderConfirmDialog(
                                        mContext,
                                        () -> deleteDF(file));
                            } else {
                                DialogUtilities.showDeleteScanFileConfirmDialog(
                                        mContext,
                                        () -> deleteDF(file));
                            }
                            break;
                        case R.id.share_saved_file_item:
                            mListener.onShareFileDF(file);
                            break;
                    }
                    return true;
                });
                popup.show();
            });
        }


    }

    /**
     * Rebinds every row so the new visibility reaches rows already on screen.
     */
    public void setVisibleOptionSaveFile(int visible) {
        mVisibleOptionSaveFile = visible;
        this.notifyDataSetChanged();
    }

    /**
     * Does not notify; the new mode shows on rows only when they are next bound.
     */
    public void setCopyOrMoveFileMode(boolean copyOrMoveFileMode) {
        mCopyOrMoveFileMode = copyOrMoveFileMode;
    }

    /**
     * Adds every non-directory item, since folders never show a checkbox; calls the count callback
     * before refreshing rows.
     */
    public void selectAll() {
        mSelectedValues.addAll(getfiles());
        if (mOnNumberOfSelectedItemsChanged != null)
            mOnNumberOfSelectedItemsChanged.call();
        this.notifyDataSetChanged();
    }

    public void selectAllDF() {
        mSelectedValuesDF.addAll(getfilesDF());
        if (mOnNumberOfSelectedItemsChanged != null)
            mOnNumberOfSelectedItemsChanged.call();
        this.notifyDataSetChanged();
    }

    /**
     * Clears only the selection, leaving items and favourites untouched.
     */
    public void deselectAll() {
        mSelectedValues.clear();
        if (mOnNumberOfSelectedItemsChanged != null)
            mOnNumberOfSelectedItemsChanged.call();
        this.notifyDataSetChanged();
    }

    public void deselectAllDF() {
        mSelectedValuesDF.clear();
        if (mOnNumberOfSelectedItemsChanged != null)
            mOnNumberOfSelectedItemsChanged.call();
        this.notifyDataSetChanged();
    }

    /**
     * Multi-choice toggle: adds or removes one file and reports the change, without rebinding
     * rows, since the tapped checkbox already shows the new state.
     */
    public void handleCheckChange(File checkedFile, boolean isChecked) {
        if (isChecked) {
            mSelectedValues.add(checkedFile);
        } else {
            mSelectedValues.remove(checkedFile);
        }
        if (mOnNumberOfSelectedItemsChanged != null) {
            mOnNumberOfSelectedItemsChanged.call();
        }
    }

    public void handleCheckChangeDF(DocumentFile checkedFile, boolean isChecked) {
        if (isChecked) {
            mSelectedValuesDF.add(checkedFile);
        } else {
            mSelectedValuesDF.remove(checkedFile);
        }
        if (mOnNumberOfSelectedItemsChanged != null) {
            mOnNumberOfSelectedItemsChanged.call();
        }
    }

    /**
     * Single-choice toggle: checking clears the set first, so at most one file is ever selected;
     * unchecking removes just that file.
     */
    public void handleCheckChangeSingleChoice(File checkedFile, boolean isChecked) {
        if (isChecked) {
            mSelectedValues.clear();
            mSelectedValues.add(checkedFile);
        } else {
            mSelectedValues.remove(checkedFile);
        }
        if (mOnNumberOfSelectedItemsChanged != null) {
            mOnNumberOfSelectedItemsChanged.call();
        }
    }

    public void handleCheckChangeSingleChoiceDF(DocumentFile checkedFile, boolean isChecked) {
        if (isChecked) {
            mSelectedValuesDF.clear();
            mSelectedValuesDF.add(checkedFile);
        } else {
            mSelectedValuesDF.remove(checkedFile);
        }
        if (mOnNumberOfSelectedItemsChanged != null) {
            mOnNumberOfSelectedItemsChanged.call();
        }
    }

    /**
     * Sets the callback invoked when the number of selected items changes.
     *
     * @param action The callback to invoke.
     */
    public void onNumberOfSelectedItemsChanged(Action0 action) {
        mOnNumberOfSelectedItemsChanged = action;
    }

    /**
     * When both lists hold items the count follows mValues, matching the File branch that binds
     * first; with both empty it is 0.
     */
    @Override
    public int getItemCount() {

        if (mValues.size() > 0) {
            return mValues.size();
        }
        if (mValuesDF.size() > 0) {
            return mValuesDF.size();
        }

        return 0;
    }

    /**
     * @return False if there were some files that couldn't be deleted, true otherwise.
     */
    public boolean delete() {
        List<File> deletedFiles = new ArrayList<>();
        List<File> remainingFiles = new ArrayList<>();

        for (File file : mSelectedValues) {
            if (FileHelper.delete(file)) {
                deletedFiles.add(file);
                mListDeletedFile.add(file);
            } else {
                remainingFiles.add(file);
            }
        }

        for (File file : deletedFiles) {
            mValues.remove(file);
            mSelectedValues.remove(file);
        }

        if (!deletedFiles.isEmpty()) {
            this.notifyDataSetChanged();
        }

        return remainingFiles.isEmpty();
    }

    /**
     * @return False if there were some files that couldn't be deleted, true otherwise.
     */
    public boolean deleteDF() {
        List<DocumentFile> deletedFiles = new ArrayList<>();
        List<DocumentFile> remainingFiles = new ArrayList<>();

        for (DocumentFile file : mSelectedValuesDF) {
            if (ContentHelper.delete(file)) {
                deletedFiles.add(file);
                mListDeletedFileDF.add(file);
            } else {
                remainingFiles.add(file);
            }
        }

        for (DocumentFile file : deletedFiles) {
            mValuesDF.remove(file);
            mSelectedValuesDF.remove(file);
        }

        if (!deletedFiles.isEmpty()) {
            notifyDataSetChanged();
        }

        return remainingFiles.isEmpty();
    }

    /**
     * Builds the lines shown in the details dialog: date, size, type, path, then image width,
     * height and resolution when present. The type is taken by splitting the extension on dots and
     * upper-casing the second piece, so an extension of ".pdf" splits into "" and "pdf" and is
     * shown as "PDF".
     */
    private ArrayList<String> createDetails(File file) {
        ArrayList<String> details = new ArrayList<>();
        String localisedDate = DateUtils.formatDateTime(mContext,
                file.lastModified(),
                DateUtils.FORMAT_NUMERIC_DATE
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_YEAR);
        details.add(mContext.getString(R.string.file_date) + SEPARATOR + localisedDate);
        details.add(mContext.getString(R.string.file_size) + SEPARATOR + Formatter.formatShortFileSize(mContext, file.length()));
        String extension = FileHelper.getFileExtension(file);
        if (!extension.isEmpty()) {
            details.add(mContext.getString(R.string.scan_settings_content_type) + SEPARATOR + extension.split("\\.")[1].toUpperCase() + " " + mContext.getString(R.string.file));
        }
        details.add(mContext.getString(R.string.file_path) + SEPARATOR + file.getPath());


        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            // Files without image data (e.g. PDF) have no width/length attributes
            String width = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
            // A missing tag becomes 0 and is skipped by the > 0 checks, so width and height lines
            // only appear for files that carry them; "%.0f" prints 2480.0 as "2480".
            double imageWidth = width != null ? Double.parseDouble(width) : 0;
            if (imageWidth > 0) {
                details.add(mContext.getString(R.string.width) + SEPARATOR + String.format("%.0f", imageWidth));
            }

            String length = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
            double imageLength = length != null ? Double.parseDouble(length) : 0;
            if (imageLength > 0) {
                details.add(mContext.getString(R.string.height) + SEPARATOR + String.format("%.0f", imageLength));
            }

            String xResolution = exif.getAttribute(ExifInterface.TAG_X_RESOLUTION);
            String yResolution = exif.getAttribute(ExifInterface.TAG_Y_RESOLUTION);
            // Resolution tags are rationals; only the numerator is shown, so "300/1" becomes
            // "300", giving "300 x 300 dpi".
            if (xResolution != null && yResolution != null) {
                details.add(mContext.getString(R.string.scan_settings_resolution) + SEPARATOR + xResolution.split("/")[0] + " x " + yResolution.split("/")[0] + " dpi");
            }

        } catch (IOException e) {
            Timber.d(("IOException : %s"), file.getPath());
        }

        return details;
    }

    /**
     * Same details as createDetails, but the path is the URI path, and EXIF data is read from a
     * stream opened through the content resolver, which try-with-resources closes on every exit.
     */
    private ArrayList<String> createDetailsDF(DocumentFile file) {
        ArrayList<String> details = new ArrayList<>();
        String localisedDate = DateUtils.formatDateTime(mContext,
                file.lastModified(),
                DateUtils.FORMAT_NUMERIC_DATE
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_YEAR);
        details.add(mContext.getString(R.string.file_date) + SEPARATOR + localisedDate);
        details.add(mContext.getString(R.string.file_size) + SEPARATOR + Formatter.formatShortFileSize(mContext, file.length()));
        String extension = ContentHelper.getFileExtension(file);
        if (!extension.isEmpty()) {
            details.add(mContext.getString(R.string.scan_settings_content_type) + SEPARATOR + extension.split("\\.")[1].toUpperCase() + " " + mContext.getString(R.string.file));
        }
        details.add(mContext.getString(R.string.file_path) + SEPARATOR + file.getUri().getPath());

        try (InputStream inputStream = mContext.getContentResolver().openInputStream(file.getUri())) {
            ExifInterface exif = new ExifInterface(inputStream);
            // Files without image data (e.g. PDF) have no width/length attributes
            String width = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
            double imageWidth = width != null ? Double.parseDouble(width) : 0;
            if (imageWidth > 0) {
                details.add(mContext.getString(R.string.width) + SEPARATOR + String.format("%.0f", imageWidth));
            }

            String length = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
            double imageLength = length != null ? Double.parseDouble(length) : 0;
            if (imageLength > 0) {
                details.add(mContext.getString(R.string.height) + SEPARATOR + String.format("%.0f", imageLength));
            }

            String xResolution = exif.getAttribute(ExifInterface.TAG_X_RESOLUTION);
            String yResolution = exif.getAttribute(ExifInterface.TAG_Y_RESOLUTION);
            if (xResolution != null && yResolution != null) {
                details.add(mContext.getString(R.string.scan_settings_resolution) + SEPARATOR + xResolution.split("/")[0] + " x " + yResolution.split("/")[0] + " dpi");
            }

        } catch (IOException e) {
            Timber.d(("IOException : %s"), file.getUri().getPath());
        }

        return details;
    }


    /**
     * Runs after the user confirms deletion of one item. The listener is told before the item
     * leaves the lists, and the favourite key is dropped along with the item and its selection. On
     * failure the lists stay unchanged and a short toast is shown.
     */
    private void delete(File file) {
        if (FileHelper.delete(file)) {
            mListener.onDeleteFile(file);
            mValues.remove(file);
            mSelectedValues.remove(file);
            mListFavorite.remove(file.getAbsolutePath());
            this.notifyDataSetChanged();
        } else {
            Toast.makeText(mContext, R.string.delete_folder_failed_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The favourite key is taken from the URI before deletion so it can be removed from
     * mListFavoriteDF once ContentHelper reports success.
     */
    private void deleteDF(DocumentFile file) {

        String removePath = getPathFile(file.getUri().getPath());

        if (ContentHelper.delete(file)) {
            mListener.onDeleteFileDF(file);
            mValuesDF.remove(file);
            mSelectedValuesDF.remove(file);
            mListFavoriteDF.remove(removePath);
            this.notifyDataSetChanged();
        } else {
            Toast.makeText(mContext, R.string.delete_folder_failed_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @return The list of files, without directories.
     */
    public List<File> getfiles() {

        List<File> files = new ArrayList<>();
        for (File file : mValues) {
            if (!file.isDirectory()) {
                files.add(file);
            }
        }

        return files;
    }

    /**
     * @return The list of files, without directories.
     */
    public List<DocumentFile> getfilesDF() {

        List<DocumentFile> files = new ArrayList<>();
        for (DocumentFile file : mValuesDF) {
            if (!file.isDirectory()) {
                files.add(file);
            }
        }

        return files;
    }

    /**
     * @return The list of directories.
     */
    public List<File> getfolders() {

        List<File> directories = new ArrayList<>();
        for (File file : mValues) {
            if (file.isDirectory()) {
                directories.add(file);
            }
        }

        return directories;
    }

    /**
     * @return The list of directories.
     */
    public List<DocumentFile> getfoldersDF() {

        List<DocumentFile> directories = new ArrayList<>();
        for (DocumentFile file : mValuesDF) {
            if (file.isDirectory()) {
                directories.add(file);
            }
        }

        return directories;
    }

    public void setSelectToFolderMode(boolean selectToFolderMode) {
        this.mSelectToFolderMode = selectToFolderMode;
    }

    /**
     * Appends without checking for duplicates; a path added twice needs two removals, because
     * List.remove drops only the first match.
     */
    public void addFavorites(List<String> favorite) {
        mListFavorite.addAll(favorite);
        this.notifyDataSetChanged();
    }

    public void addFavoritesDF(List<String> favorite) {
        mListFavoriteDF.addAll(favorite);
        this.notifyDataSetChanged();
    }

    public void addFavorites(File favorite) {
        mListFavorite.add(favorite.getAbsolutePath());
        this.notifyDataSetChanged();
    }

    public void addFavoritesDF(DocumentFile favorite) {
        mListFavoriteDF.add(getPathFile(favorite.getUri().getPath()));
        this.notifyDataSetChanged();
    }

    /**
     * Notifies with PAYLOAD_FILE_NAME_STAR so only that row's name and star are rebound, avoiding
     * a full redraw of the list.
     */
    public void addFavoritesDF(DocumentFile favorite, int position) {
        mListFavoriteDF.add(getPathFile(favorite.getUri().getPath()));
        this.notifyItemChanged(position, PAYLOAD_FILE_NAME_STAR);
    }

    public void deleteFavorite(File file) {
        mListFavorite.remove(file.getAbsolutePath());
        this.notifyDataSetChanged();
    }

    public void deleteFavoriteDF(DocumentFile file) {
        mListFavoriteDF.remove(getPathFile(file.getUri().getPath()));
        this.notifyDataSetChanged();
    }

    /**
     * Takes a key already in getPathFile form, for callers that no longer hold the DocumentFile.
     */
    public void deleteFavoriteDF(String favoriteDF) {
        mListFavoriteDF.remove(favoriteDF);
        this.notifyDataSetChanged();

    }

    /**
     * Updates the favourite keys without notifying, since the tapped star checkbox already shows
     * the change.
     */
    public void handleCheckChangeFavorite(File checkedFile, boolean isChecked) {
        if (isChecked) {
            mListFavorite.add(checkedFile.getAbsolutePath());
        } else {
            mListFavorite.remove(checkedFile.getAbsolutePath());
        }
    }

    public void handleCheckChangeFavoriteDF(DocumentFile checkedFile, boolean isChecked) {
        String favoriteKey = getPathFile(checkedFile.getUri().getPath());
        if (isChecked) {
            mListFavoriteDF.add(favoriteKey);
        } else {
            mListFavoriteDF.remove(favoriteKey);
        }
    }

    /**
     * Unlike handleCheckChange, this rebinds every row so the new checkbox state appears even
     * though the user did not tap it.
     */
    public void addFileSelected(File file) {
        mSelectedValues.add(file);
        if (mOnNumberOfSelectedItemsChanged != null) {
            mOnNumberOfSelectedItemsChanged.call();
        }
        this.notifyDataSetChanged();
    }

    public void addFileSelectedDF(DocumentFile file) {
        mSelectedValuesDF.add(file);
        if (mOnNumberOfSelectedItemsChanged != null) {
            mOnNumberOfSelectedItemsChanged.call();
        }
        this.notifyDataSetChanged();
    }

    public void addItem(File file) {
        mValues.add(file);
        this.notifyDataSetChanged();
    }

    public void addItemDF(DocumentFile file) {
        mValuesDF.add(file);
        this.notifyDataSetChanged();
    }

    /**
     * Returns the text after the last colon, or the whole path when there is none, since
     * lastIndexOf then gives -1 and start becomes 0. For example "/tree/primary:Scans/a.jpg" gives
     * "Scans/a.jpg".
     */
    private String getPathFile(String path) {
        int start = path.lastIndexOf(":") + 1;

        return path.substring(start);
    }

    /**
     * Returns the text after the last slash, so "/document/primary:Scans/a.jpg" gives "a.jpg"; a
     * path ending in a slash gives an empty string.
     */
    private String getNameDFile(String path) {
        int start = path.lastIndexOf("/") + 1;

        return path.substring(start);
    }


    /**
     * Holds the inflated row binding so onBindViewHolder reaches the row's views directly instead
     * of looking them up on each bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private SavedFileFieldBinding binding;

        ViewHolder(SavedFileFieldBinding b) {
            super(b.getRoot());

            binding = b;
        }

    }

    /**
     * Callbacks for row events; the first eight serve File rows and the DF-suffixed ones serve
     * DocumentFile rows. onDeleteFile and onDeleteFileDF fire only after a single-item delete
     * succeeds, before the item is removed from the adapter.
     */
    public interface OnListItemInteractionListener {
        void onItemClicked(File item);

        void onItemChecked(File file, boolean isChecked);

        void onRenameFile(File item);

        void onChangedFavoriteEnable(File item, boolean isChecked);

        void onCopyFile(File item);

        void onMoveFile(File item);

        void onShareFile(File item);

        void onDeleteFile(File selectedItem);

        void onItemClickedDF(DocumentFile item);

        void onItemCheckedDF(DocumentFile file, boolean isChecked);

        void onRenameFileDF(DocumentFile item);

        void onChangedFavoriteEnableDF(DocumentFile item, boolean isChecked);

        void onCopyFileDF(DocumentFile item);

        void onMoveFileDF(DocumentFile item);

        void onShareFileDF(DocumentFile item);

        void onDeleteFileDF(DocumentFile item);
    }
}
