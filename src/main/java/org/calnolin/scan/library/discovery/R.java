package org.calnolin.scan.library.discovery;

public final class R {
    private R() {
    }
}
