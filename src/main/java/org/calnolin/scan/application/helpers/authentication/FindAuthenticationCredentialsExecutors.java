/*
 * Looks up the saved login for one scanner off the main thread and hands it to a callback on the
 * main thread. execute runs doInBackground on a new single-thread executor, then posts
 * onPostExecute through a Handler on the main looper, in the way AsyncTask does. doInBackground
 * checks the CredentialsMemory cache first. Only on a miss does it read the stored entry and
 * decrypt the user name and password, each with its own stored key and IV. The callback receives
 * null when nothing is cached or stored, or when decryption throws.
 */
package org.calnolin.scan.application.helpers.authentication;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.calnolin.scan.library.shared.helpers.encryption.EncryptionHelper;
import org.calnolin.scan.library.shared.helpers.encryption.SecretKeyGenerator;
import org.calnolin.scan.library.shared.java8.Action1;
import org.calnolin.scan.library.shared.models.Credentials;
import org.calnolin.scan.library.storage.ScannerStorage;
import org.calnolin.scan.library.storage.database.CredentialsMemory;

public class FindAuthenticationCredentialsExecutors {
    private final ScannerStorage mScannerStorage;
    /**
     * Optional; when it is null the result is dropped.
     */
    private Action1<Credentials> mOnAuthenticationCredentialsFound;

    public FindAuthenticationCredentialsExecutors(ScannerStorage scannerStorage) {
        mScannerStorage = scannerStorage;
    }

    /**
     * Returns this so the callback can be chained onto the constructor before execute is called.
     */
    public FindAuthenticationCredentialsExecutors setFinishedCallback(Action1<Credentials> onAuthenticationCredentialsFound) {
        mOnAuthenticationCredentialsFound = onAuthenticationCredentialsFound;
        return this;
    }

    protected Credentials doInBackground(String... strings) {
        // Only the first argument is read; any further ones are ignored.
        final String scannerId = strings[0];
        Credentials authenticationCredentials = CredentialsMemory.get(scannerId);

        // A cache hit skips both the storage read and decryption.
        if (authenticationCredentials != null) return authenticationCredentials;

        try {

            org.calnolin.scan.library.storage.AuthenticationCredentials storedCredentials;
            storedCredentials = mScannerStorage.findAuthenticationCredentials(scannerId);

            if (storedCredentials != null) {
                // The key is rebuilt from the Base64 key stored with this field, so the user name
                // and password are decrypted with separate keys and IVs.
                SecretKeyGenerator secretKeyGenerator = new SecretKeyGenerator(storedCredentials.getUserName().getBase64SecretKey(), true);
                String decryptedUserName = EncryptionHelper.decrypt(
                        storedCredentials.getUserName().getBase64Data(),
                        secretKeyGenerator.getKey(),
                        storedCredentials.getUserName().getBase64Iv());

                secretKeyGenerator = new SecretKeyGenerator(storedCredentials.getPassword().getBase64SecretKey(), true);
                String decryptedPassword = EncryptionHelper.decrypt(
                        storedCredentials.getPassword().getBase64Data(),
                        secretKeyGenerator.getKey(),
                        storedCredentials.getPassword().getBase64Iv());

                // Credentials are built only after both fields decrypt, so an exception in either
                // leaves authenticationCredentials null.
                authenticationCredentials = new Credentials(scannerId, storedCredentials.getUserAcceptedSecurityRisk(),
                        decryptedUserName, decryptedPassword);

            }
        } catch (Exception e) {
            // Failures are only logged, and the caller sees them as a null result.
            e.printStackTrace();
        }


        return authenticationCredentials;
    }

    /**
     * Runs on the main thread, because execute posts it through the main-looper Handler.
     */
    protected void onPostExecute(Credentials credentials) {
        if (mOnAuthenticationCredentialsFound != null) {
            mOnAuthenticationCredentialsFound.call(credentials);
        }
    }

    // Simulate AsyncTask
    public void execute(final String... params) {
        // Each call creates its own executor, so two execute calls run side by side rather than
        // one after the other.
        final ExecutorService executorService = Executors.newSingleThreadExecutor();
        final Handler handler = new Handler(Looper.getMainLooper());

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                final Credentials result = doInBackground(params);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        // shutdown lets the task already submitted finish but accepts no new ones, so the worker
        // thread ends after this single job.
        executorService.shutdown();
    }
}
