/*
 * Retrofit converter that serialises an IPPRequest into a complete in-memory byte array and wraps
 * it as an application/ipp request body.
 */
package org.calnolin.scan.library.ipp.converters;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.calnolin.scan.library.ipp.coreIPP.IPPRequestBuilder;
import org.calnolin.scan.library.ipp.datatypes.IPPRequest;

import retrofit2.Converter;

final class IppRequestBodyConverter implements Converter<IPPRequest, RequestBody> {
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/ipp");

    private final IPPRequestBuilder mIppBuilder = new IPPRequestBuilder();

    public IppRequestBodyConverter() {
    }

    @Override
    public RequestBody convert(IPPRequest request) throws IOException {
        final ByteArrayOutputStream content = new ByteArrayOutputStream();
        // The builder writes the whole encoded request into the buffer first, so the body is
        // created from its finished bytes with a known length.
        mIppBuilder.buildResquest(request, content);
        return RequestBody.create(MEDIA_TYPE, content.toByteArray());
    }
}
