/*
 * Hosts a tab bar and a child container, swapping in a SavedFilesFragment built from this
 * fragment's picker mode, multiple-selection flag and MIME types whenever tab 0 or 1 is selected.
 * The arguments are read in onCreateView, which also shows the ALL_TAB_TYPE list straight away;
 * the tab listener is attached later, in onResume. Child lists report opened items through
 * onOpenFile into a static flag that callers clear with resetIsItemClickedValue.
 */
package org.calnolin.scan.application.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.calnolin.scan.application.R;
import org.calnolin.scan.application.databinding.FragmentSavedFilesBinding;
import org.calnolin.scan.application.helpers.Constants;

public class SavedFilesMainFragment extends Fragment implements SavedFilesFragment.OnItemClickListener {

    private FragmentSavedFilesBinding mViewBinding;
    private String[] mMimeTypes;

    private boolean mPickerMode = false;
    private boolean mMultipleAllowed = false;

    /**
     * Static, so one value is shared by every instance and outlives them; it is changed only by
     * onOpenFile and resetIsItemClickedValue.
     */
    public static boolean isItemClicked = false;
    public static void resetIsItemClickedValue() {
        isItemClicked = false;
    }

    private final TabLayout.OnTabSelectedListener mTabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int position = tab.getPosition();
            // Only tabs 0 and 1 are handled; actionType -1 is passed for both.
            switch (position) {
                case 0:
                    displaySaveFileFragment(position, Constants.NO_ACTION_TYPE);
                    break;
                case 1:
                    displaySaveFileFragment(position, Constants.NO_ACTION_TYPE);
                    break;
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }
    };
    /**
     * replace removes whatever child is in frm_container, so only one list is shown at a time. The
     * tab index goes to the child as its selected tab, and this fragment is passed as the child's
     * click listener.
     */
    private void displaySaveFileFragment(int selectedTab, int actionType) {

        getChildFragmentManager().beginTransaction().replace(R.id.frm_container, SavedFilesFragment.newInstance(mPickerMode, mMultipleAllowed, mMimeTypes, selectedTab, this, actionType)).commit();
    }

    /**
     * These three keys must match the ones read in onCreateView, where missing booleans default to
     * false.
     */
    public static SavedFilesMainFragment newInstance(boolean pickerMode, boolean multipleAllowed, String[] mimeTypes) {
        Bundle args = new Bundle();
        args.putBoolean("org.calnolin.scan.application.PICKER_MODE", pickerMode);
        args.putBoolean("org.calnolin.scan.application.MULTIPLE_ALLOWED", multipleAllowed);
        args.putStringArray("org.calnolin.scan.application.MIME_TYPES", mimeTypes);

        SavedFilesMainFragment pickerFragment = new SavedFilesMainFragment();
        pickerFragment.setArguments(args);

        return pickerFragment;
    }

    public SavedFilesMainFragment() {
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewBinding = FragmentSavedFilesBinding.inflate(getLayoutInflater(), container, false);
        LinearLayout saveFileTabLayout = mViewBinding.getRoot();
        // getArguments is used without a null check, which holds when the fragment is built
        // through newInstance.
        mPickerMode = getArguments().getBoolean("org.calnolin.scan.application.PICKER_MODE", false);
        mMultipleAllowed = getArguments().getBoolean("org.calnolin.scan.application.MULTIPLE_ALLOWED", false);
        mMimeTypes = getArguments().getStringArray("org.calnolin.scan.application.MIME_TYPES");
        displaySaveFileFragment(Constants.ALL_TAB_TYPE, Constants.NO_ACTION_TYPE);
        return saveFileTabLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is added only here, after onCreateView has already displayed the first
        // list.
        mViewBinding.tblSliding.addOnTabSelectedListener(mTabListener);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the binding together with the view; onResume needs it again, so it runs only
        // while a view exists.
        mViewBinding = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mViewBinding = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onOpenFile(boolean isClicked) {
        // Callback from the child list that records whether an item was opened.
        isItemClicked = isClicked;
    }
}
