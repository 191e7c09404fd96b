/*
 * Binds the scanner list layout, whose root is a SwipeRefreshLayout, to typed fields. bind looks
 * up four required children and one included bottom-button layout in turn and throws on the first
 * one that is missing. The root itself fills both rootView and swipeRefreshLayout.
 */
package org.calnolin.scan.application.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.calnolin.scan.application.R;

/**
 * Created only by bind, after every required view has been found.
 */
public final class FragmentScannerListBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final TextView addScannerManuallyTextview;

  /**
   * A nested binding for an included layout. It is built from the included root view inside bind.
   */
  @NonNull
  public final BottomButtonBinding bottomButtonLayout;

  @NonNull
  public final TextView noScannerDesc;

  @NonNull
  public final RelativeLayout noScannersFound;

  @NonNull
  public final RecyclerView scannerList;

  /**
   * The same object as rootView, exposed publicly so callers can use it directly.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  private FragmentScannerListBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull TextView addScannerManuallyTextview,
      @NonNull BottomButtonBinding bottomButtonLayout, @NonNull TextView noScannerDesc,
      @NonNull RelativeLayout noScannersFound, @NonNull RecyclerView scannerList,
      @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.addScannerManuallyTextview = addScannerManuallyTextview;
    this.bottomButtonLayout = bottomButtonLayout;
    this.noScannerDesc = noScannerDesc;
    this.noScannersFound = noScannersFound;
    this.scannerList = scannerList;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScannerListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScannerListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so the returned view is the layout root and not the
    // parent. Attaching is then done by hand, which fails if attachToParent is true and parent is
    // null.
    View root = inflater.inflate(R.layout.fragment_scanner_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScannerListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.add_scanner_manually_textview;
      TextView addScannerManuallyTextview = ViewBindings.findChildViewById(rootView, id);
      if (addScannerManuallyTextview == null) {
        break missingId;
      }

      id = R.id.bottom_button_layout;
      // Looked up as a plain View so a missing include reports its id like the other views.
      View bottomButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomButtonLayout == null) {
        break missingId;
      }
      // The nested bind throws its own exception if a view inside the include is missing.
      BottomButtonBinding binding_bottomButtonLayout = BottomButtonBinding.bind(bottomButtonLayout);

      id = R.id.no_scanner_desc;
      TextView noScannerDesc = ViewBindings.findChildViewById(rootView, id);
      if (noScannerDesc == null) {
        break missingId;
      }

      id = R.id.no_scanners_found;
      RelativeLayout noScannersFound = ViewBindings.findChildViewById(rootView, id);
      if (noScannersFound == null) {
        break missingId;
      }

      id = R.id.scanner_list;
      RecyclerView scannerList = ViewBindings.findChildViewById(rootView, id);
      if (scannerList == null) {
        break missingId;
      }

      // No lookup is needed because findChildViewById searches only children and the refresh
      // layout is the root itself. A root of another type throws ClassCastException here.
      SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView;

      return new FragmentScannerListBinding((SwipeRefreshLayout) rootView,
          addScannerManuallyTextview, binding_bottomButtonLayout, noScannerDesc, noScannersFound,
          scannerList, swipeRefreshLayout);
    }
    // id still holds the failed lookup, and getResourceName converts it to a readable resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
