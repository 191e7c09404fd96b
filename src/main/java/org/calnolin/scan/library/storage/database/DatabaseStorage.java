/*
 * Implements ScannerStorage on top of a ScannerDatabase by converting between domain objects
 * (Scanner, FavoriteScanner, AuthenticationCredentials, FavoriteFile) and the DTO rows its DAOs
 * read and write. A scanner is stored as one ScannerDto row plus one ConnectionSettingDto row per
 * service type, and reads rebuild it through convertToScanner by loading both sets of rows by
 * scanner id. Writes that span several rows run inside runInTransaction, so an exception leaves
 * none of them committed. Several write methods catch exceptions, log them with Timber and return
 * false instead of throwing. One instance is shared process-wide through getInstance, and close
 * closes its database.
 */
package org.calnolin.scan.library.storage.database;

import android.content.Context;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import okhttp3.HttpUrl;

import org.calnolin.scan.library.shared.models.ScannerInformation.ScannerInformation;
import org.calnolin.scan.library.shared.models.scanner.ConnectionSetting;
import org.calnolin.scan.library.shared.models.scanner.Scanner;
import org.calnolin.scan.library.shared.support.ServiceType;
import org.calnolin.scan.library.storage.AuthenticationCredentials;
import org.calnolin.scan.library.storage.FavoriteFile;
import org.calnolin.scan.library.storage.FavoriteScanner;
import org.calnolin.scan.library.storage.ScannerStorage;

import timber.log.Timber;

public class DatabaseStorage implements ScannerStorage {

    /**
     * Lazily created shared instance; getInstance is synchronized, so concurrent first calls still
     * build only one.
     */
    private static DatabaseStorage INSTANCE = null;
    private ScannerDatabase mScannerDatabase;

    private DatabaseStorage(Context context) {
        mScannerDatabase = ScannerDatabase.open(context);
    }

    /**
     * The first call requires a non-null context and keeps only its application context, so an
     * Activity passed in is not held by the singleton. Later calls return the existing instance
     * and ignore their context argument.
     */
    public static synchronized DatabaseStorage getInstance(Context context) {
        if (INSTANCE != null) {
            return INSTANCE;
        }

        Timber.d("Creating database Scanner Storage");
        INSTANCE = new DatabaseStorage(Objects.requireNonNull(context).getApplicationContext());
        return INSTANCE;
    }

    /**
     * Writes the scanner row and its connection-setting rows in one transaction, replacing rows
     * with the same keys. Unlike update, it does not first delete stored connection settings. A
     * null scanner or id throws before the database is touched, and a failing transaction is
     * logged and gives false.
     */
    @Override
    public boolean save(Scanner scanner) throws NullPointerException {
        Objects.requireNonNull(scanner, "Scanner can not be null");
        Objects.requireNonNull(scanner.getId(), "Scanner has to have filled in scanner id. Scanner id can not be null");

        // Conversion happens before the try block, so an exception thrown while converting reaches
        // the caller instead of turning into a false return.
        ScannerDto scannerDto = convertToScannerDto(scanner);
        List<ConnectionSettingDto> connectionSettingDtoList = convertToConnectionSettingDto(scanner);
        try {
            mScannerDatabase.runInTransaction(() -> {
                mScannerDatabase.scannerDao().insertOrReplace(scannerDto);
                mScannerDatabase.connectionSettingDao().insertOrReplace(connectionSettingDtoList);
            });

            return true;
        } catch (Exception e) {
            Timber.e(e, "Could not save scanner to the database");
            return false;
        }
    }

    @Override
    public Scanner find(String scannerId) throws NullPointerException {
        Objects.requireNonNull(scannerId, "scannerId is null. You need to specify valid scanner id.");

        // The scanner row and its connection-setting rows are loaded by separate queries. When no
        // scanner row exists, convertToScanner returns null whatever connection rows are present.
        return convertToScanner(mScannerDatabase.scannerDao().find(scannerId), mScannerDatabase.connectionSettingDao().find(scannerId));
    }

