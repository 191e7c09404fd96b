/*
 * Binds the activity_edit_custom_page_sizes layout, a LinearLayout root holding one RecyclerView.
 * The inflate overloads create the tree and call bind, which either returns a binding with the
 * list set or throws a NullPointerException naming custom_page_sizes.
 */
package org.calnolin.scan.application.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.calnolin.scan.application.R;

public final class ActivityEditCustomPageSizesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView customPageSizes;

  /**
   * Only bind calls this, after the list has been found, so neither field is ever null.
   */
  private ActivityEditCustomPageSizesBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView customPageSizes) {
    this.rootView = rootView;
    this.customPageSizes = customPageSizes;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditCustomPageSizesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditCustomPageSizesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_edit_custom_page_sizes, parent, false);
    // A true attachToParent with a null parent fails here with NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEditCustomPageSizesBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Unlike the earlier bindings, id is assigned only in the null branch, just before the break,
    // so it is always set when the code after this block runs.
    missingId: {
      RecyclerView customPageSizes = ViewBindings.findChildViewById(rootView, R.id.custom_page_sizes);
      if (customPageSizes == null) {
        id = R.id.custom_page_sizes;
        break missingId;
      }

      // The root must itself be a LinearLayout, or the cast throws ClassCastException.
      return new ActivityEditCustomPageSizesBinding((LinearLayout) rootView, customPageSizes);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
