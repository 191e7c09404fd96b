/*
 * Binds one row of a custom page size list: a name label plus edit and delete image buttons inside
 * a LinearLayout root. The inflate overloads produce the row and hand it to bind, which finds the
 * three children in a fixed order. It stops at the first missing child with an exception naming
 * it; otherwise all three fields are set and non-null.
 */
package org.calnolin.scan.application.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.calnolin.scan.application.R;

public final class CustomPageSizeItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView customPageSizeName;

  @NonNull
  public final ImageButton deleteCustomPageSize;

  @NonNull
  public final ImageButton editCustomPageSize;

  private CustomPageSizeItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView customPageSizeName, @NonNull ImageButton deleteCustomPageSize,
      @NonNull ImageButton editCustomPageSize) {
    this.rootView = rootView;
    this.customPageSizeName = customPageSizeName;
    this.deleteCustomPageSize = deleteCustomPageSize;
    this.editCustomPageSize = editCustomPageSize;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomPageSizeItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomPageSizeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout parameters only; the row is added to it below only when
    // attachToParent is true, and a null parent combined with true fails at addView.
    View root = inflater.inflate(R.layout.custom_page_size_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomPageSizeItemBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below.
    int id;
    // Lookups run in the order name, delete, edit; if both buttons were missing, the error would
    // name delete_custom_page_size, since id holds that value when the block is left.
    missingId: {
      id = R.id.custom_page_size_name;
      TextView customPageSizeName = ViewBindings.findChildViewById(rootView, id);
      if (customPageSizeName == null) {
        break missingId;
      }

      id = R.id.delete_custom_page_size;
      ImageButton deleteCustomPageSize = ViewBindings.findChildViewById(rootView, id);
      if (deleteCustomPageSize == null) {
        break missingId;
      }

      id = R.id.edit_custom_page_size;
      ImageButton editCustomPageSize = ViewBindings.findChildViewById(rootView, id);
      if (editCustomPageSize == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; any other root type throws ClassCastException.
      return new CustomPageSizeItemBinding((LinearLayout) rootView, customPageSizeName,
          deleteCustomPageSize, editCustomPageSize);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