    @Override
    public Scanner find(HttpUrl httpUrl) throws NullPointerException {
        Objects.requireNonNull(httpUrl, "httpUrl is null. You need to specify valid scanner url.");

        ConnectionSettingDto connectionSettingDto = Stream.of(mScannerDatabase.connectionSettingDao().findByIp("%" + httpUrl.host() + "%"))
                .filter(connectionSettingDto1 -> connectionSettingDto1.url.host().equals(httpUrl.host()) && connectionSettingDto1.url.port() == httpUrl.port())
                .findFirst()
                .orElseGet(() -> null);

        if (connectionSettingDto == null) {
            return null;
        } else {
            // Reloads by id so the returned Scanner carries all of its connection settings, not
            // only the one that matched the URL.
            return find(connectionSettingDto.scannerId);
        }
    }

    @Override
    public List<Scanner> retrieveAll() {
        // Runs one connection-setting query per scanner row, so three stored scanners cost one
        // scanner query plus three setting queries.
        return Stream.of(mScannerDatabase.scannerDao().retrieveAll()).map(scannerDto ->
                convertToScanner(scannerDto, mScannerDatabase.connectionSettingDao().find(scannerDto.id))).collect(Collectors.toList());
    }

    /**
     * Replaces the scanner's connection settings wholesale (delete all for the id, then insert the
     * current ones) and updates its row, all in one transaction. If the update touches no row, for
     * example because the id is not stored, the thrown RuntimeException leaves the settings
     * deletion and insertion uncommitted and the method returns false.
     */
    @Override
    public boolean update(Scanner scanner) throws NullPointerException {
        Objects.requireNonNull(scanner, "Scanner can not be null");
        Objects.requireNonNull(scanner.getId(), "Scanner has to have filled in scanner id. Scanner id can not be null");

        ScannerDto scannerDto = convertToScannerDto(scanner);
        List<ConnectionSettingDto> connectionSettingDtoList = convertToConnectionSettingDto(scanner);
        try {
            mScannerDatabase.runInTransaction(() -> {
                mScannerDatabase.connectionSettingDao().deleteAll(scanner.getId());
                mScannerDatabase.connectionSettingDao().insertOrReplace(connectionSettingDtoList);
                if (mScannerDatabase.scannerDao().update(scannerDto) <= 0) {
                    throw new RuntimeException("Update in database failed");
                }
            });
            return true;
        } catch (Exception e) {
            Timber.e(e, "Could not update scanner in the database");
            return false;
        }
    }

    /**
     * Rebuilds a Scanner from the stored row with no connection settings, swaps in the new
     * information and writes back only the scanner row. Connection settings are left untouched. An
     * unknown id gives false with a warning.
     */
    @Override
    public boolean update(String scannerId, ScannerInformation scannerInformation) throws NullPointerException {
        Objects.requireNonNull(scannerId, "scannerId is null. You need to specify valid scanner id.");

        ScannerDto scannerDto = mScannerDatabase.scannerDao().find(scannerId);
        if (scannerDto == null) {
            Timber.w("Could not update scanner in database. Scanner not found. Id: %s", scannerId);
            return false;
        }
        Scanner scanner = convertToScanner(scannerDto, null);
        scanner.setScannerInformation(scannerInformation);

        return mScannerDatabase.scannerDao().update(convertToScannerDto(scanner)) > 0;
    }

    @Override
    public boolean delete(String scannerId) throws NullPointerException {
        Objects.requireNonNull(scannerId, "scannerId is null. You need to specify valid scanner id.");

        // The lookup first lets an unknown id return false with a warning before any delete is
        // issued.
        ScannerDto scannerDto = mScannerDatabase.scannerDao().find(scannerId);
        if (scannerDto == null) {
            Timber.w("Could not delete scanner from database. Scanner not found. Id: %s", scannerId);
            return false;
        }

        return mScannerDatabase.scannerDao().delete(scannerDto) > 0;
    }

