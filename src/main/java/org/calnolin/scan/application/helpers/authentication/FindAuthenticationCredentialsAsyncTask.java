/*
 * Looks up a scanner's login credentials off the main thread and hands them to a callback on the
 * UI thread. doInBackground first checks the in-memory CredentialsMemory cache by scanner id. On a
 * miss it loads the encrypted record from ScannerStorage and decrypts the user name and password,
 * each with its own key and IV. The callback is set through setFinishedCallback before execute. It
 * receives null when nothing is cached or stored, or when either field fails to decrypt.
 */
package org.calnolin.scan.application.helpers.authentication;

import android.os.AsyncTask;

import org.calnolin.scan.library.shared.helpers.encryption.EncryptionHelper;
import org.calnolin.scan.library.shared.helpers.encryption.SecretKeyGenerator;
import org.calnolin.scan.library.shared.java8.Action1;
import org.calnolin.scan.library.shared.models.Credentials;
import org.calnolin.scan.library.storage.AuthenticationCredentials;
import org.calnolin.scan.library.storage.ScannerStorage;
import org.calnolin.scan.library.storage.database.CredentialsMemory;

public class FindAuthenticationCredentialsAsyncTask extends AsyncTask<String, Void, Credentials> {
    
    private final ScannerStorage scannerStorage;
    
    private Action1<Credentials> onAuthenticationCredentialsFound;

    public FindAuthenticationCredentialsAsyncTask(ScannerStorage scannerStorage) {
        this.scannerStorage = scannerStorage;
    }
    
    /**
     * Returns this so creation, callback and start chain in one expression, e.g. new
     * FindAuthenticationCredentialsAsyncTask(storage).setFinishedCallback(cb).execute(scannerId).
     */
    public FindAuthenticationCredentialsAsyncTask setFinishedCallback(Action1<Credentials> authenticationCredentials) {
        onAuthenticationCredentialsFound = authenticationCredentials;
        return this;
    }
    
    @Override
    protected Credentials doInBackground(String... params) {
        
        // Only the first argument is read, so execute must be given at least one scanner id.
        final String scannerId = params[0];
        
        // A cache hit returns at once and skips both storage and decryption.
        Credentials credentials = CredentialsMemory.get(scannerId);
        if(credentials != null) {
            return credentials;
        }
                
        try {
            
            AuthenticationCredentials storedCredentials = scannerStorage.findAuthenticationCredentials(scannerId);
            if(storedCredentials != null) {
                
                // Decrypt the stored user name and password with their stored keys
                SecretKeyGenerator userNameGenerator = new SecretKeyGenerator(storedCredentials.getUserName().getBase64SecretKey(), true);
                String userName = EncryptionHelper.decrypt(
                        storedCredentials.getUserName().getBase64Data(), userNameGenerator.getKey(), storedCredentials.getUserName().getBase64Iv());
                
                SecretKeyGenerator passwordGenerator = new SecretKeyGenerator(storedCredentials.getPassword().getBase64SecretKey(), true);
                String password = EncryptionHelper.decrypt(
                        storedCredentials.getPassword().getBase64Data(), passwordGenerator.getKey(), storedCredentials.getPassword().getBase64Iv());
                
                // Reached only when both fields decrypted, so a failure on the password leaves
                // credentials null even if the user name succeeded.
                credentials = new Credentials(scannerId, storedCredentials.getUserAcceptedSecurityRisk(), userName, password);
                
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            // Credentials that cannot be decrypted are ignored
        }
        
        return credentials;
    }
    
    @Override
    protected void onPostExecute(Credentials authenticationCredentials) {
        // With no callback set, the looked-up credentials are dropped.
        if(onAuthenticationCredentialsFound!= null)
            onAuthenticationCredentialsFound.call(authenticationCredentials);
    }
    
}
