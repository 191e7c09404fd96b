/*
 * Talks to an eSCL scanner over HTTP(S) through a Retrofit client whose base URL is the scanner's
 * scan root, and exposes capability, status, job-creation, cancel and result operations for
 * ScanService. The constructor resolves the connection setting and builds the client. Each
 * asynchronous method enqueues a call, records it in mCalls and removes it when its response or
 * failure arrives, so cancelCalls reaches only calls still pending. The job URL from createScanJob
 * is what getScanResult hands to GetScanResultTask for polling, and cancelJob stops that task
 * before asking the scanner to delete the job.
 */
package org.calnolin.scan.library.escl;

import com.annimon.stream.Stream;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.calnolin.scan.library.escl.converters.EsclScanSettingsConverter;
import org.calnolin.scan.library.escl.converters.EsclScannerCapabilitiesConverter;
import org.calnolin.scan.library.escl.converters.EsclScannerStatusConverter;
import org.calnolin.scan.library.escl.models.ESCLScannerStatus;
import org.calnolin.scan.library.escl.models.ScannerCapabilities;
import org.calnolin.scan.library.shared.ScanService;
import org.calnolin.scan.library.shared.helpers.CommunicationTimeouts;
import org.calnolin.scan.library.shared.helpers.UnsafeOkHttpClient;
import org.calnolin.scan.library.shared.helpers.UrlHelpers;
import org.calnolin.scan.library.shared.java8.Action1;
import org.calnolin.scan.library.shared.models.Credentials;
import org.calnolin.scan.library.shared.models.ScanSettings;
import org.calnolin.scan.library.shared.models.ScannerInformation.ScannerInformation;
import org.calnolin.scan.library.shared.models.ScannerState;
import org.calnolin.scan.library.shared.models.ScannerStatus;
import org.calnolin.scan.library.shared.models.Version;
import org.calnolin.scan.library.shared.models.scanner.ConnectionSetting;
import org.calnolin.scan.library.shared.models.scanner.Scanner;
import org.calnolin.scan.library.shared.support.ServiceType;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

import timber.log.Timber;

public class ESCLService implements ScanService {

    /**
     * Used only to tag the request-body log lines in createScanJob.
     */
    private static final String TAG = "ESCLService";

    /**
     * Retrofit proxy bound to the base URL built in the constructor; every request in this class
     * goes through it.
     */
    private final ESCLCommunicator mService;
    private final Scanner mScanner;

    /**
     * Holds only the latest result task: getScanResult overwrites it, and cancelJob cancels and
     * clears it.
     */
    private GetScanResultTask mCurrentScanResultTask;
    /**
     * Set in the constructor and never null after it returns; its URL supplies the host and port
     * for job creation and appears in error logs.
     */
    private ConnectionSetting mConnectionSetting;

    /**
     * A copy-on-write list lets cancelCalls iterate a snapshot while response callbacks remove
     * entries, without a ConcurrentModificationException.
     */
    private final List<Call<?>> mCalls = new CopyOnWriteArrayList<>();