    @Override
    public int deleteAutomaticallyFound() {
        return mScannerDatabase.scannerDao().deleteAllAutomaticallyFound(false);
    }

    @Override
    public void close() {
        mScannerDatabase.close();
    }

    /**
     * Copies scanner fields one-to-one; connection settings go to their own table through
     * convertToConnectionSettingDto.
     */
    private ScannerDto convertToScannerDto(Scanner scanner) {
        ScannerDto scannerDto = new ScannerDto();
        scannerDto.id = scanner.getId();
        scannerDto.manual = scanner.isManual();
        scannerDto.name = scanner.getName();
        scannerDto.manufacturer = scanner.getManufacturer();
        scannerDto.makeAndModel = scanner.getMakeAndModel();
        scannerDto.protocolVersion = scanner.getProtocolVersion();
        scannerDto.calnolinCertifiedScan = scanner.getCalnolinCertifiedScan();
        scannerDto.scannerInformation = scanner.getScannerInformation();
        scannerDto.selectedServiceType = scanner.getSelectedServiceType();
        return scannerDto;
    }

    /**
     * Builds one row per service type in the scanner's set, each tagged with the scanner id so
     * find(String) can load it back. Representation paths are stored as a JSON string array: the
     * paths /a and /b become ["/a","/b"]. An empty service-type set yields an empty list.
     */
    private List<ConnectionSettingDto> convertToConnectionSettingDto(Scanner scanner) {
        List<ConnectionSettingDto> connectionSettingDtoList = new ArrayList<>();
        Set<ServiceType> serviceTypes = scanner.getServiceTypes();
        ArrayList<ServiceType> serviceTypeList = new ArrayList<>(serviceTypes);
        for (int i = 0; i < serviceTypeList.size(); i++) {
            // The setting is dereferenced below without a check, so the scanner must hold a
            // ConnectionSetting for every type in getServiceTypes.
            ConnectionSetting connectionSetting = scanner.getConnectionSetting(serviceTypeList.get(i));
            ConnectionSettingDto connectionSettingDto = new ConnectionSettingDto();
            connectionSettingDto.serviceType = serviceTypeList.get(i);
            connectionSettingDto.representationPaths = new Gson().toJson(connectionSetting.getRepresentationPaths());
            connectionSettingDto.scannerId = scanner.getId();
            connectionSettingDto.scanRoot = connectionSetting.getScanRoot();
            connectionSettingDto.url = connectionSetting.getUrl();

            connectionSettingDtoList.add(connectionSettingDto);
        }

        return connectionSettingDtoList;
    }

    /**
     * Returns null for a missing row. A null settings list builds a Scanner without connection
     * settings, which is how update(String, ScannerInformation) reuses this method.
     */
    private Scanner convertToScanner(ScannerDto scannerDto, List<ConnectionSettingDto> connectionSettingDtoList) {
        if (scannerDto == null) {
            return null;
        }

        Scanner.Builder scannerBuilder = new Scanner.Builder(scannerDto.id, scannerDto.name)
                .manufacturer(scannerDto.manufacturer)
                .makeAndModel(scannerDto.makeAndModel)
                .manual(scannerDto.manual)
                .version(scannerDto.protocolVersion)
                .calnolinCertifiedScan(scannerDto.calnolinCertifiedScan)
                .selectedServiceType(scannerDto.selectedServiceType)
                .scannerInformation(scannerDto.scannerInformation);

        if (connectionSettingDtoList != null) {
            for (ConnectionSettingDto connectionSettingDto : connectionSettingDtoList) {
                String[] representationPaths;
                // Gson returns null for a null column and throws a RuntimeException on malformed
                // JSON. Both cases end as an empty list, so one bad row still lets the scanner
                // load.
                try {
                    representationPaths = new Gson().fromJson(connectionSettingDto.representationPaths, String[].class);
                } catch (RuntimeException e) {
                    Timber.e(e, "connectionSettingDto.representationPaths : %s", connectionSettingDto.representationPaths);
                    representationPaths = null;
                }
                List<String> list = representationPaths != null ? Arrays.asList(representationPaths) : Collections.emptyList();

                scannerBuilder.connectionSetting(connectionSettingDto.serviceType,
                        new ConnectionSetting(connectionSettingDto.url, list, connectionSettingDto.scanRoot));
            }
        }

        return scannerBuilder.build();
    }

