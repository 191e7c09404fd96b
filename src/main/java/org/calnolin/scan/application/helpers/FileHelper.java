/*
 * Static helpers that locate the app's storage folders and that list, sort, copy, move and delete
 * files. The folder getters build paths under one base folder in the first app-specific external
 * storage location. Copy and move calls choose a free destination name through getUniqueFile and
 * store it in the shared static mFileFavorite, which getFileFavorite returns. Because of this,
 * that value reflects the most recent such call. The listing methods filter files by kind through
 * DocumentFormat, then sort them by date or by the number in their name.
 */
package org.calnolin.scan.application.helpers;

import android.content.Context;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.annimon.stream.Stream;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.calnolin.scan.library.shared.models.common.DocumentFormat;

import timber.log.Timber;

public class FileHelper {
    /**
     * Holds the destination chosen by the last copy or move call. It is set before the operation
     * runs, whether or not the operation succeeds, and is null until the first such call.
     */
    private static File mFileFavorite;

    public static File getFileFavorite() {
        return mFileFavorite;
    }

    public static File getBaseDirectory(Context context) {
        // Index 0 is the primary external storage. mkdirs also returns false when the folder
        // already exists, so the error is logged on each later call as well.
        File[] storage = ContextCompat.getExternalFilesDirs(context, null);
        File baseDirectory = new File(storage[0], "MopScan");
        if (!baseDirectory.mkdirs()) Timber.e("Directory not created");
        return baseDirectory;
    }

    /**
     * These subfolder getters only build path objects and create nothing on disk.
     */
    public static File getPreviewDirectory(Context context) {
        return new File(FileHelper.getBaseDirectory(context), "Preview");
    }

    public static File getCombineDirectory(Context context) {
        return new File(FileHelper.getBaseDirectory(context), "Combine");
    }

    public static File getManualFrontSideDirectory(Context context) {
        return new File(FileHelper.getBaseDirectory(context), "ManualDuplexScanFrontSide");
    }

    public static File getManualBackSideDirectory(Context context) {
        return new File(FileHelper.getBaseDirectory(context), "ManualDuplexScanBackSide");
    }

    public static File getWorkingDirectoryForDF(Context context) {
        return new File(FileHelper.getBaseDirectory(context), "DF");
    }

    /**
     * Deletes depth-first, removing children before their folder, because File.delete fails on a
     * non-empty folder. listFiles returns null on an I/O error, and that case is skipped. Delete
     * results are not reported.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null)
                for (File child : children)
                    deleteRecursive(child);
        }

        fileOrDirectory.delete();
    }

    /**
     * Returns the suffix from the last dot, with the dot and in lower case. For example,
     * "Scan.PDF" gives ".pdf". A name with no dot gives an empty string, and ".nomedia" gives the
     * whole name.
     */
    public static String getFileExtension(File file) {
        int index = file.getName().lastIndexOf(".");
        if (index == -1) return "";
        else return file.getName().substring(index).toLowerCase();
    }

    /**
     * These array wrappers apply no kind filter and sort in ascending order.
     */
    public static File[] getFilesSortedByDate(File file) {
        List<File> files = getFilesSortedByDate(file, null, false);
        return files.toArray(new File[files.size()]);
    }

    public static File[] getFilesSortedByName(File file) {
        List<File> files = getFilesSortedByName(file, null, false);
        return files.toArray(new File[files.size()]);
    }

    /**
     * Keeps only plain files. Stream.ofNullable turns a null listFiles result into an empty list.
     */
    public static List<File> getFilesSortedByName(File file, String[] matchWords, boolean revert) {
        List<File> files = Stream.ofNullable(file.listFiles())
                .filter(e -> !e.isDirectory())
                .filter(f -> mimeTypeFilter(f, matchWords))
                .toList();

        return sortNameFiles(files, revert);
    }

    /**
     * @param revert     Sort order
     */
    public static List<File> getFilesSortedByDate(File file, String[]
            matchWords, boolean revert) {
        List<File> files = Stream.ofNullable(file.listFiles())
                .filter(e -> !e.isDirectory())
                .filter(f -> mimeTypeFilter(f, matchWords))
                .toList();

        return sortFiles(files, revert);
    }

    /**
     * A null or empty word list accepts every file. Otherwise the file's extension must map to a
     * DocumentFormat whose match words contain any given word. Each given word is lower-cased
     * first, and unknown extensions are rejected.
     */
    private static boolean mimeTypeFilter(File file, String[] matchWords) {
        if (matchWords == null || matchWords.length == 0)
            return true;

        DocumentFormat documentFormat = getDocumentFormat(file);

        if (documentFormat == null) return false;

        return Stream.of(matchWords).anyMatch(matchWord -> documentFormat.getMatchWords().contains(matchWord.toLowerCase()));
    }

