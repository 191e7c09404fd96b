/*
 * Backs the tests' document trees with a real temporary folder on disk. serve stores that folder
 * in a static field, registers the provider with Robolectric and returns a tree uri. After that,
 * query, openFile, getType and call each map a document id to a File under the folder. file and
 * documentId convert in opposite directions between ids of the form primary:<relative path> and
 * File objects, so any id this provider hands out can be passed back in. Because the folder is
 * static and shared, serve must run before any uri is resolved.
 */
package org.calnolin.scan.application.fragments;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.robolectric.Robolectric;

/**
 * Test documents provider: a folder on disk seen through the Storage Access Framework, with
 * document ids "primary:<path under the folder>" as the device's external storage gives them. It
 * answers the calls of DocumentsContract itself, since Robolectric's ContentResolver queries a
 * provider in the form DocumentsProvider refuses.
 */
public class FolderDocumentsProvider extends ContentProvider {
    /**
     * The authority in every uri this provider builds; serve registers the provider under it, so
     * tree and document uris built with it resolve here.
     */
    static final String AUTHORITY = "org.calnolin.scan.test.documents";
    /**
     * Root that every document id resolves against; it is static because Robolectric creates the
     * instance, and only serve sets it.
     */
    private static File sFolder;

    /** Registers the provider over folder and returns the tree uri of its subfolder. */
    public static Uri serve(File folder, String subfolder) {
        sFolder = folder;
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        Robolectric.buildContentProvider(FolderDocumentsProvider.class).create(info);
        // The tree's root id names the subfolder relative to folder: serve(storage,
        // "CalnolinScan") gives primary:CalnolinScan, which file maps back to
        // storage/CalnolinScan.
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, "primary:" + subfolder);
    }

    private static File file(String documentId) {
        // Drops everything up to and including the first colon, so primary:CalnolinScan/a.pdf
        // becomes CalnolinScan/a.pdf under sFolder; an id without a colon is used whole, since
        // indexOf returns -1.
        return new File(sFolder, documentId.substring(documentId.indexOf(':') + 1));
    }

    private static String documentId(File file) {
        // A directory's URI ends in a slash, which the regex strips, so the folder Receipts yields
        // primary:CalnolinScan/Receipts, not primary:CalnolinScan/Receipts/.
        return "primary:" + sFolder.toURI().relativize(file.toURI()).getPath().replaceAll("/$", "");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A null projection gets the default columns; with a narrower projection, RowBuilder.add
        // ignores the columns it lacks.
        MatrixCursor cursor = new MatrixCursor(columns(projection));
        File file = file(DocumentsContract.getDocumentId(uri));
        // Uris built for a folder's children end in /children; any other uri is answered with the
        // single document it names.
        if (uri.getPath().endsWith("/children")) {
            File[] children = file.listFiles();
            // listFiles returns null for a plain file or a missing path, which gives an empty
            // cursor.
            for (int i = 0; children != null && i < children.length; i++) {
                addRow(cursor, children[i]);
            }
        } else {
            addRow(cursor, file);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Opens the disk file directly, so bytes written through the content resolver land where
        // the tests check them.
        return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    /** Creates, renames and deletes documents as DocumentsContract asks a documents provider to. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // DocumentsContract's helpers pass the target document under "uri" and read the new
        // document's uri back from the result under the same key.
        Uri uri = extras.getParcelable("uri");
        File file = file(DocumentsContract.getDocumentId(uri));
        // Stays null for delete and for unknown methods, so those return an empty bundle.
        File result = null;
        if (method.equals("android:createDocument")) {
            String name = extras.getString(Document.COLUMN_DISPLAY_NAME);
            result = new File(file, name);
            // Takes the first free name, for example scan.pdf, then scan.pdf (1), then scan.pdf
            // (2); the suffix goes after any extension.
            for (int i = 1; result.exists(); i++) {
                result = new File(file, name + " (" + i + ")");
            }
            try {
                // A directory MIME type makes a folder and any other type an empty file; a false
                // return means nothing was made.
                if (!(Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE)) ? result.mkdir() : result.createNewFile())) {
                    throw new IllegalStateException("not created: " + result);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        } else if (method.equals("android:renameDocument")) {
            result = new File(file.getParentFile(), extras.getString(Document.COLUMN_DISPLAY_NAME));
            if (!file.renameTo(result)) {
                throw new IllegalStateException("not renamed: " + file);
            }
        } else if (method.equals("android:deleteDocument")) {
            // File.delete removes only files and empty folders, so a folder with content throws
            // here.
            if (!file.delete()) {
                throw new IllegalStateException("not deleted: " + file);
            }
        }
        Bundle out = new Bundle();
        if (result != null) {
            // Built under the caller's tree, so the result is again a tree uri that query,
            // openFile and call accept.
            out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(uri, documentId(result)));
        }
        return out;
    }

    @Override
    public String getType(Uri uri) {
        return type(file(DocumentsContract.getDocumentId(uri)));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    private static String[] columns(String[] projection) {
        return projection != null ? projection : new String[]{Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
                Document.COLUMN_MIME_TYPE, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_SIZE, Document.COLUMN_FLAGS};
    }

    private static void addRow(MatrixCursor cursor, File file) {
        // A missing path yields no row, so a deleted document queries as an empty cursor instead
        // of failing.
        if (!file.exists()) {
            return;
        }
        MatrixCursor.RowBuilder row = cursor.newRow();
        row.add(Document.COLUMN_DOCUMENT_ID, documentId(file));
        row.add(Document.COLUMN_DISPLAY_NAME, file.getName());
        row.add(Document.COLUMN_MIME_TYPE, type(file));
        row.add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
        row.add(Document.COLUMN_SIZE, file.length());
        row.add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE
                | Document.FLAG_SUPPORTS_RENAME | Document.FLAG_DIR_SUPPORTS_CREATE);
    }

    private static String type(File file) {
        // For example scan.pdf maps to application/pdf; a directory always reports the directory
        // type, and an unknown extension falls back to application/octet-stream.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
        return file.isDirectory() ? Document.MIME_TYPE_DIR : type != null ? type : "application/octet-stream";
    }
}
