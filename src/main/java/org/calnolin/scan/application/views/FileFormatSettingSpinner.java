package org.calnolin.scan.application.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import org.calnolin.scan.library.storage.scansettings.LastUsedSetting;

/**
 * A spinner which extends the default features of a {@link ScanSettingSpinner},
 * but can keep its container visible as soon as one value is available
 * and hide it only when there is none.
 */
public class FileFormatSettingSpinner extends ScanSettingSpinner {

    public FileFormatSettingSpinner(Context context) {
        super(context);
    }

    public FileFormatSettingSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets up the spinner it's enclosing container with a specific list of
     * values that it will contain and displays.
     * @param container         Container whose visibility depends on the number of values.
     * @param values            The values to set as spinner values.
     * @param selectedValue     The intended selected value.
     * @param usePreviousSetting If the last used settings should be used instead, if possible.
     * @param hideOnlyIfEmpty If the container should only be hidden when there are no values.
     */
    public <T> void setupControl(View container, List<T> values, T selectedValue, LastUsedSetting<?> usePreviousSetting, boolean hideOnlyIfEmpty) {
        // The base call hides the container for 0 or 1 values. Passing the flag overrides that so
        // the container is hidden only when the list is empty, and a single format stays visible.
        setupControl(container,values,selectedValue, null,usePreviousSetting);

        if(hideOnlyIfEmpty) {
            container.setVisibility(values.size() < 1 ? View.GONE : View.VISIBLE);
        }
    }
}
