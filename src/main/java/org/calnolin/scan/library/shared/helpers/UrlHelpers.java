/*
 * Turns a scanner address string into an HttpUrl, defaulting to https. A string OkHttp can parse
 * is returned directly. Otherwise the scheme, port and path are cut out by hand, the remaining
 * host must be an IP literal, and the URL is rebuilt from those parts; if that fails, null is
 * returned.
 */
package org.calnolin.scan.library.shared.helpers;

import com.google.common.net.InetAddresses;

import java.net.Inet6Address;
import java.net.InetAddress;

import okhttp3.HttpUrl;

public class UrlHelpers {
    public static HttpUrl parse(String uriString){
        final boolean startsWithHttps = uriString.startsWith("https");
        final boolean startsWithHttp = uriString.startsWith("http");

        HttpUrl httpUrl = HttpUrl.parse(uriString);

        if(httpUrl != null){
            if(!startsWithHttp){
                httpUrl = httpUrl.newBuilder().scheme("https").build();
            }
            return httpUrl;
        }

        final String url = uriString.replace("https://", "").replace("http://", "");

        // Detect port separator
        String portSeparator = "";
        // Bracketed IPv6 with a port uses "]:". A plain colon counts as a port separator only when
        // the text contains a dot, so a bare IPv6 address is not split at its colons.
        if(uriString.contains("]:")){
            portSeparator = "]:";
        } else if (uriString.contains(".")){
            portSeparator = ":";

        }

        int port = -1;
        if(!portSeparator.isEmpty()){
            final int colonPosition = url.indexOf(portSeparator);
            if (colonPosition != -1) {
                try {
                    int portEnd = url.contains("/") ? url.indexOf("/") : url.length();
                    final String portString = url.substring(colonPosition + portSeparator.length(), portEnd);
                    port = Integer.parseInt(portString);
                } catch (Exception ignored) {
                }
            }
        }

        String path = "";
        if(url.contains("/")){
            path = url.substring(url.indexOf("/"));
        }
        String hostPart = url;
        if(!path.isEmpty()){
            hostPart = hostPart.replace(path, "");
        }
        //  Remove port
        if (port > 0) {
            String portSuffix;
            if(hostPart.contains("]")){
                portSuffix = "]:" + port;
            } else{
                portSuffix = ":" + port;
            }
            hostPart = hostPart.replace(portSuffix, "");
        }
        hostPart = hostPart.replace("]", "").replace("[", "");
        try {
            InetAddress inetAddress = InetAddresses.forString(hostPart);

            HttpUrl.Builder httpBuilder = new HttpUrl.Builder()
                    .scheme(startsWithHttp && !startsWithHttps ? "http" : "https")
                    .host(inetAddress instanceof Inet6Address ? ("[" + hostPart.toUpperCase() + "]") : hostPart)
                    .addPathSegments(!path.isEmpty() ? path.substring(1) : path);
            if(port > 0){
                httpBuilder = httpBuilder.port(port);
            }
            httpUrl = httpBuilder.build();
        } catch (Exception e) {
            httpUrl = null;
        }

        return httpUrl;
    }
}