    @Override
    public boolean saveFavorite(FavoriteScanner favoriteScanner) throws NullPointerException {
        Objects.requireNonNull(favoriteScanner, "favoriteScanner can not be null");

        final FavoriteDto favoriteDto = convertToFavoriteDto(favoriteScanner);
        try {
            mScannerDatabase.runInTransaction(() -> mScannerDatabase.favoriteDao().insertOrReplace(favoriteDto));
            return true;
        } catch (Exception e) {
            Timber.e(e, "Could not save favorite to the database");
            return false;
        }
    }

    @Override
    public FavoriteScanner findFavorite(String name, String id) throws NullPointerException {
        // A non-empty id takes priority; otherwise the name is used. For example, ("Office", "")
        // is looked up by name and (null, "abc") by id. Both null throws, and a null name with an
        // empty id reaches the last branch and returns null.
        if (name == null && id == null) {
            throw new NullPointerException("name and id is null. You need to specify valid name or id.");
        }

        FavoriteDto favoriteDto;
        if (id != null && !id.isEmpty()) {
            favoriteDto = mScannerDatabase.favoriteDao().findById(id);
        } else if (name != null) {
            favoriteDto = mScannerDatabase.favoriteDao().find(name);
        } else {
            favoriteDto = null;
        }

        return favoriteDto != null ? new FavoriteScanner(favoriteDto) : null;
    }

    @Override
    public void deleteFavorite(FavoriteScanner favoriteScanner) throws NullPointerException {
        Objects.requireNonNull(favoriteScanner, "favoriteScanner can not be null");


        final FavoriteScanner favorite = findFavorite(favoriteScanner.getName(), favoriteScanner.getId());
        if (favorite == null) {
            Timber.w("Could not delete favorite from database. favorite not found. name: %s, id: %s", favoriteScanner.getName(), favoriteScanner.getId());
        } else {
            mScannerDatabase.favoriteDao().delete(convertToFavoriteDto(favorite));
        }
    }

    @Override
    public List<FavoriteScanner> retrieveAllFavorite() {
        return Stream.of(mScannerDatabase.favoriteDao().retrieveAll()).map(favoriteDto -> {
            if (favoriteDto == null) {
                return null;
            }
            return new FavoriteScanner(favoriteDto);
        }).collect(Collectors.toList());
    }


    private FavoriteDto convertToFavoriteDto(FavoriteScanner favoriteScanner) {
        FavoriteDto favoriteDto = new FavoriteDto();
        favoriteDto.name = favoriteScanner.getName();
        favoriteDto.id = favoriteScanner.getId();
        favoriteDto.type = favoriteScanner.getType();
        favoriteDto.index = favoriteScanner.getIndex();

        return favoriteDto;
    }

    @Override
    public AuthenticationCredentials findAuthenticationCredentials(String scannerId) throws NullPointerException {
        Objects.requireNonNull(scannerId, "name and id is null. You need to specify valid name or id.");

        AuthenticationCredentialsDto credentialsDto;
        if (!scannerId.isEmpty()) {
            credentialsDto = mScannerDatabase.authenticationCredentialsDao().findById(scannerId);
        } else {
            credentialsDto = null;
        }

        return credentialsDto != null ? new AuthenticationCredentials(credentialsDto) : null;
    }

    @Override
    public boolean saveAuthenticationCredentials(AuthenticationCredentials authenticationCredentials) throws NullPointerException {
        Objects.requireNonNull(authenticationCredentials, "favoriteScanner can not be null");

        final AuthenticationCredentialsDto authenticationCredentialsDto = convertToAuthenticationCredentialsDto(authenticationCredentials);
        try {
            mScannerDatabase.runInTransaction(() -> mScannerDatabase.authenticationCredentialsDao().insertOrReplace(authenticationCredentialsDto));
            return true;
        } catch (Exception e) {
            Timber.e(e, "Could not save authentication credentials to the database");
            return false;
        }
    }

