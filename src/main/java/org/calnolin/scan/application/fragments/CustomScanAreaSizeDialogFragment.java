/*
 * Collects a custom scan width, height and unit in a Material dialog and hands the result to a
 * listener. The factory sets the listener, the device's inch bounds and an optional template
 * before the dialog is built, and onCreateDialog prefills the fields from that template or from
 * the last size stored under ScannerDetailFragment.CUSTOM_UUID. Picking a unit changes the
 * keyboard and filters of both fields. On Save, the input is parsed and checked against the
 * bounds, stored through PreferencesCustomScanSizeStorage, reported to the listener and the dialog
 * closed. Cancel and the back key report onCancelled instead.
 */
package org.calnolin.scan.application.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.annimon.stream.Stream;
import com.google.android.material.textfield.TextInputLayout;

import java.math.RoundingMode;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.calnolin.scan.application.R;
import org.calnolin.scan.application.databinding.CustomScanSizeDialogBinding;
import org.calnolin.scan.application.helpers.DecimalDigitsInputFilter;
import org.calnolin.scan.application.helpers.Utils;
import org.calnolin.scan.application.models.ScanSizeBounds;
import org.calnolin.scan.library.shared.models.common.PageSize;
import org.calnolin.scan.library.storage.CustomPageSize;
import org.calnolin.scan.library.storage.CustomScanSizeStorage;
import org.calnolin.scan.library.storage.PreferencesCustomScanSizeStorage;

public class CustomScanAreaSizeDialogFragment extends DialogFragment
{

    /**
     * Template being edited, or null when a new size is entered; it decides how the fields are
     * prefilled and which UUID a save uses.
     */
    private CustomPageSize mTemplateToEdit;
    /**
     * Upper and lower scan bounds in inches, built by setScanSizeBounds; either may be null, and
     * then validation checks only that the inputs are numbers.
     */
    private PageSize mMaxPageSize;
    private PageSize mMinPageSize;
    private CustomScanAreaListener mListener;
    private CustomScanSizeDialogBinding viewBinding;

    /**
     * Opens the dialog for a new size, with no template to edit.
     */
    public static CustomScanAreaSizeDialogFragment instance(CustomScanAreaListener listener, ScanSizeBounds scanSizeBounds)
    {
        return instance(listener, scanSizeBounds, null);
    }

    public static CustomScanAreaSizeDialogFragment instance(CustomScanAreaListener listener,
                                                            ScanSizeBounds scanSizeBounds,
                                                            CustomPageSize templateToEdit)
    {
        CustomScanAreaSizeDialogFragment customAreaDialog = new CustomScanAreaSizeDialogFragment();
        customAreaDialog.setListener(listener);
        customAreaDialog.setScanSizeBounds(scanSizeBounds);
        customAreaDialog.setTemplateToEdit(templateToEdit);
        return customAreaDialog;
    }

