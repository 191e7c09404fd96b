/*
 * Supplies no operation attributes beyond the charset and language the request builder writes
 * itself.
 */
package org.calnolin.scan.library.ipp.coreIPP;

import java.io.OutputStream;

public class IPPEmptyAttributesBuilder extends IPPAttributesBuilderBase
{
    @Override
    public void WriteOperationAttributes(OutputStream os)
    {
    }
}
