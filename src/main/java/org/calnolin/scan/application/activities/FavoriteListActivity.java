/*
 * Lists favorite scanners from the database and lets the user delete them after confirmation.
 * Loading and deleting both run through background executors with finished callbacks. The adapter
 * is attached to the list only after the favorites have been retrieved. The layout binding is the
 * one used for custom page sizes, and its customPageSizes list shows the favorites.
 */
package org.calnolin.scan.application.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;

import org.calnolin.scan.application.R;
import org.calnolin.scan.application.adapters.EditFavoritesRecyclerViewAdapter;
import org.calnolin.scan.application.databinding.ActivityEditCustomPageSizesBinding;
import org.calnolin.scan.application.helpers.favoritescanner.DeleteFavoriteExecutors;
import org.calnolin.scan.application.helpers.favoritescanner.RetrieveAllFavoriteExecutors;
import org.calnolin.scan.library.storage.FavoriteScanner;
import org.calnolin.scan.library.storage.database.DatabaseStorage;

public class FavoriteListActivity extends AppCompatActivity implements EditFavoritesRecyclerViewAdapter.FavoritesAdapterClickListener {
    private ActivityEditCustomPageSizesBinding binding;

    private EditFavoritesRecyclerViewAdapter mAdapter;
    private DatabaseStorage mDatabaseStorage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.menu_favorite_list);

        binding = ActivityEditCustomPageSizesBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mDatabaseStorage = DatabaseStorage.getInstance(this);

        mAdapter = new EditFavoritesRecyclerViewAdapter(this);

        // Until this callback runs, the list has no adapter, so no delete click can arrive before
        // the favorites are loaded.
        new RetrieveAllFavoriteExecutors(mDatabaseStorage)
                .setFinishedCallback(favorites -> {
                    mAdapter.addFavorites(favorites);
                    binding.customPageSizes.setAdapter(mAdapter);
                })
                .execute();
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
    public void deleteButtonClicked(final int position) {
        // Cancel closes the dialog without deleting anything.
        new MaterialDialog
                .Builder(this)
                .title(R.string.delete_favorite)
                .content(R.string.delete_favorite_description)
                .positiveText(R.string.delete)
                .onPositive(((dialog, which) -> removeFavorite(position)))
                .negativeText(android.R.string.cancel)
                .show();
    }

    /**
     * The favorite is read from the adapter now, at this position. Its row is removed only in the
     * finished callback, after the delete has completed in the background, wherever earlier
     * deletes have moved it by then.
     */
    private void removeFavorite(int position) {
        FavoriteScanner favorite = mAdapter.getFavorite(position);
        new DeleteFavoriteExecutors(mDatabaseStorage)
                .setFinishedCallback(() -> {
                    for (int i = 0; i < mAdapter.getItemCount(); i++) {
                        // Matches by reference, not by equality, so only the exact object read
                        // before the delete is removed. If it is no longer in the adapter, nothing
                        // is removed, but the list is still refreshed.
                        if (mAdapter.getFavorite(i) == favorite) {
                            mAdapter.removeFavorite(i);
                            break;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                })
                .execute(favorite);
    }
}
