/*
 * Short constants for IPP status codes whose high byte gives the class: 0x00 for success, 0x04 for
 * client error and 0x05 for server error. Shifting a code right by 8 therefore gives its class;
 * e.g. 0x040A >> 8 is 4, a client error. Every value is below 0x8000, so each one is positive as a
 * short.
 */
package org.calnolin.scan.library.ipp.datatypes;

public class IPPStatusCodes {

    /**
     * OK is 0, the value the int statusCode fields of IPPRequest and IPPResponse hold until they
     * are assigned.
     */
    public static final short                   OK                  = 0x0000;
    public static final short                   OK_IgnoredSubAttributes = 0x0001;
    public static final short                   OK_ConfictingAttributes = 0x0002;
    /**
     * The client-error codes declared here span 0x0400 to 0x040B, which is 1024 to 1035 in
     * decimal.
     */
    public static final short                   ClientErrorBadRequest   = 0x0400;
    public static final short                   ClientErrorForbidden    = 0x0401;
    public static final short                   ClientErrorNotAuthenticated = 0x0402;
    public static final short                   ClientErrorNotAuthorized    = 0x0403;
    public static final short                   ClientErrorNotPosssible = 0x0404;
    public static final short                   ClientErrorTimeout      = 0x0405;
    public static final short                   ClientErrorNotFound     = 0x0406;
    public static final short                   ClientErrorGone         = 0x0407;
    public static final short                   ClientErrorReqEntityTooLarge = 0x0408;
    public static final short                   ClientErrorDocumentFormatNotSupported = 0x040A;
    public static final short                   ClientErrorAttrValuesNotSupported = 0x040B;
    /**
     * The server-error codes declared here span 0x0500 to 0x0509, which is 1280 to 1289 in
     * decimal.
     */
    public static final short                   ServerErrorInternalError = 0x0500;
    public static final short                   ServerErrorOperationNotSupported = 0x0501;
    public static final short                   ServerErrorServiceUnavailable = 0x0502;
    public static final short                   ServerErrorVersionNotSupported = 0x0503;
    public static final short                   ServerErrorDeviceError = 0x0504;
    public static final short                   ServerErrorTemporaryError = 0x0505;
    public static final short                   ServerErrorNotAcceptingJobs = 0x0506;
    public static final short                   ServerErrorBusy = 0x0507;
    public static final short                   ServerErrorJobCanceled = 0x0508;
    public static final short                   ServerErrorMultipleDocumentJobsNotSupported = 0x0509;

}
