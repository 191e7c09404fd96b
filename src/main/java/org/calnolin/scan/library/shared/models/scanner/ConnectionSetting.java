/*
 * Holds one scanner service endpoint: its base URL, candidate URLs for a representation (icon)
 * resource, and a scan root path. The single-path constructor expands one advertised path into
 * several absolute URL candidates; later paths can be appended. The list is copied on
 * construction, so later additions never reach the caller's list.
 */
package org.calnolin.scan.library.shared.models.scanner;

import android.text.TextUtils;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.HttpUrl;

import org.calnolin.scan.library.shared.helpers.UrlHelpers;

import timber.log.Timber;

public class ConnectionSetting {
    private final HttpUrl url;
    private List<String> representationPaths;
    private String scanRoot;

    public ConnectionSetting(HttpUrl url, List<String> representationPaths, String scanRoot) {
        this.url = Objects.requireNonNull(url, "Scanner url must not be null");

        this.representationPaths = new ArrayList<>(Objects.requireNonNull(representationPaths, "Representation paths must no tbe null"));
        // One leading slash is stripped so the root can be joined as a relative segment: "/eSCL"
        // becomes "eSCL", and "//x" becomes "/x". Null is kept as is.
        this.scanRoot = scanRoot == null || !scanRoot.startsWith("/") ? scanRoot : scanRoot.substring(1);
    }

    public ConnectionSetting(HttpUrl url, String representationPath, String scanRoot) {
        // Arguments are evaluated before the delegated null check, so the candidate list is built
        // from the given url first.
        this(url, buildRepresentationPaths(url, representationPath), scanRoot);
    }

    private static List<String> buildRepresentationPaths(HttpUrl baseUrl, String representationPath) {
        // The provided path may be a relative path that needs joining the baseUrl
        // Or the path may contain the full url as is or with a different host
        final ArrayList<String> result = new ArrayList<>();
        // A null or empty path gives an empty list, which leaves the setting with no candidates.
        if (TextUtils.isEmpty(representationPath)) {
            return result;
        }

        final HttpUrl originalPath = HttpUrl.parse(representationPath);
        if (originalPath != null) {
            result.add(originalPath.toString());
            final HttpUrl originalPathWithDifferentHost = originalPath.newBuilder().host(baseUrl.host()).build();
            Timber.i("originalPathWithDifferentHost: %s", originalPathWithDifferentHost);
            result.add(originalPathWithDifferentHost.toString());
        }

        if (representationPath.startsWith("/")) {
            final HttpUrl baseUrlWithDifferentPath = baseUrl.newBuilder().addPathSegments(representationPath.substring(1)).build();
            Timber.i("baseUrlWithDifferentPath: %s", baseUrlWithDifferentPath);
            result.add(baseUrlWithDifferentPath.toString());
        }

        if (originalPath == null) {
            final HttpUrl baseUrlWithRelativeIconPath = baseUrl.newBuilder().addPathSegments(representationPath).build();
            Timber.i("baseUrlWithRelativeIconPath: %s", baseUrlWithRelativeIconPath);
            result.add(baseUrlWithRelativeIconPath.toString());
        }
        Timber.i("All paths for scanner %s: %s", baseUrl, result);

        // Each candidate is run through UrlHelpers.parse and back to a string, keeping the order
        // above.
        return Stream.of(result)
                .map(UrlHelpers::parse)
                .map(url -> url.toString())
                .collect(Collectors.toList());
    }

    public List<String> getRepresentationPaths() {
        return representationPaths;
    }

    /**
     * Null or empty paths are ignored. Duplicates are not checked, so repeated calls can add the
     * same path twice.
     */
    public void addRepresentationPath(String representationPath) {
        if (!TextUtils.isEmpty(representationPath)) {
            representationPaths.add(representationPath);
        }
    }

    public HttpUrl getUrl() {
        return url;
    }

    public String getScanRoot() {
        return scanRoot;
    }

    @Override
    public String toString() {
        return "ConnectionSetting{" +
                "url=" + url +
                ", representationPaths=" + representationPaths +
                ", scanRoot='" + scanRoot + '\'' +
                '}';
    }

}
