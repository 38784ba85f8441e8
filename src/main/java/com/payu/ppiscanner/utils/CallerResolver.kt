package com.payu.ppiscanner.utils

import android.app.Activity
import com.payu.payuanalytics.analytics.model.PayUAnalytics

internal object CallerResolver {
    internal var payUAnalytics: PayUAnalytics? = null
    internal var currentActivity: Activity? = null

    /** Returns the class name of the last stack frame belonging to a com.payu class. */
    fun getCallerClassName(): String? {
        // findLast picks the frame with a com.payu class that sits deepest in the stack, which is
        // the outermost such caller rather than this method.
        val callerFrame = Thread.currentThread().stackTrace.findLast {
            it.className.startsWith("com.payu")
        }
        // This is null when no frame's class name starts with com.payu.
        return callerFrame?.className
    }

}
