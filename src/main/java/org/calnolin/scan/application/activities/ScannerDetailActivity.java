package org.calnolin.scan.application.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import org.calnolin.scan.application.databinding.ScannerDetailActionbarBinding;
import org.calnolin.scan.application.fragments.ScannerDetailFragment;

/**
 * Hosts ScannerDetailFragment for the scanner chosen in the list. The action bar carries the
 * favourite checkbox, which the fragment shows for non-manual scanners.
 */
public class ScannerDetailActivity extends AppCompatActivity {
    private ScannerDetailFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(ScannerDetailActionbarBinding.inflate(LayoutInflater.from(getSupportActionBar().getThemedContext())).getRoot());

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            mFragment = ScannerDetailFragment.newInstance(
                    intent.getStringExtra("org.calnolin.scan.application.SCANNER_ID"),
                    intent.getBooleanExtra("org.calnolin.scan.application.PICKER_MODE", false),
                    intent.getBooleanExtra("org.calnolin.scan.application.MULTIPLE_ALLOWED", false),
                    intent.getStringArrayExtra("org.calnolin.scan.application.MIME_TYPES"),
                    intent.getStringExtra("org.calnolin.scan.application.SCANNER_NAME"),
                    intent.getBooleanExtra("org.calnolin.scan.application.SCANNER_MANUAL", false),
                    intent.getBooleanExtra("org.calnolin.scan.application.SCANNER_FAVORITE", false));
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, mFragment).commit();
        } else {
            mFragment = (ScannerDetailFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow acts like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (mFragment != null && mFragment.pressedBackKey()) {
            return;
        }
        super.onBackPressed();
    }
}
