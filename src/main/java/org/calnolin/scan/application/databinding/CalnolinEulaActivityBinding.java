/*
 * Wraps an inflated calnolin_eula_activity view tree so callers reach the progress overlay and the
 * frame through typed fields instead of repeated lookups. Both inflate overloads end in bind,
 * which resolves each required child once and either returns a fully populated binding or throws
 * before constructing anything.
 */
package org.calnolin.scan.application.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.calnolin.scan.application.R;

/**
 * Binds calnolin_eula_activity. The root is a LinearLayout holding a RelativeLayout used as the
 * loading indicator and a FrameLayout container.
 */
public final class CalnolinEulaActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout loadingProgressBar;

  @NonNull
  public final FrameLayout webViewFrame;

  private CalnolinEulaActivityBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout loadingProgressBar, @NonNull FrameLayout webViewFrame) {
    this.rootView = rootView;
    this.loadingProgressBar = loadingProgressBar;
    this.webViewFrame = webViewFrame;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CalnolinEulaActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CalnolinEulaActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout's own root; attaching is
    // done separately below so that bind receives that root and not the parent.
    View root = inflater.inflate(R.layout.calnolin_eula_activity, parent, false);
    // When attachToParent is true the caller must pass a non-null parent, because addView is
    // called on it without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalnolinEulaActivityBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each null lookup records its id and breaks to the throw, so the message names the first
    // missing view in lookup order: loading_progress_bar is reported even if webViewFrame is
    // absent too.
    missingId: {
      RelativeLayout loadingProgressBar = ViewBindings.findChildViewById(rootView, R.id.loading_progress_bar);
      if (loadingProgressBar == null) {
        id = R.id.loading_progress_bar;
        break missingId;
      }

      FrameLayout webViewFrame = ViewBindings.findChildViewById(rootView, R.id.webViewFrame);
      if (webViewFrame == null) {
        id = R.id.webViewFrame;
        break missingId;
      }

      // The root must be a LinearLayout; any other root type fails here with ClassCastException.
      return new CalnolinEulaActivityBinding((LinearLayout) rootView, loadingProgressBar,
          webViewFrame);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
