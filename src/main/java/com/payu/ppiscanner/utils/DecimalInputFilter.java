/*
 * Input filter that gates edits on a decimal pattern of up to nine whole digits and one decimal
 * digit.
 */
package com.payu.ppiscanner.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

public final class DecimalInputFilter implements InputFilter {

    public final Pattern pattern;

    public DecimalInputFilter() {
        int wholeDigits = 9;
        int decimalDigits = 1;
        // Matches "123456789.5", the empty string or a lone dot, but not "1.25".
        pattern = Pattern.compile("[0-9]{0," + (wholeDigits) + "}+((\\.[0-9]{0," + (decimalDigits) + "})?)||(\\.)?");
    }

    @Override
    public final CharSequence filter(
        CharSequence source,
        int start,
        int end,
        Spanned dest,
        int dstart,
        int dend
    ) {

        // Checks the text the edit would leave in the field: null keeps the edit and "" discards it.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        return !pattern.matcher(result).matches() ? "" : null;


    }
}
