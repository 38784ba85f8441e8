/*
 * Small UI and connectivity helpers for the scanner screens. They cover tinting button
 * backgrounds, stroking text-field borders, toggling buttons, and checking whether an active
 * network exists. Every helper accepts null views and does nothing for them. A null context throws
 * only when a color resource has to be resolved.
 */
package com.payu.ppiscanner.utils

import android.app.Application
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.net.ConnectivityManager.TYPE_ETHERNET
import android.net.ConnectivityManager.TYPE_MOBILE
import android.net.ConnectivityManager.TYPE_WIFI
import android.net.NetworkCapabilities.TRANSPORT_CELLULAR
import android.net.NetworkCapabilities.TRANSPORT_ETHERNET
import android.net.NetworkCapabilities.TRANSPORT_WIFI
import android.os.Build
import android.widget.Button
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

internal object ViewUtils {
    @JvmStatic
    fun applyButtonTint(
        context: Context?,
        targetButton: Button?,
        customPrimaryColor: String?,
        defaultPrimaryColor: Int,
    ) {
        // The custom color is used only when it is non-empty, matches ColorValidator.COLOR_PATTERN, and
        // the button has a background. This keeps Color.parseColor from throwing on bad input.
        // Otherwise the default resource color applies.
        if (!customPrimaryColor.isNullOrEmpty() && ColorValidator.COLOR_PATTERN.matcher(customPrimaryColor).matches() && targetButton?.background != null) {
            val wrappedDrawable = DrawableCompat.wrap(targetButton.background)
            // mutate gives this drawable its own state, so tinting does not spread to other views
            // that share the same background resource.
            wrappedDrawable.mutate()
            DrawableCompat.setTint(wrappedDrawable, Color.parseColor(customPrimaryColor))
            // Below API 23 the wrapper is a new drawable, so it goes back on the button.
            targetButton.background = wrappedDrawable
        } else {
            targetButton?.background?.let {
                val wrappedDrawable = DrawableCompat.wrap(it)
                wrappedDrawable.mutate()
                DrawableCompat.setTint(
                    wrappedDrawable,
                    context!!.resources.getColor(defaultPrimaryColor),
                )
                targetButton.background = wrappedDrawable
            }
        }
    }

    fun isNetworkAvailable(context: Application?): Boolean {
        if (context == null) return false
        val manager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // From API 23 the active network's capabilities are checked. The result is true only for
        // Wi-Fi, cellular or Ethernet transports, so other transports report false. This tests
        // only that a link exists, not that the internet can be reached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val activeNetwork = manager.activeNetwork
            activeNetwork?.let {
                val capabilities = manager.getNetworkCapabilities(activeNetwork) ?: return false
                return when {
                    capabilities.hasTransport(TRANSPORT_WIFI) -> true
                    capabilities.hasTransport(TRANSPORT_CELLULAR) -> true
                    capabilities.hasTransport(TRANSPORT_ETHERNET) -> true
                    else -> false
                }
            }
            return false
        } else {
            // Before API 23 the older NetworkInfo type constants are compared instead. A missing
            // active network returns false on both paths.
            val networkInfo = manager.activeNetworkInfo ?: return false
            return networkInfo.type == TYPE_WIFI ||
                networkInfo.type == TYPE_MOBILE ||
                networkInfo.type == TYPE_ETHERNET
        }
    }

    @JvmStatic
    fun applyStrokeColor(context: Context?, targetText: EditText?, primaryColor: Int) {
        if (targetText?.background != null) {
            // The background must be a GradientDrawable, or this cast throws ClassCastException.
            // The stroke width of 3 is in pixels.
            val background = targetText.background as GradientDrawable
            background.mutate()
            background.setStroke(
                3,
                ContextCompat.getColor(context!!, primaryColor),
            )
        }
    }

    @JvmStatic
    fun enableButton(targetButton: Button?) {
        targetButton?.alpha = 1f
        targetButton?.isEnabled = true
    }

    @JvmStatic
    fun disableButton(targetButton: Button?) {
        // Half opacity marks the button as disabled, and enableButton restores full opacity.
        targetButton?.alpha = 0.5f
        targetButton?.isEnabled = false
    }
}