    /**
     * Shows the template-name field only while the save-as-template box is ticked, so an unticked
     * save is named by the custom label alone.
     */
    public void saveAsTemplateChecked()
    {
        boolean isChecked = viewBinding.saveAsTemplateCheckbox.isChecked();
        viewBinding.templateNameLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // When the system recreates the dialog after a rotation or a restart, no listener or
        // bounds are handed back, so it closes rather than report to nothing.
        if (mListener == null)
        {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        if (getActivity() == null)
        {
            return super.onCreateDialog(savedInstanceState);
        }
        // The throwaway FrameLayout is passed only so the layout's root parameters can be
        // resolved; with attachToRoot false the view is not added to it, and MaterialDialog hosts
        // it instead.
        viewBinding = CustomScanSizeDialogBinding.inflate(this.getLayoutInflater(), new FrameLayout(getActivity()), false);
        this.viewBinding.saveAsTemplateCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> saveAsTemplateChecked());

        final View view = this.viewBinding.getRoot();
        final List<PageSize.Unit> pageSizeUnits = Stream.of(PageSize.Unit.values()).toList();
        // The spinner starts on millimetres; the selections below may change that when there is a
        // stored unit.
        this.viewBinding.scanSizeUnits.setupControl(viewBinding.scanSizeUnitsContainer, pageSizeUnits, PageSize.Unit.Millimeters);

        // When editing, the checkbox is hidden but left ticked, so the name field stays visible
        // and onShow keeps the template's UUID instead of making a new one.
        if (this.mTemplateToEdit != null)
        {
            this.viewBinding.templateNameLayout.getEditText().setText(mTemplateToEdit.getPageSize().getName());
            // Millimetres are shown as whole numbers and inches with two decimals, matching the
            // input filters that updateInputField applies for each unit.
            this.viewBinding.scanSizeHeight.setText(mTemplateToEdit.getPageSize().getUnit() == PageSize.Unit.Millimeters ?
                    String.format("%.0f", mTemplateToEdit.getPageSize().getHeight()) :
                    String.format(Locale.US, "%.2f", mTemplateToEdit.getPageSize().getHeight()));
            this.viewBinding.scanSizeWidth.setText(mTemplateToEdit.getPageSize().getUnit() == PageSize.Unit.Millimeters ?
                    String.format("%.0f", mTemplateToEdit.getPageSize().getWidth()) :
                    String.format(Locale.US, "%.2f", mTemplateToEdit.getPageSize().getWidth()));
            this.viewBinding.saveAsTemplateCheckbox.setVisibility(View.GONE);
            this.viewBinding.saveAsTemplateCheckbox.setChecked(true);
            this.viewBinding.templateNameLayout.setVisibility(View.VISIBLE);
            ArrayAdapter<PageSize.Unit> adapter = (ArrayAdapter<PageSize.Unit>) viewBinding.scanSizeUnits.getAdapter();
            int position = adapter.getPosition(mTemplateToEdit.getPageSize().getUnit());
            if (position != -1)
            {
                this.viewBinding.scanSizeUnits.setSelection(position);
            }
        }
        else
        {
            // With no template, the last size saved without the template box ticked is read back
            // from CUSTOM_UUID to prefill the form.
            PreferencesCustomScanSizeStorage pageSizeStorage =
                    new PreferencesCustomScanSizeStorage(getActivity());

            CustomPageSize lastSelectedPaperSize = pageSizeStorage.get(ScannerDetailFragment.CUSTOM_UUID);
            if (lastSelectedPaperSize != null)
            {
                double height = lastSelectedPaperSize.getPageSize().getHeight();
                double width = lastSelectedPaperSize.getPageSize().getWidth();
                String mainTextScanSizeHeight;
                String mainTextScanSizeWidth;
                // A stored zero shows as an empty field rather than "0", leaving the user an empty
                // entry to fill.
                if (height == 0)
                {
                    mainTextScanSizeHeight = "";
                }
                else
                {
                    mainTextScanSizeHeight = lastSelectedPaperSize.getPageSize().getUnit() == PageSize.Unit.Millimeters ?
                            String.format("%.0f", height) :
                            String.format(Locale.US, "%.2f", height);
                }
                if (width == 0)
                {
                    mainTextScanSizeWidth = "";
                }
                else
                {
                    mainTextScanSizeWidth = lastSelectedPaperSize.getPageSize().getUnit() == PageSize.Unit.Millimeters ?
                            String.format("%.0f", width) :
                            String.format(Locale.US, "%.2f", width);
                }
                viewBinding.scanSizeHeight.setText(mainTextScanSizeHeight);
                viewBinding.scanSizeWidth.setText(mainTextScanSizeWidth);
                ArrayAdapter<PageSize.Unit> adapter = (ArrayAdapter<PageSize.Unit>) viewBinding.scanSizeUnits.getAdapter();
                int position = adapter.getPosition(lastSelectedPaperSize.getPageSize().getUnit());
                if (position != -1)
                {
                    this.viewBinding.scanSizeUnits.setSelection(position);
                }
            }
        }

        // Set after the prefill selections so the input rules follow each later unit change;
        // whether the earlier setSelection calls also reach it depends on when the spinner
        // delivers selection events.
        viewBinding.scanSizeUnits.setOnItemSelectedListener((parent, view1, position, id, parent1, view2) -> updateInputField(position));

        return new MaterialDialog.Builder(getActivity())
                .title(R.string.custom_scan_size)
                .customView(view, false)
                .negativeText(android.R.string.cancel)
                .positiveText(R.string.save)
                .onNegative((dialog1, which) -> mListener.onCancelled())
                .showListener(this::onShow)
                .keyListener(this::onKey)
                .canceledOnTouchOutside(false)
                .build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the binding so the destroyed dialog's views are not kept through the fragment.
        viewBinding = null;
    }

