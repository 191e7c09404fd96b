/*
 * Applies a mapper only to non-null values and passes null straight through without calling the
 * mapper.
 */
package org.calnolin.scan.library.shared.helpers;

import org.calnolin.scan.library.shared.java8.Func1;

public class ObjectHelpers {
    public static <T, R> R nullOrValue(T value, Func1<T, R> mapper){
        if(value == null){
            return null;
        }
        return mapper.call(value);
    }
}
