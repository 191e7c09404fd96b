/*
 * Keeps plain Credentials per scanner id in a static map, so every caller shares them for as long
 * as the class stays loaded.
 */
package org.calnolin.scan.library.storage.database;

import java.util.HashMap;
import java.util.Map;

import org.calnolin.scan.library.shared.models.Credentials;

public final class CredentialsMemory {

  /**
   * Adding for an existing id replaces the earlier entry, and get returns null for ids never
   * added.
   */
  private static Map<String, Credentials> mCredentials = new HashMap<>();

  public static void add(String scannerId, Credentials credentials) {
    mCredentials.put(scannerId, credentials);
  }

  public static void add(String scannerId, Boolean userAcceptedSecurityRisk, String userName, String password) {
    mCredentials.put(scannerId, new Credentials(scannerId, userAcceptedSecurityRisk, userName, password));
  }

  public static Credentials get(String scannerId) {
    return mCredentials.get(scannerId);
  }
}
