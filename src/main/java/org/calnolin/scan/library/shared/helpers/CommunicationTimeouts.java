/*
 * Holds connect, read and write timeouts in a chainable builder, with a shared DEFAULT instance
 * that is locked once the static initializer has filled it. New instances start from DEFAULT's
 * three values, and each setter replaces one value and returns this. equals and hashCode compare
 * the three values, so instances match by content.
 */
package org.calnolin.scan.library.shared.helpers;

import java.util.concurrent.TimeUnit;

public class CommunicationTimeouts{

    private static final int CONNECT_TIMEOUT_SECONDS = 5;
    /**
     * A zero read timeout; OkHttp, which consumes these values, treats zero as no timeout.
     */
    private static final int READ_TIMEOUT_SECONDS = 0;
    private static final long WRITE_TIMEOUT_MINUTES = 5;
    public static final CommunicationTimeouts DEFAULT;

    static{
        // While DEFAULT is being built, the constructor still sees DEFAULT as null and leaves all
        // three timeouts null, so the setters below must fill them before immutable is set.
        DEFAULT = new CommunicationTimeouts();
        DEFAULT.setConnectionTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        DEFAULT.setReadTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        DEFAULT.setWriteTimeout(WRITE_TIMEOUT_MINUTES, TimeUnit.MINUTES);
        // From here on every setter on DEFAULT throws IllegalStateException, so callers must
        // create their own instance and change that one.
        DEFAULT.immutable = true;
    }

    private Timeout connectionTimeout;
    private Timeout readTimeout;
    private Timeout writeTimeout;

    private boolean immutable;

    public CommunicationTimeouts(){
        // Shares DEFAULT's Timeout references, but setters replace the reference instead of
        // mutating it, so changing this instance never alters DEFAULT.
        if(DEFAULT != null){
            this.connectionTimeout = DEFAULT.getConnectionTimeout();
            this.readTimeout = DEFAULT.getReadTimeout();
            this.writeTimeout = DEFAULT.getWriteTimeout();
        }
    }

    public CommunicationTimeouts setConnectionTimeout(long time, TimeUnit timeUnit){
        if(this.immutable){
                throw new IllegalStateException("Can not change default");
        }
        this.connectionTimeout = new Timeout(time, timeUnit);
        return this;
    }

    public CommunicationTimeouts setReadTimeout(long time, TimeUnit timeUnit){
        if(this.immutable){
            throw new IllegalStateException("Can not change default");
        }
        this.readTimeout = new Timeout(time, timeUnit);
        return this;
    }

    public CommunicationTimeouts setWriteTimeout(long time, TimeUnit timeUnit){
        if(this.immutable){
            throw new IllegalStateException("Can not change default");
        }
        this.writeTimeout = new Timeout(time, timeUnit);
        return this;
    }


    public Timeout getConnectionTimeout(){
        return connectionTimeout;
    }

    public Timeout getReadTimeout(){
        return readTimeout;
    }

    public Timeout getWriteTimeout(){
        return writeTimeout;
    }

    @Override
    public boolean equals(Object o){
        if(this == o){
            return true;
        }
        if(o == null || getClass() != o.getClass()){
            return false;
        }

        CommunicationTimeouts that = (CommunicationTimeouts) o;

        if(connectionTimeout != null ? !connectionTimeout.equals(that.connectionTimeout) : that.connectionTimeout != null){
            return false;
        }
        if(readTimeout != null ? !readTimeout.equals(that.readTimeout) : that.readTimeout != null){
            return false;
        }
        return writeTimeout != null ? writeTimeout.equals(that.writeTimeout) : that.writeTimeout == null;
    }

    @Override
    public int hashCode(){
        // Uses the usual 31-multiplier combination with 0 for a null timeout, which matches equals
        // treating two nulls as equal.
        int result = connectionTimeout != null ? connectionTimeout.hashCode() : 0;
        result = 31 * result + (readTimeout != null ? readTimeout.hashCode() : 0);
        result = 31 * result + (writeTimeout != null ? writeTimeout.hashCode() : 0);
        return result;
    }
}
