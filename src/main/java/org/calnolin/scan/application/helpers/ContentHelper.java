/*
 * Static helpers for Storage Access Framework documents (DocumentFile): they list a folder's
 * children newest first with optional type filtering, copy, move and delete documents recursively,
 * write local files into a document folder, copy a document into a local working file, and read
 * MIME types, extensions and image bounds. Copy and move share one path: the public entry points
 * check their inputs and recurse through folders, and each single file goes to a byte-level stream
 * copy through the ContentResolver. Static state is shared across calls: a picked folder that
 * callers set, and a list that copies append their created items to so the latest can be read
 * back.
 */
package org.calnolin.scan.application.helpers;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import com.annimon.stream.Stream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.calnolin.scan.library.shared.models.common.DocumentFormat;

import timber.log.Timber;

public class ContentHelper {
    /**
     * Grows for the life of the process: copyFile and getFileAfterCopy append each folder they
     * create and each single file they copy directly, but not files copied inside a folder.
     */
    private static List<DocumentFile> mFileFavorite = new ArrayList<>();

    /**
     * Returns the item appended most recently; with nothing recorded yet, get(-1) throws
     * IndexOutOfBoundsException.
     */
    public static DocumentFile getFileFavorite() {
        return mFileFavorite.get(mFileFavorite.size() - 1);
    }

    private static DocumentFile mPickedDir;

    public static DocumentFile getPickedDir() {
        return mPickedDir;
    }

    public static void setPickedDir(DocumentFile file) {
        mPickedDir = file;
    }

    @NonNull
    public static List<DocumentFile> getFoldersSortedByDate(DocumentFile directory, boolean filterHidden) {
        return sortFiles(Stream.ofNullable(Arrays.asList(directory.listFiles()))
                .filter(doc -> doc.isDirectory())
                .toList(), filterHidden);
    }

    /**
     * Array form of the listing below with no MIME filter, so every non-folder child is returned.
     */
    public static DocumentFile[] getFilesSortedByDate(DocumentFile directory) {
        List<DocumentFile> files = getFilesSortedByDate(directory, null, false);
        return files.toArray(new DocumentFile[files.size()]);
    }

    @NonNull
    public static List<DocumentFile> getFilesSortedByDate(DocumentFile directory, String[] mimeTypes, boolean filterHidden) {
        return sortFiles(Stream.ofNullable(Arrays.asList(directory.listFiles()))
                .filter(doc -> !doc.isDirectory()).filter(doc -> mimeTypeFilter(doc, mimeTypes)).toList(), filterHidden);
    }

    /**
     * A null or empty filter accepts everything. A file whose extension matches no DocumentFormat
     * is rejected. Otherwise it passes when any requested value, lower-cased, is one of its
     * format's match words.
     */
    private static boolean mimeTypeFilter(@NonNull DocumentFile documentFile, String[] mimeTypes) {
        if (mimeTypes == null || mimeTypes.length == 0) {
            return true;
        }
        DocumentFormat format = getDocumentFormat(documentFile);
        if (format == null) {
            return false;
        }
        return Stream.of(mimeTypes)
                .anyMatch(value -> format.getMatchWords().contains(value.toLowerCase()));
    }

    @Nullable
    private static DocumentFormat getDocumentFormat(@NonNull DocumentFile documentFile) {
        for (DocumentFormat type : DocumentFormat.values()) {
            if (type.getFileExtension().equals(getFileExtension(documentFile))) {
                return type;
            }
        }
        return null;
    }

    @NonNull
    public static String getFileExtension(@NonNull DocumentFile documentFile) {
        int lastIndexOf = documentFile.getUri().getPath().lastIndexOf(".");
        if (lastIndexOf == -1) {
            return "";
        }
        return documentFile.getUri().getPath().substring(lastIndexOf).toLowerCase();
    }

    // Sorts newest first; the flag is not used.
    public static List<DocumentFile> sortFiles(@NonNull List<DocumentFile> docs, boolean filterHidden) {
        // Each wrapper reads lastModified and the name once, so the sort does not query the
        // provider on every comparison.
        DFileWrapper[] wrappers = new DFileWrapper[docs.size()];
        for (int i = 0; i < docs.size(); i++) {
            wrappers[i] = new DFileWrapper(docs.get(i));
        }
        Arrays.sort(wrappers);
        List<DocumentFile> tmp = new ArrayList<>();
        for (int i = 0; i < docs.size(); i++) {
            tmp.add(wrappers[i].file);
        }
        return tmp;
    }