    /**
     * Throws IllegalArgumentException for a service type other than ESCL or ESCLS, or when no
     * connection setting can be resolved. Null credentials mean no basic-auth token is built.
     */
    public ESCLService(Scanner scanner,
                       ServiceType serviceType,
                       CommunicationTimeouts communicationTimeouts,
                       Credentials credentials) throws IllegalArgumentException {

        Objects.requireNonNull(scanner, "scanner");

        // The type is checked before any lookup, so an unsupported type fails even on a scanner
        // that has settings.
        if (serviceType != ServiceType.ESCL && serviceType != ServiceType.ESCLS) {
            throw new IllegalArgumentException("serviceType must be " + "ESCL" + " or " + "ESCLS");
        }

        // Only logs; construction goes on for a WiFi Direct device that is not connected.
        if (scanner.isWiFiDirectDevice() && !scanner.isConnectedWiFiDirect()) {
            Timber.i("ESCLService." + "Non-connected WiFiDirect device!!!");
        }

        // The lookup is per service type, so ESCL and ESCLS may resolve to different URLs.
        mConnectionSetting = scanner.getConnectionSetting(serviceType);
        if(null == mConnectionSetting && scanner.isWiFiDirectDevice()) {
            // Default eSCL endpoint used for WiFi Direct devices without a known connection setting
            String wifiDirectScanEndpoint = "https://172.16.100.100:443";
            mConnectionSetting = new ConnectionSetting(HttpUrl.parse(wifiDirectScanEndpoint), Collections.emptyList(), "eSCL");
        }
        // Only WiFi Direct devices get the fallback above, so any other scanner without a setting
        // fails here.
        if (null == mConnectionSetting) {
            throw new IllegalArgumentException("scanner has no connection setting for serviceType " + serviceType);
        }

        mScanner = scanner;

        // A basic-auth header value is built only when credentials exist and say one is needed for
        // this service type; otherwise null is passed.
        final OkHttpClient okHttpClient =
                UnsafeOkHttpClient.getUnsafeOkHttpClient(communicationTimeouts,
                        credentials != null && credentials.shouldCreateBasicAuthToken(serviceType) ?
                                okhttp3.Credentials.basic(credentials.getUserName(), credentials.getPassword())
                                : null);

        final HttpUrl.Builder httpUrlBuilder = mConnectionSetting.getUrl().newBuilder();
        if (mConnectionSetting.getScanRoot() == null) {
            httpUrlBuilder.addPathSegment("eSCL");
        } else {
            httpUrlBuilder.addPathSegments(mConnectionSetting.getScanRoot());
        }
        // The empty segment adds the trailing slash that Retrofit requires of a base URL, so
        // relative endpoint paths resolve under the scan root.
        httpUrlBuilder.addPathSegment("");

        // The non-strict converter skips XML elements the models do not map, and the Format sets
        // the XML declaration written on serialized request bodies.
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(httpUrlBuilder.build())
                .addConverterFactory(
                        SimpleXmlConverterFactory.createNonStrict(
                                new Persister(new AnnotationStrategy(), new Format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"))))
                .client(okHttpClient)
                .build();

        Timber.i("ESCL Service created for endpoint: %s", httpUrlBuilder);

        mService = retrofit.create(ESCLCommunicator.class);
    }

    public ESCLService(Scanner scanner, ServiceType serviceType) throws IllegalArgumentException {
        this(scanner, serviceType, null, null);
    }

    /**
     * A 200 is converted into ScannerInformation; a 401 yields empty information instead of null;
     * any other code or a transport failure gives the callback null.
     */
    @Override
    public void getScannerCapabilities(final Action1<ScannerInformation> callback) {
        // Only logs; the request is sent either way.
        if (!mScanner.isConnectedWiFiDirect())
            Timber.i("getScannerCapabilities." + "Non-connected WiFiDirect device!!!");

        final Call<ScannerCapabilities> call = mService.scannerCapabilities();
        mCalls.add(call);
        call.enqueue(new Callback<ScannerCapabilities>() {
            @Override
            public void onResponse(Call<ScannerCapabilities> call, Response<ScannerCapabilities> response) {
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    callback.call(EsclScannerCapabilitiesConverter.toScannerInformation(mScanner, response.body()));

                } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    callback.call(EsclScannerCapabilitiesConverter.getEmptyScannerInformation());
                } else {
                    Timber.e("Some type error during http[s] transfer");
                    callback.call(null);
                }
                // Runs after the callback so the finished call no longer counts as pending for
                // cancelCalls.
                removeCall(call);
            }

            @Override
            public void onFailure(Call<ScannerCapabilities> call, Throwable t) {
                Timber.e(t, "Error getting scanner capabilities: %S", mConnectionSetting.getUrl());
                callback.call(null);
                removeCall(call);
            }
        });

    }

    /**
     * On 201 the Location header becomes an absolute job URL passed to onScanJobCreated; 401 goes
     * to onAuthenticationRequired; every other code, a bad Location and transport failures go to
     * onCreateScanJobFailed.
     */
    @Override
    public void createScanJob(final ScanSettings settings, ScannerInformation scannerInformation,
                              final CreateScanJobCallback callback) {

        // OkHttp returns IPv6 hosts without brackets, so a host containing ':' is bracketed:
        // "fe80::1" with port 80 gives "[fe80::1]:80", while "scanner.local" with port 443 gives
        // "scanner.local:443".
        final String hostPortFormat = mConnectionSetting.getUrl().host().contains(":") ? "[%s]:%s" : "%s:%s";
        final String addressAndPortForCalnolin = String.format(hostPortFormat, mConnectionSetting.getUrl().host(),
                mConnectionSetting.getUrl().port());

        final Call<ResponseBody> call = mService.createScanJob(EsclScanSettingsConverter.toEsclScanSettings(mScanner, settings),
                addressAndPortForCalnolin);

        mCalls.add(call);
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {

                if (response.code() == HttpURLConnection.HTTP_CREATED) {

                    final String location = response.headers().get("Location");
                    // The Location is resolved against the URL of the request actually sent, after
                    // any redirects, not against the configured base URL.
                    final HttpUrl httpUrl = parseCreatedJobUri(location, response.raw().request().url());
                    if (httpUrl == null) {

                        Timber.e("Error creating scan job: %s", mConnectionSetting.getUrl());
                        Timber.e("Location in response header: %s", location);
                        callback.onCreateScanJobFailed(new Throwable(
                                "Initiate scan failed due to a malformed scan location in response header: " + location +
                                        ", headers: " + response.headers()));
                    } else {
                        callback.onScanJobCreated(httpUrl.toString());
                    }
                } else {
                    // Both non-201 branches log the request body and build the message from the
                    // HTTP status message, not the response body; they differ only in which
                    // callback is told.
                    if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        Timber.tag(TAG).i("REQUEST BODY:%s", bodyToString(call.request().body()));
                        String errorBody = null;
                        try {
                            errorBody = response.message();
                        } catch (Exception e) {
                            Timber.e(e, "Could not read response body: %s", mConnectionSetting.getUrl());
                        }
                        callback.onAuthenticationRequired(new Throwable(
                                "Initiate scan failed with code: " + response.code() + ", message: " + errorBody));
                    } else {
                        Timber.tag(TAG).i("REQUEST BODY:%s", bodyToString(call.request().body()));
                        String errorBody = null;
                        try {
                            errorBody = response.message();
                        } catch (Exception e) {
                            Timber.e(e, "Could not read response body: %s", mConnectionSetting.getUrl());
                        }
                        callback.onCreateScanJobFailed(new Throwable(
                                "Initiate scan failed with code: " + response.code() + ", message: " + errorBody));
                    }
                }
                removeCall(call);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Timber.e(t, "Error creating scan job: %s", mConnectionSetting.getUrl());
                callback.onCreateScanJobFailed(t);
                removeCall(call);
            }
        });
    }

    /**
     * Writes the request body into an in-memory buffer and reads it back as UTF-8 for logging; a
     * null body or an IOException yields "".
     */
    private String bodyToString(final RequestBody request) {
        Timber.i("bodyToString() - %s", mScanner.getId());

        try {
            final Buffer buffer = new Buffer();
            if (request != null)
                request.writeTo(buffer);
            else
                return "";
            return buffer.readUtf8();
        } catch (final IOException e) {
            Timber.e(e,"Could not convert response body to string: %s", mConnectionSetting.getUrl());
            return "";
        }
    }

    private HttpUrl parseCreatedJobUri(String location, HttpUrl httpUrl) {
        HttpUrl jobUri;

        if (location == null) {
            return null;
        }

        if (location.startsWith("http")) {
            jobUri = UrlHelpers.parse(location);
        } else {
            final HttpUrl.Builder urlBuilder =
                    new HttpUrl.Builder()
                            .scheme(httpUrl.scheme())
                            .host(httpUrl.host())
                            .port(httpUrl.port());

            // The leading slash is dropped so the path segments start at the root rather than with
            // an empty segment.
            if (location.startsWith("/")) {
                location = location.substring(1);
            }

            jobUri = urlBuilder.addPathSegments(location).build();
        }

        // Every resolved URL, absolute or relative, passes through the port-443 rule.
        return fixSchemaAndPortIssue(jobUri);
    }

    /* Job URIs on port 443 are forced to use the https scheme. */
    private HttpUrl fixSchemaAndPortIssue(HttpUrl httpUrl) {
        if (httpUrl == null) {
            return null;
        }
        if (httpUrl.port() == 443) {
            HttpUrl tempHttpUrl = HttpUrl.parse(httpUrl.toString());
            tempHttpUrl = tempHttpUrl.newBuilder().scheme("https").port(443).build();
            Timber.e("TODO - fixSchemaAndPortIssue - <httpUrl>%s</httpUrl>", tempHttpUrl.toString());
            return tempHttpUrl;
        }

        return httpUrl;
    }

    /**
     * A WiFi Direct device that is not connected gets a placeholder status with no request sent.
     * Otherwise a 200 is converted, a 401 gives an authentication-required status, and other codes
     * or failures give null.
     */
    @Override
    public void getScannerStatus(final Action1<ScannerStatus> callback) {

        /* A non-connected WiFi Direct device is reported with a placeholder status */
        if (mScanner.isWiFiDirectDevice() && !mScanner.isConnectedWiFiDirect()) {
            Timber.i("Getting status of non-connected WiFi direct device!");
            final ScannerStatus scannerStatus = new ScannerStatus();
            scannerStatus.setAdfState(ScannerStatus.AdfState.EMPTY);
            scannerStatus.setVersion(Version.fromString("2.6"));
            scannerStatus.setScannerState(ScannerState.OTHER);
            callback.call(scannerStatus);
            return;
        }

        final Call<ESCLScannerStatus> call = mService.scannerStatus();
        mCalls.add(call);
        call.enqueue(new Callback<ESCLScannerStatus>() {
            @Override
            public void onResponse(Call<ESCLScannerStatus> call, retrofit2.Response<ESCLScannerStatus> response) {

                if (response.code() == HttpURLConnection.HTTP_OK) {
                    callback.call(EsclScannerStatusConverter.toScannerStatus(response.body()));
                } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    callback.call(EsclScannerStatusConverter.getAuthenticationRequiredStatus());
                } else {
                    callback.call(null);
                }
                removeCall(call);
            }

            @Override
            public void onFailure(Call<ESCLScannerStatus> call, Throwable t) {
                Timber.e(t,"Error getting scanner status: %s", mConnectionSetting.getUrl());
                callback.call(null);

                removeCall(call);
            }
        });
    }

    /**
     * jobUri must be an absolute http(s) URL, such as the one from createScanJob, because the task
     * derives its NextDocument URL from the parsed value. Any earlier task reference is replaced
     * without being cancelled.
     */
    @Override
    public void getScanResult(String jobUri, final File scanDestination,
                              ScanResultCallback callback) {
        mCurrentScanResultTask = new GetScanResultTask(mService, callback, HttpUrl.parse(jobUri),
                scanDestination);
        mCurrentScanResultTask.execute();
    }

    /**
     * Local polling stops first, so no further NextDocument requests go out; then a delete is sent
     * for jobUri as given, and its outcome is only logged.
     */
    @Override
    public void cancelJob(final String jobUri) {
        if (!mScanner.isConnectedWiFiDirect()) {
            Timber.i("Non-connected WiFi direct device detected!!!");
        }
        // Cancelling sets the task's flag and aborts its in-flight request; the task still sends
        // its own delete when its loop exits.
        if (mCurrentScanResultTask != null) {
            mCurrentScanResultTask.cancelScan();
            mCurrentScanResultTask = null;
        }

        final Call<ResponseBody> call = mService.cancelScanJob(jobUri);
        mCalls.add(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.code() == HttpURLConnection.HTTP_OK)  {
                    Timber.i("Scan job canceled [" + jobUri + "]");
                } else {
                    Timber.w("Cancel scan job [" + jobUri + "] returned code: " + response.code());
                }
                removeCall(call);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Timber.e(t,"Error canceling scan job: %s", mConnectionSetting.getUrl());
                removeCall(call);
            }
        });
    }

    /**
     * Cancels each tracked call not yet cancelled and empties the list. Retrofit reports a
     * cancelled enqueued call through onFailure, so callers still get their null or failure
     * callback.
     */
    @Override
    public void cancelCalls() {
        Stream.of(mCalls).filter(call -> call != null && !call.isCanceled()).forEach(Call::cancel);

        mCalls.clear();
    }

    private void removeCall(final retrofit2.Call<?> call) {
        if (!mScanner.isConnectedWiFiDirect()) {
            Timber.i("Non-connected WiFi direct device detected!!!");
        }

        // Calls already cleared by cancelCalls are simply not found here.
        if (mCalls.contains(call)) {
            mCalls.remove(call);
        }
    }

}
