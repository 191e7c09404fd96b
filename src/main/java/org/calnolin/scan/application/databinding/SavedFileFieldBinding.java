/*
 * Binds the saved_file_field layout to public typed fields: a LinearLayout row holding two check
 * boxes, an options button, name and size labels and a preview image. inflate creates the row from
 * the layout, may add it to a parent, and passes it to bind. bind fetches six children by id in a
 * fixed order and stops at the first one missing, throwing with its resource name. The root is
 * exposed twice, through getRoot and through savedFileListItemContainer, and both refer to the
 * same LinearLayout.
 */
package org.calnolin.scan.application.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.calnolin.scan.application.R;

public final class SavedFileFieldBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox favoriteCheckBox;

  @NonNull
  public final ImageButton optionSavedFile;

  @NonNull
  public final CheckBox savedFileCheckbox;

  /**
   * Same object as rootView; bind assigns the root to it without any id lookup.
   */
  @NonNull
  public final LinearLayout savedFileListItemContainer;

  @NonNull
  public final TextView savedFileName;

  @NonNull
  public final ImageView savedFilePreview;

  @NonNull
  public final TextView savedFileSize;

  private SavedFileFieldBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox favoriteCheckBox, @NonNull ImageButton optionSavedFile,
      @NonNull CheckBox savedFileCheckbox, @NonNull LinearLayout savedFileListItemContainer,
      @NonNull TextView savedFileName, @NonNull ImageView savedFilePreview,
      @NonNull TextView savedFileSize) {
    this.rootView = rootView;
    this.favoriteCheckBox = favoriteCheckBox;
    this.optionSavedFile = optionSavedFile;
    this.savedFileCheckbox = savedFileCheckbox;
    this.savedFileListItemContainer = savedFileListItemContainer;
    this.savedFileName = savedFileName;
    this.savedFilePreview = savedFilePreview;
    this.savedFileSize = savedFileSize;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SavedFileFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SavedFileFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach set to false, so the row itself is returned; parent, if given, only
    // supplies layout params.
    View root = inflater.inflate(R.layout.saved_file_field, parent, false);
    // A null parent combined with attachToParent true throws NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SavedFileFieldBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // Each lookup first stores its id in id, so the code after the block can report which child
    // was absent. For example, a missing saved_file_preview leaves id equal to
    // R.id.saved_file_preview, and the error names it.
    missingId: {
      id = R.id.favorite_check_box;
      CheckBox favoriteCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (favoriteCheckBox == null) {
        break missingId;
      }

      id = R.id.option_saved_file;
      ImageButton optionSavedFile = ViewBindings.findChildViewById(rootView, id);
      if (optionSavedFile == null) {
        break missingId;
      }

      id = R.id.saved_file_checkbox;
      CheckBox savedFileCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (savedFileCheckbox == null) {
        break missingId;
      }

      // The container needs no lookup because it is the root itself, so id is not updated and this
      // step can never be reported as missing. The cast throws ClassCastException if the root is
      // not a LinearLayout.
      LinearLayout savedFileListItemContainer = (LinearLayout) rootView;

      id = R.id.saved_file_name;
      TextView savedFileName = ViewBindings.findChildViewById(rootView, id);
      if (savedFileName == null) {
        break missingId;
      }

      id = R.id.saved_file_preview;
      ImageView savedFilePreview = ViewBindings.findChildViewById(rootView, id);
      if (savedFilePreview == null) {
        break missingId;
      }

      id = R.id.saved_file_size;
      TextView savedFileSize = ViewBindings.findChildViewById(rootView, id);
      if (savedFileSize == null) {
        break missingId;
      }

      return new SavedFileFieldBinding((LinearLayout) rootView, favoriteCheckBox, optionSavedFile,
          savedFileCheckbox, savedFileListItemContainer, savedFileName, savedFilePreview,
          savedFileSize);
    }
    // Reached only through a break. The NullPointerException carries the resource name of the
    // absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