    /**
     * Returns the first format whose extension equals the file's lower-cased dotted extension, or
     * null if none does.
     */
    private static DocumentFormat getDocumentFormat(File file) {
        for (DocumentFormat format : DocumentFormat.values()) {
            if (format.getFileExtension().equals(getFileExtension(file))) {
                return format;
            }
        }

        return null;
    }

    public static File getSaveDirectory() {
        // Sits at the shared external storage root, unlike the app-specific folder from
        // getBaseDirectory.
        File baseDirectory = new File(Environment.getExternalStorageDirectory(), "CalnolinScan");
        if (!baseDirectory.mkdirs()) Timber.e("Directory not created");
        return baseDirectory;
    }

    public static List<File> sortFiles(List<File> files, boolean revert) {
        // Sorts in place by modification time, oldest first, and breaks ties by name. revert
        // negates each result to give newest first. The same list object is returned.
        Collections.sort(files, (l, r) -> {
            int result;
            if (l.lastModified() != r.lastModified()) {
                result = Long.compare(l.lastModified(), r.lastModified());
            } else {
                result = l.getName().compareTo(r.getName());
            }
            return revert ? -result : result;
        });

        return files;
    }

    /**
     * Orders by the number parsed from each name, then by the name itself; reverse swaps the
     * operands. For example, "12_34(5).jpg" parses to 12345 and so sorts after "12_34(4).jpg".
     */
    public static List<File> sortNameFiles(List<File> files, boolean reverse) {
        Collections.sort(files, new Comparator<File>() {
            public int compare(File l, File r) {
                int result;
                if (reverse) {
                    long extL = extractLong(r.getName());
                    long extR = extractLong(l.getName());
                    if (extL < extR) {
                        result = -1;
                    } else if (extL > extR) {
                        result = 1;
                    } else {
                        result = r.getName().compareTo(l.getName());
                    }
                } else {
                    long extL = extractLong(l.getName());
                    long extR = extractLong(r.getName());
                    if (extL < extR) {
                        result = -1;
                    } else if (extL > extR) {
                        result = 1;
                    } else {
                        result = l.getName().compareTo(r.getName());
                    }
                }

                return result;
            }

            // Removes parentheses and underscores from the part before the last dot and parses the
            // rest. Names must be digits, underscores and parentheses plus an extension. Without a
            // dot, substring throws; with any other character, or a number too long for a long,
            // parseLong throws.
            long extractLong(String name) {
                int index = name.lastIndexOf('.');
                String remove = name.substring(0, index).replaceAll("\\(", "").replaceAll("\\)", "").replaceAll("_", "");
                return remove.isEmpty() ? 0 : Long.parseLong(remove);
            }
        });
        return files;
    }

    /**
     * Unlike deleteRecursive, this returns whether the target itself was removed, and results for
     * children are not checked. listFiles must not return null for a folder here, or the loop
     * throws.
     */
    public static boolean delete(final File target) {
        boolean deleteStatus = true;

        if (target.isDirectory()) {
            File[] files = target.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    delete(file);
                } else {
                    file.delete();
                }
            }

