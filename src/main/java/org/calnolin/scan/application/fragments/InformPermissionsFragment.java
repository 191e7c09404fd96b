/*
 * Shows a screen about the permissions the app uses, hides the location note when that permission
 * is already held, and forwards the Next tap to the hosting activity. Opening the view also clears
 * the first-upgrade preference flag.
 */
package org.calnolin.scan.application.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.calnolin.scan.application.databinding.FragmentInformPremissionsBinding;
import org.calnolin.scan.application.helpers.PreferencesUtility;
import org.calnolin.scan.application.helpers.Utils;

public class InformPermissionsFragment extends Fragment
{
    private LicensesInformListener mInformListener;
    private FragmentInformPremissionsBinding mViewBinding;

    public static InformPermissionsFragment newInstance()
    {
        return new InformPermissionsFragment();
    }

    public interface LicensesInformListener
    {
        void displayPermissions();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host activity must implement LicensesInformListener; any other context makes this
        // cast throw ClassCastException.
        mInformListener = (LicensesInformListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        mViewBinding = FragmentInformPremissionsBinding.inflate(inflater, container, false);

        // The flag is cleared once this screen is shown, so later checks of
        // isFirstAppUpgradeVersion read false.
        if (PreferencesUtility.isFirstAppUpgradeVersion(getActivity()))
        {
            PreferencesUtility.setFirstAppUpgradeVersion(getActivity(), false);
        }

        setInfoTextVisibility();

        mViewBinding.btnNext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mInformListener.displayPermissions();
            }
        });

        return mViewBinding.getRoot();
    }

    /**
     * Only hides the location note; it never shows it again, so a granted permission keeps it
     * hidden for this view.
     */
    private void setInfoTextVisibility()
    {
        if(Utils.hasLocationPermission(getActivity()))
        {
            mViewBinding.informLocationPermissionInfo.setVisibility(View.GONE);
        }

    }
}
