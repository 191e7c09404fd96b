/*
 * Renames one list item, either a plain File passed in the arguments or, when that is null, a
 * DocumentFile supplied by the listener. The text field opens with the base name selected. The
 * positive button rejects empty or already used names, then renames on a background thread and
 * reports back through FileNameChangedListener on the main thread. setListener must be called
 * before onCreate. onCreate asks the listener for the DocumentFile and, if there is one, collects
 * the names of its siblings for the clash check.
 */
package org.calnolin.scan.application.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FilenameUtils;
import org.calnolin.scan.application.R;
import org.calnolin.scan.application.analytics.Analytics;
import org.calnolin.scan.application.analytics.events.RenameResultEvent;
import org.calnolin.scan.application.databinding.RenameFileBinding;
import org.calnolin.scan.application.helpers.Utils;

public class RenameFileDialogFragment extends DialogFragment
{
    /**
     * Argument keys for the list position and the old File; the File is stored as Serializable and
     * is null for the DocumentFile route.
     */
    private static final String ADAPTER_POSITION_ARG = "org.calnolin.scan.application.fragment.RenameFileDialogFragment.ADAPTER_POSITION_ARG";
    private static final String OLD_FILE_ARG = "org.calnolin.scan.application.fragment.RenameFileDialogFragment.OLD_FILE_ARG";

    private FileNameChangedListener mListener;
    private DocumentFile mOldFileDF;
    private File mOldFile;
    private DocumentFile[] mParentFileDFs;
    /**
     * Names of every entry in the DocumentFile's parent folder, filled after onCreate; only the
     * DocumentFile route uses them to reject names already taken.
     */
    private List <String> mListFileName = new ArrayList<>();
    View mRenameLayout;
    private RenameFileBinding binding;

    private int mAdapterPosition;

    public RenameFileDialogFragment() {}

    /**
     * For renaming a plain File; on success the position is handed back to the listener unchanged.
     */
    public static RenameFileDialogFragment instance(int oldAdapterPosition, File oldName)
    {
        RenameFileDialogFragment fragment = new RenameFileDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ADAPTER_POSITION_ARG, oldAdapterPosition);
        args.putSerializable(OLD_FILE_ARG, oldName);
        fragment.setArguments(args);

