/*
 * Shows the settings screens from one preference XML resource, either the root screen or a nested
 * screen chosen by key, and wires click actions for a plugin's store listing, the contact email
 * and the rating dialog. It also ties the Wi‑Fi Direct switch to runtime permissions.
 * setUpWIFIDirectSwitchPreference sets the switch's first summary and state from the grants
 * already held. The change listener installed in onResume asks for permission when the user turns
 * the switch on, and the two ActivityResult launchers or onRequestPermissionsResult write the
 * outcome back to the switch. On Android 13 and later a fine location grant leads straight into a
 * nearby Wi‑Fi devices request, so the switch is checked only after both are granted.
 */
package org.calnolin.scan.application.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import java.util.Map;
import java.util.Objects;

import org.calnolin.scan.application.R;
import org.calnolin.scan.application.helpers.ContactUsHelper;
import org.calnolin.scan.application.helpers.Utils;
import org.calnolin.scan.application.models.PromptRating;

public class PreferenceFragment extends PreferenceFragmentCompat
{
    /**
     * Request code for the direct requestPermissions call used on Android 10 and 11;
     * onRequestPermissionsResult acts only on results that carry this code.
     */
    private static final int LOCATION_REQUEST = 5148;
    public static final String FRAGMENT_TAG = PreferenceFragment.class.getName();
    /**
     * Puts the key under ARG_PREFERENCE_ROOT so the base class roots the hierarchy at that nested
     * screen; a null key gives the root screen, which onCreatePreferences treats as the top level.
     */
    public static PreferenceFragment newInstance(String rootKey)
    {
        PreferenceFragment pref = new PreferenceFragment();
        Bundle args = new Bundle();
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, rootKey);
        pref.setArguments(args);
        return pref;
    }
    /**
     * Holds the most recent dialog built by showMessageConfirmGrantPermission.
     */
    private AlertDialog permissionDialog;
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        setPreferencesFromResource(R.xml.preferences, rootKey);
     // Kept so onResume can apply the same title rule again each time this screen comes back.
     mRootKey = rootKey;
        if (rootKey == null) // Root
        {
            // This activity's title
            Objects.requireNonNull(getActivity()).setTitle(R.string.preferences_label);
             // The switch is looked up only on the root screen, so on a nested screen mEnableP2P
             // stays null and both the setup method and the onResume listener code skip it.
             mEnableP2P = findPreference(getString(R.string.calnolin_preference_key__enable_p2p));

            Preference mpsPreference = findPreference(getString(R.string.calnolin_preference_key__mps));

            if (mpsPreference != null)
                mpsPreference.setOnPreferenceClickListener(preference ->
                {
                    // Tries the store app's market URI first; if starting it throws, for example
                    // because no app handles that scheme, the catch retries with the web URL of
                    // the same listing.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=org.calnolin.printplugin"));

                    try
                    {
                        Objects.requireNonNull(getActivity()).startActivity(intent);
                    }
                    catch (Exception e)
                    {
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=org.calnolin.printplugin"));
                        Objects.requireNonNull(getActivity()).startActivity(intent);
                    }

                    return true;
                });
        }
        else
        {
            // On a nested screen the title comes from the preference whose key opened that screen.
            Objects.requireNonNull(getActivity()).setTitle(findPreference(rootKey).getTitle());

            Preference emailUsPreference = findPreference(getString(R.string.calnolin_preference_key__email_us));

            if (emailUsPreference != null)
                emailUsPreference.setOnPreferenceClickListener(preference ->
                {
                    ContactUsHelper.sendContactEmail(getActivity());

                    return true;
                });

            Preference feedbackPreference = findPreference(getString(R.string.calnolin_preference_key__give_us_feedback));

            if (feedbackPreference != null)
                feedbackPreference.setOnPreferenceClickListener(preference ->
                {
                    ContactUsHelper.showRatingDialog(getActivity(), PromptRating.Type.MANUAL);

                    return true;
                });
        }

        // Runs on both root and nested screens, but it does nothing unless mEnableP2P was found.
        setUpWIFIDirectSwitchPreference();
    }

    private String mRootKey;
    private SwitchPreferenceCompat mEnableP2P;


    /**
     * Handles the fine and coarse location request started by the confirm dialog's OK button. Fine
     * location on Android 13+ moves on to the nearby-devices request instead of checking the
     * switch. Coarse only leaves the switch off with a retry message. No grant at all unchecks and
     * disables it. getOrDefault falls back to false, and the null checks guard the unboxing.
     */
    private final ActivityResultLauncher<String[]> locationPermissionRequest = registerForActivityResult(new ActivityResultContracts
            .RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
        Boolean fineLocationGranted = result.getOrDefault(
                Manifest.permission.ACCESS_FINE_LOCATION, false);
        Boolean coarseLocationGranted = result.getOrDefault(
                Manifest.permission.ACCESS_COARSE_LOCATION,false);
        if (fineLocationGranted != null && fineLocationGranted) {
            // Precise location access granted.
            if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.TIRAMISU){
                requestNearbyDevicesPermission();
            }else{
                mEnableP2P.setChecked(true);
                mEnableP2P.setSummary("");
            }
        } else if (coarseLocationGranted != null && coarseLocationGranted) {
            // Only approximate location access granted.
            mEnableP2P.setChecked(false);
            mEnableP2P.setSummary(R.string.deny_location_permission_message);
        } else {
            // No location access granted.
            mEnableP2P.setSummary(R.string.do_not_ask_again_location_permission_message);
            mEnableP2P.setChecked(false);
            mEnableP2P.setEnabled(false); // disable WiFi Direct
        }
    });

    /**
     * Second step on Android 13+: the switch is checked only when NEARBY_WIFI_DEVICES is granted;
     * otherwise it is unchecked and disabled with the do-not-ask-again text.
     */
    private final ActivityResultLauncher<String[]> nearbyDevicesPermissionRequest =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                Boolean nearbyDeviceGranted = result.getOrDefault(Manifest.permission.NEARBY_WIFI_DEVICES, false);
                if (nearbyDeviceGranted != null && nearbyDeviceGranted) {
                    // Nearby devices access granted.
                    mEnableP2P.setChecked(true);
                    mEnableP2P.setSummary("");
                } else {
                    // No nearby devices access granted.
                    mEnableP2P.setSummary(R.string.do_not_ask_again_nearby_devices_permission_message);
                    mEnableP2P.setChecked(false);
                    mEnableP2P.setEnabled(false); // disable WiFi Direct
                }
            });

    @Override
    public void onResume()
    {
        super.onResume();

        Objects.requireNonNull(getActivity()).setTitle(mRootKey == null ? getActivity().getString(R.string.preferences_label) : findPreference(mRootKey).getTitle());
        if(mEnableP2P != null){
            // Always returns true, so the switch keeps the user's new value at once. The
            // permission prompts run alongside, and their callbacks uncheck it if access is
            // refused. Nothing is asked when the switch is turned off or below Android 10.
            mEnableP2P.setOnPreferenceChangeListener((preference, newValue) -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && mEnableP2P != null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        // Android 10 to 12L need only fine location. Android 12 and 12L show the
                        // explanation dialog first, while 10 and 11 ask directly with
                        // LOCATION_REQUEST, and the answer arrives in onRequestPermissionsResult.
                        if (((Boolean) newValue) && ContextCompat.checkSelfPermission(
                                requireContext(),
                                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                showMessageConfirmGrantPermission(getString(R.string.wifi_direct_alert_msg));
                            } else {
                                requestPermissions(Utils.getRequiredPermissions(), LOCATION_REQUEST);
                            }
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // Android 13+: location is asked about first, and the nearby-devices
                        // message appears only when location is already held. The OK button of
                        // either dialog starts the location request, whose callback then goes on
                        // to nearby devices.
                        if (((Boolean) newValue) && ContextCompat.checkSelfPermission(requireContext(),
                                Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                            showMessageConfirmGrantPermission(getString(R.string.wifi_direct_alert_msg));
                        } else if (((Boolean) newValue) && ContextCompat.checkSelfPermission(requireContext(),
                                Manifest.permission.NEARBY_WIFI_DEVICES)
                                != PackageManager.PERMISSION_GRANTED) {
                            showMessageConfirmGrantPermission(getString(R.string.near_by_wifi_alert_msg));
                        }
                    }
                }
                return true;
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // grantResults[0] is taken as the answer for the first requested permission; an empty
        // array, as when the request is interrupted, counts as denied.
        if (requestCode == LOCATION_REQUEST && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (mEnableP2P != null) {
                mEnableP2P.setChecked(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
            }
        }
    }

    /**
     * Sets the switch's starting summary and unchecks it when a needed grant is missing; it never
     * checks the switch or enables it again.
     */
    private void setUpWIFIDirectSwitchPreference() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && mEnableP2P != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                mEnableP2P.setSummary("");
                if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    mEnableP2P.setChecked(false);
                    // WiFi Direct / P2P requires location permission
                    if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        // denied but could be asked again
                        mEnableP2P.setSummary(R.string.deny_location_permission_message);
                    } else {
                        // don't ask again
                        mEnableP2P.setSummary(R.string.do_not_ask_again_location_permission_message);
                        mEnableP2P.setEnabled(false); // disable WiFi Direct
                    }
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Reports the first missing grant, location before nearby devices, and clears the
                // summary only when both are held; none of these branches disables the switch.
                if (ContextCompat.checkSelfPermission(requireContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    mEnableP2P.setSummary(R.string.deny_location_permission_message);
                    mEnableP2P.setChecked(false);
                } else if (ContextCompat.checkSelfPermission(requireContext(),
                        Manifest.permission.NEARBY_WIFI_DEVICES)
                        != PackageManager.PERMISSION_GRANTED) {
                    mEnableP2P.setSummary(R.string.deny_nearby_devices_permission_message);
                    mEnableP2P.setChecked(false);
                } else if (ContextCompat.checkSelfPermission(requireContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(requireContext(),
                        Manifest.permission.NEARBY_WIFI_DEVICES)
                        == PackageManager.PERMISSION_GRANTED) {
                    mEnableP2P.setSummary("");
                }
            }
        }
    }

    /**
     * Asks for fine and coarse location together so the user can choose precise or approximate;
     * the answer lands in locationPermissionRequest.
     */
    private void requestLocationPermission() {
        locationPermissionRequest.launch(new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        });
    }

    private void requestNearbyDevicesPermission() {
        // NEARBY_WIFI_DEVICES exists only from Android 13, so the request is skipped on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            nearbyDevicesPermissionRequest.launch(new String[]{Manifest.permission.NEARBY_WIFI_DEVICES});
        }
    }

    /**
     * Explains why access is needed before the system prompt. OK always starts the location
     * request, and cancelling unchecks the switch, undoing the value the change listener already
     * accepted.
     */
    public void showMessageConfirmGrantPermission(String message){

        permissionDialog = new AlertDialog.Builder(getContext(), R.style.AlertStyle)
                .setMessage(message)
                .setOnCancelListener((dialog) -> {
                    mEnableP2P.setChecked(false);
                })
                .setPositiveButton("OK", (dialog, which) -> {
                    requestLocationPermission();
                })
                .create();
        if(permissionDialog != null){
            permissionDialog.show();
        }
    }
}
