/*
 * Static helpers for an Android scanning app: per-API-level permission checks, soft keyboard
 * control, scanner status text and colours, HTML link handling, date formatting, and delivery of
 * finished scans. The two public finishScanning entry points (for plain files and for DocumentFile
 * objects) each build a combined MIME type string, a ClipData holding every file's Uri, and a
 * single Uri present only for one-file sets. They then hand all three to the private
 * finishScanning, which either returns them to the app that launched this one or opens a share
 * chooser. The only shared field is the constant app tag used when tagging URLs.
 */
package org.calnolin.scan.application.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.calnolin.scan.application.R;
import org.calnolin.scan.application.analytics.Analytics;
import org.calnolin.scan.application.analytics.UsageStatistics;
import org.calnolin.scan.application.analytics.events.ScanEvent;
import org.calnolin.scan.library.shared.models.ScannerStatus;
import org.calnolin.scan.library.shared.models.common.DocumentFormat;
import org.calnolin.scan.library.shared.models.common.PageSize;

import timber.log.Timber;

public class Utils {
  /**
   * Value sent as the app parameter by getTaggedUrl.
   */
  private static final String SOURCE = "scan-to-android";

  /**
   * Builds the runtime permission list for the running API level, so the array's length varies.
   * For example, API 33 yields fine location, nearby Wi-Fi devices and post notifications, while
   * API 24 yields only external storage write. Below Marshmallow the array is empty.
   */
  public static String[] getRequiredPermissions() {
    List<String> permissions = new ArrayList<>();

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
      permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      permissions.add(Manifest.permission.NEARBY_WIFI_DEVICES);
      permissions.add(Manifest.permission.POST_NOTIFICATIONS);
    }

