/*
 * Tells the task's owner that conversion finished or was cancelled.
 */
package org.calnolin.scan.library.escl;

interface ConvertImageToPDFCallback {

    void onConvertFinished();

    void onConvertCanceled();
}