    /**
     * Compares the spinner position with the enum ordinal, which relies on the spinner listing
     * units in the same order as PageSize.Unit.values(), the order the list given at setup was
     * built from.
     */
    private void updateInputField(int position) {
        if(position == PageSize.Unit.Inches.ordinal()){
            viewBinding.scanSizeHeight.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            viewBinding.scanSizeWidth.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            viewBinding.scanSizeHeight.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(2)});
            viewBinding.scanSizeWidth.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(2)});
        }
        else{
            viewBinding.scanSizeHeight.setInputType(InputType.TYPE_CLASS_NUMBER);
            viewBinding.scanSizeWidth.setInputType(InputType.TYPE_CLASS_NUMBER);
            viewBinding.scanSizeHeight.setFilters(new InputFilter[0]);
            viewBinding.scanSizeWidth.setFilters(new InputFilter[0]);
            // Switching to a whole-number unit cuts any decimals already typed, so a field holding
            // "8.75" becomes "8".
            viewBinding.scanSizeHeight.setText(truncateToInteger(viewBinding.scanSizeHeight.getText().toString()));
            viewBinding.scanSizeWidth.setText(truncateToInteger(viewBinding.scanSizeWidth.getText().toString()));
        }
    }

    /**
     * Drops the fraction by casting to int, so "12.9" gives "12"; an empty or non-numeric field
     * gives "".
     */
    private String truncateToInteger(String text)
    {
        try
        {
            return Integer.toString((int) Double.parseDouble(text));
        } catch (NumberFormatException nfex)
        {
            return "";
        }
    }

    /**
     * Replaces the positive button's click handling so the dialog is dismissed only after
     * validation succeeds; invalid input leaves it open with field errors shown.
     */
    private void onShow(DialogInterface dialog)
    {
        if (getActivity() == null)
        {
            return;
        }
        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).setOnClickListener(view ->
        {
            if (validateCustomScanSize())
            {
                final String name = getPageSizeName();
                PageSize pageSize = new PageSize(name,
                        Double.parseDouble(viewBinding.scanSizeWidth.getText().toString()),
                        Double.parseDouble(viewBinding.scanSizeHeight.getText().toString()),
                        (PageSize.Unit) viewBinding.scanSizeUnits.getSelectedItem(),
                        false);

                // Without the template box ticked, the size is saved under the shared CUSTOM_UUID
                // key, replacing the previous untitled custom size that onCreateDialog reads back.
                UUID newPageSizeUuid = ScannerDetailFragment.CUSTOM_UUID;

                CustomScanSizeStorage pageSizeStorage =
                        new PreferencesCustomScanSizeStorage(getActivity());

                if (viewBinding.saveAsTemplateCheckbox.isChecked())
                {
                    if (mTemplateToEdit == null)
                    {
                        // A new template gets a fresh random UUID, while an edited template keeps
                        // its own so it is saved under the same key.
                        newPageSizeUuid = UUID.randomUUID();
                    }
                    else
                    {
                        newPageSizeUuid = mTemplateToEdit.getUuid();
                    }
                }
                pageSizeStorage.save(new CustomPageSize(newPageSizeUuid, pageSize));
                mListener.onSuccessfulSave(new CustomPageSize(newPageSizeUuid, pageSize));
                dialog.dismiss();
            }
        });
    }

    /**
     * Reports a cancel once per back press by acting only on key-up, and returns false so the
     * dialog still handles the back key itself.
     */
    private boolean onKey(DialogInterface dialog, int key, KeyEvent event)
    {
        if (key == KeyEvent.KEYCODE_BACK)
        {
            if (event.getAction() == KeyEvent.ACTION_UP)
            {
                mListener.onCancelled();
            }
        }
        return false;
    }

    /**
     * Both fields are parsed before either result is checked, so each one shows its own number
     * error at the same time.
     */
    private boolean validateCustomScanSize()
    {
        final double scanSizeWidth = validateNumberInput(viewBinding.scanSizeWidth, viewBinding.scanSizeWidthLayout);
        final double scanSizeHeight = validateNumberInput(viewBinding.scanSizeHeight, viewBinding.scanSizeHeightLayout);

        // -1 is the parse-failure marker returned by validateNumberInput.
        if (scanSizeWidth == -1 || scanSizeHeight == -1)
        {
            return false;
        }

        if (mMaxPageSize == null || mMinPageSize == null)
        {
            return true;
        }

        PageSize.Unit selectedUnit = (PageSize.Unit) viewBinding.scanSizeUnits.getSelectedItem();
        // The maximum is rounded down and the minimum up, so the accepted range never reaches past
        // the device bounds in the selected unit.
        double maxValue = Utils.round(selectedUnit == PageSize.Unit.Inches ? mMaxPageSize.getWidthInch() : mMaxPageSize.getWidthMillimeters(), 2, RoundingMode.DOWN);
        double minValue = Utils.round(selectedUnit == PageSize.Unit.Inches ? mMinPageSize.getWidthInch() : mMinPageSize.getWidthMillimeters(), 2, RoundingMode.UP);

        boolean isValid = true;

        if (scanSizeWidth < minValue || scanSizeWidth > maxValue)
        {
            String errorMsg = selectedUnit == PageSize.Unit.Millimeters
                              ? String.format(getString(R.string.width_not_in_range), (int)Math.ceil(minValue), (int)maxValue)
                              : String.format(getString(R.string.width_not_in_range_inch), minValue, maxValue);
            viewBinding.scanSizeWidthLayout.setError(errorMsg);
            isValid = false;
        }
        else
        {
            viewBinding.scanSizeWidthLayout.setError(null);
        }

        // Height repeats the width check with its own bounds, and isValid stays false if either
        // dimension failed.
        minValue = Utils.round(selectedUnit == PageSize.Unit.Inches ? mMinPageSize.getHeightInch() : mMinPageSize.getHeightMillimeters(), 2, RoundingMode.UP);
        maxValue = Utils.round(selectedUnit == PageSize.Unit.Inches ? mMaxPageSize.getHeightInch() : mMaxPageSize.getHeightMillimeters(), 2, RoundingMode.DOWN);
        if (scanSizeHeight < minValue || scanSizeHeight > maxValue)
        {
            String errorMsg = selectedUnit == PageSize.Unit.Millimeters
                              ? String.format(getString(R.string.height_not_in_range), (int)Math.ceil(minValue), (int)maxValue)
                              : String.format(getString(R.string.height_not_in_range_inch), minValue, maxValue);
            viewBinding.scanSizeHeightLayout.setError(errorMsg);
            isValid = false;
        }
        else
        {
            viewBinding.scanSizeHeightLayout.setError(null);
        }

        return isValid;
    }

    /**
     * Clears any old error first, then returns the parsed value; on a parse failure it sets the
     * enter-a-number error and returns -1.
     */
    private double validateNumberInput(EditText control, TextInputLayout layout)
    {
        try
        {
            layout.setError(null);
            return Double.parseDouble(control.getText().toString());
        } catch (NumberFormatException nfex)
        {
            layout.setError(getString(R.string.enter_a_number));
        }
        return -1;
    }

    private void setListener(CustomScanAreaListener listener)
    {
        this.mListener = listener;
    }

    /**
     * Stores each bound only when both its width and its height are present; a partial bound
     * becomes null and turns off range checking in validateCustomScanSize.
     */
    public void setScanSizeBounds(final ScanSizeBounds scanSizeBounds)
    {
        this.mMaxPageSize = scanSizeBounds.getMaxWidthInches() != null && scanSizeBounds.getMaxHeightInches() != null ?
                new PageSize("MaxPageSize", scanSizeBounds.getMaxWidthInches().doubleValue(), scanSizeBounds.getMaxHeightInches().doubleValue(), PageSize.Unit.Inches) :
                null;
        this.mMinPageSize = scanSizeBounds.getMinWidthInches() != null && scanSizeBounds.getMinHeightInches() != null ?
                new PageSize("MinPageSize", scanSizeBounds.getMinWidthInches().doubleValue(), scanSizeBounds.getMinHeightInches().doubleValue(), PageSize.Unit.Inches) :
                null;
    }

    public void setTemplateToEdit(final CustomPageSize templateToEdit)
    {
        this.mTemplateToEdit = templateToEdit;
    }

    /**
     * An unticked box gives the plain custom label; a ticked box with an empty name falls back to
     * findFirstNotUsedCustomName.
     */
    private String getPageSizeName()
    {
        String name = getString(R.string.custom);
        if (viewBinding.saveAsTemplateCheckbox.isChecked())
        {
            name = viewBinding.templateNameLayout.getEditText().getText().toString();
            if (name.equals("") ) {
                name = findFirstNotUsedCustomName();
            }
        }
        return name;
    }

    /**
     * Counts up from 1 until the custom label followed by the number is not a stored name, so with
     * suffixes 1 and 2 taken the result ends in 3.
     */
    private String findFirstNotUsedCustomName() {
        List<CustomPageSize> customPageSizes = new PreferencesCustomScanSizeStorage(getActivity()).retrieveAll();

        List<String> pageSizesName = Stream.of(customPageSizes).map(customPageSize -> customPageSize.getPageSize().getName()).toList();
        int i = 1;
        while (stringInListEquals(String.format("%s%s", getString(R.string.custom), i), pageSizesName)) {
            i++;
        }

        return String.format("%s%s", getString(R.string.custom), i);
    }

    /**
     * True when any element of the list is exactly equal to s.
     */
    private boolean stringInListEquals(String s, List<String> list) {
        return Stream.of(list).filter(e -> e.equals(s)).count() > 0;
    }

    /**
     * onSuccessfulSave receives the same UUID and size that were just stored; onCancelled is
     * called for the negative button and for the back key.
     */
    public interface CustomScanAreaListener
    {
        void onSuccessfulSave(CustomPageSize savedPageSize);
        void onCancelled();
    }
}