    return permissions.toArray(new String[permissions.size()]);
  }

  public static void showKeyboard(Context context, View view) {
    // Focus is requested first so the input method attaches to this view when it is toggled.
    view.requestFocus();

    InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    if (inputMethodManager == null) {
      return;
    }
    // This toggles rather than forces the keyboard, so calling it while the keyboard is already
    // showing may hide it.
    inputMethodManager.toggleSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
  }

  public static void hideKeyboard(Context context, View view) {
    // A null view is replaced by a fresh, detached View so the calls below still have an object to
    // work on.
    if (view == null) {
      view = new View(context);
    }

    view.clearFocus();
    InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    if (inputMethodManager != null) {
      // HIDE_IMPLICIT_ONLY hides the keyboard only if it was not shown explicitly.
      inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
  }

  /**
   * Accepts both the Done and Send IME actions. A hardware Enter key also counts whatever the
   * action id is. keyEvent is null for plain IME actions, hence the null check.
   */
  public static boolean keyboardDoneButtonPressed(int actionId, KeyEvent keyEvent) {
    return actionId == EditorInfo.IME_ACTION_DONE
        || actionId == EditorInfo.IME_ACTION_SEND
        || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER);
  }


  public static String getMimeTypeFromUri(Context context, Uri uri) {
    return context.getContentResolver().getType(uri);
  }

  /**
   * True only when every entry from getRequiredPermissions is granted. An empty list, as on
   * pre-Marshmallow devices, returns true.
   */
  public static boolean hasRequiredPermissions(Activity activity) {
    for (String permission : Utils.getRequiredPermissions()) {
      if (ContextCompat.checkSelfPermission(activity, permission)
          != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns true only below Android Q, and on Marshmallow through Pie only if the storage write
   * permission is granted. On Q and later it returns false without checking anything.
   */
  public static boolean hasStoragePermission(Activity activity) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
      if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
          != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
  }

  /**
   * Below Q no check is made and the result is true. From Q on, fine location must be granted.
   */
  public static boolean hasLocationPermissionForWiFiP2P(Activity activity) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
      return true;
    }

    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
      return true;
    }

    return false;
  }

  /**
   * From Android 12, either fine or coarse location is enough. From Marshmallow through Android
   * 11, fine location is required. Other levels, including Android 12 and later once the first
   * check passes, fall through to true.
   */
  public static boolean hasLocationPermission(Activity activity) {
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) { // Android 12 (S)
      if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
          && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
      return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
          == PackageManager.PERMISSION_GRANTED;
    }

    return true;
  }

  public static boolean hasNotificationPermission(Activity activity) {
    // Notification permission only exists as a runtime permission from Tiramisu, so older levels
    // always report true.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
        || ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Maps scanner state to a colour resource. A null status and any unlisted state both get the
   * warning colour. Only IDLE is shown as OK.
   */
  public static int getStateColor(Context context, ScannerStatus scannerStatus) {
    if (scannerStatus == null) {
      return ContextCompat.getColor(context, R.color.device_state_warn);
    }

    switch (scannerStatus.getScannerState()) {
      case AUTHENTICATION_REQUIRED:
      case DOWN:
      case STOPPED:
      case TESTING:
        return ContextCompat.getColor(context, R.color.device_state_error);
      case IDLE:
        return ContextCompat.getColor(context, R.color.device_state_ok);
      default:
        return ContextCompat.getColor(context, R.color.device_state_warn);
    }
  }

  /**
   * Rounds through the decimal string of value rather than new BigDecimal(value), so round(2.675,
   * 2, HALF_UP) sees 2.675 and gives 2.68 instead of rounding the binary approximation 2.67499…
   * down.
   */
  public static double round(double value, int places, RoundingMode mode) {
    BigDecimal bd = new BigDecimal(String.valueOf(value));
    bd = bd.setScale(places, mode);
    return bd.doubleValue();
  }

  /**
   * Metric sizes print whole millimetres, and other units print two decimals with an inch mark.
   * For example, a 210 by 297 mm size named A4 gives "A4 (210 × 297 mm)", and 8.5 by 11 inches
   * gives "Letter (8.50 × 11.00")". String.format uses the default locale, so the decimal
   * separator follows it.
   */
  public static String formatPageSizeName(PageSize pageSize) {
    boolean isMetric = (pageSize.getUnit() == PageSize.Unit.Millimeters);
    String formatString = "%s (%.2f %s %.2f%s)";
    String unitString = "\"";
    if (isMetric) {
      formatString = "%s (%.0f %s %.0f%s)";
      unitString = " mm";
    }

    return String.format(formatString,
        pageSize.getName(),
        pageSize.getWidth(),
        "\u00D7",
        pageSize.getHeight(),
        unitString);
  }

  /**
   * Produces the localized state, optionally followed by localized reasons in parentheses joined
   * by a bare comma, for example "State (ReasonA,ReasonB)". A null status yields the
   * unknown-status string.
   */
  public static String buildScannerStatus(Context context, ScannerStatus scannerStatus) {
    if (scannerStatus == null) {
      return context.getString(R.string.unknown_status);
    }

    StringBuilder builder = new StringBuilder();
    String localizedScannerState = Localizator.engage(context, scannerStatus.getScannerState());
    builder.append(localizedScannerState);

    if (scannerStatus.getStateReasons() == null) {
      return builder.toString();
    }

    // The reasons are copied so that removing None does not modify the status object's own
    // collection.
    List<ScannerStatus.StateReason> stateReasons = new ArrayList<>(scannerStatus.getStateReasons());
    if (stateReasons.contains(ScannerStatus.StateReason.None)) {
      stateReasons.remove(ScannerStatus.StateReason.None);
    }
    // If None was the only reason, nothing is appended and just the state is returned.
    if (stateReasons.size() > 0) {
      List<String> localizedStateReasons =
          Localizator.engage(context, stateReasons);
      builder.append(" (");
      builder.append(TextUtils.join(",", localizedStateReasons));
      builder.append(")");
    }

    return builder.toString();
  }

  public static Boolean isLocationEnabled(Context context) {

    boolean isLocationEnabled;

    // From Pie the LocationManager is asked directly, and a missing service counts as disabled.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
      isLocationEnabled = lm != null && lm.isLocationEnabled();
    } else {
      // Older levels read the secure LOCATION_MODE setting, which defaults to OFF when absent, so
      // a missing setting means disabled.
      isLocationEnabled = (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
          Settings.Secure.LOCATION_MODE_OFF)
          != Settings.Secure.LOCATION_MODE_OFF);
    }

    return isLocationEnabled;
  }

  /**
   * Parses the view's current text as HTML and swaps each link span for a ClickableSpan over the
   * same range and flags. That span passes the URL to urlClickedListener instead of opening it
   * directly.
   */
  public static void htmlize(final TextView textView, final UrlClickedListener urlClickedListener) {
    CharSequence htmlizedSequence;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      htmlizedSequence = Html.fromHtml(textView.getText().toString(), Html.FROM_HTML_MODE_LEGACY);
    } else {
      htmlizedSequence = Html.fromHtml(textView.getText().toString());
    }

    final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(htmlizedSequence);
    // All URL spans are collected into an array before any are replaced, so adding and removing
    // spans inside the loop does not disturb the iteration.
    URLSpan[] urls = spannableStringBuilder.getSpans(0, htmlizedSequence.length(), URLSpan.class);
    for (final URLSpan span : urls) {
      spannableStringBuilder.setSpan(new ClickableSpan() {
        @Override
        public void onClick(View widget) {
          urlClickedListener.onClick(span.getURL());
        }
      }, spannableStringBuilder.getSpanStart(span), spannableStringBuilder.getSpanEnd(span), spannableStringBuilder.getSpanFlags(span));
      spannableStringBuilder.removeSpan(span);
    }
    textView.setText(spannableStringBuilder);
    // Without LinkMovementMethod the TextView does not dispatch taps to ClickableSpans, so the
    // listener would never fire.
    textView.setMovementMethod(LinkMovementMethod.getInstance());
  }

  /**
   * Appends query parameters with a leading "?", so url is expected to carry no query string of
   * its own. The language, region and manufacturer come from the device at call time.
   */
  public static String getTaggedUrl(String url, String page) {
    return url + "?lang=" + Locale.getDefault().getLanguage() + "&region=" + Locale.getDefault().getCountry()
        + "&app=" + SOURCE + "&app_ver=1.9.11&mfr=" + Build.MANUFACTURER + "&page=" + page;
  }

  public static void startExternalActivity(Intent i, Context context) {
    // Checking resolveActivity first avoids the exception startActivity throws when no app handles
    // the intent; a toast is shown instead.
    if (i.resolveActivity(context.getPackageManager()) != null) {
      context.startActivity(i);
    } else {
      Toast.makeText(context, R.string.calnolin_no_action, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * The type, clip data and single Uri are all derived from the same set. The Uri is non-null only
   * for one-file sets, which is also the only case where the private overload reads it.
   */
  public static void finishScanning(Activity parent, boolean isAndroidPicker, Set<File> fileSet) {
    String type = getType(fileSet);
    ClipData clipData = getClipData(parent, fileSet);
    Uri fileUri = getUriForFile(parent, fileSet);
    finishScanning(parent, isAndroidPicker, type, clipData, fileUri);
  }

  /**
   * Same flow as the File variant, but Uris come straight from the DocumentFile objects instead of
   * a FileProvider.
   */
  public static void finishScanningDF(Activity parent, boolean isAndroidPicker, Set<DocumentFile> documentFiles) {
    String type = getTypeDF(documentFiles);
    ClipData clipData = getClipDataDF(parent, documentFiles);
    Uri fileUri = getUriForFileDF(parent, documentFiles);
    finishScanning(parent, isAndroidPicker, type, clipData, fileUri);
  }

  /**
   * The item count comes from clipData, which holds one item per file, so it equals the set size.
   * The analytics event is built, and the scan counter is asked for its value, on every call,
   * including the zero-item case where no event is sent.
   */
  private static void finishScanning(Activity parent, boolean isAndroidPicker, String type, ClipData clipData,
                                     Uri fileUri) {
    int numberOfSelectedItems = clipData == null ? 0 : clipData.getItemCount();
    ScanEvent scanEvent = Analytics.getLastScanAttemptEvent()
        .setType(ScanEvent.Type.SCAN_SHARE_RESULT)
        .setTotalScanCount(UsageStatistics.getAndIncreaseScanCount(parent))
        .setIsPickerMode(isAndroidPicker)
        .setNumberOfSelectedItems(numberOfSelectedItems)
        .build();

    // Picker mode returns the result to the calling app and finishes this activity. One item goes
    // back as data plus type, and several go back as clip data.
    if (isAndroidPicker) {
      if (numberOfSelectedItems == 1) {
        Analytics.sendEvent(scanEvent);
        returnScanResultToCaller(parent, fileUri, type);
      } else if (numberOfSelectedItems > 1) {
        Analytics.sendEvent(scanEvent);
        returnMultipleScanResultsToCaller(parent, clipData);
      } else {
        Toast.makeText(parent, R.string.select_at_least_one_item, Toast.LENGTH_LONG).show();
      }
    } else {
      if (numberOfSelectedItems <= 0) {
        Toast.makeText(parent, R.string.select_at_least_one_item, Toast.LENGTH_LONG).show();
      } else {
        String title = parent.getString(R.string.share_title);
        Intent shareIntent = new Intent();
        shareIntent.setType(type);
        // Several items are sent with SEND_MULTIPLE as a list of Uris copied from clipData. A
        // single item uses SEND with fileUri, and its display name replaces the generic share
        // title.
        if (numberOfSelectedItems > 1) {
          shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
          ArrayList<Uri> clips = new ArrayList<>();
          for (int index = 0; index < numberOfSelectedItems; index++) {
            clips.add(clipData.getItemAt(index).getUri());
          }
          shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, clips);
        } else {
          shareIntent.setAction(Intent.ACTION_SEND);
          title = getFileNameFromUri(parent, fileUri);
          shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri); // Expecting Uri here
        }

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        Analytics.sendEvent(scanEvent);
        // The chooser is started for a result under the app's linkage request code, so the calling
        // activity can react when sharing ends.
        parent.startActivityForResult(Intent.createChooser(shareIntent, title),
            Constants.APP_LINKAGE_REQUEST_CODE);
      }
    }
  }

  /**
   * Returns "" for a null Uri and null for schemes other than file and content. For content Uris
   * it also returns null when the query yields no row.
   */
  private static String getFileNameFromUri(Context context, Uri uri) {
    if (uri == null) {
      Timber.d("getFileNameFromUri uri == null");
      return "";
    }
    String fileName = null;
    switch (uri.getScheme()) {
      case "file":
        fileName = new File(uri.getPath()).getName();
        break;
      case "content":
        String[] proj = {OpenableColumns.DISPLAY_NAME};
        // Only the display-name column is requested from the provider, and the cursor is closed
        // after reading the first row.
        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
        if (cursor != null) {
          if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
            fileName = cursor.getString(columnIndex);
          }
          cursor.close();
        }
        break;
      default:
        Timber.d("getFileNameFromUri other");
    }
    return fileName;
  }

  private static void returnScanResultToCaller(Activity parent, Uri selectedUri, String type) {
    Intent returnIntent = new Intent("org.calnolin.scan.application.RESULT_ACTION");
    returnIntent.setDataAndType(selectedUri, type);
    // The read grant lets the receiving app open the content Uri after this activity finishes.
    returnIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    parent.setResult(Activity.RESULT_OK, returnIntent);
    parent.finish();
  }

  private static void returnMultipleScanResultsToCaller(Activity parent, ClipData clipData) {
    Intent returnIntent = new Intent("org.calnolin.scan.application.RESULT_ACTION");
    returnIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    // For several results the Uris travel only in the ClipData. The read-grant flag covers the
    // clip data's Uris as well.
    returnIntent.setClipData(clipData);
    parent.setResult(Activity.RESULT_OK, returnIntent);
    parent.finish();
  }

  @SuppressWarnings("SameParameterValue")
  private static String getMimeType(String fileExtension) {
    DocumentFormat documentFormatEnum = null;
    for (DocumentFormat documentFormat : DocumentFormat.values()) {
      if (documentFormat.getFileExtension().equals(fileExtension)) {
        documentFormatEnum = documentFormat;
        break;
      }
    }
    return documentFormatEnum != null ? documentFormatEnum.getMimeType() : "";
  }

  /**
   * Collects each distinct MIME type in iteration order and joins them with "|". A set of two PDFs
   * and one JPEG could give "application/pdf|image/jpeg", and an empty set gives "".
   */
  private static String getType(Set<File> fileSet) {
    List<String> types = new ArrayList<>();
    for (File file : fileSet) {
      String type = getMimeType(FileHelper.getFileExtension(file));
      if (!types.contains(type)) {
        types.add(type);
      }
    }
    String type = "";
    for (Iterator<String> it = types.iterator(); it.hasNext(); ) {
      type += it.next();
      if (it.hasNext()) {
        type += "|";
      }
    }
    return type;
  }

  /**
   * Same joining as getType, using the DocumentFile extension helper.
   */
  private static String getTypeDF(Set<DocumentFile> fileSet) {
    List<String> types = new ArrayList<>();
    for (DocumentFile file : fileSet) {
      String type = getMimeType(ContentHelper.getFileExtension(file));
      if (!types.contains(type)) {
        types.add(type);
      }
    }
    String type = "";
    for (Iterator<String> it = types.iterator(); it.hasNext(); ) {
      type += it.next();
      if (it.hasNext()) {
        type += "|";
      }
    }
    return type;
  }

  private static Uri getUriForFile(Context context, Set<File> fileSet) {
    Uri fileUri = null;
    if (fileSet.size() == 1) {
      File file = fileSet.iterator().next();
      // The authority string must match the FileProvider declared for the app, or getUriForFile
      // throws.
      fileUri = FileProvider.getUriForFile(context, "org.calnolin.scan.application.fileprovider", file);
    }
    return fileUri;
  }

  /**
   * Returns null unless the set holds exactly one document.
   */
  private static Uri getUriForFileDF(Context context, Set<DocumentFile> fileSet) {
    Uri fileUri = null;
    if (fileSet.size() == 1) {
      fileUri = fileSet.iterator().next().getUri();
    }
    return fileUri;
  }

  /**
   * Returns null for an empty set. Otherwise the first file creates the ClipData, labelled with
   * the share title, and the remaining files are added as extra items.
   */
  private static ClipData getClipData(Context context, Set<File> fileSet) {
    ClipData clipData = null;
    for (File file : fileSet) {
      if (clipData == null) { // the first file creates the ClipData
        Uri uri = FileProvider.getUriForFile(context, "org.calnolin.scan.application.fileprovider", file);
        // The clip's MIME type list is taken only from the first file's Uri, as resolved by the
        // content resolver.
        String[] mimeTypes = {getMimeTypeFromUri(context, uri)};
        clipData = new ClipData(context.getString(R.string.share_title),
            mimeTypes,
            new ClipData.Item(uri));
      } else {
        Uri uri2 = FileProvider.getUriForFile(context, "org.calnolin.scan.application.fileprovider", file);
        ClipData.Item item = new ClipData.Item(uri2);
        clipData.addItem(item);
      }
    }
    return clipData;
  }

  /**
   * Mirrors getClipData, using each DocumentFile's own Uri.
   */
  private static ClipData getClipDataDF(Context context, Set<DocumentFile> fileSet) {
    ClipData clipData = null;
    for (DocumentFile file : fileSet) {
      if (clipData == null) { // the first file creates the ClipData
        Uri uri = file.getUri();
        String[] mimeTypes = {getMimeTypeFromUri(context, uri)};
        clipData = new ClipData(context.getString(R.string.share_title),
            mimeTypes,
            new ClipData.Item(uri));
      } else {
        Uri uri2 = file.getUri();
        ClipData.Item item = new ClipData.Item(uri2);
        clipData.addItem(item);
      }
    }
    return clipData;
  }

  /**
   * Formats the file's modification day, with the time of day removed first.
   */
  public static String getDate(Context context, File file) {
    return getDate(context, truncate(new Date(file.lastModified())));
  }

  public static String getDateDF(Context context, DocumentFile file) {
    return getDate(context, truncate(new Date(file.lastModified())));
  }

  /**
   * Chooses the pattern from the configuration's primary locale: Japanese gets year.month.day and
   * everything else day.month.year. Day 5 of month 3 therefore prints as "05.03." followed by the
   * four-digit year. The formatter itself uses Locale.getDefault().
   */
  public static String getDate(Context context, Date date) {
    String dateFormat;
    Locale locale;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      locale = context.getResources().getConfiguration().getLocales().get(0);
    } else {
      locale = context.getResources().getConfiguration().locale;
    }
    String currentLanguage = locale.getLanguage();
    if (currentLanguage.equals(Locale.JAPAN.getLanguage())) {
      dateFormat = "yyyy.MM.dd";
    } else {
      dateFormat = "dd.MM.yyyy";
    }
    return new SimpleDateFormat(dateFormat, Locale.getDefault()).format(date);
  }

  /**
   * Rebuilds the date from year, month and day only, giving midnight of that day in the default
   * time zone.
   */
  public static Date truncate(Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    return new GregorianCalendar(calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DAY_OF_MONTH)).getTime();
  }

  /**
   * Receives the raw href of a link tapped in a view prepared by htmlize.
   */
  public interface UrlClickedListener {
    void onClick(String url);
  }
}
