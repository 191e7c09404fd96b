package org.calnolin.scan.application.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.List;

import org.calnolin.scan.application.adapters.EnumSpinnerAdapter;
import org.calnolin.scan.library.shared.models.ScanResolution;
import org.calnolin.scan.library.shared.models.common.ImageEnhancement.ImageEnhancement;
import org.calnolin.scan.library.shared.models.common.ImageEnhancement.ImageEnhancementType;
import org.calnolin.scan.library.shared.models.common.compression.Compression;
import org.calnolin.scan.library.shared.models.common.compression.CompressionType;
import org.calnolin.scan.library.storage.scansettings.LastUsedSetting;

/**
 * Helper class which controls the default behavior of Spinners for specific use cases.
 */
public class ScanSettingSpinner extends AppCompatSpinner implements View.OnTouchListener {
    /**
     * Set by onTouch ahead of the selection callback, then reset by that callback. It marks
     * whether that selection came from a touch.
     */
    private boolean mTouched;
    /**
     * Sticky: once a touched selection happens, it never goes back to false.
     */
    private boolean mChangedByUser = false;
    private OnItemSelectedListener mSelectedListener;
    /**
     * A one-shot flag reported with the next selection callback and then cleared.
     */
    private boolean mUsingLastSavedSettings = false;

    public ScanSettingSpinner(Context context) {
        super(context);
        setOnTouchListener(this);
    }

