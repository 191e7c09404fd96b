/*
 * Backs a Spinner with a fixed list of options, showing each one as localized text plus an
 * optional suffix, both in the closed view and in the drop-down. create wires up the two item
 * layouts, and both view methods reuse the ArrayAdapter's TextView and only replace its text. Text
 * comes from Localizator.engage: three known types are unwrapped first, any other type is matched
 * by reflection, and toString is the last resort. getItems copies the current options out in
 * order.
 */
package org.calnolin.scan.application.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.calnolin.scan.application.R;
import org.calnolin.scan.application.helpers.Localizator;
import org.calnolin.scan.library.shared.models.common.CommonColorModes;
import org.calnolin.scan.library.shared.models.common.ImageEnhancement.ImageEnhancement;
import org.calnolin.scan.library.shared.models.common.ScanColorMode;
import org.calnolin.scan.library.shared.models.common.compression.Compression;

public class EnumSpinnerAdapter<T> extends ArrayAdapter<T> {
    /**
     * Appended verbatim after the localized text; null means no suffix.
     */
    private final String mTextSuffix;

    public static <T> EnumSpinnerAdapter<T> create(Context context, List<T> options, String textSuffix) {
        EnumSpinnerAdapter<T> adapter = new EnumSpinnerAdapter<>(context, R.layout.spinner_item, options, textSuffix);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        return adapter;
    }

    private EnumSpinnerAdapter(@NonNull Context context, int resource, @NonNull List<T> objects, String textSuffix) {
        super(context, resource, objects);
        mTextSuffix = textSuffix;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getCorrectTextWithSuffix(getItem(position)));
        return view;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getCorrectTextWithSuffix(getItem(position)));
        return view;
    }

    private String getCorrectTextWithSuffix(T item) {
        String text = getLocalizedText(item);
        return (mTextSuffix != null) ? text + mTextSuffix : text;
    }

    private String getLocalizedText(T item) {
        if (item instanceof ScanColorMode) {
            ScanColorMode scanColorMode = (ScanColorMode) item;
            CommonColorModes commonColorModes = scanColorMode.getColorMode();
            // A color mode without a common mode has nothing to localize, so its raw code is
            // shown.
            return (commonColorModes == null) ? scanColorMode.getCode() : Localizator.engage(getContext(), commonColorModes);
        }
        if (item instanceof Compression) {
            Compression compression = (Compression) item;
            return Localizator.engage(getContext(), compression.getType());
        }
        if (item instanceof ImageEnhancement) {
            ImageEnhancement imageEnhancement = (ImageEnhancement) item;
            return Localizator.engage(getContext(), imageEnhancement.getType());
        }
        // Fall back to a Localizator.engage overload matching the item's runtime type
        try {
            Class<?> itemType = item.getClass();
            // getMethod looks for a public engage whose second parameter type is exactly the
            // item's runtime class, not a supertype of it.
            Method engageMethod = Localizator.class.getMethod(
                    "engage",
                    Context.class,
                    itemType
            );
            // Called with a null receiver, so only a static overload can succeed. A missing
            // method, a failed call or a failed cast to String all land in the catch and fall back
            // to toString.
            return (String) engageMethod.invoke(null, getContext(), item);
        } catch (Exception e) {
            return item.toString();
        }
    }

    public List<T> getItems() {
        List<T> items = new ArrayList<>();
        // Builds a new list from getCount and getItem, so changing the returned list does not
        // change the adapter's options.
        for (int i = 0; i < this.getCount(); i++) {
            items.add(this.getItem(i));
        }
        return items;
    }
}
