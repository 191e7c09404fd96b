/*
 * Lists saved favorite scanners by name, with an optional type line, and a delete button per row
 * that reports the clicked position to a FavoritesAdapterClickListener. The caller loads entries
 * with addFavorites, looks them up by position with getFavorite and drops them with
 * removeFavorite. These methods only change the private list, so the caller must notify the
 * RecyclerView itself.
 */
package org.calnolin.scan.application.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.calnolin.scan.application.databinding.FavoriteItemBinding;
import org.calnolin.scan.library.storage.FavoriteScanner;

public class EditFavoritesRecyclerViewAdapter extends RecyclerView.Adapter<EditFavoritesRecyclerViewAdapter.ViewHolder>{

    private final FavoritesAdapterClickListener mListener;
    private final List<FavoriteScanner> mFavorites = new ArrayList<>();


    public EditFavoritesRecyclerViewAdapter(FavoritesAdapterClickListener listener) {
        mListener = listener;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FavoriteItemBinding binding = FavoriteItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new ViewHolder(binding);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.binding.favoriteName.setText(mFavorites.get(position).getName());
        // A null type hides the line entirely; the else branch sets it back to visible because a
        // recycled row may have been hidden for an earlier item.
        if (mFavorites.get(position).getType() == null) {
            holder.binding.favoriteType.setVisibility(View.GONE);
        } else {
            holder.binding.favoriteType.setVisibility(View.VISIBLE);
            holder.binding.favoriteType.setText(mFavorites.get(position).getType());
        }
        // Reads the adapter position at click time so the callback matches the current list after
        // earlier deletions.
        holder.binding.deleteFavorite.setOnClickListener(v -> mListener.deleteButtonClicked(holder.getAdapterPosition()));
    }


    public void addFavorites(List<FavoriteScanner> favorites) {
        mFavorites.addAll(favorites);
    }

    public void removeFavorite(int position) {
        mFavorites.remove(position);
    }


    public FavoriteScanner getFavorite(int position) {
        return mFavorites.get(position);
    }


    @Override
    public int getItemCount() {
        return mFavorites.size();
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        FavoriteItemBinding binding;
        ViewHolder(FavoriteItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }


    public interface FavoritesAdapterClickListener {
        void deleteButtonClicked(int position);
    }
}