        return fragment;
    }
    /**
     * For the DocumentFile route: no File is stored, so onCreate reads null and the item comes
     * from getOldFileDF instead.
     */
    public static RenameFileDialogFragment instanceDF(int oldAdapterPosition)
    {
        RenameFileDialogFragment fragment = new RenameFileDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ADAPTER_POSITION_ARG, oldAdapterPosition);
        args.putSerializable(OLD_FILE_ARG, null);
        fragment.setArguments(args);

        return fragment;
    }

    public void setListener(FileNameChangedListener listener)
    {
        mListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() == null)
            throw new IllegalArgumentException("Fragment does not contain required arguments");

        mAdapterPosition = getArguments().getInt(ADAPTER_POSITION_ARG);
        mOldFile = (File) getArguments().getSerializable(OLD_FILE_ARG);
        // mListener must already be set here, which is why setListener has to run before the
        // fragment is created.
        mOldFileDF = mListener.getOldFileDF();
        if (mOldFileDF != null){
            // Handler bound to the looper of the thread running onCreate; post runs the folder
            // listing after this callback returns instead of inline.
            Handler handler = new Handler();
            // Collect the sibling names to detect name clashes on rename
            handler.post(new Runnable() {
                @Override
                public void run() { mParentFileDFs = mOldFileDF.getParentFile().listFiles();
                    for (int i = 0; i < mParentFileDFs.length; i++) {
                        mListFileName.add(mParentFileDFs[i].getName());
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
    {
        String oldFileName = "";
        String oldFileExt = "";
        Boolean isFolder = null;

        // A File takes precedence over a DocumentFile. FilenameUtils splits at the last dot, so
        // "scan.final.pdf" gives base "scan.final" and extension "pdf", and a name without a dot
        // gives an empty extension.
        if (mOldFile != null){
            oldFileName = FilenameUtils.getBaseName(mOldFile.getName());
            oldFileExt = FilenameUtils.getExtension(mOldFile.getName());
            isFolder = mOldFile.isDirectory();
        } else if (mOldFileDF != null){
            oldFileName = FilenameUtils.getBaseName(mOldFileDF.getName());
            oldFileExt = FilenameUtils.getExtension(mOldFileDF.getName());
            isFolder = mOldFileDF.isDirectory();
        }
        FrameLayout container = new FrameLayout(getActivity());

        binding = RenameFileBinding.inflate(getLayoutInflater(), container, false);
        mRenameLayout = binding.getRoot();

        binding.renameFileEditText.setText(oldFileName);
        // Selecting the whole base name lets typing replace it while the extension stays out of
        // the field.
        binding.renameFileEditText.setSelection(0, oldFileName.length());

        final String finalOldFileName = oldFileName;
        final String finalOldFileExt = oldFileExt;
        final Boolean finalIsFolder = isFolder;

        resetEditTextErrorOnChange();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(Objects.requireNonNull(getActivity()))
                .title(isFolder? R.string.rename_folder: R.string.rename_file)
                .customView(mRenameLayout, false)
                .negativeText(android.R.string.cancel)
                .positiveText(R.string.rename)
                .onPositive((dialog, which) -> {
                })
                .showListener(dialog -> {
                    // Runs once the dialog is on screen and its action buttons exist. It opens the
                    // keyboard, maps the keyboard's done key to a positive-button click and
                    // installs the button's own click handler, which returns early on a failed
                    // check so the dialog stays open.
                    if (getActivity() == null) return;

                    Utils.showKeyboard(getActivity(), binding.renameFileEditText);

                    binding.renameFileEditText.setOnEditorActionListener((v, actionId, event) -> {
                        if (Utils.keyboardDoneButtonPressed(actionId, event))
                        {
                            ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
                            return true;
                        }

                        return false;
                    });

                    ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).setOnClickListener(v -> {
                        // Only the base name is edited, so a match means the full name would not
                        // change.
                        if (finalOldFileName.equals(binding.renameFileEditText.getText().toString()))
                        {
                            dialog.dismiss(); // Nothing was changed. Simply dismiss the dialog.
                            return;
                        }

                        if (binding.renameFileEditText.length() == 0)
                        {
                            binding.textInputLayout.setErrorEnabled(true);
                            binding.textInputLayout.setError(getString(R.string.rename_file_empty));
                            return;
                        }
                        if (mOldFile != null){ //SAF off flag
                            // The extension is added back whenever the old name had one, whatever
                            // isFolder says: old "scan.pdf" with input "report" becomes
                            // "report.pdf" in the same parent.
                            File newName = new File(mOldFile.getParent(), binding.renameFileEditText.getText() + (finalOldFileExt.length() > 0 ? "." + finalOldFileExt : ""));


                            if (newName.exists())
                            { // File already exists
                                binding.textInputLayout.setErrorEnabled(true);
                                binding.textInputLayout.setError(getString(R.string.rename_file_already_exist));
                                return;
                            }

                            changeFileName(mAdapterPosition, newName);
                        } else if (mOldFileDF != null){ //SAF on flag
                            String newName = null;
                            // Folders take the typed text as it is; files get the old extension
                            // back, as in the File route.
                            if (finalIsFolder) {
                                newName = binding.renameFileEditText.getText().toString();
                            }
                            else
                            {
                                newName = binding.renameFileEditText.getText() + (finalOldFileExt.length() > 0 ? "." + finalOldFileExt : "");
                            }
                            // Exact, case-sensitive match against the sibling names collected in
                            // onCreate; the list also holds the item's own current name.
                            for (int i=0;i<mListFileName.size();i++){
                                if (mListFileName.get(i).equals(newName))
                                    {
                                    binding.textInputLayout.setErrorEnabled(true);
                                    binding.textInputLayout.setError(getString(R.string.rename_file_already_exist));
                                    return;
                                    }
                            }
                            changeFileNameDF(mAdapterPosition, newName);
                        }

                        // Reached only after a rename has started; its result comes later through
                        // the listener, after the dialog has closed.
                        dialog.dismiss();
                    });
                });

        return builder.build();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }


    /**
     * Clears any error as soon as the text changes, so a message from a failed check goes away
     * once the user edits; binding must be inflated first.
     */
    private void resetEditTextErrorOnChange()
    {
        binding.renameFileEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                binding.textInputLayout.setError(null);
                binding.textInputLayout.setErrorEnabled(false);
            }
        });
    }

    /**
     * Renames on a one-off background thread and posts the outcome to the main looper. The result
     * is null when the target already exists or renameTo returns false, and the listener then gets
     * -1 with the intended new File. shutdown lets the queued task finish and then ends the
     * thread.
     */
    private void changeFileName(final int position, File newFile)
    {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executorService.execute(new Runnable() {

            @Override
            public void run() {
                final Integer result = newFile.exists() || !mOldFile.renameTo(newFile) ? null : position;
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (result == null){// -1 means fail to rename
                            mListener.fileNameChanged(-1, newFile);
                        } else {
                            Analytics.sendEvent(new RenameResultEvent());
                            // mAdapterPosition holds the same value as position here.
                            mListener.fileNameChanged(mAdapterPosition, newFile);//on success + change text to new name
                        }
                    }
                });
            }
        });
        executorService.shutdown();
    }
    /**
     * DocumentFile counterpart of changeFileName: both outcomes hand back mOldFileDF, the object
     * renameTo was called on, with -1 as the position on failure.
     */
    private void changeFileNameDF(final int position, String newName)
    {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executorService.execute(new Runnable() {

            @Override
            public void run() {
                final Integer result = mOldFileDF.renameTo(newName)?position:null;
                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        if (result == null){// -1 means fail to rename
                            mListener.fileNameChangedDF(-1,mOldFileDF);
                        } else {
                            Analytics.sendEvent(new RenameResultEvent());
                            mListener.fileNameChangedDF(mAdapterPosition,mOldFileDF);//on success + change text to new name
                        }
                    }
                });
            }
        });
        executorService.shutdown();
    }

    /**
     * Callbacks the host provides: getOldFileDF is read once in onCreate, and the two change
     * methods are called on the main thread.
     */
    public interface FileNameChangedListener
    {

        void fileNameChanged(int adapterPosition, File newName);
        void fileNameChangedDF(int adapterPosition, DocumentFile newName);
        DocumentFile getOldFileDF();
    }
}
