/*
 * Binds one favorite entry: two text views for its name and type and an image button for deleting
 * it, inside a LinearLayout root. The inflate overloads produce the view and pass it to bind. bind
 * returns a binding only after finding all three children and otherwise throws with the id of the
 * first one it could not find.
 */
package org.calnolin.scan.application.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.calnolin.scan.application.R;

public final class FavoriteItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton deleteFavorite;

  @NonNull
  public final TextView favoriteName;

  @NonNull
  public final TextView favoriteType;

  private FavoriteItemBinding(@NonNull LinearLayout rootView, @NonNull ImageButton deleteFavorite,
      @NonNull TextView favoriteName, @NonNull TextView favoriteType) {
    this.rootView = rootView;
    this.deleteFavorite = deleteFavorite;
    this.favoriteName = favoriteName;
    this.favoriteType = favoriteType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FavoriteItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the returned root has no container yet.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FavoriteItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters; addView below attaches the root only if asked.
    View root = inflater.inflate(R.layout.favorite_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavoriteItemBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below.
    int id;
    // Order matters for the message only: delete_favorite is checked first, so a layout lacking
    // both text views reports favorite_name, never favorite_type.
    missingId: {
      id = R.id.delete_favorite;
      ImageButton deleteFavorite = ViewBindings.findChildViewById(rootView, id);
      if (deleteFavorite == null) {
        break missingId;
      }

      id = R.id.favorite_name;
      TextView favoriteName = ViewBindings.findChildViewById(rootView, id);
      if (favoriteName == null) {
        break missingId;
      }

      id = R.id.favorite_type;
      TextView favoriteType = ViewBindings.findChildViewById(rootView, id);
      if (favoriteType == null) {
        break missingId;
      }

      // A root of any class other than LinearLayout throws ClassCastException at this cast.
      return new FavoriteItemBinding((LinearLayout) rootView, deleteFavorite, favoriteName,
          favoriteType);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
