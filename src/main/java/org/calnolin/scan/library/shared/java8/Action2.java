/*
 * Callback taking two typed arguments, in order, and returning nothing.
 */
package org.calnolin.scan.library.shared.java8;

public interface Action2<T1, T2> {
    void call(final T1 arg1, final T2 arg2);
}
