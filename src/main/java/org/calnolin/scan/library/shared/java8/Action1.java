/*
 * Callback taking one argument of type T and returning nothing.
 */
package org.calnolin.scan.library.shared.java8;

public interface Action1<T> {
    void call(final T arg);
}
