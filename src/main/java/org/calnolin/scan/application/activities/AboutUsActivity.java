/*
 * Shows the about screen: the app version from the build configuration and a credits line whose
 * embedded link opens the website outside the app. The up arrow is enabled in onCreate and handled
 * in onOptionsItemSelected like a back press.
 */
package org.calnolin.scan.application.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import org.calnolin.scan.application.BuildConfig;
import org.calnolin.scan.application.R;
import org.calnolin.scan.application.databinding.ActivityAboutUsBinding;
import org.calnolin.scan.application.helpers.Utils;

public class AboutUsActivity extends AppCompatActivity {
    private ActivityAboutUsBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAboutUsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The build's version name fills the placeholder of calnolin_version_number, so a version
        // name of 1.9.11 appears inside that sentence.
        binding.calnolinVersionNumber.setText(getString(R.string.calnolin_version_number, BuildConfig.VERSION_NAME));
        // The calnolin_about text is inserted into the developed-by sentence, so the same string
        // can later be matched as the link text.
        binding.developText.setText(getString(R.string.developed_by_calnolin, getString(R.string.calnolin_about)));

        // The callback gets a text value. Only a match with the calnolin_about string inserted above
        // opens the website, with the URL tagged by the about page name.
        Utils.htmlize(binding.developText, (text) -> {
            if(getString(R.string.calnolin_about).equals(text)) {
                // The website URL is tagged with the about page name before it is opened.
                final String url = Utils.getTaggedUrl(getString(R.string.calnolin_website), getString(R.string.about_page_name));
                Utils.startExternalActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)), this);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            // The up arrow acts like the system back button instead of navigating to a parent
            // activity.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
