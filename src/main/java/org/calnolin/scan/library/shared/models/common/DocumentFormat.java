/*
 * Ties each document format to an OkHttp MediaType, a file extension and an image flag, and maps
 * MIME type strings back to a format. parseFromMimeType matches by type and subtype and, where the
 * constant declares one, by charset; getMimeType and getMatchWords render the stored media type
 * back to strings.
 */
package org.calnolin.scan.library.shared.models.common;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;

import timber.log.Timber;

/**
 * Enumeration defining a subset of the major document formats available.
 * <p>
 * Some formats can exist with different parameters. This is taken into account when parsing from a MIME type.
 */
public enum DocumentFormat {
    AUTO(MediaType.get("application/octet-stream"), ".octetstream", false),
    PDF(MediaType.get("application/pdf"), ".pdf", false),
    POSTSCRIPT(MediaType.get("application/postscript"), ".ps", false),
    XHTML(MediaType.get("application/vnd.pwg-xhtml-print+xml"), ".xhtml", false),
    PCL(MediaType.get("application/vnd.hp-PCL"), ".pcl", false),
    G3FAX(MediaType.get("image/g3fax"), ".g3", false),
    JPEG(MediaType.get("image/jpeg"), ".jpg", true),
    PNG(MediaType.get("image/png"), ".png", true),
    TIFF(MediaType.get("image/tiff"), ".tiff", true),
    TIFF_FX(MediaType.get("image/tiff-fx"), ".tfx", false),
    HTML(MediaType.get("text/html"), ".html", false),
    TEXT(MediaType.get("text/plain"), ".txt", false),
    TEXT_ISO(MediaType.get("text/plain; charset=ISO-8859-1"), ".txt", false),
    TEXT_ASCII(MediaType.get("text/plain; charset=US-ASCII"), ".txt", false),
    TEXT_UTF8(MediaType.get("text/plain; charset=utf-8"), ".txt", false);

    private MediaType mediaType;
    private String fileExtension;
    /**
     * True only for JPEG, PNG and TIFF among the declared constants.
     */
    private boolean isImage;

    DocumentFormat(final MediaType mediaType, final String fileExtension, final boolean isImage) {
        this.mediaType = mediaType;
        this.fileExtension = fileExtension;
        this.isImage = isImage;
    }

    public static DocumentFormat parseFromMimeType(final String mimeType) {
        DocumentFormat documentFormat = null;

        // MediaType.parse returns null for a string it can't parse, so such input yields null
        // without logging a warning.
        final MediaType mediaType = MediaType.parse(mimeType);

        if (null == mediaType) {
            return documentFormat;
        }

        // Scans constants in declaration order and stops at the first match.
        for (final DocumentFormat documentFormatIter : values()) {
            final String documentFormatType = documentFormatIter.mediaType.type();
            final String documentFormatSubType = documentFormatIter.mediaType.subtype();
            if (documentFormatType.equals(mediaType.type())
                    && documentFormatSubType.equals(mediaType.subtype())) {
                final Charset documentCharset = documentFormatIter.mediaType.charset();
                // A constant without a charset accepts any charset in the input; one with a
                // charset, such as TEXT_ISO, requires an equal charset.
                if (null == documentCharset || documentCharset.equals(mediaType.charset())) {
                    documentFormat = documentFormatIter;
                    break;
                }
            }
        }

        if (null == documentFormat) {
            Timber.w("Unknown enum value: %s", mimeType);
        }

        return documentFormat;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public boolean isImage() {
        return isImage;
    }

    /**
     * Includes the charset parameter for the charset-specific text constants.
     */
    public String getMimeType() {
        return mediaType.toString();
    }

    public List<String> getMatchWords() {
        final List<String> matchWords = new ArrayList<>();

        // We add them in order of the "specificness"
        matchWords.add("*/*");
        matchWords.add(mediaType.type().toLowerCase() + "/*");
        matchWords.add(mediaType.toString().toLowerCase());

        return matchWords;
    }
}
