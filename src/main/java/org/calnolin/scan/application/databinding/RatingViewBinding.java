/*
 * Binds rating_view, a LinearLayout root with a required AppCompatRatingBar and a TextView. bind
 * resolves the rating bar first and the text view second, throwing with the resource name of
 * whichever is missing first, so callers can read or set the rating through calnolinRatingBar
 * without null checks.
 */
package org.calnolin.scan.application.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.calnolin.scan.application.R;

public final class RatingViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatRatingBar calnolinRatingBar;

  @NonNull
  public final TextView textView;

  private RatingViewBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatRatingBar calnolinRatingBar, @NonNull TextView textView) {
    this.rootView = rootView;
    this.calnolinRatingBar = calnolinRatingBar;
    this.textView = textView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RatingViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RatingViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching here makes the inflater return the layout root for bind; a true attachToParent
    // then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.rating_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RatingViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // The id mixes underscore and camelCase as written in the layout; R.id.calnolin_ratingBar must
      // match it exactly.
      AppCompatRatingBar calnolinRatingBar = ViewBindings.findChildViewById(rootView, R.id.calnolin_ratingBar);
      if (calnolinRatingBar == null) {
        id = R.id.calnolin_ratingBar;
        break missingId;
      }

      // Reached only after the rating bar is found; the generic id textView is searched only under
      // this root, so views with the same id elsewhere on screen are not picked up.
      TextView textView = ViewBindings.findChildViewById(rootView, R.id.textView);
      if (textView == null) {
        id = R.id.textView;
        break missingId;
      }

      // The root must be a LinearLayout, otherwise this cast throws ClassCastException.
      return new RatingViewBinding((LinearLayout) rootView, calnolinRatingBar, textView);
    }
    // If textView is absent, the message ends with the resource name in package:id/textView form
    // rather than the raw integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