            deleteStatus = target.delete();
        } else {
            deleteStatus = target.delete();
        }

        if (!deleteStatus)
            Timber.d("delete failed : " + target.getName());

        return deleteStatus;
    }

    /**
     * Keeps only direct subfolders and sorts them the same way as sortFiles.
     */
    public static List<File> getFoldersSortedByDate(File file
            , boolean revert) {
        List<File> folders = Stream.ofNullable(file.listFiles())
                .filter(e -> e.isDirectory())
                .toList();

        return sortFiles(folders, revert);
    }

    public static boolean copyFile(File src, File dst) {
        File fileDest = null;
        if (src == null) {
            Timber.d("Copy src file is null.");
            return false;
        } else if (dst == null) {
            Timber.d("Copy dst file is null.");
            return false;
        } else if (dst.getAbsolutePath().equals(src.getAbsolutePath()) || dst.getAbsolutePath().startsWith(src.getAbsolutePath() + File.separator)) {
            Timber.d("Cannot copy src into itself or it's child");
            return false;
        }

        String dstPath = dst.getAbsolutePath();
        String dstName = src.getName();
        String fullDstPath = dstPath + "/" + dstName;
        // The free name is chosen inside dst and keeps src's name. For example, "scan.jpg" becomes
        // "scan (1).jpg" if "scan.jpg" is taken.
        fileDest = getUniqueFile(fullDstPath);
        mFileFavorite = fileDest;

        boolean result = true;
        try {
            if (src.isDirectory()) {
                // Rebuilds the same path as fileDest. The false argument means file dates are not
                // preserved.
                FileUtils.copyDirectory(src, new File(dstPath, fileDest.getName()), false);
            } else {
                FileUtils.copyFile(src, fileDest, false);
            }
        } catch (IOException e) {
            result = false;
            Timber.d("Copy error with IOException : %s", src.getName());
        }

        return result;
    }

    public static boolean moveFile(File src, File dst) {
        File fileDest = null;
        if (src == null) {
            Timber.d("Move src file is null.");
            return false;
        } else if (dst == null) {
            Timber.d("Move dst file is null.");
            return false;
        } else if (dst.getAbsolutePath().equals(src.getAbsolutePath()) || dst.getAbsolutePath().startsWith(src.getAbsolutePath() + File.separator)) {
            Timber.d("Cannot move src into itself or it's child");
            return false;
        }

        String dstPath = dst.getAbsolutePath();
        String dstName = src.getName();
        String fullDstPath = dstPath + "/" + dstName;
        fileDest = getUniqueFile(fullDstPath);
        mFileFavorite = fileDest;

        // renameTo works only within one file system, and its result is returned unchanged.
        return src.renameTo(new File(dstPath, fileDest.getName()));
    }

    public static void copyFileToCombineDuplex(int pageNumber, File img, File directory) {

        // "HH" is a 24-hour clock. These digit, underscore and parenthesis names are what
        // sortNameFiles parses. Copy errors are only logged.
        String timestamp = (new SimpleDateFormat("yyyy_MM_dd_HHmmss", Locale.US)).format(new Date());
        // With page 3 and a .jpg image, the name is the timestamp followed by "(3).jpg".
        String pageIndex = "(" + pageNumber + ").";

        File combineDuplexDestinationFile = new File(directory, timestamp + pageIndex + FilenameUtils.getExtension(img.getPath()));
        try {
            FileUtils.copyFile(img, combineDuplexDestinationFile);
        } catch (Exception e) {
            Timber.e(e, "Writing scanned file to disk failed: ");
        }
    }

    /**
     * Returns the new File on success. Returns null on null input or when the rename fails, which
     * lets multiMoveFiles drop failures.
     */
    public static File getFileAfterMove(File src, File dst) {
        File fileDest = null;
        if (src == null) {
            Timber.d("Move src file is null.");
            return null;
        } else if (dst == null) {
            Timber.d("Move dst file is null.");
            return null;
        }

        String dstPath = dst.getAbsolutePath();
        String dstName = src.getName();
        String fullDstPath = dstPath + "/" + dstName;
        fileDest = getUniqueFile(fullDstPath);
        mFileFavorite = fileDest;

        // null is returned if the rename fails. Nothing here stops moving a
        // folder into itself.
        File fileAfterMove = new File(dstPath, fileDest.getName());
        if (!src.renameTo(fileAfterMove)) return null;

        return fileAfterMove;
    }

    /**
     * Files that fail to move are left out, so the result can be shorter than src.
     */
    public static List<File> multiMoveFiles(List<File> src, File dst) {
        List<File> result = new ArrayList<>();
        if (src == null) {
            Timber.d("Move src files is null.");
            return result;
        }

        for (File f : src) {
            File movedFile = getFileAfterMove(f, dst);
            if (movedFile != null)
                result.add(movedFile);
        }

        return result;
    }

    /**
     * Returns the destination even when the copy threw, because the error is only logged. Null is
     * returned only for null input.
     */
    public static File getFileAfterCopy(File src, File dst) {
        File fileDest = null;
        if (src == null) {
            Timber.d("Copy src file is null.");
            return null;
        } else if (dst == null) {
            Timber.d("Copy dst file is null.");
            return null;
        }

        String dstPath = dst.getAbsolutePath();
        String dstName = src.getName();
        String fullDstPath = dstPath + "/" + dstName;
        fileDest = getUniqueFile(fullDstPath);
        mFileFavorite = fileDest;

        try {
            if (src.isDirectory()) {
                fileDest = new File(dstPath, fileDest.getName());
                FileUtils.copyDirectory(src, fileDest, false);
            } else {
                FileUtils.copyFile(src, fileDest, false);
            }
        } catch (IOException e) {
            Timber.d("Copy error with IOException : %s", src.getName());
        }

        return fileDest;
    }

    /**
     * Adds every entry, including null from getFileAfterCopy, so result positions line up with
     * src.
     */
    public static List<File> multiCopyFiles(List<File> src, File dst) {
        List<File> result = new ArrayList<>();
        if (src == null) {
            Timber.d("Copy src files is null.");
            return result;
        }

        for (File f : src)
            result.add(getFileAfterCopy(f, dst));

        return result;
    }

    /**
     * Appends " (n)" before the extension, counting n up from 1 until the path is free. The
     * extension comes back lower-cased, so if "Page.PDF" exists the result is "Page (1).pdf", and
     * if that also exists, "Page (2).pdf". A free path is returned unchanged.
     */
    public static File getUniqueFile(String fullDstPath) {
        File fileDest = new File(fullDstPath);
        String extension = getFileExtension(fileDest);
        String path = fullDstPath;
        if (!extension.isEmpty()) {
            path = fullDstPath.substring(0, fullDstPath.lastIndexOf("."));
        }

        int index = 1;
        while (fileDest.exists()) {
            fileDest = new File(path + " (" + index + ")" + extension);
            index++;
        }
        return fileDest;
    }
}
