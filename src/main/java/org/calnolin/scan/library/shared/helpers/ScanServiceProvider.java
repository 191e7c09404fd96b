/*
 * Picks the ScanService implementation from the service type. IPP types get an IPPService built
 * from the scanner's connection setting for that type. Every other type gets an ESCLService that
 * also receives the timeouts and credentials.
 */
package org.calnolin.scan.library.shared.helpers;

import org.calnolin.scan.library.escl.ESCLService;
import org.calnolin.scan.library.ipp.IPPService;
import org.calnolin.scan.library.shared.ScanService;
import org.calnolin.scan.library.shared.models.Credentials;
import org.calnolin.scan.library.shared.models.scanner.Scanner;
import org.calnolin.scan.library.shared.support.ServiceType;

public class ScanServiceProvider {
    public static ScanService createService(final Scanner scanner, final ServiceType serviceType, final Credentials credentials){
        return createService(scanner, serviceType, null, credentials);
    }

    public static ScanService createService(final Scanner scanner, final ServiceType serviceType, final CommunicationTimeouts timeouts){
        return createService(scanner, serviceType, timeouts, null);
    }

    /**
     * The shorter overloads pass null for whichever of timeouts or credentials they omit, and the
     * IPP branch ignores both.
     */
    public static ScanService createService(final Scanner scanner, final ServiceType serviceType, final CommunicationTimeouts timeouts, final Credentials credentials){
        if(serviceType.isIpp()){
            return new IPPService(scanner.getConnectionSetting(serviceType));
        }
        return new ESCLService(scanner, serviceType, timeouts, credentials);
    }
}
