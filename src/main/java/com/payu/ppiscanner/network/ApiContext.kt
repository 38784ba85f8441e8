/*
 * Turns the outlet-details JSON reply into an OutletTxnDetails object for the fetcher's callback.
 */
package com.payu.ppiscanner.network

import com.payu.ppiscanner.constants.APIConstants
import com.payu.ppiscanner.model.OutletTxnDetails
import org.json.JSONObject

class ApiContext {
    /**
     * Returns null when the input is null or has no "result" key. A "result" that is not an
     * object, or a missing outletName, throws JSONException; missing id and merchantId become 0
     * and missing isActive becomes false.
     */
    fun parseOutlet(result: JSONObject?): OutletTxnDetails? {
        return if (result?.has(APIConstants.OUTLET_INFO_RESULT) == true) {
            val resObj = result.getJSONObject(APIConstants.OUTLET_INFO_RESULT)
            OutletTxnDetails().apply {
                id            = resObj.optInt(APIConstants.OUTLET_INFO_ID)
                merchantId    = resObj.optInt(APIConstants.OUTLET_INFO_MERCHANT_ID)
                outletName    = resObj.getString(APIConstants.OUTLET_INFO_OUTLET_NAME)
                isActive      = resObj.optBoolean(APIConstants.OUTLET_INFO_IS_ACTIVE)
            }
        } else null

    }
}
