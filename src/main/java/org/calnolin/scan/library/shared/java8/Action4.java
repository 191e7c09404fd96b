/*
 * Callback taking four typed arguments, in order, and returning nothing.
 */
package org.calnolin.scan.library.shared.java8;

public interface Action4<T1, T2, T3, T4> {
    void call(final T1 arg1, final T2 arg2, final T3 arg3, final T4 arg4);
}