    /**
     * Copies srcFile into dstFileFolder, recursing through folders, and returns false at the first
     * failure. Items copied before that point stay. Example for the nesting check: with a source
     * ending "Docs", a destination ending "Docs%2FSub" becomes "Docs%2FSub%2F", which starts with
     * "Docs%2F", so it is refused, and so is the source folder itself.
     */
    public static boolean copyFile(Context context, DocumentFile srcFile, @NonNull DocumentFile dstFileFolder) {
        if (srcFile == null) {
            Timber.d("Copy src file is null.");
            return false;
        }

        if (dstFileFolder == null) {
            Timber.d("Copy dst file is null.");
            return false;
        }

        // Copying a folder into itself or its child would recurse without end. A child's URI is
        // its folder's plus %2F (an encoded "/"), so a sibling whose name only starts the same
        // passes.
        if ((dstFileFolder.getUri() + "%2F").startsWith(srcFile.getUri() + "%2F")) {
            Timber.d("Cannot copy folder into itself or it's child");
            return false;
        }

        if (srcFile.isDirectory()) {
            DocumentFile childDstFolder = dstFileFolder.createDirectory(srcFile.getName());
            // Appended before the children are copied, so any nested folder created by the
            // recursion below is appended after it.
            mFileFavorite.add(childDstFolder);
            DocumentFile[] files = srcFile.listFiles();

            // A folder whose children cannot be listed still counts as copied, as an empty folder.
            if (files == null) return true;

            for (DocumentFile subChildFile : files) {
                if (subChildFile.isDirectory()) {
                    // Nested folders go through this same method, so the nesting check runs again
                    // at each level.
                    if (!copyFile(context, subChildFile, childDstFolder)) {
                        return false;
                    }
                } else {
                    DocumentFile childDstFile = manualCopyDocument(context, subChildFile, childDstFolder);
                    if (childDstFile == null) {
                        Timber.d("Copied file is null.");
                        return false;
                    }
                }
            }
        } else {
            DocumentFile copiedFile = manualCopyDocument(context, srcFile, dstFileFolder);
            if (copiedFile == null) {
                Timber.d("Copied file is null.");
                return false;
            }
            mFileFavorite.add(copiedFile);
        }

        return true;
    }

