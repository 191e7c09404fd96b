/*
 * Page-size spinner that notifies its listener again when the custom-size entry is re-selected,
 * and clears the touch flag after each setup.
 */
package org.calnolin.scan.application.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;
import java.util.Objects;

import org.calnolin.scan.application.fragments.ScannerDetailFragment;
import org.calnolin.scan.library.storage.CustomPageSize;
import org.calnolin.scan.library.storage.scansettings.LastUsedSetting;

public class ScanSizeSettingSpinner extends ScanSettingSpinner {

    public ScanSizeSettingSpinner(Context context) {
        super(context);
    }

    public ScanSizeSettingSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelection(int index) {
        // A Spinner does not fire onItemSelected when the position stays the same, so re-selecting
        // the custom entry calls the listener directly. This path skips the parent's setSelection
        // logic. The cast requires every adapter item to be a CustomPageSize.
        if (Objects.equals(((CustomPageSize)getItemAtPosition(index)).getUuid(), ScannerDetailFragment.CUSTOM_UUID) && index == getSelectedItemPosition()) {
            AdapterView.OnItemSelectedListener listener = getOnItemSelectedListener();
            if (listener != null) {
                // The listener obtained here is the wrapper installed by the parent's
                // setOnItemSelectedListener, so it still forwards and resets the touch flag.
                listener.onItemSelected(ScanSizeSettingSpinner.this, getSelectedView(), index, getSelectedItemId());
            }
        } else {
            super.setSelection(index);
        }
    }

    @Override
    public <T> void setupControl(View container, List<T> values, T selectedValue, String textSuffix, LastUsedSetting<?> useLastSavedSettings) {
        super.setupControl(container, values, selectedValue, textSuffix, useLastSavedSettings);
        // Clearing the flag after setup prevents an earlier touch from marking a later
        // programmatic selection as a user change.
        setTouched(false);
    }
}
