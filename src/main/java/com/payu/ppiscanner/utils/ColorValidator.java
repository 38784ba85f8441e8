/*
 * Tells whether a configured colour is a hex code that Color.parseColor accepts: #RRGGBB or
 * #AARRGGBB.
 */
package com.payu.ppiscanner.utils;

import java.util.regex.Pattern;

public final class ColorValidator {

    public static final Pattern COLOR_PATTERN = Pattern.compile("^#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})$");
}
