/*
 * Lists the stored custom page sizes that fit the bounds passed in the intent and lets the user
 * edit or delete them. Edits go through CustomScanAreaSizeDialogFragment with the same bounds and
 * replace the adapter row when saved. Deletes ask for confirmation, then remove the size from
 * preference storage by uuid and drop its row.
 */
package org.calnolin.scan.application.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.annimon.stream.Stream;

import java.util.List;

import org.calnolin.scan.application.R;
import org.calnolin.scan.application.adapters.CustomPageSizesRecyclerViewAdapter;
import org.calnolin.scan.application.databinding.ActivityEditCustomPageSizesBinding;
import org.calnolin.scan.application.fragments.CustomScanAreaSizeDialogFragment;
import org.calnolin.scan.application.fragments.ScannerDetailFragment;
import org.calnolin.scan.application.models.ScanSizeBounds;
import org.calnolin.scan.library.storage.CustomPageSize;
import org.calnolin.scan.library.storage.CustomScanSizeStorage;
import org.calnolin.scan.library.storage.PreferencesCustomScanSizeStorage;

public class EditCustomPageSizesActivity extends AppCompatActivity implements CustomPageSizesRecyclerViewAdapter.CustomPageSizesAdapterClickListener {
    private ActivityEditCustomPageSizesBinding binding;

    private CustomPageSizesRecyclerViewAdapter mAdapter;
    private CustomScanSizeStorage mScanSizeStorage;
    private ScanSizeBounds mScanSizeBounds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityEditCustomPageSizesBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mScanSizeStorage = new PreferencesCustomScanSizeStorage(this);
        // The caller must pass the bounds under this key. They are used by the filter below and
        // handed to every edit dialog.
        mScanSizeBounds = (ScanSizeBounds)getIntent().getSerializableExtra("org.calnolin.scan.application.SCAN_SIZE_BOUNDS");

        mAdapter = new CustomPageSizesRecyclerViewAdapter(this);

        // Leaves out the entry with ScannerDetailFragment.CUSTOM_UUID and any size outside the
        // bounds. Adapter positions therefore index this filtered list, not the full storage list.
        List<CustomPageSize> scanSizes = Stream.of(mScanSizeStorage.retrieveAll())
                    .filter((size) -> !size.getUuid().equals(ScannerDetailFragment.CUSTOM_UUID))
                    .filter((size) -> mScanSizeBounds.isPageSizeWithinBounds(size))
                    .toList();

        mAdapter.addCustomPageSizes(scanSizes);
        binding.customPageSizes.setAdapter(mAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void editButtonClicked(final int position) {
        // The dialog opens on the size at the clicked position, and a save replaces the row at
        // that same position.
        CustomScanAreaSizeDialogFragment fragment = CustomScanAreaSizeDialogFragment.instance(new CustomScanAreaSizeDialogFragment.CustomScanAreaListener() {
            @Override
            public void onSuccessfulSave(CustomPageSize result) {
                mAdapter.replaceCustomPageSize(position, result);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled() { }
        }, mScanSizeBounds, mAdapter.getCustomPageSize(position));

        fragment.show(getSupportFragmentManager(), "edit_page_size_dialog");
    }

    @Override
    public void deleteButtonClicked(final int position) {
        new MaterialDialog
                .Builder(this)
                .title(R.string.delete_template)
                .content(R.string.delete_template_description)
                .positiveText(R.string.delete)
                .onPositive(((dialog, which) -> removeCustomScanSize(position)))
                .negativeText(android.R.string.cancel)
                .show();
    }

    /**
     * Storage is updated first, using the uuid read at this position, and then the row is removed.
     * The position must still point at the same size as when the confirmation dialog opened.
     */
    private void removeCustomScanSize(int position) {
        mScanSizeStorage.remove(mAdapter.getCustomPageSize(position).getUuid());
        mAdapter.removeCustomPageSize(position);
        mAdapter.notifyDataSetChanged();
    }
}
