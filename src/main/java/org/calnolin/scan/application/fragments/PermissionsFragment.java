/*
 * Asks for the permissions in Utils.getRequiredPermissions and tells the host activity through
 * permissionsConfirmed when it can move on. On Android Q and later the request starts as soon as
 * the activity is created; from M through P the user starts it with the Next button after reading
 * notes on the permissions still missing. The first-location-confirm preference flag and
 * isOpenAllFilesAccessPermission decide when onCreate and onResume forward without waiting for a
 * result.
 */
package org.calnolin.scan.application.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.calnolin.scan.application.databinding.FragmentPremissionsBinding;
import org.calnolin.scan.application.helpers.PreferencesUtility;
import org.calnolin.scan.application.helpers.Utils;

public class PermissionsFragment extends Fragment
{
    private PermissionsListener mPermissionsListener;
    private FragmentPremissionsBinding binding;
    private static final int PERMISSIONS_REQUEST = 5148;

    /**
     * Set when a permission result arrives while the first-confirm flag is still set and the
     * required permissions are still missing; below Android R, onResume forwards only once it is
     * set.
     */
    private boolean isOpenAllFilesAccessPermission = false;

    public static PermissionsFragment newInstance()
    {
        return new PermissionsFragment();
    }

    public interface PermissionsListener
    {
        void permissionsConfirmed();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        mPermissionsListener = (PermissionsListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // On the first-confirm run, or when any required permission is missing, the fragment stays
        // to ask for permissions instead of forwarding at once.
        if (PreferencesUtility.isFirstAppLocationConfirm(getActivity()))
        {
            return;
        }

        if(!Utils.hasRequiredPermissions(getActivity()))
        {
            return;
        }

        if (!isDispAppLocationDialog()) {
            goToList();
        }
    }

    /**
     * True as soon as any required permission wants a rationale shown, stopping at the first such
     * permission.
     */
    private boolean isDispAppLocationDialog() {
        boolean ret = false;

        for (String permission : Utils.getRequiredPermissions()) {
            ret = shouldShowRequestPermissionRationale(permission);
            if (ret) {
                break;
            }
        }

        return ret;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        binding = FragmentPremissionsBinding.inflate(inflater, container, false);
        setInfoTextVisibility();
        return binding.getRoot();
    }

    private void setInfoTextVisibility() {
        // On Q and later the notes and Next button are hidden, since onActivityCreated asks right
        // away; on M through P only the notes for missing permissions remain and Next starts the
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.locationPermissionInfoEarlier.setVisibility(View.GONE);
            binding.storagePermissionInfoEarlier.setVisibility(View.GONE);
            binding.btnNext.setVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(Utils.hasLocationPermission(getActivity())) {
                binding.locationPermissionInfoEarlier.setVisibility(View.GONE);
            }

            if(Utils.hasStoragePermission(getActivity())) {
                binding.storagePermissionInfoEarlier.setVisibility(View.GONE);
            }

            showRequestPermission();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The request code is ignored by onRequestPermissionsResult, which handles every
            // result the same way.
            requestPermissions(Utils.getRequiredPermissions(), PERMISSIONS_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // all files access
        if (PreferencesUtility.isFirstAppLocationConfirm(getActivity()) && !Utils.hasRequiredPermissions(getActivity())) {
            isOpenAllFilesAccessPermission = true;
        }
        // Forwards after every result, granted or denied; goToList clears the first-confirm flag
        // only when location was granted.
        goToList();
    }

    private void goToList() {
        if (Utils.hasLocationPermission(getActivity())) {
            PreferencesUtility.setFirstAppLocationConfirm(getActivity(), false);
        }
        mPermissionsListener.permissionsConfirmed();
    }

    @Override
    public void onResume()
    {
        // From Android R, holding location permission is enough to forward; earlier versions also
        // need the flag set in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Utils.hasLocationPermission(getActivity())) {
                mPermissionsListener.permissionsConfirmed();
            }
        }else {
            if (Utils.hasLocationPermission(getActivity())
                    && isOpenAllFilesAccessPermission) {
                mPermissionsListener.permissionsConfirmed();
            }
        }
        super.onResume();
    }


    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared on detach so a detached fragment keeps no reference to its activity.
        mPermissionsListener = null;
    }

    private void showRequestPermission() {
        binding.btnNext.setOnClickListener(view -> requestPermissions(Utils.getRequiredPermissions(), PERMISSIONS_REQUEST));
    }
}
