/*
 * Pairs a horizontal and a vertical position to record where pages from the feeder are aligned;
 * both start null and are only stored and read back, with no check that either is present.
 */
package org.calnolin.scan.library.shared.models.ScannerInformation;

import org.calnolin.scan.library.shared.models.ScannerInformation.values.XImagePosition;
import org.calnolin.scan.library.shared.models.ScannerInformation.values.YImagePosition;

public class AdfJustification {
    private XImagePosition XPosition;
    private YImagePosition YPosition;

    public XImagePosition getXPosition() {
        return XPosition;
    }

    public void setXPosition(XImagePosition XPosition) {
        this.XPosition = XPosition;
    }

    public YImagePosition getYPosition() {
        return YPosition;
    }

    public void setYPosition(YImagePosition YPosition) {
        this.YPosition = YPosition;
    }
}