    private AuthenticationCredentialsDto convertToAuthenticationCredentialsDto(AuthenticationCredentials authenticationCredentials) {
        AuthenticationCredentialsDto authenticationCredentialsDto = new AuthenticationCredentialsDto();

        authenticationCredentialsDto.scannerId = authenticationCredentials.getScannerId();
        authenticationCredentialsDto.userAcceptedSecurityRisk = authenticationCredentials.getUserAcceptedSecurityRisk();
        authenticationCredentialsDto.userName = authenticationCredentials.getUserName();
        authenticationCredentialsDto.password = authenticationCredentials.getPassword();

        return authenticationCredentialsDto;
    }

    /**
     * Used by deleteFavoriteFileByPath to turn the found entry back into a row for the DAO's
     * delete.
     */
    private FavoriteFileDto convertToFavoriteFileDto(FavoriteFile favoriteFile){
        FavoriteFileDto favoriteFileDto = new FavoriteFileDto();
        favoriteFileDto.id = favoriteFile.getID();
        favoriteFileDto.path = favoriteFile.getPath();
        favoriteFileDto.name = favoriteFile.getName();

        return favoriteFileDto;
    }

    @Override
    public boolean saveFavoriteFile(FavoriteFile favoriteFile) throws NullPointerException {
        Objects.requireNonNull(favoriteFile, "favorite file can not be null");

        final FavoriteFileDto favoriteFileDto = convertToFavoriteFileDto(favoriteFile);
        try {
            mScannerDatabase.runInTransaction(() -> mScannerDatabase.favoriteFileDao().insertOrReplace(favoriteFileDto));
            Timber.e("Save successfully file name : %s", favoriteFile.getName());
            return true;
        } catch (Exception e) {
            Timber.e(e, "Could not save favorite file to the database");
            return false;
        }
    }

    @Override
    public FavoriteFile findFavoriteFileByPath(String path) throws NullPointerException {
        Objects.requireNonNull(path, "path file is null. You need to specify valid path.");

        FavoriteFileDto favoriteFileDto;
        if (path != null) {
            favoriteFileDto = mScannerDatabase.favoriteFileDao().findByPath(path);
        } else {
            favoriteFileDto = null;
        }

        return favoriteFileDto != null ? new FavoriteFile(favoriteFileDto) : null;
    }

    @Override
    public List<FavoriteFile> retrieveAllFavoriteFile() {
        return Stream.of(mScannerDatabase.favoriteFileDao().retrieveAll()).map(favoriteFileDto -> {
            if (favoriteFileDto == null) {
                return null;
            }
            return new FavoriteFile(favoriteFileDto);
        }).collect(Collectors.toList());
    }

    @Override
    public void deleteFavoriteFileByPath(String path) throws NullPointerException {
        Objects.requireNonNull(path, "favorite file can not be null");

        try {
            FavoriteFile favoriteFile = findFavoriteFileByPath(path);
            if (favoriteFile != null) {
                mScannerDatabase.favoriteFileDao().delete(convertToFavoriteFileDto(favoriteFile));
                Timber.i("Delete successfully paths : %s", path);
            }
        } catch (Exception e) {
            Timber.e("Delete error paths : %s", path);
        }
    }

    @Override
    public int insertRowFavoriteFile(String path, String name) throws NullPointerException{
        Objects.requireNonNull(path, "favorite file can not be null");
        Objects.requireNonNull(name, "favorite file can not be null");

        try {
            mScannerDatabase.runInTransaction(() -> mScannerDatabase.favoriteFileDao().insertRow(path, name));
            Timber.e("Save successfully file path : %s", path);
            Timber.e("Save successfully file name : %s", name);
            return 1;
        } catch (Exception e) {
            Timber.e(e, "Could not save favorite file to the database");
            return 0;
        }
    }
}
