package org.calnolin.scan.application.activities;

import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import org.calnolin.scan.application.helpers.readtxtfile.ReadTXTFileDFExecutors;
import org.calnolin.scan.library.shared.java8.Action1;

/**
 * Shows a saved text document (CONTENT_TXT_FILE = its document URI string) when no outside app
 * opens it. It returns result 5 to the saved files list.
 */
public class ReadTXTFileDFActivity extends ReadTXTFileActivity {

    @Override
    protected void read(String document, Action1<String> shown) {
        new ReadTXTFileDFExecutors(this).setFinishedCallback(shown)
                .execute(DocumentFile.fromSingleUri(this, Uri.parse(document)));
    }
}
