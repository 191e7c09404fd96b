package org.calnolin.scan.library;

public final class R {
    private R() {
    }
}
