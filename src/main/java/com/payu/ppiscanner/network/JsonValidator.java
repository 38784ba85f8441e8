/*
 * Reports whether a string parses as a JSON object.
 */
package com.payu.ppiscanner.network;

import org.json.JSONObject;

public final class JsonValidator {
    public static final boolean isValidJson(JsonValidator validator, String stringJson) {
        try {
            // Only an object passes; a top-level array or malformed text throws, and that yields
            // false.
            new JSONObject(stringJson);
            return true;
        } catch (Exception exp) {
            return false;
        }
    }
}
