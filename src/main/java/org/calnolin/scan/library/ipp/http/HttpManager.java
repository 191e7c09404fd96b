/*
 * Sends one HTTP request to a device's IPP scan endpoint with OkHttp and returns the response body
 * as a stream. The caller puts the target host and the method into the header map under the keys
 * DEST_HOST and HTTP_METHOD. httpRequest reads both, builds the URL on port 631 at path ipp/scan,
 * and adds headers that depend on the method. It then executes the call through the Firebase
 * Performance wrapper; exceptions raised while sending are caught and leave the result null.
 */
package org.calnolin.scan.library.ipp.http;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpManager
{

    private static final String TAG = "HttpManager";
    /**
     * Replaced with a new client on every httpRequest call, so no client state carries over
     * between requests.
     */
    private okhttp3.OkHttpClient m_HttpClient = null;

    public HttpManager() {
    }

    /**
     * Make a HTTP Request to the IPP scan endpoint of the destination host.
     *
     * @param headerData A {@link Map} containing the Header Data
     * @param body A {@link ByteArrayOutputStream} containing the HTTP body data to be sent.
     * @return A {@link InputStream} containing the HTTP response data.
     */
    public InputStream httpRequest(Map<String, String> headerData, ByteArrayOutputStream body)
    {
        m_HttpClient = new okhttp3.OkHttpClient();

        InputStream responseData = null;

        Response response = null;
        // Prepare a request object
        String hostAddressString = headerData.get("DEST_HOST");
        // The caller's map is changed here: both control keys are removed after they are read.
        headerData.remove("DEST_HOST");
        // Get Method
        String methodString = headerData.get("HTTP_METHOD");
        headerData.remove("HTTP_METHOD");

        Request.Builder requestBuilder = new Request.Builder()
                .url(new HttpUrl.Builder()
                        .host(hostAddressString)
                        .port(631)
                        .scheme("http")
                        .addPathSegments("ipp/scan")
                        .build());

        Log.i(TAG,"httpRequest: " + " Host = " + hostAddressString + "; Method = " + methodString);

        try {
            // The method matches without regard to case, and only POST, PUT and GET build a call.
            if (!TextUtils.isEmpty(methodString))
            {
                if(methodString.equalsIgnoreCase("POST")) {
                    if (body != null)
                        requestBuilder.post(RequestBody.create(MediaType.parse("application/ipp"), body.toByteArray()));
                    requestBuilder.header("Content-Type", "application/ipp");
                    requestBuilder.header("User-Agent", "CUPS/1.7.0");
                    requestBuilder.header("Connection", "Keep-Alive");
                    requestBuilder.header("Keep-Alive", "timeout=120");
                    // The given host gets ".local:631" appended, so "scanner" is sent as
                    // "scanner.local:631".
                    requestBuilder.header("Host", hostAddressString + ".local:631");

                    Log.i(TAG, "calling http execute");
                    response = FirebasePerfOkHttpClient.execute(m_HttpClient.newCall(requestBuilder.build()));

                } else if (methodString.equalsIgnoreCase("PUT")) {
                    if(body != null)
                        requestBuilder.put(RequestBody.create(MediaType.parse("application/ipp"), body.toByteArray()));

                    // PUT sends the same IPP bytes but labels them with a form-urlencoded content
                    // type.
                    requestBuilder.header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    response = FirebasePerfOkHttpClient.execute(m_HttpClient.newCall(requestBuilder.build()));
                } else if (methodString.equalsIgnoreCase("GET")) {
                    requestBuilder.get();
                    response = FirebasePerfOkHttpClient.execute(m_HttpClient.newCall(requestBuilder.build()));
                }
            }

            Log.i("Response (" + methodString + ")", response.message());
            ResponseBody responseBody = response.body();

            if (responseBody != null) {
                // The stream is returned unread and the response is not closed here, so reading
                // and closing it is left to the caller.
                responseData  = responseBody.byteStream();
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return responseData;
    }

    /**
     * End the HTTP request. Currently only logs.
     */
    public void CloseRequestConnection ()
    {
        // Only logs; no connection or client is released.
        Log.i(TAG,"Canceling manager");
    }
}
