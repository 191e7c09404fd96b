/*
 * Browses the app's saved scan files and lets the user open, share, delete, rename, star, copy and
 * move them, using either direct java.io.File access when storage permission is held or a Storage
 * Access Framework tree (DocumentFile) the user picked. Almost every operation has a File method
 * and a DF twin, and the one that runs is chosen by whether mPickedRootDir is null. openDirectory
 * and openDirectoryDF rebuild a merge adapter holding a folder list followed by one header and
 * body pair per modification day, and they keep a breadcrumb adapter and a back-stack deque in
 * step. Copy and move switch the list into a destination-picking mode that finishApp completes,
 * after which favorite records in the database are re-keyed to the new paths by asynchronous
 * executors. Many fields are static, so folder, back stack and selection carry over to the next
 * instance created by newInstance.
 */
package org.calnolin.scan.application.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Stream;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.calnolin.scan.application.R;
import org.calnolin.scan.application.activities.HomeActivity;
import org.calnolin.scan.application.activities.ReadTXTFileActivity;
import org.calnolin.scan.application.activities.ReadTXTFileDFActivity;
import org.calnolin.scan.application.adapters.FolderPathRecyclerViewAdapter;
import org.calnolin.scan.application.adapters.SavedFilesMergeRecyclerAdapter;
import org.calnolin.scan.application.adapters.SavedFilesRecyclerViewAdapter;
import org.calnolin.scan.application.adapters.SectionHeaderRecyclerViewAdapter;
import org.calnolin.scan.application.databinding.FragmentSavedFileListBinding;
import org.calnolin.scan.application.helpers.Constants;
import org.calnolin.scan.application.helpers.ContentHelper;
import org.calnolin.scan.application.helpers.DialogUtilities;
import org.calnolin.scan.application.helpers.FileHelper;
import org.calnolin.scan.application.helpers.PreferencesUtility;
import org.calnolin.scan.application.helpers.Utils;
import org.calnolin.scan.application.helpers.favoritefiles.DeleteFavoriteFileByPathExecutors;
import org.calnolin.scan.application.helpers.favoritefiles.FindFavoriteFileExecutors;
import org.calnolin.scan.application.helpers.favoritefiles.InsertFavoriteFileExecutors;
import org.calnolin.scan.application.helpers.favoritefiles.RetrieveAllFavoriteFileExecutors;
import org.calnolin.scan.application.helpers.favoritefiles.SaveFavoriteFileExecutors;
import org.calnolin.scan.library.shared.models.common.DocumentFormat;
import org.calnolin.scan.library.storage.FavoriteFile;
import org.calnolin.scan.library.storage.ScannerStorage;
import org.calnolin.scan.library.storage.database.DatabaseStorage;

import timber.log.Timber;

