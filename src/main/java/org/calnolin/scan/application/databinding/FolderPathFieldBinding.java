/*
 * Binds a LinearLayout root holding a single TextView, folderPathFieldName. inflate builds the
 * view and bind looks the text view up by id, throwing with that id's name if it is absent, so a
 * returned binding always holds a non-null text view.
 */
package org.calnolin.scan.application.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.calnolin.scan.application.R;

public final class FolderPathFieldBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView folderPathFieldName;

  private FolderPathFieldBinding(@NonNull LinearLayout rootView,
      @NonNull TextView folderPathFieldName) {
    this.rootView = rootView;
    this.folderPathFieldName = folderPathFieldName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FolderPathFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FolderPathFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.folder_path_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attaching, so if the text view is missing, the root has already been
    // added to the parent when the exception is thrown.
    return bind(root);
  }

  @NonNull
  public static FolderPathFieldBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below.
    int id;
    missingId: {
      id = R.id.folder_path_field_name;
      TextView folderPathFieldName = ViewBindings.findChildViewById(rootView, id);
      if (folderPathFieldName == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new FolderPathFieldBinding((LinearLayout) rootView, folderPathFieldName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
