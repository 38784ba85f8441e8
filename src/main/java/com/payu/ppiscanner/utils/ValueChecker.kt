package com.payu.ppiscanner.utils

internal object ValueChecker {

    /**
     * Checks if the string represents a value equal to or greater than 1.
     *
     * @param value The string to be checked.
     * @return `true` if the string can be converted to a decimal value
     *         greater than or equal to 1; `false` otherwise.
     */
    fun isAtLeastOne(value: String): Boolean {
        // Anything that does not parse as a double, such as "" or "1,5", gives false; "1" and
        // "1.00" give true.
        return value.toDoubleOrNull()?.let { it >= 1.0 } ?: false
    }
}
