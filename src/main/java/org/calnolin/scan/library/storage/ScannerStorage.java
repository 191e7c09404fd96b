/*
 * Contract for persisting scanners and related user data: scanner records keyed by id, favourite
 * scanners, favourite files and per-scanner authentication credentials. Scanners can be looked up
 * by key or by connection URL, and bulk removal of automatically found scanners reports a count.
 */
package org.calnolin.scan.library.storage;

import java.util.List;

import okhttp3.HttpUrl;

import org.calnolin.scan.library.shared.models.ScannerInformation.ScannerInformation;
import org.calnolin.scan.library.shared.models.scanner.Scanner;

public interface ScannerStorage
{
    /**
     * NullPointerException is unchecked, so the throws clauses here and below don't make callers
     * handle it.
     */
    boolean save(Scanner scanner) throws NullPointerException;

    void deleteFavorite(FavoriteScanner favoriteScanner) throws NullPointerException;

    FavoriteScanner findFavorite(String name, String id) throws NullPointerException;

    boolean saveFavorite(FavoriteScanner favoriteScanner) throws NullPointerException;

    List<FavoriteScanner> retrieveAllFavorite();

    Scanner find(String key) throws NullPointerException;

    /**
     * Lookup by network address rather than by id; the preferences implementation compares host
     * and port only.
     */
    Scanner find(HttpUrl url) throws NullPointerException;

    boolean update(Scanner scanner) throws NullPointerException;

    boolean update(String scannerID, ScannerInformation scannerInformation) throws NullPointerException;

    boolean saveFavoriteFile(FavoriteFile file) throws NullPointerException;

    List<FavoriteFile> retrieveAllFavoriteFile();

    FavoriteFile findFavoriteFileByPath(String path) throws NullPointerException;

    int insertRowFavoriteFile(String path, String name) throws NullPointerException;

    void deleteFavoriteFileByPath(String path) throws NullPointerException;

    List<Scanner> retrieveAll();

    boolean delete(String uid) throws NullPointerException;

    /**
     * In PreferencesScannerStorage, this is the number of non-manual scanners deleted.
     */
    int deleteAutomaticallyFound();

    /**
     * The preferences implementation drops its SharedPreferences here, so no storage calls should
     * follow.
     */
    void close();

    AuthenticationCredentials findAuthenticationCredentials(String scannerId) throws NullPointerException;

    boolean saveAuthenticationCredentials(AuthenticationCredentials authenticationCredentials) throws NullPointerException;
}
