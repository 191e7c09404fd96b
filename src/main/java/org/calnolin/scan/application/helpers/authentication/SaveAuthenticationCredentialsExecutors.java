/*
 * Encrypts a scanner's user name and password on a background thread, stores them, and reports the
 * result of the save to a Boolean callback on the main thread. Each field gets its own
 * SecretKeyGenerator, built from that field's plain value. The ciphertext, Base64 key and IV are
 * kept together in an EncryptedCredential, and FindAuthenticationCredentialsExecutors reads that
 * same triple back to decrypt. execute runs doInBackground on a single-thread executor, then posts
 * onPostExecute to the main looper.
 */
package org.calnolin.scan.application.helpers.authentication;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.calnolin.scan.library.shared.helpers.encryption.EncryptionHelper;
import org.calnolin.scan.library.shared.helpers.encryption.EncryptionResult;
import org.calnolin.scan.library.shared.helpers.encryption.SecretKeyGenerator;
import org.calnolin.scan.library.shared.java8.Action1;
import org.calnolin.scan.library.shared.models.Credentials;
import org.calnolin.scan.library.shared.models.EncryptedCredential;
import org.calnolin.scan.library.storage.ScannerStorage;

public class SaveAuthenticationCredentialsExecutors {
    private final ScannerStorage mScannerStorage;
    /**
     * Optional; when it is null the outcome is not reported.
     */
    private Action1<Boolean> mFinishAction;

    public SaveAuthenticationCredentialsExecutors(ScannerStorage scannerStorage) {
        mScannerStorage = scannerStorage;
    }

    public SaveAuthenticationCredentialsExecutors setFinishedCallback(Action1<Boolean> finishAction) {
        mFinishAction = finishAction;
        return this;
    }

    /**
     * Only the first Credentials argument is used.
     */
    protected Boolean doInBackground(Credentials... authenticationCredentials) {
        // Starts as false, so the result stays false unless storage reports a successful save.
        Boolean success = false;

        org.calnolin.scan.library.storage.AuthenticationCredentials credentials = null;
        try {
            SecretKeyGenerator secretKeyGenerator = new SecretKeyGenerator(authenticationCredentials[0].getUserName());
            EncryptionResult result = EncryptionHelper.encrypt(authenticationCredentials[0].getUserName(), secretKeyGenerator.getKey());
            // The key and IV are stored next to the ciphertext because decryption needs all three.
            EncryptedCredential encryptedCredential = new EncryptedCredential(result.getBase64EncryptedData(), secretKeyGenerator.getBase64Key(), result.getBase64IvParameterSpec());

            // A new generator is made for the password so that it is not encrypted with the user
            // name's key.
            secretKeyGenerator = new SecretKeyGenerator(authenticationCredentials[0].getPassword());
            result = EncryptionHelper.encrypt(authenticationCredentials[0].getPassword(), secretKeyGenerator.getKey());
            EncryptedCredential encryptedPassword = new EncryptedCredential(result.getBase64EncryptedData(), secretKeyGenerator.getBase64Key(), result.getBase64IvParameterSpec());

            // Reached only when both encryptions complete without throwing; otherwise credentials
            // keeps its initial null.
            credentials = new org.calnolin.scan.library.storage.AuthenticationCredentials(
                    authenticationCredentials[0].getScannerId(),
                    authenticationCredentials[0].getUserAcceptedSecurityRisk(),
                    encryptedCredential,
                    encryptedPassword);


        } catch (Exception e) {
            // Exceptions are logged and nothing more.
            e.printStackTrace();
        }

        // An entry that already exists for this scanner is replaced. The result of the save decides
        // the outcome.
        if (mScannerStorage.saveAuthenticationCredentials(credentials)) {
            success = true;
        }

        return success;
    }

    /**
     * Runs on the main thread; result is true only when saveAuthenticationCredentials returned
     * true.
     */
    protected void onPostExecute(Boolean result) {
        if (mFinishAction != null) {
            mFinishAction.call(result);
        }
    }

    // Simulate AsyncTask
    public void execute(final Credentials... params) {
        // Each call creates its own executor, so separate saves can run at the same time.
        final ExecutorService executorService = Executors.newSingleThreadExecutor();
        final Handler handler = new Handler(Looper.getMainLooper());

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                final Boolean result = doInBackground(params);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        // The executor accepts no more tasks after this, and its thread stops once the save has
        // run.
        executorService.shutdown();
    }
}
