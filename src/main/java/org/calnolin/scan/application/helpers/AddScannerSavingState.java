package org.calnolin.scan.application.helpers;

/**
 * Outcome of saving a scanner; a duplicate id and a duplicate ip are reported as separate states.
 */
public enum AddScannerSavingState {

    /*
    * Scanner successfully saved
    * */
    Success,

    /*
    * Scanner with same id already exists
    * */
    DoesExistId,

    /*
     * Scanner with same ip already exists
     * */
    DoesExistIp,

    /*
     * Any other error
     * */
    Failed
}
