/*
 * Runs on a worker thread to encrypt a scanner's login. The user name and password each get their
 * own key from SecretKeyGenerator and are encrypted with it. Each result is bundled as ciphertext,
 * Base64 key and IV in an EncryptedCredential. The two entries, the scanner id and the
 * accepted-security-risk flag form one AuthenticationCredentials for ScannerStorage. The storage
 * call's boolean goes unchanged to the optional callback on the UI thread.
 * FindAuthenticationCredentialsAsyncTask reads the same three parts per field to decrypt.
 */
package org.calnolin.scan.application.helpers.authentication;

import android.os.AsyncTask;

import org.calnolin.scan.library.shared.helpers.encryption.EncryptionHelper;
import org.calnolin.scan.library.shared.helpers.encryption.EncryptionResult;
import org.calnolin.scan.library.shared.helpers.encryption.SecretKeyGenerator;
import org.calnolin.scan.library.shared.java8.Action1;
import org.calnolin.scan.library.shared.models.Credentials;
import org.calnolin.scan.library.shared.models.EncryptedCredential;
import org.calnolin.scan.library.storage.AuthenticationCredentials;
import org.calnolin.scan.library.storage.ScannerStorage;

/**
 * Encrypts a scanner's user name and password and stores them. Reports true when the save
 * succeeded.
 */
public class SaveAuthenticationCredentialsAsyncTask extends AsyncTask<Credentials, Void, Boolean> {
    
    private final ScannerStorage scannerStorage;
    
    private Action1<Boolean> finishAction;
    
    public SaveAuthenticationCredentialsAsyncTask(ScannerStorage scannerStorage) {
        this.scannerStorage = scannerStorage;
    }
    
    public SaveAuthenticationCredentialsAsyncTask setFinishedCallback(Action1<Boolean> action) {
        finishAction = action;
        return this;
    }
    
    @Override
    protected Boolean doInBackground(final Credentials... params) {
        
        // Left null when any step in the try block throws; the save call below is reached either
        // way.
        AuthenticationCredentials credentials = null;
        try {

            // Only the first Credentials passed to execute is encrypted. Each field gets a
            // separate key stored beside its ciphertext, so either field can be decrypted on its
            // own.
            SecretKeyGenerator userNameGenerator = new SecretKeyGenerator(params[0].getUserName());
            EncryptionResult userNameResult = EncryptionHelper.encrypt(params[0].getUserName(), userNameGenerator.getKey());

            SecretKeyGenerator passwordGenerator = new SecretKeyGenerator(params[0].getPassword());
            EncryptionResult passwordResult = EncryptionHelper.encrypt(params[0].getPassword(), passwordGenerator.getKey());

            // EncryptedCredential takes data, key, IV in that order. The reader fetches them back
            // through getBase64Data, getBase64SecretKey and getBase64Iv.
            credentials = new AuthenticationCredentials(
                    params[0].getScannerId(), params[0].getUserAcceptedSecurityRisk(),
                    new EncryptedCredential(userNameResult.getBase64EncryptedData(), userNameGenerator.getBase64Key(), userNameResult.getBase64IvParameterSpec()),
                    new EncryptedCredential(passwordResult.getBase64EncryptedData(), passwordGenerator.getBase64Key(), passwordResult.getBase64IvParameterSpec()));
            
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An entry that already exists for this scanner is replaced.
        return scannerStorage.saveAuthenticationCredentials(credentials);
        
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
        
        // Without a callback the save result is not reported anywhere.
        if(finishAction != null) {
            finishAction.call(result);
        }
    }
}
