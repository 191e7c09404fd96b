package org.calnolin.scan.application.helpers.imageloader;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module, with Glide's default options and components.
 */
@GlideModule
public final class ScanGlideModule extends AppGlideModule {
}
