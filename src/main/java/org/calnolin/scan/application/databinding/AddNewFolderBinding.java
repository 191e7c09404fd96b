/*
 * Binds the add_new_folder layout: a LinearLayout root holding a text input layout and a text
 * field. The inflate overloads create the tree and delegate to bind. bind checks both children in
 * a fixed order and returns a binding only when both exist. Otherwise it throws a
 * NullPointerException naming the first missing id.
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

public final class AddNewFolderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The editable field and its enclosing layout are held separately, so text and error display are
   * each reached directly.
   */
  @NonNull
  public final TextInputEditText addNewFolderEditText;

  @NonNull
  public final TextInputLayout textInputLayout;

  private AddNewFolderBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText addNewFolderEditText, @NonNull TextInputLayout textInputLayout) {
    this.rootView = rootView;
    this.addNewFolderEditText = addNewFolderEditText;
    this.textInputLayout = textInputLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddNewFolderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddNewFolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the root here; attaching happens only through the addView
    // below.
    View root = inflater.inflate(R.layout.add_new_folder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddNewFolderBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // The text field is checked before its layout, so if both are absent the message names
    // add_new_folder_edit_text.
    missingId: {
      TextInputEditText addNewFolderEditText = ViewBindings.findChildViewById(rootView, R.id.add_new_folder_edit_text);
      if (addNewFolderEditText == null) {
        id = R.id.add_new_folder_edit_text;
        break missingId;
      }

      TextInputLayout textInputLayout = ViewBindings.findChildViewById(rootView, R.id.text_input_layout);
      if (textInputLayout == null) {
        id = R.id.text_input_layout;
        break missingId;
      }

      // A root that is not a LinearLayout makes this cast throw ClassCastException.
      return new AddNewFolderBinding((LinearLayout) rootView, addNewFolderEditText, textInputLayout);
    }
    // getResourceName gives the full resource name for the stored id, for use in the error
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
