/*
 * Binds the activity_read_txt_file layout: a text view for content and a loading indicator layout,
 * both under a LinearLayout root. The inflate overloads create the tree and call bind. bind either
 * returns a binding with both children set or throws a NullPointerException naming the first
 * absent id.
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

public final class ActivityReadTxtFileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is a LinearLayout, not a progress widget, so callers toggle the whole group.
   */
  @NonNull
  public final LinearLayout fileLoadingIndicator;

  @NonNull
  public final TextView tvContent;

  private ActivityReadTxtFileBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout fileLoadingIndicator, @NonNull TextView tvContent) {
    this.rootView = rootView;
    this.fileLoadingIndicator = fileLoadingIndicator;
    this.tvContent = tvContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReadTxtFileBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReadTxtFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent here only shapes layout params; attaching is left to the addView below.
    View root = inflater.inflate(R.layout.activity_read_txt_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReadTxtFileBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // file_loading_indicator is checked first, so if both are missing the message names it, not
    // tvContent.
    missingId: {
      LinearLayout fileLoadingIndicator = ViewBindings.findChildViewById(rootView, R.id.file_loading_indicator);
      if (fileLoadingIndicator == null) {
        id = R.id.file_loading_indicator;
        break missingId;
      }

      TextView tvContent = ViewBindings.findChildViewById(rootView, R.id.tvContent);
      if (tvContent == null) {
        id = R.id.tvContent;
        break missingId;
      }

      // The root itself must be a LinearLayout, or the cast throws ClassCastException.
      return new ActivityReadTxtFileBinding((LinearLayout) rootView, fileLoadingIndicator,
          tvContent);
    }
    // getResourceName resolves the id to a name of the form package:id/tvContent for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
