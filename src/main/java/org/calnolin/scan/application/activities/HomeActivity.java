package org.calnolin.scan.application.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.calnolin.scan.application.R;
import org.calnolin.scan.application.databinding.ActivityHomeBinding;
import org.calnolin.scan.application.fragments.SavedFilesFragment;
import org.calnolin.scan.application.fragments.SavedFilesMainFragment;
import org.calnolin.scan.application.fragments.ScannersFragment;
import org.calnolin.scan.application.helpers.Constants;
import org.calnolin.scan.application.helpers.homewatcher.HomeWatcher;
import org.calnolin.scan.application.helpers.homewatcher.OnHomePressedListener;

/**
 * Shows the scanners tab and the saved files tab. The picker extras from MainActivity are passed on
 * to both.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * Utils.finishScanning starts the share chooser on this activity with this request code.
     */
    private static final int SHARE_REQUEST_CODE = Constants.APP_LINKAGE_REQUEST_CODE;

    /**
     * Set when Home is pressed. SavedFilesFragment clears it when one of its screens returns.
     */
    public boolean isClickHome = false;

    private ActivityHomeBinding mViewBinding;
    private boolean mPickerMode;
    private boolean mMultipleAllowed;
    private String[] mMimeTypes;
    private HomeWatcher mHomeWatcher;

    private final TabLayout.OnTabSelectedListener mTabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            displayTab(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewBinding = ActivityHomeBinding.inflate(getLayoutInflater());
        setContentView(mViewBinding.getRoot());

        mPickerMode = getIntent().getBooleanExtra("org.calnolin.scan.application.PICKER_MODE", false);
        mMultipleAllowed = getIntent().getBooleanExtra("org.calnolin.scan.application.MULTIPLE_ALLOWED", false);
        mMimeTypes = getIntent().getStringArrayExtra("org.calnolin.scan.application.MIME_TYPES");

        mViewBinding.tabs.addOnTabSelectedListener(mTabListener);
        displayTab(mViewBinding.tabs.getSelectedTabPosition());

        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                isClickHome = true;
            }

            @Override
            public void onHomeLongPressed() {

            }
        });
        mHomeWatcher.startWatch();
    }

    @Override
    protected void onDestroy() {
        mHomeWatcher.stopWatch();
        super.onDestroy();
    }

    /**
     * Home pressed on the saved files tab while no file was opened from it: on return the tab
     * opens again at its root, as Back at the root leaves it. This runs after the results of the
     * screens started from the tab, which clear isClickHome.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isClickHome && !SavedFilesMainFragment.isItemClicked && mViewBinding.tabs.getSelectedTabPosition() == 1) {
            SavedFilesFragment.resetFilesSelected();
            SavedFilesFragment.resetFilesSelectedDF();
            SavedFilesFragment.setDeques();
            SavedFilesFragment.setDequesDF();
            SavedFilesFragment.resetRootFile();
            SavedFilesFragment.resetRootFileDF();
            displayTab(1);
        }
        isClickHome = false;
        SavedFilesMainFragment.resetIsItemClickedValue();
    }

    /**
     * Tab 0 shows the scanners, tab 1 the saved files.
     */
    private void displayTab(int position) {
        Fragment fragment = position == 0
                ? ScannersFragment.newInstance(mPickerMode, mMultipleAllowed, mMimeTypes)
                : SavedFilesMainFragment.newInstance(mPickerMode, mMultipleAllowed, mMimeTypes);
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the saved files list shares from this activity, so the chooser's result is its.
        if (requestCode == SHARE_REQUEST_CODE) {
            Fragment savedFiles = getSupportFragmentManager().findFragmentById(R.id.frame_container);
            if (savedFiles instanceof SavedFilesMainFragment) {
                Fragment list = savedFiles.getChildFragmentManager().findFragmentById(R.id.frm_container);
                if (list != null) {
                    list.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }
}