public class SavedFilesFragment extends Fragment
        implements SavedFilesRecyclerViewAdapter.OnListItemInteractionListener,
        RenameFileDialogFragment.FileNameChangedListener, FolderPathRecyclerViewAdapter.OnItemSelectedListener,
        AddNewFolderDialogFragment.AddNewFolderCreatedListener {
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST = 5148;
    /**
     * Static and set by newInstance; told whether an opened file found an external viewer (true)
     * or fell back to the in-app reader or a toast (false).
     */
    private static OnItemClickListener mListener;

    /**
     * Replaced by resetView and resetViewDF on every directory change, so per-folder state such as
     * selection must be copied into the static sets to survive a rebuild.
     */
    private SavedFilesMergeRecyclerAdapter<RecyclerView.Adapter> mAdapter;
    private FragmentSavedFileListBinding binding;
    protected FragmentActivity mActivity;

    private boolean mIsPickerMode;
    private boolean mIsMultipleSelection;
    /**
     * Stops repeated share taps from starting more share flows; onActivityResult sets it back to
     * false.
     */
    private boolean mShareClicked;

    /**
     * Created in onCreate, so posted work runs on the thread that created the fragment; the list
     * builders post their UI work here.
     */
    private Handler mHandler;

    private String[] mMimeTypes;
    /**
     * Folder shown in File mode; compared with mRootDirectory to decide whether back leaves the
     * activity or steps up one folder.
     */
    private File mCurrentDirectory;
    /**
     * Set from FileHelper.getSaveDirectory() in onCreateView; the top of the breadcrumb trail in
     * File mode.
     */
    private static File mRootDirectory;
    /**
     * Static so newInstance can put the last shown folder into the arguments of the next instance,
     * which reopens it.
     */
    private static File mCurrentFolder;
    private static File mMoveFile;
    private static File mCopyFile;
    /**
     * Action read from the arguments; onResume dispatches on it to enter copy or move mode, and
     * returnToNormalMode resets it to NO_ACTION_TYPE so the dispatch runs once.
     */
    private static int mActionType;
    private File mFileRename;

    /**
     * Any of the four mode flags being true means the list is used to pick a destination folder,
     * and the bottom button performs the copy or move.
     */
    private boolean mMoveMode;
    private boolean mCopyMode;
    private boolean mMultiMoveMode;
    private boolean mMultiCopyMode;

    /**
     * Request code of the document-tree picker; onActivityResult stores the returned tree as the
     * browsing root.
     */
    private final int OPEN_DIRECTORY_REQUEST_CODE = 61726;
    private static final int READ_TXT_CODE = 54251;
    /**
     * Chooses how lists are filled: the starred tab shows only favorites and the all tab restores
     * earlier selections.
     */
    private static int mTabType;
    /**
     * Breadcrumb snapshot refreshed at the start of every openDirectory call; static so
     * newInstance can pass it on.
     */
    private static List<File> mCurrentFolderList = new ArrayList<>();

    private FolderPathRecyclerViewAdapter mFolderPathAdapter;
    /**
     * Time of the last accepted DF breadcrumb tap, used to drop taps closer than 1000 ms.
     */
    private long mLastClickTime = 0;
    /**
     * Back stack of parent folders: openDirectory pushes onto it on forward navigation, and back
     * presses and breadcrumb taps pop it.
     */
    private static Deque<File> mDeques = new ArrayDeque<>();
    /**
     * Snapshot of the selection taken when multi-copy or multi-move starts, since the adapter
     * holding the selection is replaced as the user navigates.
     */
    private static List<File> mMultiFiles = new ArrayList<>();

    private ScannerStorage mScannerStorage;
    /**
     * Favorite paths loaded from the database; File entries hold absolute paths, DF entries hold
     * the part getPathFile keeps after the last colon.
     */
    private static List<String> mListPath = new ArrayList<>();

    /**
     * Selection carried across list rebuilds in File mode; setUpSavedScanList keeps only the
     * entries still present in the folder it shows.
     */
    private static Set<File> mFilesSelected = new HashSet<>();
    private static DocumentFile mCopyFileDF;
    private static DocumentFile mMoveFileDF;
    /**
     * Non-null means DF mode: menus, back handling, finishApp and onResume all branch on this
     * field.
     */
    private static DocumentFile mPickedRootDir = null;
    private static DocumentFile mPickedCurrentDir = null;
    /**
     * Folder shown in DF mode and the parent in which newFolderCreatedDF creates new folders.
     */
    private static DocumentFile mCurrentFolderDF;

    private static Deque<DocumentFile> mDequesDF = new ArrayDeque<>();
    private static List<DocumentFile> mMultiFilesDF = new ArrayList<>();
    private static List<DocumentFile> mCurrentFolderListDF = new ArrayList<>();
    private static Set<DocumentFile> mFilesSelectedDF = new HashSet<>();
    private DocumentFile mFileRenameDF;
    /**
     * Favorite key of the document being renamed, captured before the rename so fileNameChangedDF
     * can find the old record.
     */
    private String mPathFileRenameDF;

    /**
     * Packs the options into arguments together with the current static breadcrumb list and
     * folder, so the new instance can resume where the previous one was; the listener goes into a
     * static field, not the bundle.
     */
    public static SavedFilesFragment newInstance(boolean isPickerMode, boolean isMultipleAllowed, String[] mimeTypes, int tab, OnItemClickListener listener, int actionType) {
        Bundle args = new Bundle();
        args.putBoolean("org.calnolin.scan.application.PICKER_MODE", isPickerMode);
        args.putBoolean("org.calnolin.scan.application.MULTIPLE_ALLOWED", isMultipleAllowed);
        args.putStringArray("org.calnolin.scan.application.MIME_TYPES", mimeTypes);
        args.putInt("org.calnolin.scan.application.SAVED_FILE_TYLE", tab);
        args.putSerializable("org.calnolin.scan.application.ROOT_FOLDER", (Serializable) mCurrentFolderList);
        args.putSerializable("org.calnolin.scan.application.ROOT_PATH", mCurrentFolder);
        args.putInt("org.calnolin.scan.application.ACTION_TYPE", actionType);
        mListener = listener;
        SavedFilesFragment fragment = new SavedFilesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu, onPrepareOptionsMenu and onOptionsItemSelected to be
        // called.
        setHasOptionsMenu(true);
        mHandler = new Handler();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        // The menu is only inflated when there is something to browse: storage permission or a
        // picked tree.
        if(Utils.hasStoragePermission(getActivity()) || mPickedRootDir != null)
            menuInflater.inflate(R.menu.saved_file_menu, menu);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentSavedFileListBinding.inflate(inflater, container, false);

        // finishApp either completes a pending copy or move, or returns the selected files to the
        // caller.
        binding.bottomButtonLayout.bottomButton.setOnClickListener(view -> finishApp());
        binding.requestPermissionMessage.setOnClickListener(view -> requestPermission());

        LinearLayout linearLayout = binding.getRoot();
        // Arguments written by newInstance; the two serialized entries restore the breadcrumb
        // trail and folder of the previous instance.
        mIsPickerMode = getArguments().getBoolean("org.calnolin.scan.application.PICKER_MODE", false);
        mIsMultipleSelection = getArguments().getBoolean("org.calnolin.scan.application.MULTIPLE_ALLOWED", false);
        mMimeTypes = getArguments().getStringArray("org.calnolin.scan.application.MIME_TYPES");
        mTabType = getArguments().getInt("org.calnolin.scan.application.SAVED_FILE_TYLE");
        mCurrentFolderList = (List<File>) getArguments().getSerializable("org.calnolin.scan.application.ROOT_FOLDER");
        mCurrentFolder = (File) getArguments().getSerializable("org.calnolin.scan.application.ROOT_PATH");
        mActionType = getArguments().getInt("org.calnolin.scan.application.ACTION_TYPE");
        mRootDirectory = FileHelper.getSaveDirectory();
        mCurrentDirectory = FileHelper.getSaveDirectory();

        // Starts disabled; selectedCountChanged or entering copy or move mode enables it.
        binding.bottomButtonLayout.bottomButton.setEnabled(false);
        binding.bottomButtonLayout.bottomButton.setVisibility(mIsPickerMode ? View.VISIBLE : View.GONE);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(binding.savedFileList.getContext(), DividerItemDecoration.VERTICAL);
        binding.savedFileList.addItemDecoration(itemDecoration);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        binding.savedFileList.setLayoutManager(layoutManager);

        LinearLayoutManager layoutManagerFolder = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,  false);
        binding.folderPath.setLayoutManager(layoutManagerFolder);
        mFolderPathAdapter = new FolderPathRecyclerViewAdapter(getContext(), this);
        binding.folderPath.setAdapter(mFolderPathAdapter);

        binding.fileLoadingIndicator.setVisibility(View.GONE);

        // Starts from the tree ContentHelper remembered, then the loop below may replace it with
        // the tree stored in preferences.
        mPickedCurrentDir = mPickedRootDir = ContentHelper.getPickedDir();
        String uriPicker = PreferencesUtility.getStoragePath(getActivity());

        // The stored tree is only used if a persisted grant for that exact URI string still has
        // both read and write access; otherwise the ContentHelper value, possibly null, stays.
        if(!uriPicker.equals("")){
            for(UriPermission uriPermission : getContext().getContentResolver().getPersistedUriPermissions() ) {
                if(uriPicker.equals(uriPermission.getUri().toString())
                        && uriPermission.isReadPermission()
                        && uriPermission.isWritePermission() ) {
                    Uri uri = Uri.parse(uriPicker);
                    mPickedCurrentDir = mPickedRootDir = DocumentFile.fromTreeUri(getContext(), uri);
                }
            }
        }

        // Runs after the picked tree is resolved, because the prompt is only shown when no tree
        // was found.
        displayChooseDirectory();

        // Storage permission wins over a picked tree: clearing both DF fields sends every later
        // branch down the File path.
        if(Utils.hasStoragePermission(getActivity())) {
            mPickedRootDir = null;
            mPickedCurrentDir = null;
            // With a pending action the listing is left to onResume, whose copy or move entry
            // point opens the root folder.
            if (mActionType == Constants.NO_ACTION_TYPE) {
                // A non-empty saved trail means this instance replaces an earlier one, so the
                // trail and folder are restored instead of starting at the root.
                if (mCurrentFolderList != null && mCurrentFolderList.size() > 0) {
                    mFolderPathAdapter.setFolders(mCurrentFolderList);
                    openDirectory(mCurrentFolder);
                } else {
                    mFolderPathAdapter.goItem(mRootDirectory);
                    openDirectory(mRootDirectory);
                }
            }
        }else if(!Utils.hasStoragePermission(getActivity()) && mPickedRootDir != null) {
            if (mActionType == Constants.NO_ACTION_TYPE) {
                if (mCurrentFolderListDF != null && mCurrentFolderListDF.size() > 0) {
                    mFolderPathAdapter.setFoldersDF(mCurrentFolderListDF);
                    openDirectoryDF(mCurrentFolderDF);
                } else {
                    mFolderPathAdapter.goItem(mPickedRootDir);
                    openDirectoryDF(mPickedRootDir);
                }
            }
        }else{
            // No permission and no tree: from Android Q on the choose-directory prompt is used
            // instead of the permission message, which is enabled only when the system says a
            // rationale should be shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                binding.requestPermissionMessage.setVisibility(View.GONE);
            } else {
                binding.requestPermissionMessage.setVisibility(View.VISIBLE);
                binding.requestPermissionMessage.setEnabled(shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE));
            }
        }

        // Toggles every item of the current merge adapter, then copies the adapter's selection
        // into the static set so a later rebuild restores it.
        binding.selectAllSavedFilesCheckbox.setOnClickListener(v -> {
            if(mPickedRootDir != null) {
                if (binding.selectAllSavedFilesCheckbox.isChecked()) {
                    mAdapter.selectAllDF();
                } else {
                    mAdapter.deselectAllDF();
                }
                mFilesSelectedDF = mAdapter.getSelectedItemsDF();
                mAdapter.handleHideOptionSaveFilesDF();

            }else {
                if (binding.selectAllSavedFilesCheckbox.isChecked()) {
                    mAdapter.selectAll();
                } else {
                    mAdapter.deselectAll();
                }
                mFilesSelected = mAdapter.getSelectedItems();
                mAdapter.handleHideOptionSaveFiles();
            }

        });

        // Registered on the activity without a lifecycle owner, so it stays active as long as the
        // activity does.
        requireActivity().getOnBackPressedDispatcher().addCallback(
                new OnBackPressedCallback(true /* enabled by default */) {
                    @Override
                    public void handleOnBackPressed() {
                        if(mPickedRootDir == null){
                            // At the root with no copy or move pending: clear the static
                            // selection, back stack and folder so the next instance starts fresh,
                            // then close the activity.
                            if (!(mCopyMode || mMultiCopyMode || mMoveMode || mMultiMoveMode) && mCurrentDirectory.getAbsolutePath().equals(mRootDirectory.getAbsolutePath())) {
                                resetFilesSelected();
                                setDeques();
                                resetRootFile();
                                mActivity.finish();
                                return;
                            }
                            // At the root while picking a destination: the trail is rebuilt from
                            // the deque, then the mode is cancelled by reopening the previous
                            // folder.
                            if ((mCopyMode || mMultiCopyMode || mMoveMode || mMultiMoveMode) && mCurrentDirectory.getAbsolutePath().equals(mRootDirectory.getAbsolutePath())){
                                addDequesToFolderPathList();
                                resetFilesSelected();
                                returnToNormalMode(mDeques.isEmpty() ? mRootDirectory : mDeques.pop(), true);
                            }
                            // Otherwise step up to the last pushed folder; isBackItem true makes
                            // openDirectory trim the trail instead of extending it.
                            if(!mDeques.isEmpty()){
                                addDequesToFolderPathList();
                                openDirectory(mDeques.pop(), true);
                            }
                        }
                        if (mPickedRootDir != null) {
                            // Same rules as File mode but with URI paths: step back while picking
                            // a destination or when not at the picked root, otherwise reset the
                            // static DF state and close.
                            if (mCopyMode || mMultiCopyMode || mMoveMode || mMultiMoveMode || !mPickedCurrentDir.getUri().getPath().equals(mPickedRootDir.getUri().getPath())) {
                                if ((mCopyMode || mMultiCopyMode || mMoveMode || mMultiMoveMode) && mPickedCurrentDir.getUri().getPath().equals(mPickedRootDir.getUri().getPath())) {
                                    addDequesToFolderPathListDF();
                                    resetFilesSelectedDF();
                                    returnToNormalModeDF(mDequesDF.isEmpty() ? mPickedRootDir : mDequesDF.pop(), true);
                                }
                                if (!mDequesDF.isEmpty()) {
                                    addDequesToFolderPathListDF();
                                    openDirectoryDF(mDequesDF.pop(), true);
                                }
                            }else {
                                resetFilesSelectedDF();
                                setDequesDF();
                                resetRootFileDF();
                                mActivity.finish();
                            }
                        }
                    }
                });
        return linearLayout;
    }

    /**
     * Only when the trail has collapsed to its single root entry, rebuilds it from the deque. The
     * deque's array lists the most recent push first, so walking it from the end adds oldest
     * first: pushes root, A, B give [B, A, root], and the loop skips root, then adds A and B.
     */
    private void addDequesToFolderPathList() {
        if(mFolderPathAdapter.getItemCount() == 1) {
            int size = mDeques.toArray().length;
            for(int i = size - 1 ; i >= 0; i--) {
                if(!((File)mDeques.toArray()[i]).getAbsolutePath().equals(mRootDirectory.getAbsolutePath()))
                    mFolderPathAdapter.goItem((File) mDeques.toArray()[i]);
            }
        }
    }

    /**
     * DF twin of addDequesToFolderPathList, matching the root by URI path.
     */
    private void addDequesToFolderPathListDF() {
        if(mFolderPathAdapter.getItemCount() == 1) {
            int size = mDequesDF.toArray().length;
            for(int i = size - 1 ; i >= 0; i--) {
                if(!((DocumentFile)mDequesDF.toArray()[i]).getUri().getPath().equals(mPickedRootDir.getUri().getPath()))
                    mFolderPathAdapter.goItem((DocumentFile) mDequesDF.toArray()[i]);
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Permission may have been granted outside the app; if the permission message is still
        // showing, the root listing has not been done yet, so it is done now.
        if(Utils.hasStoragePermission(getActivity())) {
            mPickedRootDir = null;
            if(binding.requestPermissionMessage.getVisibility() == View.VISIBLE) {
                binding.requestPermissionMessage.setVisibility(View.GONE);
                openDirectory(mRootDirectory);
            }
        }else if(!Utils.hasStoragePermission(getActivity()) && mPickedRootDir != null) {
            // A tree picked while away is listed only if the permission message was visible.
            if(binding.requestPermissionMessage.getVisibility() == View.VISIBLE) {
                binding.requestPermissionMessage.setVisibility(View.GONE);
                openDirectoryDF(mPickedRootDir);
            }
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                binding.requestPermissionMessage.setVisibility(View.GONE);
            }else {
                binding.requestPermissionMessage.setVisibility(View.VISIBLE);
                binding.requestPermissionMessage.setEnabled(shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE));
            }
        }

        // Rebinds the current rows so changes made while paused are drawn.
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        // Enters the mode requested by the arguments, using the static file or list left by an
        // earlier call; returnToNormalMode later resets mActionType so this runs once per request.
        if (mPickedRootDir == null) {
            if (mActionType == Constants.MOVE_FILE) {
                onMoveFile(mMoveFile);
            } else if (mActionType == Constants.MOVE_FILES) {
                moveFiles();
            } else if (mActionType == Constants.COPY_FILE) {
                onCopyFile(mCopyFile);
            } else if (mActionType == Constants.COPY_FILES) {
                copyFiles();
            }
        }

        if(mPickedRootDir != null) {
            if (mActionType == Constants.MOVE_FILE) {
                onMoveFileDF(mMoveFileDF);
            } else if (mActionType == Constants.MOVE_FILES) {
                moveFilesDF();
            } else if (mActionType == Constants.COPY_FILE) {
                onCopyFileDF(mCopyFileDF);
            } else if (mActionType == Constants.COPY_FILES) {
                copyFilesDF();
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Storage is built from the application context so it does not hold on to the activity.
        mScannerStorage = DatabaseStorage.getInstance(context.getApplicationContext());
        if(context instanceof Activity) {
            // The back callback uses mActivity to finish the host.
            mActivity = (FragmentActivity) context;
        }
    }

    /**
     * Replaces mListPath with every stored favorite path and marks the matching rows of the
     * adapter current when the callback runs.
     */
    private void retrieveAllFavoriteFile() {
        new RetrieveAllFavoriteFileExecutors(mScannerStorage).setFinishedCallback(favoriteFiles -> {
            mListPath = new ArrayList<>();
            for(FavoriteFile favoriteFile : favoriteFiles){
                mListPath.add(favoriteFile.getPath());
            }
            mAdapter.addFavorites(mListPath);
        }).execute();
    }

    private void retrieveAllFavoriteFileDF() {
        new RetrieveAllFavoriteFileExecutors(mScannerStorage).setFinishedCallback(favoriteFiles -> {
            mListPath = new ArrayList<>();
            for(FavoriteFile favoriteFile : favoriteFiles){
                mListPath.add(favoriteFile.getPath());
            }
            mAdapter.addFavoritesDF(mListPath);
        }).execute();
    }

    /**
     * Reads folders and files on the calling thread, then builds the adapters in a posted task.
     * Files are grouped by the day of their last modification: for files changed Mon 10:00, Mon
     * 08:00 and Sun 22:00, the first makes a Mon group of two, the second is skipped as the same
     * day, the third makes a Sun group of one.
     */
    private void setUpSavedScanList(File currentDirectory) {
        List<File> folderFiles = FileHelper.getFoldersSortedByDate(currentDirectory, true);
        List<File> files = FileHelper.getFilesSortedByDate(currentDirectory, mMimeTypes, true);

        mHandler.post(() -> {
            // The fragment may have been detached before the post runs; without a context the
            // adapters cannot be built.
            if (getContext() == null) return;

            Date previousDate = null;

            Map<String, List<File>> fileMap = new LinkedHashMap<>();

            // All folders share one body adapter without a header, added before the day groups so
            // they appear first.
            if (folderFiles.isEmpty() == false) {
                SavedFilesRecyclerViewAdapter adapter = new SavedFilesRecyclerViewAdapter(getActivity(), mIsPickerMode);
                adapter.setItemInteractionListener(this);
                adapter.addItems(folderFiles.toArray());
                adapter.setSelectToFolderMode(mCopyMode || mMultiCopyMode || mMoveMode || mMultiMoveMode);
                mAdapter.addBodyAdapter(adapter);
            }

            for (File file : files) {
                Date date = Utils.truncate(new Date(file.lastModified()));

                // Only consecutive equal days are skipped; a repeated day further down would
                // rewrite the same key with the same complete list, because getSameDayFiles scans
                // every file.
                if (previousDate != null && date.equals(previousDate)) {
                    continue;
                }

                List<File> filesDate = getSameDayFiles(date, files);
                fileMap.put(Utils.getDate(requireContext(), date), filesDate);
                previousDate = date;
            }

            // Collects the restored selection for this folder only; entries of other folders drop
            // out when it replaces mFilesSelected.
            Set<File> filesSelected = new HashSet<>();

            for (Map.Entry<String, List<File>> entry : fileMap.entrySet()) {
                SavedFilesRecyclerViewAdapter adapter = new SavedFilesRecyclerViewAdapter(getActivity(), mIsPickerMode);
                adapter.onNumberOfSelectedItemsChanged(() -> selectedCountChanged());
                adapter.setItemInteractionListener(this);
                // In the starred tab only files whose absolute path is in mListPath are listed,
                // using the list as loaded earlier; retrieveAllFavoriteFile refreshes it after
                // this task is posted.
                if (mTabType == Constants.STARRED_TAB_TYPE) {
                    for (File file : entry.getValue()) {
                        if (mListPath.contains(file.getAbsolutePath())) {
                            adapter.addItem(file);
                            if (mFilesSelected != null && mFilesSelected.contains(file)) {
                                filesSelected.add(file);
                                adapter.addFileSelected(file);
                            }
                        }
                    }
                } else {
                    adapter.addItems(entry.getValue().toArray());
                }

                // Only the all tab restores selections; other non-starred tabs start with nothing
                // checked.
                if (mTabType == Constants.ALL_TAB_TYPE) {
                    for (File file : entry.getValue()) {
                        if (mFilesSelected != null && mFilesSelected.contains(file)) {
                            filesSelected.add(file);
                            adapter.addFileSelected(file);
                        }
                    }
                }

                adapter.setCopyOrMoveFileMode(mCopyMode || mMultiCopyMode || mMoveMode || mMultiMoveMode);
                mAdapter.addHeaderAdapter(new SectionHeaderRecyclerViewAdapter<>(getActivity(), entry.getKey(), new ArrayList<>(Arrays.asList(adapter))));
                mAdapter.addBodyAdapter(adapter);
            }
            mFilesSelected = filesSelected;
            // Passing 0 hides the select-all row while choosing a destination.
            if (mCopyMode || mMultiCopyMode || mMoveMode || mMultiMoveMode) {
                updateSelectAllCheckboxContainerVisibility(0);
            } else {
                updateSelectAllCheckboxContainerVisibility(mAdapter.getFileItemCount());
            }
        });

        // Queued after the post, so the favorites callback marks rows of the adapter that
        // resetView just created.
        retrieveAllFavoriteFile();
    }

    /**
     * DF twin of setUpSavedScanList; favorites are matched by the getPathFile form of the URI
     * path, and the task hides the loading indicator that openDirectoryDF showed.
     */
    private void setUpSavedScanListDF(DocumentFile currentDirectory) {
        List<DocumentFile> folderFiles = ContentHelper.getFoldersSortedByDate(currentDirectory, true);
        List<DocumentFile> files = ContentHelper.getFilesSortedByDate(currentDirectory, mMimeTypes, true);

        mHandler.post(() -> {
            if (getContext() == null) return;

            Date previousDate = null;

            Map<String, List<DocumentFile>> fileMap = new LinkedHashMap<>();

            if (folderFiles.isEmpty() == false) {
                SavedFilesRecyclerViewAdapter adapter = new SavedFilesRecyclerViewAdapter(getActivity(), mIsPickerMode);
                adapter.setItemInteractionListener(this);
                adapter.addItemsDF(folderFiles.toArray());
                adapter.setSelectToFolderMode(mCopyMode || mMultiCopyMode || mMoveMode || mMultiMoveMode);
                mAdapter.addBodyAdapter(adapter);
            }

            for (DocumentFile file : files) {
                Date date = Utils.truncate(new Date(file.lastModified()));

                if (previousDate != null && date.equals(previousDate)) {
                    continue;
                }

                List<DocumentFile> filesDate = getSameDayFilesDF(date, files);
                fileMap.put(Utils.getDate(requireContext(), date), filesDate);
                previousDate = date;
            }

            Set<DocumentFile> filesSelected = new HashSet<>();

            for (Map.Entry<String, List<DocumentFile>> entry : fileMap.entrySet()) {
                SavedFilesRecyclerViewAdapter adapter = new SavedFilesRecyclerViewAdapter(getActivity(), mIsPickerMode);
                adapter.onNumberOfSelectedItemsChanged(() -> selectedCountChangedDF());
                adapter.setItemInteractionListener(this);

                if (mTabType == Constants.STARRED_TAB_TYPE) {
                    for (DocumentFile file : entry.getValue()) {
                        if (mListPath.contains(getPathFile(file.getUri().getPath()))) {
                            adapter.addItemDF(file);
                            if (mFilesSelectedDF != null && mFilesSelectedDF.contains(file)) {
                                filesSelected.add(file);
                                adapter.addFileSelectedDF(file);
                            }
                        }
                    }
                } else {
                    adapter.addItemsDF(entry.getValue().toArray());
                }

                if (mTabType == Constants.ALL_TAB_TYPE) {
                    for (DocumentFile file : entry.getValue()) {
                        if (mFilesSelectedDF != null && mFilesSelectedDF.contains(file)) {
                            filesSelected.add(file);
                            adapter.addFileSelectedDF(file);
                        }
                    }
                }

                adapter.setCopyOrMoveFileMode(mCopyMode || mMultiCopyMode || mMoveMode || mMultiMoveMode);
                mAdapter.addHeaderAdapter(new SectionHeaderRecyclerViewAdapter<>(getActivity(), entry.getKey(), new ArrayList<>(Arrays.asList(adapter))));
                mAdapter.addBodyAdapter(adapter);
            }
            mFilesSelectedDF = filesSelected;
            binding.fileLoadingIndicator.setVisibility(View.GONE);
            if (mCopyMode || mMultiCopyMode || mMoveMode || mMultiMoveMode) {
                updateSelectAllCheckboxContainerVisibility(0);
            } else {
                updateSelectAllCheckboxContainerVisibility(mAdapter.getFileItemCountDF());
            }
        });

        retrieveAllFavoriteFileDF();
    }

    /**
     * Returns every file whose modification time truncates to the same day; it scans the whole
     * list, so building all groups costs files times days.
     */
    private List<File> getSameDayFiles(Date date, List<File> files) {
        List<File> filesDate = new ArrayList<>();
        for (File file : files) {
            if (date.compareTo(Utils.truncate(new Date(file.lastModified()))) == 0) {
                filesDate.add(file);
            }
        }
        return filesDate;
    }

    private List<DocumentFile> getSameDayFilesDF(Date date, List<DocumentFile> files) {
        List<DocumentFile> filesDate = new ArrayList<>();
        for (DocumentFile file : files) {
            if (date.compareTo(Utils.truncate(new Date(file.lastModified()))) == 0) {
                filesDate.add(file);
            }
        }
        return filesDate;
    }

    /**
     * The bottom button is enabled by any selection or by a pending copy or move. The select-all
     * box is checked only when every file row is selected: 3 of 3 checks it and reads
     * deselect-all, 2 of 3 leaves it unchecked.
     */
    private void selectedCountChanged() {
        int selectedCount = mAdapter.getSelectedItems().size();
        binding.bottomButtonLayout.bottomButton.setEnabled(selectedCount > 0 || mCopyMode || mMultiCopyMode || mMoveMode || mMultiMoveMode);
        if (selectedCount > 0) {
            if(selectedCount == mAdapter.getFileItemCount()) {
                binding.selectAllSavedFilesCheckbox.setChecked(true);
                binding.selectAllSavedFilesCheckbox.setText(R.string.deselect_all);
            } else {
                binding.selectAllSavedFilesCheckbox.setChecked(false);
                binding.selectAllSavedFilesCheckbox.setText(R.string.select_all);
            }
        } else {
            binding.selectAllSavedFilesCheckbox.setChecked(false);
            binding.selectAllSavedFilesCheckbox.setText(R.string.select_all);
        }
        // Makes onPrepareOptionsMenu run again so the action items follow the new selection count.
        getActivity().invalidateOptionsMenu();
    }

    private void selectedCountChangedDF() {
        int selectedCount = mAdapter.getSelectedItemsDF().size();
        binding.bottomButtonLayout.bottomButton.setEnabled(selectedCount > 0 || mCopyMode || mMultiCopyMode || mMoveMode || mMultiMoveMode);
        if (selectedCount > 0) {
            if(selectedCount == mAdapter.getFileItemCountDF()) {
                binding.selectAllSavedFilesCheckbox.setChecked(true);
                binding.selectAllSavedFilesCheckbox.setText(R.string.deselect_all);
            } else {
                binding.selectAllSavedFilesCheckbox.setChecked(false);
                binding.selectAllSavedFilesCheckbox.setText(R.string.select_all);
            }
        } else {
            binding.selectAllSavedFilesCheckbox.setChecked(false);
            binding.selectAllSavedFilesCheckbox.setText(R.string.select_all);
        }
        getActivity().invalidateOptionsMenu();
    }

    /**
     * The target is the folder being browsed. A failed operation shows a toast and leaves the mode
     * by reopening the same folder; a successful one hands over to the favorites helpers, which
     * leave the mode when their database work ends.
     */
    void finishApp() {
        if (mPickedRootDir == null) {
            if (mCopyMode) {
                if(!FileHelper.copyFile(mCopyFile, mCurrentDirectory)){
                    Toast.makeText(getActivity(), R.string.copy_failed_message, Toast.LENGTH_SHORT).show();
                    returnToNormalMode(mCurrentDirectory, false);
                }else{
                    copyFavorites(mCopyFile, mCurrentDirectory);
                }
            } else if (mMultiCopyMode) {
                // Success means at least one new file: an empty result is reported as a failure
                // even if the list was empty.
                List<File> newFiles = FileHelper.multiCopyFiles(mMultiFiles, mCurrentDirectory);
                if(newFiles.size() == 0){
                    Toast.makeText(getActivity(), R.string.copy_failed_message, Toast.LENGTH_SHORT).show();
                    returnToNormalMode(mCurrentDirectory, false);
                }else{
                    insertFavoriteFileWhenCopy(mMultiFiles, mCurrentDirectory, newFiles);
                }
            } else if (mMoveMode) {
                if(!FileHelper.moveFile(mMoveFile, mCurrentDirectory)){
                    Toast.makeText(getActivity(), R.string.move_failed_message, Toast.LENGTH_SHORT).show();
                    returnToNormalMode(mCurrentDirectory, false);
                }else{
                    moveFavorites(mMoveFile, mCurrentDirectory);
                }
            } else if (mMultiMoveMode) {
                List<File> newFiles = FileHelper.multiMoveFiles(mMultiFiles, mCurrentDirectory);
                if(newFiles.size() == 0){
                    Toast.makeText(getActivity(), R.string.move_failed_message, Toast.LENGTH_SHORT).show();
                    returnToNormalMode(mCurrentDirectory, false);
                }else{
                    multiMoveFavoriteFile(mMultiFiles, mCurrentDirectory,  newFiles);
                }
            } else {
                // Not in a copy or move mode: the selected files are returned through
                // Utils.finishScanning.
                Utils.finishScanning(getActivity(), mIsPickerMode, mAdapter.getSelectedItems());
            }
        }

        // DF branch; the destination is mPickedCurrentDir, the folder openDirectoryDF last moved
        // to.
        if (mPickedRootDir != null) {
            if (mCopyMode) {
                if(!ContentHelper.copyFile(getContext(), mCopyFileDF, mPickedCurrentDir)){
                    Toast.makeText(getActivity(), R.string.copy_failed_message, Toast.LENGTH_SHORT).show();
                    returnToNormalModeDF(mPickedCurrentDir, false);
                }else{
                    copyFavoritesDF(mCopyFileDF, mPickedCurrentDir);
                }
            } else if (mMultiCopyMode) {
                List<DocumentFile> newFiles = ContentHelper.multiCopyFiles(getContext(), mMultiFilesDF, mPickedCurrentDir);
                if(newFiles.size() == 0){
                    Toast.makeText(getActivity(), R.string.copy_failed_message, Toast.LENGTH_SHORT).show();
                    returnToNormalModeDF(mPickedCurrentDir, false);
                }else{
                    insertFavoriteFileWhenCopyDF(mMultiFilesDF, mPickedCurrentDir, newFiles);
                }
            } else if (mMoveMode) {
                if(!ContentHelper.moveFile(getContext(), mMoveFileDF, mPickedCurrentDir)){
                    Toast.makeText(getActivity(), R.string.move_failed_message, Toast.LENGTH_SHORT).show();
                    returnToNormalModeDF(mPickedCurrentDir, false);
                }else{
                    moveFavoritesDF(mMoveFileDF, mPickedCurrentDir);
                }
            } else if (mMultiMoveMode) {
                List<DocumentFile> newFiles = ContentHelper.multiMoveFiles(getContext(), mMultiFilesDF, mPickedCurrentDir);
                if(newFiles.size() == 0){
                    Toast.makeText(getActivity(), R.string.move_failed_message, Toast.LENGTH_SHORT).show();
                    returnToNormalModeDF(mPickedCurrentDir, false);
                }else{
                    multiMoveFavoriteFileDF(mMultiFilesDF, mPickedCurrentDir,  newFiles);
                }
            } else {
                Utils.finishScanningDF(getActivity(), mIsPickerMode, mAdapter.getSelectedItemsDF());
            }
        }
    }

    /**
     * Looks up a favorite record for the old path. If one exists, the old record is removed and a
     * record for the file returned by FileHelper.getFileFavorite() is saved; the end callback
     * leaves the mode with isMove true so favorites are reloaded first. Without a record the mode
     * ends at once.
     */
    private void moveFavorites(File oldFile, File destinationDir) {
        new FindFavoriteFileExecutors(mScannerStorage)
                .setFinishedCallback(favoriteFile -> {
                    Timber.i("founded file:%s.", oldFile.getName());
                    if(favoriteFile != null){
                        onDeleteFile(oldFile);
                        File file = FileHelper.getFileFavorite();
                        new SaveFavoriteFileExecutors(mScannerStorage)
                                .setFinishedCallback(() -> {
                                    Timber.i("save successfully name file:%s.", file.getName());
                                    mAdapter.addFavorites(file);
                                })
                                .setErrorCallback(() -> Timber.i("favorite save/update error name file:%s.", file.getName()))
                                .setEndCallback(() ->{
                                    Timber.i("SaveFavoriteFileExecutors -> end");
                                    returnToNormalMode(mCurrentDirectory, false, true);
                                })
                                .execute(new FavoriteFile(file));
                    }else {
                        returnToNormalMode(mCurrentDirectory, false);
                    }
                })
                .execute(oldFile.getAbsolutePath());
    }

    /**
     * DF twin of moveFavorites, keyed by the getPathFile form of the old URI path.
     */
    public void moveFavoritesDF(DocumentFile oldFile, DocumentFile destinationDir) {
        new FindFavoriteFileExecutors(mScannerStorage)
                .setFinishedCallback(favoriteFile -> {
                    Timber.i("founded file:%s.", oldFile.getName());
                    if(favoriteFile != null){
                        onDeleteFileDF(oldFile);
                        DocumentFile file = ContentHelper.getFileFavorite();
                        new SaveFavoriteFileExecutors(mScannerStorage)
                                .setFinishedCallback(() -> {
                                    Timber.i("save successfully name file:%s.", file.getName());
                                    mAdapter.addFavoritesDF(file);
                                })
                                .setErrorCallback(() -> Timber.i("favorite save/update error name file:%s.", file.getName()))
                                .setEndCallback(() ->{
                                    Timber.i("SaveFavoriteFileExecutors -> end");
                                    returnToNormalModeDF(mPickedCurrentDir, false, true);
                                })
                                .execute(new FavoriteFile(file));
                    }else{
                        returnToNormalModeDF(mPickedCurrentDir, false);
                    }
                })
                .execute(getPathFile(oldFile.getUri().getPath()));
    }

    /**
     * Like moveFavorites but the old record is kept, since the source still exists after a copy.
     */
    private void copyFavorites(File oldFile, File destinationDir) {
        new FindFavoriteFileExecutors(mScannerStorage)
                .setFinishedCallback(favoriteFile -> {
                    Timber.i("founded file:%s.", oldFile.getName());
                    if(favoriteFile != null){
                        File file = FileHelper.getFileFavorite();
                        new SaveFavoriteFileExecutors(mScannerStorage)
                                .setFinishedCallback(() -> {
                                    Timber.i("save successfully name file:%s.", file.getName());
                                    mAdapter.addFavorites(FileHelper.getFileFavorite());
                                })
                                .setErrorCallback(() -> Timber.i("favorite save/update error name file:%s.", file.getName()))
                                .setEndCallback(() ->{
                                    Timber.i("SaveFavoriteFileExecutors -> end");
                                    returnToNormalMode(mCurrentDirectory, false, true);
                                })
                                .execute(new FavoriteFile(file));
                    }else{
                        returnToNormalMode(mCurrentDirectory, false);
                    }
                })
                .execute(oldFile.getAbsolutePath());
    }

    /**
     * DF twin of copyFavorites.
     */
    public void copyFavoritesDF(DocumentFile oldFile, DocumentFile destinationDir) {
        new FindFavoriteFileExecutors(mScannerStorage)
                .setFinishedCallback(favoriteFile -> {
                    Timber.i("founded file:%s.", oldFile.getName());
                    if(favoriteFile != null){
                        DocumentFile file = ContentHelper.getFileFavorite();
                        new SaveFavoriteFileExecutors(mScannerStorage)
                                .setFinishedCallback(() -> {
                                    Timber.i("save successfully name file:%s.", file.getName());
                                    mAdapter.addFavoritesDF(file);
                                })
                                .setErrorCallback(() -> Timber.i("favorite save/update error name file:%s.", file.getName()))
                                .setEndCallback(() ->{
                                    Timber.i("SaveFavoriteFileExecutors -> end");
                                    returnToNormalModeDF(mPickedCurrentDir, false, true);
                                })
                                .execute(new FavoriteFile(file));
                    }else{
                        returnToNormalModeDF(mPickedCurrentDir, false);
                    }
                })
                .execute(getPathFile(oldFile.getUri().getPath()));
    }

    private void returnToNormalMode(File currentDir, boolean goInFolder) {
        returnToNormalMode(currentDir, goInFolder, false);
    }

    private void returnToNormalModeDF(DocumentFile currentDir, boolean goInFolder) {
        returnToNormalModeDF(currentDir, goInFolder, false);
    }

    /**
     * Clears the action type and all four mode flags so onResume and finishApp no longer act on
     * them, and restores the bottom button to its hidden attach state. With isMove true mAdapter
     * is not rebuilt until mListPath is reloaded, so the starred filter sees the new paths.
     */
    private void returnToNormalMode(File currentDir, boolean goInFolder, boolean isMove) {
        mActionType = Constants.NO_ACTION_TYPE;
        mCopyMode = false;
        mMoveMode = false;

        mMultiCopyMode = false;
        mMultiMoveMode = false;

        binding.bottomButtonLayout.bottomButton.setText(R.string.attach);
        binding.bottomButtonLayout.bottomButton.setEnabled(false);
        binding.bottomButtonLayout.bottomButton.setVisibility(View.GONE);

        if(isMove){
            new RetrieveAllFavoriteFileExecutors(mScannerStorage).setFinishedCallback(favoriteFiles -> {
                mListPath = new ArrayList<>();
                for(FavoriteFile favoriteFile : favoriteFiles){
                    mListPath.add(favoriteFile.getPath());
                }
                openDirectory(currentDir, goInFolder);
            }).execute();
        } else {
            openDirectory(currentDir, goInFolder);
        }
    }

    private void returnToNormalModeDF(DocumentFile currentDir, boolean goInFolder, boolean isMove) {
        mActionType = Constants.NO_ACTION_TYPE;
        mCopyMode = false;
        mMoveMode = false;

        mMultiCopyMode = false;
        mMultiMoveMode = false;

        binding.bottomButtonLayout.bottomButton.setText(R.string.attach);
        binding.bottomButtonLayout.bottomButton.setEnabled(false);
        binding.bottomButtonLayout.bottomButton.setVisibility(View.GONE);

        if(isMove) {
            new RetrieveAllFavoriteFileExecutors(mScannerStorage).setFinishedCallback(favoriteFiles -> {
                mListPath = new ArrayList<>();
                for (FavoriteFile favoriteFile : favoriteFiles) {
                    mListPath.add(favoriteFile.getPath());
                }
                openDirectoryDF(currentDir, goInFolder);
            }).execute();
        } else {
            openDirectoryDF(currentDir, goInFolder);
        }
    }

    /**
     * Folders are entered, files are opened with a viewer.
     */
    public void onItemClicked(File file) {
        if (file.isDirectory()) {
            openDirectory(file);
        } else {
            openScanResult(file);
        }
    }

    public void onItemClickedDF(DocumentFile file) {
        if (file.isDirectory()) {
            openDirectoryDF(file);
        } else {
            openScanResultDF(file);
        }
    }

    private void openDirectoryDF(DocumentFile currentFolder) {
        openDirectoryDF(currentFolder, false);
    }

    private void openDirectoryDF(DocumentFile currentFolder, boolean isBackItem) {
        openDirectoryDF(currentFolder, isBackItem, -1);
    }

    /**
     * Snapshots the trail, clears the list, shows the loading indicator and lists the folder after
     * 200 ms. When the target differs from the current folder, forward navigation pushes the last
     * trail entry onto the deque and appends the target, while back navigation trims the trail to
     * the given index or to the one before the last.
     */
    private void openDirectoryDF(DocumentFile currentFolder, boolean isBackItem, int position) {
        if(mCurrentFolderListDF != null) {
            mCurrentFolderListDF.clear();
            if(mFolderPathAdapter != null)
                mCurrentFolderListDF.addAll(mFolderPathAdapter.getFoldersDF());
            mCurrentFolderDF = currentFolder;
        }
        resetViewDF();
        binding.fileLoadingIndicator.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setUpSavedScanListDF(currentFolder);
            }
        }, 200);
        // Reopening the folder already shown only refreshes the list; the trail and deque stay as
        // they are.
        if (!mPickedCurrentDir.getUri().getPath().equals(currentFolder.getUri().getPath())) {
            if (isBackItem == false) {
                if (currentFolder.getUri().getPath().equals(mPickedRootDir.getUri().getPath())) {
                    // Returning to the root forward clears the back stack before the push check
                    // below.
                    mDequesDF.clear();
                }
                // The push is skipped when the deque already has as many entries as the trail or
                // the target is the last trail entry. From the root: open A pushes root, then open
                // B pushes A, giving deque [A, root] and trail root, A, B.
                if (mDequesDF.size() != mCurrentFolderListDF.size() &&
                        !currentFolder.getUri().getPath().equals(mCurrentFolderListDF.get(mCurrentFolderListDF.size() - 1).getUri().getPath())) {
                    mDequesDF.push(mCurrentFolderListDF.get(mCurrentFolderListDF.size() - 1));
                }
                if(!mFolderPathAdapter.getFoldersDF().contains(currentFolder))
                    mFolderPathAdapter.goItem(currentFolder);
            } else {
                // A position of -1 means a back press: step to the entry before the last. A
                // breadcrumb tap passes its own index.
                if(position == -1)
                    mFolderPathAdapter.backItemWithPosition(mFolderPathAdapter.getItemCount() - 2);
                else
                    mFolderPathAdapter.backItemWithPosition(position);
                if(mFolderPathAdapter != null) {
                    mCurrentFolderListDF.clear();
                    mCurrentFolderListDF.addAll(mFolderPathAdapter.getFoldersDF());
                }
            }
            binding.folderPath.scrollToPosition(mFolderPathAdapter.getItemCount() - 1);
            mPickedCurrentDir = currentFolder;
        }
        // Whatever the route, reaching the root collapses the trail to its first entry and empties
        // the deque.
        if(currentFolder.getUri().getPath().equals(mPickedRootDir.getUri().getPath())) {
            mFolderPathAdapter.backItemWithPosition(0);
            mDequesDF.clear();
        }
    }

    private void openDirectory(File currentFolder) {
        openDirectory(currentFolder, false);
    }

    private void openDirectory(File currentFolder, boolean isBackItem) {
        openDirectory(currentFolder, isBackItem, -1);
    }
    /**
     * File twin of openDirectoryDF without the loading indicator or delay: listing runs
     * synchronously and only the adapter building is posted.
     */
    private void openDirectory(File currentFolder, boolean isBackItem, int position) {
        if(mCurrentFolderList != null) {
            mCurrentFolderList.clear();
            if(mFolderPathAdapter != null)
                mCurrentFolderList.addAll(mFolderPathAdapter.getFolders());
            mCurrentFolder = currentFolder;
        }
        resetView();
        setUpSavedScanList(currentFolder);
        if (!mCurrentDirectory.getAbsolutePath().equals(currentFolder.getAbsolutePath())) {
            if (isBackItem == false) {
                if (currentFolder.getAbsolutePath().equals(mRootDirectory.getAbsolutePath())) {
                    mDeques.clear();
                }
                if (mDeques.size() != mCurrentFolderList.size() &&
                        !currentFolder.getAbsolutePath().equals(mCurrentFolderList.get(mCurrentFolderList.size() - 1).getAbsolutePath())) {
                    mDeques.push(mCurrentFolderList.get(mCurrentFolderList.size() - 1));
                }
                if(!mFolderPathAdapter.getFolders().contains(currentFolder))
                    mFolderPathAdapter.goItem(currentFolder);
            } else {
                if(position == -1)
                    mFolderPathAdapter.backItemWithPosition(mFolderPathAdapter.getItemCount() - 2);
                else
                    mFolderPathAdapter.backItemWithPosition(position);
                if(mFolderPathAdapter != null) {
                    mCurrentFolderList.clear();
                    mCurrentFolderList.addAll(mFolderPathAdapter.getFolders());
                }
            }
            binding.folderPath.scrollToPosition(mFolderPathAdapter.getItemCount() - 1);
            mCurrentDirectory = currentFolder;
        }
        if(currentFolder.getAbsolutePath().equals(mRootDirectory.getAbsolutePath())) {
            mFolderPathAdapter.backItemWithPosition(0);
            mDeques.clear();
        }
    }

    /**
     * Detaches the old adapter first and installs a fresh merge adapter, so groups of the previous
     * folder are dropped. selectedCountChanged then sees an empty selection and resets the button
     * and checkbox.
     */
    private void resetView() {
        binding.savedFileList.setAdapter(null);
        mAdapter = new SavedFilesMergeRecyclerAdapter(requireContext());
        binding.savedFileList.setAdapter(mAdapter);
        binding.selectAllSavedFilesCheckboxContainer.setVisibility(View.GONE);
        selectedCountChanged();
    }

    private void resetViewDF() {
        binding.savedFileList.setAdapter(null);
        mAdapter = new SavedFilesMergeRecyclerAdapter(requireContext());
        binding.savedFileList.setAdapter(mAdapter);
        binding.selectAllSavedFilesCheckboxContainer.setVisibility(View.GONE);
        selectedCountChangedDF();
    }

    /**
     * Shares the file through the app's FileProvider authority with a read grant, so the receiving
     * app can read it without storage permission.
     */
    private void openScanResult(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = FileProvider.getUriForFile(getActivity(), "org.calnolin.scan.application.fileprovider", file);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, Utils.getMimeTypeFromUri(getActivity(), uri));

        // When no app handles the type, text formats open in the in-app reader. The file extension
        // is compared in lower case.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            mListener.onOpenFile(true);
            startActivity(intent);
        } else {
            mListener.onOpenFile(false);
            String fileExtension = ContentHelper.getFileExtension(file);
            if (Stream.of(DocumentFormat.TEXT, DocumentFormat.TEXT_ASCII, DocumentFormat.TEXT_ISO, DocumentFormat.TEXT_UTF8)
                    .map(m -> m.getFileExtension())
                    .map(m -> m.toLowerCase())
                    .anyMatch(m -> fileExtension.equals(m))) {
                Intent newIntent = new Intent(getContext(), ReadTXTFileActivity.class);
                newIntent.putExtra("org.calnolin.scan.application.CONTENT_TXT_FILE", file.getAbsolutePath());
                newIntent.putExtra("org.calnolin.scan.application.TITLE_TXT_FILE", file.getName());
                // READ_TXT_CODE lets onActivityResult run for the reader too, which resets
                // mShareClicked.
                startActivityForResult(newIntent, READ_TXT_CODE);
            } else {
                Toast.makeText(getActivity(), R.string.no_application_to_open_file, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The tree document URI is passed directly; the in-app reader gets the URI string instead of a
     * file path.
     */
    private void openScanResultDF(DocumentFile file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = file.getUri();
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, Utils.getMimeTypeFromUri(getActivity(), uri));
        String textPath = file.getUri().toString();
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            mListener.onOpenFile(true);
            startActivity(intent);
        } else {
            mListener.onOpenFile(false);
            String fileExtension = ContentHelper.getFileExtension(file);
            if (Stream.of(DocumentFormat.TEXT, DocumentFormat.TEXT_ASCII, DocumentFormat.TEXT_ISO, DocumentFormat.TEXT_UTF8)
                    .map(m -> m.getFileExtension())
                    .map(m -> m.toLowerCase())
                    .anyMatch(m -> fileExtension.equals(m))) {
                Intent newIntent = new Intent(getContext(), ReadTXTFileDFActivity.class);
                newIntent.putExtra("org.calnolin.scan.application.CONTENT_TXT_FILE", textPath);
                newIntent.putExtra("org.calnolin.scan.application.TITLE_TXT_FILE", file.getName());
                startActivityForResult(newIntent, READ_TXT_CODE);
            } else {
                Toast.makeText(getActivity(), R.string.no_application_to_open_file, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Clears the DF rename target so getOldFileDF returns null, and keeps the file so
     * fileNameChanged can re-key its favorite; the dialog reports back through fileNameChanged.
     */
    public void onRenameFile(File selectedFile) {
        if (selectedFile == null) return;
        mFileRenameDF = null;
        mFileRename = selectedFile;
        RenameFileDialogFragment dialogFragment = RenameFileDialogFragment.instance(mAdapter.getPosition(selectedFile), selectedFile);
        dialogFragment.setListener(this);
        dialogFragment.show(getActivity().getSupportFragmentManager(), "Rename_dialog");
    }

    /**
     * Records the old favorite key now, because fileNameChangedDF only receives the renamed
     * document.
     */
    public void onRenameFileDF(DocumentFile selectedFile) {
        if (selectedFile == null) return;
        mFileRenameDF = selectedFile;
        mPathFileRenameDF = getPathFile(selectedFile.getUri().getPath());
        RenameFileDialogFragment dialogFragment = RenameFileDialogFragment.instanceDF(mAdapter.getPositionDF(selectedFile));
        dialogFragment.setListener(this);
        dialogFragment.show(getActivity().getSupportFragmentManager(), "Rename_dialog");
    }

    public void onItemChecked(File selectedFile, boolean isAdd) {
        // A single-choice picker lets the adapter keep at most one checked item and does not
        // update the static set, so that selection is not restored after a rebuild.
        if(mIsPickerMode && mIsMultipleSelection == false) {
            mAdapter.handleCheckChangeSingleChoice(selectedFile, isAdd);
        } else {
            mAdapter.handleCheckChange(selectedFile, isAdd);
            if (isAdd) {
                mFilesSelected.add(selectedFile);
            } else {
                mFilesSelected.remove(selectedFile);
            }
        }
        mAdapter.handleHideOptionSaveFiles();
    }

    public void onItemCheckedDF(DocumentFile selectedFile, boolean isAdd) {
        if(mIsPickerMode && mIsMultipleSelection == false) {
            mAdapter.handleCheckChangeSingleChoiceDF(selectedFile, isAdd);
        } else {
            mAdapter.handleCheckChangeDF(selectedFile, isAdd);
            if (isAdd) {
                mFilesSelectedDF.add(selectedFile);
            } else {
                mFilesSelectedDF.remove(selectedFile);
            }
        }
        mAdapter.handleHideOptionSaveFilesDF();
    }

    /**
     * Enters single-copy mode and opens the root so the user can walk to a destination; the bottom
     * button becomes the enabled copy button and the menu hides selection actions.
     */
    public void onCopyFile(File selectedFile) {
        mCopyMode = true;
        mCopyFile = selectedFile;
        binding.bottomButtonLayout.bottomButton.setEnabled(true);
        binding.bottomButtonLayout.bottomButton.setText(R.string.copy);
        binding.bottomButtonLayout.bottomButton.setVisibility(View.VISIBLE);
        getActivity().invalidateOptionsMenu();
        openDirectory(mRootDirectory);
    }

    /**
     * DF twin of onCopyFile, starting at the picked root.
     */
    public void onCopyFileDF(DocumentFile selectedFile) {
        mCopyMode = true;
        mCopyFileDF = selectedFile;
                binding.bottomButtonLayout.bottomButton.setEnabled(true);
        binding.bottomButtonLayout.bottomButton.setText(R.string.copy);
        binding.bottomButtonLayout.bottomButton.setVisibility(View.VISIBLE);
        getActivity().invalidateOptionsMenu();
        openDirectoryDF(mPickedRootDir);
    }

    /**
     * The files to copy must already be in mMultiFiles; onOptionsItemSelected fills it and
     * refreshes the menu after this call.
     */
    private void copyFiles() {
        mMultiCopyMode = true;
        binding.bottomButtonLayout.bottomButton.setEnabled(true);
        binding.bottomButtonLayout.bottomButton.setText(R.string.copy);
        binding.bottomButtonLayout.bottomButton.setVisibility(View.VISIBLE);
        openDirectory(mRootDirectory);
    }

    private void copyFilesDF() {
        mMultiCopyMode = true;
        binding.bottomButtonLayout.bottomButton.setEnabled(true);
        binding.bottomButtonLayout.bottomButton.setText(R.string.copy);
        binding.bottomButtonLayout.bottomButton.setVisibility(View.VISIBLE);
        openDirectoryDF(mPickedRootDir);
    }

    /**
     * Enters single-move mode; finishApp moves the file into the folder the user is in when
     * pressing the button.
     */
    public void onMoveFile(File selectedFile) {
        mMoveMode = true;
        mMoveFile = selectedFile;
        binding.bottomButtonLayout.bottomButton.setEnabled(true);
        binding.bottomButtonLayout.bottomButton.setText(R.string.move);
        binding.bottomButtonLayout.bottomButton.setVisibility(View.VISIBLE);
        getActivity().invalidateOptionsMenu();
        openDirectory(mRootDirectory);
    }

    public void onMoveFileDF(DocumentFile selectedFile) {
        mMoveMode = true;
        mMoveFileDF = selectedFile;
        binding.bottomButtonLayout.bottomButton.setEnabled(true);
        binding.bottomButtonLayout.bottomButton.setText(R.string.move);
        binding.bottomButtonLayout.bottomButton.setVisibility(View.VISIBLE);
        getActivity().invalidateOptionsMenu();
        openDirectoryDF(mPickedRootDir);
    }

    /**
     * Same as copyFiles but in move mode.
     */
    private void moveFiles() {
        mMultiMoveMode = true;
        binding.bottomButtonLayout.bottomButton.setEnabled(true);
        binding.bottomButtonLayout.bottomButton.setText(R.string.move);
        binding.bottomButtonLayout.bottomButton.setVisibility(View.VISIBLE);
        openDirectory(mRootDirectory);
    }

    private void moveFilesDF() {
        mMultiMoveMode = true;
        binding.bottomButtonLayout.bottomButton.setEnabled(true);
        binding.bottomButtonLayout.bottomButton.setText(R.string.move);
        binding.bottomButtonLayout.bottomButton.setVisibility(View.VISIBLE);
        openDirectoryDF(mPickedRootDir);
    }

    /**
     * Shares one file through the same route as the share menu item.
     */
    @Override
    public void onShareFile(File file) {
        Utils.finishScanning(getActivity(), mIsPickerMode, new HashSet<>(Arrays.asList(file)));
    }

    @Override
    public void onShareFileDF(DocumentFile file) {
        Utils.finishScanningDF(getActivity(), mIsPickerMode, new HashSet<>(Arrays.asList(file)));
    }


    /**
     * Setting saves a record, then stars the row and adds the absolute path to mListPath. Clearing
     * deletes by path, updates the row and mListPath, and in the starred tab reopens the folder so
     * the file leaves the list.
     */
    @Override
    public void onChangedFavoriteEnable(File file, boolean isSet) {
        if(isSet){
            new SaveFavoriteFileExecutors(mScannerStorage)
                    .setFinishedCallback(() -> {
                        mAdapter.changedFavoriteEnable(file, true);
                        mListPath.add(file.getAbsolutePath());
                    })
                    .setErrorCallback(() ->{
                        Timber.i("favorite save/update error name file:%s.", file.getName());
                    })
                    .execute(new FavoriteFile(file));
        }else {
            new DeleteFavoriteFileByPathExecutors(mScannerStorage)
                    .setFinishedCallback(() -> {
                        mAdapter.deleteFavorite(file);
                        mListPath.remove(file.getAbsolutePath());
                        mAdapter.changedFavoriteEnable(file, false);
                        if(mTabType == Constants.STARRED_TAB_TYPE){
                            openDirectory(mCurrentDirectory);
                        }
                    })
                    .execute(file.getPath());
        }
    }

    /**
     * DF twin keyed by the getPathFile form of the URI path; the starred tab reopens
     * mPickedCurrentDir.
     */
    @Override
    public void onChangedFavoriteEnableDF(DocumentFile file, boolean isSet) {
        String path = getPathFile(file.getUri().getPath());
        if(isSet){
            new SaveFavoriteFileExecutors(mScannerStorage)
                    .setFinishedCallback(() -> {
                        mAdapter.changedFavoriteEnableDF(file, true);
                        mListPath.add(path);
                    })
                    .setErrorCallback(() ->{
                        Timber.i("favorite save/update error name file:%s.", file.getName());
                    })
                    .execute(new FavoriteFile(file));
        }else {
            new DeleteFavoriteFileByPathExecutors(mScannerStorage)
                    .setFinishedCallback(() -> {
                        mAdapter.deleteFavoriteDF(file);
                        mListPath.remove(path);
                        mAdapter.changedFavoriteEnableDF(file, false);
                        if(mTabType == Constants.STARRED_TAB_TYPE){
                            openDirectoryDF(mPickedCurrentDir);
                        }
                    })
                    .execute(path);
        }
    }

    /**
     * Removes only the favorite record for the path; the file on disk is not touched here.
     */
    @Override
    public void onDeleteFile(File file) {
        new DeleteFavoriteFileByPathExecutors(mScannerStorage)
                .setFinishedCallback(() -> {
                    Timber.i("delete successfully name file:%s.", file.getName());
                })
                .execute(file.getPath());
    }

    @Override
    public void onDeleteFileDF(DocumentFile file) {
        new DeleteFavoriteFileByPathExecutors(mScannerStorage)
                .setFinishedCallback(() -> {
                    Timber.i("delete successfully name file:%s.", file.getName());
                })
                .execute(getPathFile(file.getUri().getPath()));
    }

    /**
     * Handles the same items in both modes. Delete asks for confirmation, lets the adapter delete
     * the selection, then clears favorite records of every deleted file. Move and copy copy the
     * selection into a list because navigating replaces the adapter.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if(mPickedRootDir == null) {
            if (item.getItemId() == R.id.delete_saved_file) {
                DialogUtilities.showDeleteScanFileConfirmDialog(getActivity(), () -> {
                    if (!mAdapter.delete()) {
                        Toast.makeText(getActivity(), R.string.delete_scan_file_failed_message, Toast.LENGTH_SHORT).show();
                    }
                    mAdapter.handleHideOptionSaveFiles();
                    // Counted after the deletion, so the select-all row reflects the files that
                    // remain.
                    int itemCount = mAdapter.getFileItemCount();
                    for (File file : mAdapter.getDeletedItems()) {
                        onDeleteFile(file);
                    }
                    updateSelectAllCheckboxContainerVisibility(itemCount);
                    getActivity().invalidateOptionsMenu();
                });
                return true;
            } else if (item.getItemId() == R.id.share_saved_file && !mShareClicked) {
                mShareClicked = true;
                Utils.finishScanning(getActivity(), mIsPickerMode, mAdapter.getSelectedItems());
                return true;
            } else if (item.getItemId() == R.id.add_new_folder_saved_file) {
                // In File mode the dialog receives the folder to create in and reports back
                // through newFolderCreated.
                AddNewFolderDialogFragment dialogFragment = AddNewFolderDialogFragment.instance(mCurrentDirectory);
                dialogFragment.setListener(this);
                dialogFragment.show(getActivity().getSupportFragmentManager(), "create_dialog");
                return true;
            } else if (item.getItemId() == R.id.move_saved_file) {
                mMultiFiles.clear();
                for (File file : mAdapter.getSelectedItems()) {
                    mMultiFiles.add(file);
                }
                moveFiles();
                getActivity().invalidateOptionsMenu();
                return true;
            } else if (item.getItemId() == R.id.copy_saved_file) {
                mMultiFiles.clear();
                for (File file : mAdapter.getSelectedItems()) {
                    mMultiFiles.add(file);
                }
                copyFiles();
                getActivity().invalidateOptionsMenu();
                return true;
            }
        }
        if(mPickedRootDir != null) {
            if (item.getItemId() == R.id.delete_saved_file) {
                DialogUtilities.showDeleteScanFileConfirmDialog(getActivity(), () -> {
                    if (!mAdapter.deleteDF()) {
                        Toast.makeText(getActivity(), R.string.delete_scan_file_failed_message, Toast.LENGTH_SHORT).show();
                    }
                    mAdapter.handleHideOptionSaveFilesDF();
                    int itemCount = mAdapter.getFileItemCountDF();
                    for (DocumentFile file : mAdapter.getDeletedItemsDF()) {
                        onDeleteFileDF(file);
                    }
                    updateSelectAllCheckboxContainerVisibility(itemCount);
                    getActivity().invalidateOptionsMenu();
                });
                return true;
            } else if (item.getItemId() == R.id.share_saved_file && !mShareClicked) {
                mShareClicked = true;
                Utils.finishScanningDF(getActivity(), mIsPickerMode, mAdapter.getSelectedItemsDF());
                return true;
            } else if (item.getItemId() == R.id.add_new_folder_saved_file) {
                // In DF mode the dialog receives no folder; newFolderCreatedDF creates the
                // directory in mCurrentFolderDF.
                AddNewFolderDialogFragment dialogFragment = AddNewFolderDialogFragment.instance();
                dialogFragment.setListener(this);
                dialogFragment.show(getActivity().getSupportFragmentManager(), "create_dialog");
                return true;
            } else if (item.getItemId() == R.id.move_saved_file) {
                mMultiFilesDF.clear();
                for (DocumentFile file : mAdapter.getSelectedItemsDF()) {
                    mMultiFilesDF.add(file);
                }
                moveFilesDF();
                getActivity().invalidateOptionsMenu();
                return true;
            } else if (item.getItemId() == R.id.copy_saved_file) {
                mMultiFilesDF.clear();
                for (DocumentFile file : mAdapter.getSelectedItemsDF()) {
                    mMultiFilesDF.add(file);
                }
                copyFilesDF();
                getActivity().invalidateOptionsMenu();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * If the folder has no folder section yet, one is inserted at index 0 so folders stay above
     * the day groups.
     */
    @Override
    public void newFolderCreated(File folderCreated, boolean isCreated) {
        mHandler.post(() -> {
            if(isCreated) {
                if(mAdapter.getFolderItemCount() == 0) {
                    SavedFilesRecyclerViewAdapter adapter = new SavedFilesRecyclerViewAdapter(getActivity(), mIsPickerMode);
                    adapter.setItemInteractionListener(this);
                    mAdapter.addBodyAdapter(0, adapter);
                }
                mAdapter.addNewFolder(folderCreated);
            } else {
                Toast.makeText(getActivity(), R.string.folder_create_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void newFolderCreatedDF(String folderName) {
        // The directory is created on the calling thread; the new thread only posts the adapter
        // update back to mHandler.
        DocumentFile documentFile = mCurrentFolderDF.createDirectory(folderName);
        new Thread(() -> {
            mHandler.post(() -> {
                if(documentFile != null && documentFile.exists()) {
                    if(mAdapter.getFolderItemCountDF() == 0) {
                        SavedFilesRecyclerViewAdapter adapter = new SavedFilesRecyclerViewAdapter(getActivity(), mIsPickerMode);
                        adapter.setItemInteractionListener(this);
                        mAdapter.addBodyAdapter(0, adapter);
                    }
                    mAdapter.addNewFolderDF(documentFile);
                } else {
                    Toast.makeText(getActivity(), R.string.folder_create_failed, Toast.LENGTH_SHORT).show();
                }
            });
        }).start();
    }

    /**
     * The select-all row shows with at least two file rows, outside a single-choice picker; the
     * divider is shown exactly when the row is hidden. One file hides the row and shows the
     * divider.
     */
    private void updateSelectAllCheckboxContainerVisibility(int fileItemCount) {
        binding.selectAllSavedFilesCheckboxContainer.setVisibility((fileItemCount > 1) && ((mIsPickerMode == false) || (mIsMultipleSelection)) ? View.VISIBLE : View.GONE);
        binding.divider.setVisibility(binding.selectAllSavedFilesCheckboxContainer.getVisibility() != View.GONE ? View.GONE : View.VISIBLE);
    }

    /**
     * Lets the rename dialog read the document being renamed; onRenameFile sets it to null for
     * File renames.
     */
    @Override
    public DocumentFile getOldFileDF() {
        return mFileRenameDF;
    }

    /**
     * A position of -1 signals a failed rename. Otherwise the row is replaced at once, and if the
     * old path had a favorite record it is replaced by one for the new file, which also stars the
     * row and adds the path to mListPath.
     */
    @Override
    public void fileNameChanged(int position, File file) {
        if (position == -1) {
            Toast.makeText(getActivity(), R.string.rename_file_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        mAdapter.replaceItem(position, file);

        new FindFavoriteFileExecutors(mScannerStorage)
                .setFinishedCallback(favoriteFile -> {
                    Timber.i("founded file:%s.", mFileRename.getName());
                    if(favoriteFile != null){
                        onDeleteFile(mFileRename);
                        new SaveFavoriteFileExecutors(mScannerStorage)
                                .setFinishedCallback(() -> {
                                    Timber.i("save successfully name file:%s.", file.getName());
                                    mAdapter.addFavorites(file);
                                    mListPath.add(file.getAbsolutePath());
                                })
                                .setErrorCallback(() ->{
                                    Timber.i("favorite save/update error name file:%s.", file.getName());
                                })
                                .execute(new FavoriteFile(file));
                    }
                })
                .execute(mFileRename.getAbsolutePath());
        // Runs before the asynchronous favorite update finishes; the star is added later by
        // addFavorites.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * DF twin of fileNameChanged. The old key is copied into a local so the callbacks use it even
     * if another rename changes the field; deleteFileDF removes the old record and star, and the
     * payload lets the adapter rebind only that row.
     */
    @Override
    public void fileNameChangedDF(int position, DocumentFile file) {
        if (position == -1) {
            Toast.makeText(getActivity(), R.string.rename_file_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        mAdapter.replaceItemDF(position, file);
        String oldPath = mPathFileRenameDF;
        new FindFavoriteFileExecutors(mScannerStorage)
                .setFinishedCallback(favoriteFile -> {
                    Timber.i("founded file:%s.", oldPath);
                    if(favoriteFile != null) {
                        deleteFileDF(oldPath);
                        mListPath.remove(oldPath);
                        new SaveFavoriteFileExecutors(mScannerStorage)
                                .setFinishedCallback(() -> {
                                    Timber.i("save successfully name file:%s.", file.getName());
                                    mAdapter.addFavoritesDF(file, position);
                                    mListPath.add(getPathFile(file.getUri().getPath()));
                                })
                                .setErrorCallback(() -> {
                                    Timber.i("favorite save/update error name file:%s.", file.getName());
                                })
                                .execute(new FavoriteFile(file));
                    }
                })
                .execute(oldPath);
        mAdapter.notifyItemChanged(position, "PAYLOAD_FILE_NAME_STAR");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // One permission is requested, so only the first result is checked; on grant the tree is
        // dropped and File browsing starts at the root.
        if(requestCode == PERMISSIONS_REQUEST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mPickedRootDir = null;
            binding.requestPermissionMessage.setVisibility(View.GONE);
            openDirectory(mRootDirectory);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked tree gets a persisted read and write grant so onCreateView can reuse it later,
        // is stored in ContentHelper and preferences, and is listed with the trail seeded to its
        // root.
        if (requestCode == OPEN_DIRECTORY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            getContext().getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            mPickedCurrentDir = mPickedRootDir = DocumentFile.fromTreeUri(getContext(), uri);
            ContentHelper.setPickedDir(mPickedCurrentDir);
            PreferencesUtility.setStoragePath(getActivity(), uri.toString() );
            displayChooseDirectory();
            mFolderPathAdapter.goItem(mPickedRootDir);
            openDirectoryDF(mPickedRootDir);
        }

        // The cast requires the host activity to be HomeActivity.
        if(resultCode == Constants.RESULT_FINISH){
            ((HomeActivity)  getActivity()).isClickHome = false;
        }
        // Any returning activity, whatever its code, re-enables sharing.
        mShareClicked = false;
    }

    /**
     * From Android Q on no request is made; the choose-directory prompt is used instead.
     */
    void requestPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST);
        }
    }

    /**
     * The listener is told true before the picker starts.
     */
    void chooseDirectory(){
        mListener.onOpenFile(true);
        openDirectorySAF();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Selection is read from the mode in use. Delete, move and copy need a selection and no
        // pending copy or move; share also needs non-picker use; adding a folder is shown whenever
        // not in picker mode.
        if(mAdapter != null) {
            boolean itemSelected = mPickedRootDir == null ? mAdapter.getSelectedItems().size() > 0 : mAdapter.getSelectedItemsDF().size() > 0;
            menu.findItem(R.id.delete_saved_file).setVisible(itemSelected && (!mCopyMode && !mMoveMode && !mMultiCopyMode && !mMultiMoveMode));
            menu.findItem(R.id.share_saved_file).setVisible(itemSelected && (!mIsPickerMode && !mCopyMode && !mMoveMode && !mMultiCopyMode && !mMultiMoveMode));
            menu.findItem(R.id.add_new_folder_saved_file).setVisible(!mIsPickerMode);
            menu.findItem(R.id.move_saved_file).setVisible(itemSelected && (!mCopyMode && !mMoveMode && !mMultiCopyMode && !mMultiMoveMode));
            menu.findItem(R.id.copy_saved_file).setVisible(itemSelected && (!mCopyMode && !mMoveMode && !mMultiCopyMode && !mMultiMoveMode));
        }
    }

    /**
     * Deletion requests for each old path are queued without waiting, and mListPath still holds
     * the old paths, which insertFavoriteFile needs to find which moved files were favorites.
     */
    private void multiMoveFavoriteFile(List<File> oldFiles, File destinationDir, List<File> newFiles) {
        for(File oldFile : oldFiles){
            new DeleteFavoriteFileByPathExecutors(mScannerStorage)
                    .setFinishedCallback(() -> {
                        Timber.i("delete successfully name file:%s", oldFile.getPath());
                    })
                    .execute(oldFile.getPath());
        }
        insertFavoriteFile(oldFiles, destinationDir, newFiles);
    }

    /**
     * DF twin of multiMoveFavoriteFile, keyed by the getPathFile form of each URI path.
     */
    private void multiMoveFavoriteFileDF(List<DocumentFile> oldFiles, DocumentFile destinationDir, List<DocumentFile> newFiles) {
        for(DocumentFile oldFile : oldFiles){
            new DeleteFavoriteFileByPathExecutors(mScannerStorage)
                    .setFinishedCallback(() -> {
                        Timber.i("delete successfully name file:%s", oldFile.getUri().getPath());
                    })
                    .execute(getPathFile(oldFile.getUri().getPath()));
        }
        insertFavoriteFileDF(oldFiles, destinationDir, newFiles);
    }

    /**
     * The first pass finds the index of the last favorite among the old files; with none the mode
     * ends at once. The second pass inserts a record for each favorite, and only the last one's
     * end callback leaves the mode with favorites reloaded. For [a fav, b, c fav], records go in
     * for a and c, and c ends the mode.
     */
    private void insertFavoriteFile(List<File> oldFiles, File destinationDir, List<File> newFiles) {
        int lastIndex = -1;
        boolean isExisting = false;
        for(int i = 0; i < oldFiles.size(); i++){
            File oldFile = oldFiles.get(i);
            for(String path : mListPath){
                if(path.equals(oldFile.getPath())) {
                    lastIndex = i;
                    isExisting = true;
                }
            }
        }
        if(!isExisting) {
            returnToNormalMode(mCurrentDirectory, false);
            return;
        }
        for(int i = 0; i < oldFiles.size(); i++){
            File oldFile = oldFiles.get(i);
            for(String path : mListPath){
                if(path.equals(oldFile.getPath())) {
                    String pathDir = destinationDir.getPath();
                    // Uses the entry of newFiles at the same index when there is one, otherwise
                    // the destination folder plus the old name.
                    String newPath = getNewPath(pathDir + "/" + oldFile.getName(), i, newFiles);
                    Timber.i("mCurrentDirectory getPath :%s", newPath);
                    if(i != lastIndex){
                        new InsertFavoriteFileExecutors(mScannerStorage)
                                .setFinishedCallback(() -> {
                                    Timber.i("save successfully name file:%s", oldFile.getName());
                                })
                                .setErrorCallback(() ->{
                                    Timber.i("favorite save/update error name file:%s.", oldFile.getAbsolutePath());
                                })
                                .setEndCallback(()->{
                                    Timber.i("InsertFavoriteFileExecutors -> end");
                                })
                                .execute(newPath,oldFile.getName());
                    }else{
                        new InsertFavoriteFileExecutors(mScannerStorage)
                                .setFinishedCallback(() -> {
                                    Timber.i("save successfully name file:%s", oldFile.getName());
                                })
                                .setErrorCallback(() ->{
                                    Timber.i("favorite save/update error name file:%s.", oldFile.getAbsolutePath());
                                })
                                .setEndCallback(()->{
                                    Timber.i("InsertFavoriteFileExecutors -> end -> last element");
                                    returnToNormalMode(mCurrentDirectory, false, true);
                                })
                                .execute(newPath,oldFile.getName());
                    }
                }
            }
        }
    }

    /**
     * DF twin of insertFavoriteFile; the name is the last segment of the old URI path, and the
     * stored key is the getPathFile form of the new path.
     */
    private void insertFavoriteFileDF(List<DocumentFile> oldFiles, DocumentFile destinationDir, List<DocumentFile> newFiles) {
        int lastIndex = -1;
        boolean isExisting = false;
        for(int i = 0; i < oldFiles.size(); i++){
            String pathOldFile = getPathFile(oldFiles.get(i).getUri().getPath());
            for(String path : mListPath){
                if(path.equals(pathOldFile)) {
                    lastIndex = i;
                    isExisting = true;
                }
            }
        }
        if(!isExisting) {
            returnToNormalModeDF(mPickedCurrentDir, false);
            return;
        }
        for(int i = 0; i < oldFiles.size(); i++){
            DocumentFile oldFile = oldFiles.get(i);
            for(String path : mListPath){
                if(path.equals(getPathFile(oldFile.getUri().getPath()))) {
                    String nameFile = getNameFile(oldFile.getUri().getPath());
                    String pathDir = destinationDir.getUri().getPath();
                    String newPath = getNewPathDF(pathDir + "/" + nameFile, i, newFiles);
                    String newPathFile = getPathFile(newPath);
                    Timber.i("mCurrentDirectory getPath :%s", newPathFile);
                    if(i != lastIndex){
                        new InsertFavoriteFileExecutors(mScannerStorage)
                                .setFinishedCallback(() -> {
                                    Timber.i("save successfully name file:%s", oldFile.getName());
                                })
                                .setErrorCallback(() ->{
                                    Timber.i("favorite save/update error name file:%s.", oldFile.getUri().getPath());
                                })
                                .setEndCallback(()->{
                                    Timber.i("InsertFavoriteFileExecutors -> end");
                                })
                                .execute(newPathFile,nameFile);
                    }else{
                        new InsertFavoriteFileExecutors(mScannerStorage)
                                .setFinishedCallback(() -> {
                                    Timber.i("save successfully name file:%s", oldFile.getName());
                                })
                                .setErrorCallback(() ->{
                                    Timber.i("favorite save/update error name file:%s.", oldFile.getUri().getPath());
                                })
                                .setEndCallback(()->{
                                    Timber.i("InsertFavoriteFileExecutors -> end -> last element");
                                    returnToNormalModeDF(mPickedCurrentDir, false, true);
                                })
                                .execute(newPathFile, nameFile);
                    }
                }
            }
        }
    }

    /**
     * Returns the path of newFiles at index when in range, else defaultPath. With three old files
     * and two new ones, index 2 gets defaultPath.
     */
    private String getNewPath(String defaultPath, int index, List<File> newFiles) {
        try {
            if(index >= 0 && index < newFiles.size())
                return newFiles.get(index).getPath();
        } catch (ArrayIndexOutOfBoundsException e) {
            Timber.e("getNewPath:%s", e.getMessage());
        }
        return defaultPath;
    }
    /**
     * DF twin of getNewPath returning the URI path of the entry.
     */
    private String getNewPathDF(String defaultPath, int index, List<DocumentFile> newFiles) {
        try {
            if(index >= 0 && index < newFiles.size())
                return newFiles.get(index).getUri().getPath();
        } catch (ArrayIndexOutOfBoundsException e) {
            Timber.e("getNewPath:%s", e.getMessage());
        }
        return defaultPath;
    }

    /**
     * Same records as insertFavoriteFile, but no old records are deleted before it, so the source
     * files keep their stars.
     */
    private void insertFavoriteFileWhenCopy(List<File> oldFiles, File destinationDir, List<File> newFiles) {
        int lastIndex = -1;
        boolean isExisting = false;
        for(int i = 0; i < oldFiles.size(); i++){
            File oldFile = oldFiles.get(i);
            for(String path : mListPath){
                if(path.equals(oldFile.getPath())) {
                    lastIndex = i;
                    isExisting = true;
                }
            }
        }
        if(!isExisting) {
            returnToNormalMode(mCurrentDirectory, false);
            return;
        }
        for(int i = 0; i < oldFiles.size(); i++){
            File oldFile = oldFiles.get(i);
            for(String path : mListPath){
                if(path.equals(oldFile.getPath())) {
                    String pathDir = destinationDir.getPath();
                    String newPath = getNewPath(pathDir + "/" + oldFile.getName(), i, newFiles);
                    Timber.i("mCurrentDirectory getPath :%s", newPath);
                    if(i != lastIndex){
                        new InsertFavoriteFileExecutors(mScannerStorage)
                                .setFinishedCallback(() -> {
                                    Timber.i("save successfully name file:%s", oldFile.getName());
                                })
                                .setErrorCallback(() ->{
                                    Timber.i("favorite save/update error name file:%s.", oldFile.getAbsolutePath());
                                })
                                .setEndCallback(()->{
                                    Timber.i("InsertFavoriteFileExecutors -> end");
                                })
                                .execute(newPath,oldFile.getName());
                    }else{
                        new InsertFavoriteFileExecutors(mScannerStorage)
                                .setFinishedCallback(() -> {
                                    Timber.i("save successfully name file:%s", oldFile.getName());
                                })
                                .setErrorCallback(() ->{
                                    Timber.i("favorite save/update error name file:%s.", oldFile.getAbsolutePath());
                                })
                                .setEndCallback(()->{
                                    Timber.i("InsertFavoriteFileExecutors -> end -> last element");
                                    returnToNormalMode(mCurrentDirectory, false, true);
                                })
                                .execute(newPath,oldFile.getName());
                    }
                }
            }
        }
    }

    /**
     * DF twin of insertFavoriteFileWhenCopy; the name comes from DocumentFile.getName() rather
     * than the URI path.
     */
    private void insertFavoriteFileWhenCopyDF(List<DocumentFile> oldFiles, DocumentFile destinationDir, List<DocumentFile> newFiles) {
        int lastIndex = -1;
        boolean isExisting = false;
        for(int i = 0; i < oldFiles.size(); i++){
            String pathOldFile = getPathFile(oldFiles.get(i).getUri().getPath());
            for(String path : mListPath){
                if(path.equals(pathOldFile)) {
                    lastIndex = i;
                    isExisting = true;
                }
            }
        }
        if(!isExisting) {
            returnToNormalModeDF(mPickedCurrentDir, false);
            return;
        }
        for(int i = 0; i < oldFiles.size(); i++){
            DocumentFile oldFile = oldFiles.get(i);
            String pathOldFileTemp = getPathFile(oldFile.getUri().getPath());
            for(String path : mListPath){
                if(path.equals(pathOldFileTemp)) {
                    String pathDir = destinationDir.getUri().getPath();
                    String newPath = getNewPathDF(pathDir + "/" + oldFile.getName(), i, newFiles);
                    String newPathFile = getPathFile(newPath);
                    Timber.i("mCurrentDirectory getPath :%s", newPathFile);
                    if(i != lastIndex){
                        new InsertFavoriteFileExecutors(mScannerStorage)
                                .setFinishedCallback(() -> {
                                    Timber.i("save successfully name file:%s", oldFile.getName());
                                })
                                .setErrorCallback(() ->{
                                    Timber.i("favorite save/update error name file:%s.", oldFile.getUri().getPath());
                                })
                                .setEndCallback(()->{
                                    Timber.i("InsertFavoriteFileExecutors -> end");
                                })
                                .execute(newPathFile,oldFile.getName());
                    }else{
                        new InsertFavoriteFileExecutors(mScannerStorage)
                                .setFinishedCallback(() -> {
                                    Timber.i("save successfully name file:%s", oldFile.getName());
                                })
                                .setErrorCallback(() ->{
                                    Timber.i("favorite save/update error name file:%s.", oldFile.getUri().getPath());
                                })
                                .setEndCallback(()->{
                                    Timber.i("InsertFavoriteFileExecutors -> end -> last element");
                                    returnToNormalModeDF(mPickedCurrentDir, false, true);
                                })
                                .execute(newPathFile, oldFile.getName());
                    }
                }
            }
        }
    }

    @Override
    public void onItemFolderPathClicked(int position, File folderFile) {
        // Pops until the deque holds as many entries as the tapped index. For trail root, A, B, C
        // and deque [B, A, root], tapping A (index 1) leaves [root], then A is opened in back mode
        // at index 1.
        while(mDeques.size() > position)
            mDeques.pop();
        openDirectory(folderFile, true, position);
    }

    @Override
    public void onItemFolderPathClickedDF(int position, DocumentFile folderFile) {
        // Taps within 1000 ms of the last accepted one are ignored, since each DF listing starts
        // only after a 200 ms delay.
        if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000){
            return;
        }
        else{
            mLastClickTime = SystemClock.elapsedRealtime();
        }
        while(mDequesDF.size() > position)
            mDequesDF.pop();
        openDirectoryDF(folderFile, true, position);
    }

    /**
     * Implemented by the host to learn whether a file found an external viewer.
     */
    public interface OnItemClickListener {
        void onOpenFile(boolean canOpen);
    }

    /**
     * Called by the back handler before the activity closes, so the next instance starts with no
     * restored selection.
     */
    public static void resetFilesSelected()
    {
        mFilesSelected = new HashSet<File>();
    }

    public static void resetFilesSelectedDF()
    {
        mFilesSelectedDF = new HashSet<DocumentFile>();
    }

    /**
     * newInstance passes mCurrentFolder on, so resetting it makes the next instance start at the
     * root.
     */
    public static void resetRootFile()
    {
        mCurrentFolder = mRootDirectory;
    }

    public static void resetRootFileDF()
    {
        mCurrentFolderDF = mPickedRootDir;
    }

    /**
     * Starts the next instance with an empty back stack.
     */
    public static void setDeques()
    {
        mDeques = new ArrayDeque<File>();
    }

    public static void setDequesDF()
    {
        mDequesDF = new ArrayDeque<DocumentFile>();
    }

    /**
     * From Android Q on, the picker is aimed at the app folder on primary storage by rewriting the
     * volume's initial URI from "/root/" to "/tree/" and appending a fixed suffix; earlier
     * versions use a plain tree intent. Any exception is logged and no picker is shown.
     */
    private void openDirectorySAF() {
        try {
            Intent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                StorageManager sm = (StorageManager) getActivity().getSystemService(Context.STORAGE_SERVICE);
                StorageVolume v = sm.getPrimaryStorageVolume();
                intent = v.createOpenDocumentTreeIntent();

                String target = ((Uri) intent.getParcelableExtra("android.provider.extra.INITIAL_URI")).toString();
                Log.d("Debug", "INITIAL_URI scheme: " + target);

                target = target.replace("/root/", "/tree/");
                target = target + "%3ACalnolinScan";
                Uri uri = Uri.parse(target);

                // Start the picker in the app's folder on primary storage
                DocumentFile file = DocumentFile.fromTreeUri(getContext(), uri);
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, file.getUri());

                Log.d("Debug", "uri: " + uri);
            } else {
                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            }
            startActivityForResult(intent, OPEN_DIRECTORY_REQUEST_CODE);
        } catch (Exception e) {
            Log.d("Debug", "Exception!");
        }
    }

    /**
     * The prompt shows only from Android Q on, without storage permission and without a picked
     * tree.
     */
    public void displayChooseDirectory(){

        binding.chooseDirectoryMessage.setOnClickListener(view -> chooseDirectory());
        if(!Utils.hasStoragePermission(getActivity()) && mPickedRootDir == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.chooseDirectoryMessage.setVisibility(View.VISIBLE);
            binding.chooseDirectoryMessage.setEnabled(true);
        }else{
            binding.chooseDirectoryMessage.setVisibility(View.GONE);
            binding.chooseDirectoryMessage.setEnabled(false);
        }
    }

    /**
     * Keeps what follows the last colon: "/tree/primary:Scans/document/primary:Scans/a.pdf" gives
     * "Scans/a.pdf", and a path without a colon is returned whole.
     */
    private String getPathFile(String path){
        return path.substring(path.lastIndexOf(":") + 1);
    }

    /**
     * Keeps what follows the last slash: "Scans/a.pdf" gives "a.pdf".
     */
    private String getNameFile(String path){
        return path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * Removes the favorite record for the key and, once done, the star from the matching row of
     * the current adapter.
     */
    private void deleteFileDF(String path){
        new DeleteFavoriteFileByPathExecutors(mScannerStorage)
                .setFinishedCallback(() -> {
                    mAdapter.deleteFavoriteDF(path);
                    Timber.i("delete successfully file with path:%s.", path);
                })
                .execute(path);
    }
}
