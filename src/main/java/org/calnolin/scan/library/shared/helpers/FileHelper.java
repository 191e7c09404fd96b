/*
 * Streams an HTTP response body into a file and reports success as a boolean. It also counts the
 * non-directory entries of a file array. The download copies through a 4 KB buffer until end of
 * stream, and closing both streams cleanly is part of success.
 */
package org.calnolin.scan.library.shared.helpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import timber.log.Timber;

public class FileHelper {

    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;
    public static final int EOF = -1;

    public static boolean writeResponseBodyToDisk(ResponseBody body, File outputFile) {

        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            inputStream = body.byteStream();
            outputStream = new FileOutputStream(outputFile);

            // The byte total returned by copy is used only for the debug log.
            long fileSize = copy(inputStream, outputStream);
            outputStream.flush();

            Timber.d("Downloaded %s to %s", fileSize, outputFile.getAbsolutePath());
        } catch (IOException ignored) {
            // Any read or write failure yields false, and the partly written file is left on disk.
            return false;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ignored) {
                // A failed close counts as a failed download
                return false;
            }
        }
        return true;
    }

    private static long copy(final InputStream input, final OutputStream output) throws IOException {

        long count = 0;
        int n;
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        // read returns -1 only at end of stream, so a zero-byte read just loops again.
        while (EOF != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }

        return count;
    }

    /**
     * A null array throws NullPointerException. The list only serves for counting, so two files
     * and one directory give 2.
     */
    public static int getFileCount(File[] scanFiles) {
        List<File> files = new ArrayList<>();
        for (File file : scanFiles) {
            if (!file.isDirectory()) {
                files.add(file);
            }
        }
        return files.size();
    }
}
