package org.calnolin.scan.application.helpers;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecimalDigitsInputFilter implements InputFilter {
    private Pattern mPattern;

    public DecimalDigitsInputFilter(int digitsAfterZero) {
        // With 3, the existing text "12.34" matches and "12.345" does not. Empty text and a lone
        // point also match.
        mPattern = Pattern.compile("[0-9]+((\\.[0-9]{0," + (digitsAfterZero-1) + "})?)||(\\.)?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The check runs on the text before the edit. Returning "" rejects the inserted
        // characters.
        Matcher matcher = mPattern.matcher(dest);
        if (!matcher.matches())
            return "";
        return source;
    }    
}
