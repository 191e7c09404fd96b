/*
 * Holds typed references to the views of one scan_result_field row: a check box, a preview image,
 * name and size labels and a rename button inside a LinearLayout. inflate builds the row and
 * delegates to bind. bind finds five children by id and either returns a complete binding or
 * throws naming the first absent id. fileListItemContainer and getRoot return the same root
 * LinearLayout.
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

public final class ScanResultFieldBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox fileCheckbox;

  @NonNull
  public final LinearLayout fileListItemContainer;

  @NonNull
  public final TextView fileName;

  @NonNull
  public final ImageView filePreview;

  @NonNull
  public final TextView fileSize;

  @NonNull
  public final ImageButton renameFile;

  private ScanResultFieldBinding(@NonNull LinearLayout rootView, @NonNull CheckBox fileCheckbox,
      @NonNull LinearLayout fileListItemContainer, @NonNull TextView fileName,
      @NonNull ImageView filePreview, @NonNull TextView fileSize,
      @NonNull ImageButton renameFile) {
    this.rootView = rootView;
    this.fileCheckbox = fileCheckbox;
    this.fileListItemContainer = fileListItemContainer;
    this.fileName = fileName;
    this.filePreview = filePreview;
    this.fileSize = fileSize;
    this.renameFile = renameFile;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScanResultFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScanResultFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false keeps the row itself as the return value; the optional
    // parent only shapes its layout params.
    View root = inflater.inflate(R.layout.scan_result_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScanResultFieldBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // Checks run in the order file_checkbox, file_name, file_preview, file_size, rename_file, and
    // id always names the most recent lookup. If file_checkbox and file_name exist but
    // file_preview does not, the exception names file_preview.
    missingId: {
      id = R.id.file_checkbox;
      CheckBox fileCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (fileCheckbox == null) {
        break missingId;
      }

      // The container is the root cast to LinearLayout rather than a child found by id, so it can
      // never be reported missing.
      LinearLayout fileListItemContainer = (LinearLayout) rootView;

      id = R.id.file_name;
      TextView fileName = ViewBindings.findChildViewById(rootView, id);
      if (fileName == null) {
        break missingId;
      }

      id = R.id.file_preview;
      ImageView filePreview = ViewBindings.findChildViewById(rootView, id);
      if (filePreview == null) {
        break missingId;
      }

      id = R.id.file_size;
      TextView fileSize = ViewBindings.findChildViewById(rootView, id);
      if (fileSize == null) {
        break missingId;
      }

      id = R.id.rename_file;
      ImageButton renameFile = ViewBindings.findChildViewById(rootView, id);
      if (renameFile == null) {
        break missingId;
      }

      return new ScanResultFieldBinding((LinearLayout) rootView, fileCheckbox,
          fileListItemContainer, fileName, filePreview, fileSize, renameFile);
    }
    // Reached only through a break; converts the failed id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
