/*
 * Function mapping one argument of type T to a result R.
 */
package org.calnolin.scan.library.shared.java8;

public interface Func1<T, R> {
    R call(T arg);
}
