package org.calnolin.scan.application.helpers.imageloader;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options {@link GlideRequests} keeps.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
