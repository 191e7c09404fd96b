/*
 * Keeps scanners in the SCANNERS SharedPreferences file, keyed by scanner id, with each Scanner
 * stored as Gson JSON. find, retrieveAll and the URL lookup decode those entries, and delete and
 * deleteAutomaticallyFound remove keys through apply(). close drops the preferences reference, so
 * methods that read or write preferences throw NullPointerException afterwards.
 */
package org.calnolin.scan.library.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.annimon.stream.Stream;
import com.google.gson.Gson;

import java.util.List;

import okhttp3.HttpUrl;

import org.calnolin.scan.library.shared.models.ScannerInformation.ScannerInformation;
import org.calnolin.scan.library.shared.models.scanner.Scanner;

import timber.log.Timber;

public class PreferencesScannerStorage implements ScannerStorage
{
    private SharedPreferences mPrefs;

    public PreferencesScannerStorage(final Context context)
    {
        // Mode 0 is MODE_PRIVATE; every instance opens the same app-private file.
        mPrefs = context.getSharedPreferences("SCANNERS", 0);
    }

    /**
     * Never overwrites: an id already stored returns false and leaves the old entry, so replacing
     * a scanner takes delete followed by save.
     */
    @Override
    public boolean save(final Scanner scanner) throws NullPointerException
    {
        if (mPrefs.contains(scanner.getId()))
        {
            return false;
        }

        mPrefs.edit().putString(scanner.getId(), encode(scanner)).apply();

        return true;
    }

    @Override
    public void deleteFavorite(FavoriteScanner favoriteScanner) throws NullPointerException {
    }

    @Override
    public FavoriteScanner findFavorite(String name, String id) throws NullPointerException {
        return null;
    }

    @Override
    public boolean saveFavorite(FavoriteScanner favoriteScanner) throws NullPointerException {
        return false;
    }

    @Override
    public List<FavoriteScanner> retrieveAllFavorite() {
        return null;
    }

    @Override
    public Scanner find(final String key) throws NullPointerException
    {
        if(!mPrefs.contains(key))
        {
            return null;
        }

        return decode(mPrefs.getString(key, null));
    }

    /**
     * Walks every stored scanner and each of its service types, comparing only host and port of
     * that type's connection URL, so URLs differing only in scheme or path match. Each listed
     * service type needs a connection setting with a URL. Returns the first match in retrieveAll
     * order, or null when none matches.
     */
    @Override
    public Scanner find(HttpUrl url) throws NullPointerException
    {
        return Stream.of(retrieveAll())
                .filter(scanner-> Stream.of(scanner.getServiceTypes())
                        .filter(serviceType -> hostAndPortEqual(scanner.getConnectionSetting(serviceType).getUrl(), url) )
                        .findFirst()
                        .isPresent())
                .findFirst()
                .orElseGet(() -> null);
    }

    /**
     * Hosts compare as exact strings. HttpUrl lower-cases hostnames when parsing and reports the
     * scheme's default port when none is written, so an implicit default port equals the same port
     * written out.
     */
    private boolean hostAndPortEqual(HttpUrl first, HttpUrl second)
    {
        return first.host().equals(second.host()) && first.port() == second.port();
    }

    @Override
    public boolean update(Scanner scanner) throws NullPointerException {
        return false;
    }

    @Override
    public boolean update(String scannerID, ScannerInformation scannerInformation) throws NullPointerException {
        return false;
    }

    @Override
    public boolean saveFavoriteFile(FavoriteFile file) throws NullPointerException {
        return false;
    }

    @Override
    public List<FavoriteFile> retrieveAllFavoriteFile() {
        return null;
    }

    @Override
    public FavoriteFile findFavoriteFileByPath(String path) throws NullPointerException {
        return null;
    }

    @Override
    public int insertRowFavoriteFile(String path, String name) throws NullPointerException {
        return 0;
    }

    @Override
    public void deleteFavoriteFileByPath(String path) throws NullPointerException {
    }

    /**
     * Decodes every key through find, then sorts by Scanner's natural ordering, so each entry has
     * to decode to a non-null, comparable Scanner.
     */
    @Override
    public List<Scanner> retrieveAll()
    {
        return Stream.of(mPrefs.getAll().keySet())
                .map(this::find)
                .sorted()
                .toList();
    }

    @Override
    public boolean delete(final String uid) throws NullPointerException
    {
        if(!mPrefs.contains(uid))
        {
            return false;
        }

        mPrefs.edit().remove(uid).apply();

        return true;
    }

    /**
     * Works from a snapshot list, deleting each non-manual scanner by id and counting it, while
     * manual entries stay. With nothing stored it returns 0.
     */
    @Override
    public int deleteAutomaticallyFound()
    {
        int numRemovedAutomaticallyFound = 0;
        List<Scanner> allScanners = retrieveAll();
        for (Scanner scanner : allScanners)
        {
            if (!scanner.isManual())
            {
                delete(scanner.getId());
                numRemovedAutomaticallyFound++;
            }
        }

        return numRemovedAutomaticallyFound;
    }

    /**
     * After this, make a new instance rather than reusing this one.
     */
    @Override
    public void close()
    {
        mPrefs = null;
    }

    @Override
    public AuthenticationCredentials findAuthenticationCredentials(String scannerId) throws NullPointerException {
        return null;
    }

    @Override
    public boolean saveAuthenticationCredentials(AuthenticationCredentials authenticationCredentials) throws NullPointerException {
        return false;
    }

    /**
     * Returns null if Gson fails; save then stores null, which SharedPreferences treats as
     * removing the key.
     */
    private String encode(final Scanner scanner)
    {
        try
        {
            return new Gson().toJson(scanner);
        }
        catch(Exception e)
        {
            Timber.e(e, "Error encoding scanner");
            return null;
        }
    }

    /**
     * Static: null or malformed JSON gives null after logging the parse error.
     */
    private static Scanner decode(final String encodedScanner)
    {
        if(encodedScanner == null)
        {
            return null;
        }

        try
        {
            return new Gson().fromJson(encodedScanner, Scanner.class);
        }
        catch(Exception e)
        {
            Timber.e(e, "Error decoding scanner");
            return null;
        }
    }
}