    /**
     * Creates a new document with the source's MIME type and name in destinationFolder and streams
     * the bytes into it. Returns null if the source no longer exists or an IOException occurs.
     */
    private static DocumentFile manualCopyDocument(Context context, DocumentFile sourceDocument, DocumentFile destinationFolder) {
        if (!sourceDocument.exists()) return null;

        DocumentFile destinationFile = destinationFolder.createFile(sourceDocument.getType(), sourceDocument.getName());

        InputStream in = null;
        OutputStream out = null;
        try {

            in = context.getContentResolver().openInputStream(sourceDocument.getUri());
            // Mode "w" opens the new document for writing.
            out = context.getContentResolver().openOutputStream(destinationFile.getUri(), "w");

            // Transfer bytes from in to out
            long size = copyStream(in, out);
            out.flush();
            Timber.d("Saved %s to %s", size, sourceDocument.getUri());

            return destinationFile;
        } catch (IOException e) {
            Timber.d("failed. file name = [%s]", sourceDocument.getName());
            return null;
        } finally {
            // A return inside finally replaces the try block's result, so a failure while closing
            // yields null even after all bytes were copied.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                return null;
            }
        }
    }

    /**
     * Same copy as copyFile, but returns the created top-level folder or file, or null on any
     * failure. Nested folders are handed to copyFile.
     */
    public static DocumentFile getFileAfterCopy(Context context, DocumentFile srcFile, @NonNull DocumentFile dstFileFolder) {
        if (srcFile == null) {
            Timber.d("Copy src file is null.");
            return null;
        }

        if (dstFileFolder == null) {
            Timber.d("Copy dst file is null.");
            return null;
        }

        if (srcFile.isDirectory()) {
            DocumentFile childDstFolder = dstFileFolder.createDirectory(srcFile.getName());
            mFileFavorite.add(childDstFolder);

            DocumentFile[] files = srcFile.listFiles();

            // A folder whose children cannot be listed is returned as an empty copy.
            if (files == null) return childDstFolder;

            for (DocumentFile subChildFile : files) {
                if (subChildFile.isDirectory()) {
                    if (!copyFile(context, subChildFile, childDstFolder)) {
                        return null;
                    }
                } else {
                    DocumentFile childDstFile = manualCopyDocument(context, subChildFile, childDstFolder);
                    if (childDstFile == null) {
                        Timber.d("Copied file is null.");
                        return null;
                    }
                }
            }
            return childDstFolder;
        } else {
            DocumentFile copiedFile = manualCopyDocument(context, srcFile, dstFileFolder);
            if (copiedFile == null) {
                Timber.d("Copied file is null.");
                return null;
            }
            mFileFavorite.add(copiedFile);
            return copiedFile;
        }
    }

    // copy multiple source files to destination directory
    public static List<DocumentFile> multiCopyFiles(Context context, List<DocumentFile> srcFiles, DocumentFile dstFileFolder) {
        // Sources that fail to copy are skipped, so the result can be shorter than srcFiles; a
        // null list gives an empty one.
        List<DocumentFile> copiedDocumentFiles = new ArrayList<>();
        if (srcFiles == null) {
            Timber.d("Copy src files is null.");
            return copiedDocumentFiles;
        }
        for (DocumentFile srcFile : srcFiles) {
            DocumentFile copiedFile = getFileAfterCopy(context, srcFile, dstFileFolder);
            if (copiedFile != null) {
                copiedDocumentFiles.add(copiedFile);
            }
        }
        return copiedDocumentFiles;
    }

    public static boolean delete(DocumentFile file) {
        // Depth first: children are removed before their folder. Only the result of deleting file
        // itself is returned.
        if (file.isDirectory()) {
            for (DocumentFile childDocumentFile : file.listFiles()) {
                if (childDocumentFile.isDirectory()) {
                    delete(childDocumentFile);
                } else {
                    childDocumentFile.delete();
                }
            }
        }
        boolean deleteSucceed = file.delete();
        if (!deleteSucceed) {
            Timber.d("delete failed : " + file.getName());
        }
        return deleteSucceed;
    }

    /**
     * Copies, then deletes the source only after a full copy has succeeded, so a failed copy
     * leaves the source in place.
     */
    public static boolean moveFile(Context context, DocumentFile srcFile, @NonNull DocumentFile dstFileFolder) {
        // Moving a folder into itself or its child would recurse without end.
        if ((dstFileFolder.getUri() + "%2F").startsWith(srcFile.getUri() + "%2F")) {
            Timber.d("Cannot move folder into itself or it's child");
            return false;
        }

        DocumentFile copiedFile = getFileAfterCopy(context, srcFile, dstFileFolder);
        if (copiedFile != null) {
            delete(srcFile);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Like moveFile but returns the new document. A null argument skips the nesting check and
     * makes getFileAfterCopy return null.
     */
    public static DocumentFile getFileAfterMove(Context context, DocumentFile srcFile, @NonNull DocumentFile dstFileFolder) {
        // Moving a folder into itself or its child would delete the copy along with the source.
        if (srcFile != null && dstFileFolder != null
                && (dstFileFolder.getUri() + "%2F").startsWith(srcFile.getUri() + "%2F")) {
            Timber.d("Cannot move folder into itself or it's child");
            return null;
        }
        DocumentFile copiedFile = getFileAfterCopy(context, srcFile, dstFileFolder);
        if (copiedFile != null) {
            delete(srcFile);
            return copiedFile;
        } else {
            return null;
        }
    }

    // multi move multiple source files to destination directory
    public static List<DocumentFile> multiMoveFiles(Context context, List<DocumentFile> srcFiles, DocumentFile dstFileFolder) {
        List<DocumentFile> movedDocumentFiles = new ArrayList<>();
        if (srcFiles == null) {
            Timber.d("Move src files is null.");
            return movedDocumentFiles;
        }

        // Each source moves on its own; failures are left out of the result and do not stop the
        // loop.
        for (DocumentFile srcFile : srcFiles) {
            DocumentFile copiedFile = getFileAfterMove(context, srcFile, dstFileFolder);
            if (copiedFile != null) {
                movedDocumentFiles.add(copiedFile);
            }
        }
        return movedDocumentFiles;
    }

    /**
     * Creates one document per file, with the MIME type guessed from its extension, and returns
     * true if at least one save succeeded; an empty list returns false.
     */
    public static boolean procSaveToSharedStorage(Context context, List<File> files, DocumentFile dstFileFolder) {
        boolean isSaveSuccess = false;
        for (File file : files) {
            DocumentFile dstFile = dstFileFolder.createFile(procGetMimeType(context, file), file.getName());
            if (saveToSharedStorage(context, file, dstFile.getUri())) {
                isSaveSuccess = true;
            }
        }
        return isSaveSuccess;
    }

    /**
     * Copies a local file's bytes into the document at dstUri. As in manualCopyDocument, the
     * return in finally turns a failed close into false.
     */
    @SuppressLint("SdCardPath")
    private static boolean saveToSharedStorage(Context context, File file, Uri dstUri) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(file);
            out = context.getContentResolver().openOutputStream(dstUri, "w");

            // Transfer bytes from in to out
            long size = copyStream(in, out);
            out.flush();
            Timber.d("Saved %s to %s", size, file.getAbsolutePath());
            return true;
        } catch (IOException e) {
            Timber.d("failed. file name = [%s]", file.getName());
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                return false;
            }
        }
    }

    // return the number of bytes copied
    private static long copyStream(InputStream in, OutputStream out) throws IOException {
        // The total is a long, so counts past the int range do not overflow. For a 10000-byte
        // stream with full reads, the loop reads 4096, 4096 and 1808 bytes, then -1, and returns
        // 10000.
        final int BUFFER_SIZE = 4096;
        byte[] buf = new byte[BUFFER_SIZE];
        long copiedBytes = 0;

        while (true) {
            int read = in.read(buf);
            if (-1 == read) {
                break;
            }
            out.write(buf, 0, read);
            copiedBytes += read;
        }

        return copiedBytes;
    }

    /**
     * Asks the ContentResolver for the MIME type; a null type or any type outside these five
     * returns false.
     */
    public static Boolean isImage(Context context, @NonNull DocumentFile file) {
        String mimeType = context.getContentResolver().getType(file.getUri());
        if (mimeType == null) {
            return false;
        }
        switch (mimeType) {
            case "image/jpeg":
            case "image/tiff":
            case "image/png":
            case "image/tiff-fx":
            case "image/g3fax":
                return true;
            default:
                return false;
        }
    }

    /**
     * Only the header is decoded, so the returned options carry outWidth, outHeight and
     * outMimeType without a bitmap being allocated. An IOException is swallowed and the options
     * come back as they were.
     */
    public static BitmapFactory.Options getBitmapSize(Context context, @NonNull DocumentFile file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        InputStream in = null;

        try {
            in = context.getContentResolver().openInputStream(file.getUri());
            BitmapFactory.decodeStream(in, null, options);
            if (in != null) {
                in.close();
            }
        } catch (IOException e) {
        }
        return options;
    }

    /**
     * Copies the document into the working directory under its display name and returns that File
     * even when the copy failed, in which case it may be missing or partial.
     */
    public static File getFile(Context context, @NonNull DocumentFile file) {
        File cacheDir = FileHelper.getWorkingDirectoryForDF(context);
        // A file already there with the same name is truncated and overwritten by
        // FileOutputStream.
        File convertedFile = new File(cacheDir.getPath(), file.getName());

        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(file.getUri());
            out = new FileOutputStream(convertedFile);

            // Transfer bytes from in to out
            long size = copyStream(in, out);
            out.flush();
            Timber.d("Converted %s to %s", size, convertedFile.getAbsolutePath());
        } catch (IOException e) {
            Timber.d("failed. file name = [%s]", file.getName());
        } finally {
            // Each stream is closed in its own try, so a failure closing the input does not stop
            // the output from closing.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
        return convertedFile;
    }

    /**
     * Local files have a "file" URI, so getMimeType always takes its extension-based branch for
     * them.
     */
    @SuppressLint("SdCardPath")
    private static String procGetMimeType(Context context, File file) {
        return getMimeType(context, Uri.fromFile(file));
    }

    public static String getMimeType(Context context, Uri imageUri) {
        String mimeType;
        if (ContentResolver.SCHEME_CONTENT.equals(imageUri.getScheme())) {
            //If scheme is a content
            ContentResolver cr = context.getContentResolver();
            mimeType = cr.getType(imageUri);
        } else {
            //Otherwise guess from the file extension
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(imageUri.toString());
            // The extension is lower-cased because the lookup is case-sensitive.
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return mimeType;
    }

    /**
     * Uses the file name, keeps the dot and lower-cases it; "a.tar.GZ" gives ".gz" and a name with
     * no dot gives "".
     */
    public static String getFileExtension(@NonNull File file) {
        int lastIndexOf = file.getName().lastIndexOf(".");
        if (lastIndexOf == -1) {
            return "";
        }
        return file.getName().substring(lastIndexOf).toLowerCase();
    }

    /**
     * Decides by extension alone, unlike the overload above that asks the ContentResolver, and
     * accepts only the JPEG, PNG and TIFF formats.
     */
    public static Boolean isImage(@NonNull DocumentFile file) {
        String fileExtension = getFileExtension(file);
        return Stream.of(DocumentFormat.JPEG, DocumentFormat.PNG, DocumentFormat.TIFF)
                    .map(type -> type.getFileExtension())
                    .map(value -> value.toLowerCase())
                    .anyMatch(value -> fileExtension.equals(value));
    }
}
