/*
 * Builds a typed holder for the saved-file list screen: its LinearLayout root plus nine required
 * children, one of them the nested bottom-button layout wrapped in its own binding. Both inflate
 * overloads inflate the layout unattached and hand the root to bind, where every view is looked up
 * and checked. bind walks the ids in a fixed order inside a labelled block, and the first lookup
 * that returns null jumps out. The id left in the shared local then becomes the resource name in
 * the exception.
 */
package org.calnolin.scan.application.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.calnolin.scan.application.R;

public final class FragmentSavedFileListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the binding that BottomButtonBinding.bind builds over the nested layout, not the raw
   * View, so the nested children are reached through this object.
   */
  @NonNull
  public final BottomButtonBinding bottomButtonLayout;

  @NonNull
  public final TextView chooseDirectoryMessage;

  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout fileLoadingIndicator;

  @NonNull
  public final RecyclerView folderPath;

  @NonNull
  public final TextView requestPermissionMessage;

  @NonNull
  public final RecyclerView savedFileList;

  @NonNull
  public final CheckBox selectAllSavedFilesCheckbox;

  @NonNull
  public final LinearLayout selectAllSavedFilesCheckboxContainer;

  private FragmentSavedFileListBinding(@NonNull LinearLayout rootView,
      @NonNull BottomButtonBinding bottomButtonLayout,
      @NonNull TextView chooseDirectoryMessage, @NonNull View divider,
      @NonNull LinearLayout fileLoadingIndicator, @NonNull RecyclerView folderPath,
      @NonNull TextView requestPermissionMessage, @NonNull RecyclerView savedFileList,
      @NonNull CheckBox selectAllSavedFilesCheckbox,
      @NonNull LinearLayout selectAllSavedFilesCheckboxContainer) {
    this.rootView = rootView;
    this.bottomButtonLayout = bottomButtonLayout;
    this.chooseDirectoryMessage = chooseDirectoryMessage;
    this.divider = divider;
    this.fileLoadingIndicator = fileLoadingIndicator;
    this.folderPath = folderPath;
    this.requestPermissionMessage = requestPermissionMessage;
    this.savedFileList = savedFileList;
    this.selectAllSavedFilesCheckbox = selectAllSavedFilesCheckbox;
    this.selectAllSavedFilesCheckboxContainer = selectAllSavedFilesCheckboxContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSavedFileListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSavedFileListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while keeping attachToRoot false lets the parent supply the root's layout
    // params, and the call still returns the inflated root rather than the parent; attaching is
    // done separately below.
    View root = inflater.inflate(R.layout.fragment_saved_file_list, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, because addView is called on
      // it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSavedFileListBinding bind(@NonNull View rootView) {
    // Holds the id being searched for; after a break it still names the view that was missing,
    // which is what the error message reports.
    int id;
    missingId: {
      id = R.id.bottom_button_layout;
      View bottomButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomButtonLayout == null) {
        break missingId;
      }
      // The nested binding is built right after its null check, so a child missing inside the
      // bottom-button layout fails here before any later id is checked.
      BottomButtonBinding binding_bottomButtonLayout = BottomButtonBinding.bind(bottomButtonLayout);

      id = R.id.choose_directory_message;
      TextView chooseDirectoryMessage = ViewBindings.findChildViewById(rootView, id);
      if (chooseDirectoryMessage == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.file_loading_indicator;
      LinearLayout fileLoadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (fileLoadingIndicator == null) {
        break missingId;
      }

      id = R.id.folder_path;
      RecyclerView folderPath = ViewBindings.findChildViewById(rootView, id);
      if (folderPath == null) {
        break missingId;
      }

      id = R.id.request_permission_message;
      TextView requestPermissionMessage = ViewBindings.findChildViewById(rootView, id);
      if (requestPermissionMessage == null) {
        break missingId;
      }

      id = R.id.saved_file_list;
      RecyclerView savedFileList = ViewBindings.findChildViewById(rootView, id);
      if (savedFileList == null) {
        break missingId;
      }

      id = R.id.select_all_saved_files_checkbox;
      CheckBox selectAllSavedFilesCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (selectAllSavedFilesCheckbox == null) {
        break missingId;
      }

      id = R.id.select_all_saved_files_checkbox_container;
      LinearLayout selectAllSavedFilesCheckboxContainer = ViewBindings.findChildViewById(rootView, id);
      if (selectAllSavedFilesCheckboxContainer == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the cast requires the layout's root to be a
      // LinearLayout and otherwise throws ClassCastException.
      return new FragmentSavedFileListBinding((LinearLayout) rootView, binding_bottomButtonLayout,
          chooseDirectoryMessage, divider, fileLoadingIndicator, folderPath,
          requestPermissionMessage, savedFileList, selectAllSavedFilesCheckbox,
          selectAllSavedFilesCheckboxContainer);
    }
    // Example: if the divider lookup returns null, id is still R.id.divider, getResourceName gives
    // a name of the form package:id/divider, and the message names exactly that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
