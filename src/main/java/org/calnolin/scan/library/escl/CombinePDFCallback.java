/*
 * Reports whether combining PDFs produced a saved file or failed.
 */
package org.calnolin.scan.library.escl;

import java.io.File;

public interface CombinePDFCallback {

    void onCombineFinished(File resultFile);

    void onCombineFailed();
}
