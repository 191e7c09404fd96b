/*
 * Callback with no arguments and no result, invoked through call().
 */
package org.calnolin.scan.library.shared.java8;

public interface Action0 {
    void call();
}
