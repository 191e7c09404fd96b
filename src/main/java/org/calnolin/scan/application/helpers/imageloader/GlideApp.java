package org.calnolin.scan.application.helpers.imageloader;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * Entry point for loads through {@link GlideRequests}. The request managers Glide hands out are
 * GlideRequests, because the app's module supplies their factory.
 */
public final class GlideApp {
  private GlideApp() {
  }

  @NonNull
  public static GlideRequests with(@NonNull Context context) {
    return (GlideRequests) Glide.with(context);
  }
}
