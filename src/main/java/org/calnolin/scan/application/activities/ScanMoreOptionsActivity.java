package org.calnolin.scan.application.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import org.calnolin.scan.application.R;
import org.calnolin.scan.application.fragments.ScanMoreOptionsFragment;
import org.calnolin.scan.application.helpers.Constants;
import org.calnolin.scan.library.shared.models.ScanSettings;

/**
 * Hosts ScanMoreOptionsFragment for the settings and scan mode the detail screen passes.
 */
public class ScanMoreOptionsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.more_options);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            ScanSettings scanSettings = (ScanSettings) getIntent().getSerializableExtra("org.calnolin.scan.application.SCAN_SETTINGS");
            int scanMode = getIntent().getIntExtra("org.calnolin.scan.application.SCAN_MODE", Constants.SCAN_MODE_NORMAL);
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, ScanMoreOptionsFragment.newInstance(scanSettings, scanMode))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