    public ScanSettingSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        mTouched = true;
        // Returns false so the spinner still handles the touch and opens its dropdown.
        return false;
    }

    public boolean changedByUser() {
        return mChangedByUser;
    }

    /**
     * Sets the item selected listener.
     * @param listener Listener to set for this spinner.
     */
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mSelectedListener = listener;
        // The wrapper is always installed, so the touch flags are tracked even when listener is
        // null.
        super.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mSelectedListener != null) {
                    mSelectedListener.onItemSelected(parent, view, position, id, mTouched, mUsingLastSavedSettings);
                    // Cleared only when a listener exists to receive it.
                    mUsingLastSavedSettings = false;
                }
                if (!mChangedByUser && mTouched) {
                    mChangedByUser = true;
                }
                mTouched = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mTouched = false;
            }
        });
    }

    /**
     * Sets the current selection to the value at a specific index.
     * @param index Index which value to set as selection.
     */
    @Override
    public void setSelection(int index) {
        // The framework sends no selection callback when the position is unchanged. Re-selecting a
        // Manual compression or enhancement therefore calls the listener directly, always with
        // touched=false.
        boolean skipOnItemSelected = index == getSelectedItemPosition();
        super.setSelection(index);

        if (skipOnItemSelected) {
            Object item = getSelectedItem();
            mTouched = false;
            if (mSelectedListener != null && item instanceof Compression && ((Compression) item).getType() == CompressionType.Manual) {
                mSelectedListener.onItemSelected(ScanSettingSpinner.this, getSelectedView(), index, getSelectedItemId(), mTouched, mUsingLastSavedSettings);
            } else if(mSelectedListener != null && item instanceof ImageEnhancement && ((ImageEnhancement) item).getType() == ImageEnhancementType.Manual) {
                mSelectedListener.onItemSelected(ScanSettingSpinner.this, getSelectedView(), index, getSelectedItemId(), mTouched, mUsingLastSavedSettings);
            }
        }
    }

    @Override
    public void setSelection(int index, boolean usingLastSavedSettings) {
        // Set before setSelection so the callback can report it. The boolean here means last-saved
        // settings, not the framework's animate flag.
        mUsingLastSavedSettings = usingLastSavedSettings;
        setSelection(index);
    }

    /**
     * Sets up the spinner it's enclosing container with a specific list of
     * values that it will contain and displays.
     * If the values list size is 1 or less, the container
     * it hidden.
     *
     * @param container     Container that will be hidden should the values size be 1 or less.
     * @param values        The values to set as spinner values.
     * @param selectedValue The intended selected value.
     */
    public <T> void setupControl(View container, List<T> values, T selectedValue) {
        setupControl(container, values, selectedValue, "");
    }

    /**
     * Sets up the spinner it's enclosing container with a specific list of
     * values that it will contain and displays.
     * If the values list size is 1 or less, the container
     * it hidden.
     *
     * @param container             Container that will be hidden should the values size be 1 or less.
     * @param values                The values to set as spinner values.
     * @param selectedValue         The intended selected value.
     * @param useLastSavedSettings  Last used setting to use.
     */
    public <T> void setupControl(View container, List<T> values, T selectedValue, LastUsedSetting<?> useLastSavedSettings) {
        setupControl(container, values, selectedValue, null, useLastSavedSettings);
    }

    /**
     * Sets up the spinner it's enclosing container with a specific list of
     * values that it will contain and displays.
     * If the values list size is 1 or less, the container
     * it hidden.
     *
     * @param container              Container that will be hidden should the values size be 1 or less.
     * @param values                 The values to set as spinner values.
     * @param selectedValue          The intended selected value.
     * @param textSuffix             Suffix added to each option's text (for example " dpi"). If null, no suffix is added.
     */
    public <T> void setupControl(View container, List<T> values, T selectedValue, String textSuffix) {
        setupControl(container, values, selectedValue, textSuffix, null);
    }

    /**
     * Sets up the spinner it's enclosing container with a specific list of
     * values that it will contain and displays.
     * If the values list size is 1 or less, the container
     * it hidden.
     *
     * @param container              Container that will be hidden should the values size be 1 or less.
     * @param values                 The values to set as spinner values.
     * @param selectedValue          The intended selected value.
     * @param useLastSavedSettings   Last used setting to use.
     * @param textSuffix             Suffix added to each option's text (for example " dpi"). If null, no suffix is added.
     */
    public <T> void setupControl(View container, List<T> values, T selectedValue, String textSuffix, LastUsedSetting<?> useLastSavedSettings) {
        // A scan-settings switch discards the current selection, so selectedValue or the saved
        // value applies.
        boolean clearOldValue = useLastSavedSettings != null && useLastSavedSettings.isSwitchScanSettings();
        // The saved value replaces selectedValue only when it should be used and is non-null.
        boolean usingLastSavedSettings = useLastSavedSettings != null && useLastSavedSettings.shouldUseSetting() && useLastSavedSettings.getValue() != null;

        mUsingLastSavedSettings = usingLastSavedSettings;
        if (usingLastSavedSettings) {
            selectedValue = (T) useLastSavedSettings.getValue();
        }
        if (values.size() > 0) {
            // Read before setAdapter, because the new adapter replaces the current selection.
            Object oldValue = getSelectedItem();
            setAdapter(EnumSpinnerAdapter.create(getContext(), values, textSuffix));
            // Keep the old value in case it still exists.
            if (oldValue != null && !clearOldValue) {
                // The old value wins over selectedValue and the saved value whenever it is still
                // present. A resolution that is not present falls back to the nearest one. Other
                // missing types get no explicit selection.
                if (values.contains(oldValue)) {
                    setSelection(values.indexOf(oldValue));
                } else if (oldValue instanceof ScanResolution) {
                    // find best matching object
                    setSelection(getClosestItemIndex((List<ScanResolution>) values, (ScanResolution) oldValue));
                }
            } else {
                setSelection(values.contains(selectedValue) ? values.indexOf(selectedValue) : 0);
            }
            // A single value is shown but cannot be changed.
            setEnabled(values.size() > 1);
        } else if (getAdapter() == null) {
            setAdapter(EnumSpinnerAdapter.create(getContext(), values, textSuffix));
        }
        // Zero or one value hides the container.
        container.setVisibility(values.size() <= 1 ? View.GONE : View.VISIBLE);
    }

    public void setTouched(boolean value) {
        mTouched = value;
    }

    /**
     * Picks the smallest absolute ScanResolution.compare result, and the first one wins on ties.
     * An empty list returns 0.
     */
    private int getClosestItemIndex(List<ScanResolution> resolutions, ScanResolution needle) {
        int index = 0;
        int minDiff = Integer.MAX_VALUE;
        for (int i = 0; i < resolutions.size(); i++) {
            int diff = Math.abs(ScanResolution.compare(resolutions.get(i), needle));
            if (diff < minDiff) {
                index = i;
                minDiff = diff;
            }
        }
        return index;
    }

    /**
     * Listener which allows the user to determine if the intended value ws
     * set by a user 'touch' or 'click' or by manually setting the selection.
     */
    public interface OnItemSelectedListener {

        void onItemSelected(AdapterView<?> parent, View view, int position, long id, boolean touched, boolean usingLastSavedSettings);
    }

}
