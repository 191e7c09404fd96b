/*
 * Holds shared keys and codes: package-prefixed strings used as intent extra and preference keys,
 * and small integer codes for file actions, preview results, tabs, scan modes and connection
 * errors. The integer groups are separate sets of values, so the same number appears in more than
 * one group and only means something together with the key it travels under.
 */
package org.calnolin.scan.application.helpers;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class Constants {

    // I/O
    public static final String SCANNED_FILES = "org.calnolin.scan.application.SCANNED_FILES";
    public static final String MIME_TYPES = "org.calnolin.scan.application.MIME_TYPES";
    public static final String MULTIPLE_ALLOWED = "org.calnolin.scan.application.MULTIPLE_ALLOWED";
    public static final String PICKER_MODE = "org.calnolin.scan.application.PICKER_MODE";
    public static final String ROOT_FOLDER = "org.calnolin.scan.application.ROOT_FOLDER";
    public static final String ACTION_TYPE = "org.calnolin.scan.application.ACTION_TYPE";
    public static final String ROOT_PATH = "org.calnolin.scan.application.ROOT_PATH";
    public static final String SAVED_FILE_TYLE = "org.calnolin.scan.application.SAVED_FILE_TYLE";

    // Action codes for moving or copying one file or several; NO_ACTION_TYPE is -1, outside the 0
    // to 3 range, to mark that no action was chosen.
    public static final int MOVE_FILE = 0;
    public static final int MOVE_FILES = 1;
    public static final int COPY_FILE = 2;
    public static final int COPY_FILES = 3;
    public static final int NO_ACTION_TYPE = -1;

    // Previews
    public static final String RESULT_ACTION = "org.calnolin.scan.application.RESULT_ACTION";
    public static final String RESULT_TYPE = "org.calnolin.scan.application.RESULT_TYPE";

    // Preview result codes run from 2 to 5 and overlap the copy codes 2 and 3, so the two sets are
    // told apart only by the key they are stored under.
    public static final int RESULT_CONTINUE = 2;
    public static final int RESULT_PREVIEW_CANCELED = 3;
    public static final int RESULT_ADD = 4;
    public static final int RESULT_FINISH = 5;

    // Tab indexes: 0 for the tab of all items, 1 for the starred tab.
    public static final int ALL_TAB_TYPE = 0;
    public static final int STARRED_TAB_TYPE = 1;

    // ToolBar
    public static final String BACK_PRESSED = "org.calnolin.scan.application.BACK_PRESSED";


    // Preference keys; renaming any of these strings loses the value already stored under the old
    // name on installed devices.
    public static final String WIFI_ALERT_PREFERENCES_KEY = "org.calnolin.scan.application.WIFI_ALERT_PREFERENCES_KEY";
    public static final String CALNOLIN_UNCERTIFIED_ALERT_PREFERENCES_KEY = "org.calnolin.scan.application.CALNOLIN_UNCERTIFIED_ALERT_PREFERENCES_KEY";
    public static final String CALNOLIN_MANUAL_TWO_SIDE_GUIDANCE_PREFERENCES_KEY = "org.calnolin.scan.application.CALNOLIN_MANUAL_TWO_SIDE_GUIDANCE_PREFERENCES_KEY";

    // Intent Keys
    public static final String SCANNER_NAME = "org.calnolin.scan.application.SCANNER_NAME";
    // Intent extra keys carry the app package prefix so they do not clash with extras put by other
    // components.
    public static final String SCANNER_ID = "org.calnolin.scan.application.SCANNER_ID";
    public static final String SCANNER_MANUAL = "org.calnolin.scan.application.SCANNER_MANUAL";
    public static final String SCANNER_FAVORITE = "org.calnolin.scan.application.SCANNER_FAVORITE";
    public static final String SCAN_SIZE_BOUNDS = "org.calnolin.scan.application.SCAN_SIZE_BOUNDS";
    public static final String SCAN_MODE = "org.calnolin.scan.application.SCAN_MODE";
    public static final String SCAN_CREDENTIALS = "org.calnolin.scan.application.SCAN_CREDENTIALS";
    public static final String SCAN_SETTINGS = "org.calnolin.scan.application.SCAN_SETTINGS";

    // Scan modes
    public static final int SCAN_MODE_NORMAL = 0;
    public static final int SCAN_MODE_CONTINUOUS = 1;
    public static final int SCAN_MODE_ADD = 2;

    // Connection error types
    public static final int CONNECT_ERROR_TYPE_SSL = 0;
    public static final int CONNECT_ERROR_TYPE_CAPABILITIES = 1;
    public static final int CONNECT_ERROR_TYPE_NO_SERVICE = 2;
    public static final int CONNECT_ERROR_TYPE_TIMEOUT = 3;
    public static final int CONNECT_ERROR_TYPE_REQUEST_FAILURE = 4;

    // Preview
    public static final int PREVIEW_PRELOAD_THRESHOLD = 100;

    // App linkage constants
    public static final int APP_LINKAGE_REQUEST_CODE = 28426;
    // Authority for the app's file provider; it has to match the authority the provider is
    // declared with, or building content URIs for shared files fails.
    public static final String PROVIDER_AUTHORITY = "org.calnolin.scan.application.fileprovider";
    public static final String TITLE_TXT_FILE = "org.calnolin.scan.application.TITLE_TXT_FILE";
    public static final String CONTENT_TXT_FILE = "org.calnolin.scan.application.CONTENT_TXT_FILE";

    // Document type tags are plain short values, not namespaced keys; AssetToStringLoader loads
    // the licenses file only for TYPE_OPEN_SOURCE_LICENSES and the page template for every other
    // tag.
    public static final String TYPE_PRIVACY = "privacy";
    public static final String TYPE_EULA = "eula";
    public static final String TYPE_OPEN_SOURCE_LICENSES = "open-source-licenses";
    public static final String TYPE_ANALYTICS = "analytics";
    public static final String EULA_ACCEPTED = "org.calnolin.scan.application.EULA_ACCEPTED";

}
