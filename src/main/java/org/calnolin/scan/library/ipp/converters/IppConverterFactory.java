/*
 * Gives Retrofit converters for the exact IPP types only: IPPRequest bodies going out, and
 * IPPScannerInformation and IPPScanJobInformation responses coming in. Returning null for any
 * other type lets Retrofit try its other converters, so ResponseBody results pass through
 * untouched.
 */
package org.calnolin.scan.library.ipp.converters;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.calnolin.scan.library.ipp.datatypes.IPPRequest;
import org.calnolin.scan.library.ipp.datatypes.IPPScanJobInformation;
import org.calnolin.scan.library.ipp.datatypes.IPPScannerInformation;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Hands the package-private IPP body converters to Retrofit.
 */
public final class IppConverterFactory extends Converter.Factory {

    public static IppConverterFactory create() {
        return new IppConverterFactory();
    }

    private IppConverterFactory() {
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Compared by identity on the Type, so a subclass or a parameterized type gets no
        // converter here.
        if (type == IPPScannerInformation.class) {
            return IPPResponseBodyConverters.IPPScannerInformationBodyConverter.INSTANCE;
        }
        if (type == IPPScanJobInformation.class) {
            return IPPResponseBodyConverters.IPPScanJobInformationBodyConverter.INSTANCE;
        }
        return null;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        if (type == IPPRequest.class) {
            // A new request converter is made for each lookup, while the response converters are
            // shared singletons.
            return new IppRequestBodyConverter();
        }
        return null;
    }
}
