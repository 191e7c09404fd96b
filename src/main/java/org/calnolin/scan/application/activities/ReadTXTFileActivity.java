package org.calnolin.scan.application.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import org.calnolin.scan.application.databinding.ActivityReadTxtFileBinding;
import org.calnolin.scan.application.helpers.Constants;
import org.calnolin.scan.application.helpers.readtxtfile.ReadTXTFileExecutors;
import org.calnolin.scan.library.shared.java8.Action1;

/**
 * Shows a saved text file (CONTENT_TXT_FILE = its path) when no outside app opens it. It returns
 * result 5 to the saved files list.
 */
public class ReadTXTFileActivity extends AppCompatActivity {
    private ActivityReadTxtFileBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityReadTxtFileBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setTitle(getIntent().getStringExtra(Constants.TITLE_TXT_FILE));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setResult(Constants.RESULT_FINISH);

        binding.fileLoadingIndicator.setVisibility(View.VISIBLE);
        read(getIntent().getStringExtra(Constants.CONTENT_TXT_FILE), content -> {
            binding.tvContent.setText(content);
            binding.fileLoadingIndicator.setVisibility(View.GONE);
        });
    }

    /**
     * Reads the text of the file at this path. ReadTXTFileDFActivity reads a document instead.
     */
    protected void read(String file, Action1<String> shown) {
        new ReadTXTFileExecutors(this).setFinishedCallback(shown).execute(new File(file));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
