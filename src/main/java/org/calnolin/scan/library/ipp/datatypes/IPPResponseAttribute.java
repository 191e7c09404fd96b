/*
 * One attribute as a key and a string value; collections nest further attributes in subItems,
 * which stays null until it is assigned.
 */
package org.calnolin.scan.library.ipp.datatypes;

import java.util.List;

public class IPPResponseAttribute {
    public String key = null;
    public String value = null;
    public boolean isCollection = false;
    public boolean is1SetOf = false;
    public boolean isRangeOfInt = false;
    public List<IPPResponseAttribute> subItems = null;
}
