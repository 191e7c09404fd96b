/*
 * Short constants for IPP operation ids, the two-byte operation field stored in
 * IPPRequest.Operation and IPPResponse.Operation. Every value is below 0x8000, so each one is
 * positive as a Java short. The declarations are not in numeric order, so code that maps an id to
 * a name must compare values and not rely on position.
 */
package org.calnolin.scan.library.ipp.datatypes;

/**
 * IPP operation ids.
 */
public class IPPOperation {

    /**
     * Ids 2 to 14 cover job submission and job control; e.g. GetPrinterAttributes is 0x000B, which
     * is 11 in decimal.
     */
    public static final short           PrintJob                    = 0x0002;
    public static final short           PrintUri                    = 0x0003;
    public static final short           ValidateJob                 = 0x0004;
    public static final short           CreateJob                   = 0x0005;
    public static final short           SendDocument                = 0x0006;
    public static final short           SendUri                     = 0x0007;
    public static final short           CancelJob                   = 0x0008;
    public static final short           GetJobAttributes            = 0x0009;
    public static final short           GetJobs                     = 0x000A;
    public static final short           GetPrinterAttributes        = 0x000B;
    public static final short           HoldJob                     = 0x000C;
    public static final short           ReleaseJob                  = 0x000D;
    public static final short           RestartJob                  = 0x000E;
    /**
     * Ids 0x0010 to 0x0014 act on the printer as a whole or set printer and job attributes.
     */
    public static final short           PausePrinter                = 0x0010;
    public static final short           ResumePrinter               = 0x0011;
    public static final short           PurgeJobs                   = 0x0012;
    public static final short           SetPrinterAttributes        = 0x0013;
    public static final short           SetJobAttributes            = 0x0014;
    public static final short           EnablePrinter               = 0x0022;
    public static final short           DisablePrinter              = 0x0023;
    public static final short           PausePrinterAfterCurrentJob = 0x0024;
    public static final short           HoldNewJobs                 = 0x0025;
    public static final short           ReleaseHeldNewJobs          = 0x0026;
    public static final short           CancelJobs                  = 0x0038;
    public static final short           CancelMyJobs                = 0x0039;
    public static final short           CloseJob                    = 0x003B;
    public static final short           IdentifyPrinter             = 0x003C;
    public static final short           ValidateDocument            = 0x003D;
    /**
     * Here the order breaks: 0x002A, 0x002B and 0x0029 follow 0x003D, and 0x0030 comes before
     * 0x002D.
     */
    public static final short           ShutdownPrinter             = 0x002A;
    public static final short           StartupPrinter              = 0x002B;
    public static final short           RestartPrinter              = 0x0029;
    public static final short           PromoteJob                  = 0x0030;
    public static final short           CancelCurrentJob            = 0x002D;
    public static final short           SuspendCurrentJob           = 0x002E;
    public static final short           ResumeJob                   = 0x002F;
    public static final short           GetDocumentAttributes       = 0x0034;
    public static final short           GetDocuments                = 0x0035;
    public static final short           SetDocumentAttributes       = 0x0037;
    public static final short           ResubmitJob                 = 0x003A;

    /**
     * GetNextDocumentImages is the largest id in this class, 0x004A or 74 in decimal.
     */
    public static final short           GetNextDocumentImages       = 0x004A;

}
