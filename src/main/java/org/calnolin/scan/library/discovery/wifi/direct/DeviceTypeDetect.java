package org.calnolin.scan.library.discovery.wifi.direct;

import java.util.HashMap;
import java.util.regex.Pattern;

public class DeviceTypeDetect {
    //Intended to cover all scanner/printer types.
    private static final Pattern WIFI_DIRECT_TYPE_PATTERN_FILTER = Pattern
			.compile("^(^3-.+-[1245])|(0003.+000[1245])$");

    /**
     * The table is public, static and mutable. Lookups are exact and case-sensitive.
     */
    static public HashMap<String, String> hashDevTypes = new HashMap<String, String>();
    static {
		hashDevTypes.put("0003000000000000", "Printer::");
		hashDevTypes.put("00030050F2040001", "Printer::Scanner::MFP");
		hashDevTypes.put("00030050F2040002", "Printer::Scanner");
		hashDevTypes.put("00030050F2040004", "Printer::Copier");
		hashDevTypes.put("00030050F2040005", "Printer::Multifunction");
		hashDevTypes.put("0003000000000000", "Printer::");
	}
	
	/** 
	 * Detects if this deviceType is for a Printer. 
	 * @param deviceType - the deviceType string for a found device.
	**/
	public static boolean isPrinter(final String deviceType) {
		return hashDevTypes.containsKey(deviceType);
	}
	
	/** 
	 * Detects if this deviceType is for a Scanner. 
	 * @param deviceType - the deviceType string for a found device.
	**/
	public static boolean isScanner(final String deviceType) {
		return hashDevTypes.containsKey(deviceType) && hashDevTypes.get(deviceType).contains("Scanner");
	}
	
	/** 
	 * Detects if this deviceType belongs to a Printer or a Scanner. 
	 * @param deviceType - the deviceType string for a found device.
	 * ExtraInput: NullPointerException (NPE) will be thrown if deviceType is null.
	**/
	public static boolean isPrinterOrScanner(final String deviceType) {
        // The pattern is tried first and the table only afterwards. For example,
        // "00030050F2040003" fails the pattern, is not a key, and gives false.
        if (WIFI_DIRECT_TYPE_PATTERN_FILTER.matcher(deviceType).matches()) {
            return true;
        }

		return (isPrinter(deviceType) || isScanner(deviceType));
	}
}
