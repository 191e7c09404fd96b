/*
 * A user-defined page size with a fixed UUID identity and a replaceable PageSize value. Equality
 * and hashing use both fields, while ordering uses only the page size names, lower-cased, so lists
 * sort by name without regard to case.
 */
package org.calnolin.scan.library.storage;

import java.io.Serializable;
import java.util.Objects;
import java.util.UUID;

import org.calnolin.scan.library.shared.models.common.PageSize;

public class CustomPageSize implements Serializable, Comparable
{
    private UUID uuid;
    private PageSize pageSize;

    public CustomPageSize(UUID uuId, PageSize pageSize)
    {
        this.uuid = uuId;
        this.pageSize = pageSize;
    }

    public UUID getUuid()
    {
        return uuid;
    }

    public PageSize getPageSize()
    {
        return pageSize;
    }

    public void setPageSize(PageSize pageSize)
    {
        this.pageSize = pageSize;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        CustomPageSize that = (CustomPageSize)o;

        // uuid must be non-null here, while pageSize may be null on either side; setPageSize
        // changes the hash, so don't mutate an instance held in a hash set or used as a map key.
        return uuid.equals(that.uuid) && Objects.equals(pageSize, that.pageSize);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(uuid, pageSize);
    }


    @Override
    public String toString()
    {
        return pageSize.toString();
    }

    /**
     * Raw Comparable: o must be a CustomPageSize and both page sizes need non-null names. "A4" and
     * "a4" compare as 0 even when equals is false.
     */
    @Override
    public int compareTo(Object o)
    {
        CustomPageSize that = (CustomPageSize)o;
        String name1 = this.pageSize.getName().toLowerCase();
        String name2 = that.pageSize.getName().toLowerCase();
        return name1.compareTo(name2);
    }
}
