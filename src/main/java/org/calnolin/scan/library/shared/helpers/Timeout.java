/*
 * An immutable pair of amount and unit, usable as a value or as a map key. Equality compares the
 * raw amount and the unit, so 1 SECONDS and 1000 MILLISECONDS are not equal.
 */
package org.calnolin.scan.library.shared.helpers;

import java.util.concurrent.TimeUnit;

/**
 * One timeout: an amount and its unit. Compared by value.
 */
public class Timeout{

    private final long timeout;
    private final TimeUnit timeUnit;

    public Timeout(long timeout, TimeUnit timeUnit){
        this.timeout = timeout;
        this.timeUnit = timeUnit;
    }

    public long getTimeout(){
        return timeout;
    }

    public TimeUnit getTimeUnit(){
        return timeUnit;
    }

    @Override
    public boolean equals(Object o){
        if(this == o){
            return true;
        }
        if(o == null || getClass() != o.getClass()){
            return false;
        }

        Timeout that = (Timeout) o;

        return timeout == that.timeout && timeUnit == that.timeUnit;
    }

    @Override
    public int hashCode(){
        // Folds the long's high 32 bits into the low ones, as Long.hashCode does, then mixes in
        // the unit with the usual multiplier of 31.
        int result = (int) (timeout ^ (timeout >>> 32));
        result = 31 * result + (timeUnit != null ? timeUnit.hashCode() : 0);
        return result;
    }
}
