/*
 * Shows a Material dialog that asks for a folder name and reports the result through
 * AddNewFolderCreatedListener. The File factory makes the folder under the given parent. The
 * no-argument factory only hands the typed name to newFolderCreatedDF. onCreate reads the
 * arguments back. The positive button's handler is installed only once the dialog is shown, and it
 * keeps the dialog open on invalid input. setListener must be called before the user confirms.
 */
package org.calnolin.scan.application.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;

import org.calnolin.scan.application.R;
import org.calnolin.scan.application.databinding.AddNewFolderBinding;
import org.calnolin.scan.application.helpers.Utils;

public class AddNewFolderDialogFragment extends DialogFragment {

    private static final String CURRENT_FOLDER_ARG = "org.calnolin.scan.application.fragment.AddNewFolderDialogFragment.CURRENT_FOLDER_ARG";
    private static final String CURRENT_FOLDER_DF_ARG = "org.calnolin.scan.application.fragment.AddNewFolderDialogFragment.CURRENT_FOLDER_DF_ARG";

    private File mCurrentFolder;
    private AddNewFolderCreatedListener mListener;
    /**
     * True when the dialog only returns a name instead of creating a File; it is overwritten from
     * the arguments in onCreate.
     */
    private Boolean mIsDocumentFile = false;
    View mAddNewFolderLayout;
    private AddNewFolderBinding binding;

    public static AddNewFolderDialogFragment instance(File currentFolder) {
        AddNewFolderDialogFragment instance = new AddNewFolderDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(CURRENT_FOLDER_ARG, currentFolder);
        bundle.putSerializable(CURRENT_FOLDER_DF_ARG, false);

        instance.setArguments(bundle);

        return instance;
    }

    public static AddNewFolderDialogFragment instance() {
        AddNewFolderDialogFragment instance = new AddNewFolderDialogFragment();

        Bundle bundle = new Bundle();
        // The folder is null here, which is fine because the flag below routes confirmation away
        // from the branch that reads mCurrentFolder.
        bundle.putSerializable(CURRENT_FOLDER_ARG, null);
        bundle.putSerializable(CURRENT_FOLDER_DF_ARG, true);
        instance.setArguments(bundle);

        return instance;
    }

    public void setListener(AddNewFolderCreatedListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both factories set arguments, so a fragment created any other way fails here rather than
        // hitting a null folder or flag later.
        if (getArguments() == null) {
            throw new IllegalArgumentException("Fragment does not contain required arguments");
        }

        mCurrentFolder = (File) getArguments().getSerializable(CURRENT_FOLDER_ARG);
        // The click handler unboxes this value, so the factory must always store a non-null
        // Boolean.
        mIsDocumentFile = (Boolean) getArguments().getSerializable(CURRENT_FOLDER_DF_ARG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The FrameLayout serves only as a parent for resolving layout params; the view is not
        // attached to it because MaterialDialog hosts it as its custom view.
        binding = AddNewFolderBinding.inflate(getLayoutInflater(), new FrameLayout(getActivity()), false);
        mAddNewFolderLayout = binding.getRoot();
        resetEditTextErrorOnChange();

        return new MaterialDialog.Builder(getActivity())
                .title(R.string.item_menu_add_new_folder)
                .customView(mAddNewFolderLayout, false)
                .negativeText(android.R.string.cancel)
                .positiveText(R.string.add)
                .showListener(dialogInterface -> {

                    //Called from callback requires an active activity
                    if (getActivity() == null) {
                        return;
                    }

                    // Opens the keyboard on the name field and makes the keyboard's Done action
                    // click the positive button, so both paths run the same handler below.
                    Utils.showKeyboard(getActivity(), binding.addNewFolderEditText);
                    binding.addNewFolderEditText.setOnEditorActionListener((view, i, keyEvent) -> {
                        if (Utils.keyboardDoneButtonPressed(i, keyEvent)) {
                            ((MaterialDialog) dialogInterface).getActionButton(DialogAction.POSITIVE).performClick();
                            return true;
                        }
                        return false;
                    });

                    ((MaterialDialog) dialogInterface).getActionButton(DialogAction.POSITIVE).setOnClickListener(view -> {
                        // An empty name shows an error and leaves the dialog open; the TextWatcher
                        // clears the error on the next edit.
                        if (binding.addNewFolderEditText.length() == 0) {
                            binding.textInputLayout.setErrorEnabled(true);
                            binding.textInputLayout.setError(getString(R.string.new_folder_empty));
                            return;
                        }

                        if (!mIsDocumentFile) {
                            // Example: parent /storage/Scans and name Receipts give
                            // /storage/Scans/Receipts; if anything already exists at that path,
                            // the dialog stays open with an error.
                            File newFile = new File(mCurrentFolder.getAbsolutePath(), binding.addNewFolderEditText.getText().toString());
                            if (newFile.exists()) {
                                binding.textInputLayout.setErrorEnabled(true);
                                binding.textInputLayout.setError(getString(R.string.new_folder_already_exist));
                                return;
                            }
                            // mkdir runs on a new thread, so newFolderCreated is called off the
                            // main thread, with whether the directory was made.
                            new Thread(() -> mListener.newFolderCreated(newFile, newFile.mkdir())).start();
                        } else {
                            // In name-only mode no check beyond emptiness is made; creating the
                            // folder is left to the listener.
                            mListener.newFolderCreatedDF(binding.addNewFolderEditText.getText().toString());
                        }
                        // Dismissed explicitly because this handler replaced the button's own
                        // click handling.
                        dialogInterface.dismiss();
                    });
                })
                .build();
    }

    /**
     * Clears any validation error as soon as the text changes, so an old message never stays under
     * a corrected name.
     */
    private void resetEditTextErrorOnChange() {
        binding.addNewFolderEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                binding.textInputLayout.setError(null);
                binding.textInputLayout.setErrorEnabled(false);
            }
        });
    }

    /**
     * newFolderCreated serves File mode and gets createdOK false when mkdir fails;
     * newFolderCreatedDF gets the raw name in name-only mode.
     */
    public interface AddNewFolderCreatedListener {
        void newFolderCreated(File newFile, boolean createdOK);
        void newFolderCreatedDF(String folderName);
    }
}
