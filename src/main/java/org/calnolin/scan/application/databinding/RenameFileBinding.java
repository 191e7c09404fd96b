/*
 * Wraps the views of the rename_file layout in typed fields. inflate builds the view tree from the
 * layout resource, may add it to a parent, and hands it to bind, which looks up each required
 * child by id. bind either returns a binding that holds the root LinearLayout and both children,
 * or throws naming the first id it could not find, so callers never receive a partly filled
 * binding.
 */
package org.calnolin.scan.application.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.calnolin.scan.application.R;

public final class RenameFileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText renameFileEditText;

  @NonNull
  public final TextInputLayout textInputLayout;

  private RenameFileBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText renameFileEditText, @NonNull TextInputLayout textInputLayout) {
    this.rootView = rootView;
    this.renameFileEditText = renameFileEditText;
    this.textInputLayout = textInputLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RenameFileBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenameFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is forced to false here so that inflate returns the layout's own root rather
    // than the parent. A non-null parent still supplies layout params.
    View root = inflater.inflate(R.layout.rename_file, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenameFileBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // Lookups run in a fixed order and each sets id before searching, so after a break id still
    // holds the one that failed. For example, if rename_file_edit_text is found but
    // text_input_layout is not, the message names text_input_layout.
    missingId: {
      id = R.id.rename_file_edit_text;
      TextInputEditText renameFileEditText = ViewBindings.findChildViewById(rootView, id);
      if (renameFileEditText == null) {
        break missingId;
      }

      id = R.id.text_input_layout;
      TextInputLayout textInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayout == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new RenameFileBinding((LinearLayout) rootView, renameFileEditText, textInputLayout);
    }
    // getResourceName turns the numeric id back into its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
