/*
 * Binds the scanner_detail_actionbar layout, whose only required child is the favoriteOnOff check
 * box inside a root LinearLayout. inflate creates the view from the layout and passes it to bind,
 * which returns the binding or throws if the check box id is absent.
 */
package org.calnolin.scan.application.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.calnolin.scan.application.R;

public final class ScannerDetailActionbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox favoriteOnOff;

  private ScannerDetailActionbarBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox favoriteOnOff) {
    this.rootView = rootView;
    this.favoriteOnOff = favoriteOnOff;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScannerDetailActionbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScannerDetailActionbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is forced to false so that inflate returns the action bar root; attaching is done
    // separately below when requested.
    View root = inflater.inflate(R.layout.scanner_detail_actionbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScannerDetailActionbarBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // There is a single lookup, so a break here always leaves id at R.id.favorite_on_off, and that
    // is the only name the exception can report.
    missingId: {
      id = R.id.favorite_on_off;
      CheckBox favoriteOnOff = ViewBindings.findChildViewById(rootView, id);
      if (favoriteOnOff == null) {
        break missingId;
      }

      // The root must be a LinearLayout, otherwise this cast throws ClassCastException.
      return new ScannerDetailActionbarBinding((LinearLayout) rootView, favoriteOnOff);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
