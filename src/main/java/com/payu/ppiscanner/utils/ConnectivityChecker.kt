/*
 * Reports whether the device has a network connection over Wi-Fi, cellular or Ethernet, returning
 * false for a null context or any other transport. From API 23 it reads the active network's
 * capabilities; below that it falls back to the type of the active NetworkInfo.
 */
package com.payu.ppiscanner.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

internal object ConnectivityChecker {
    @Suppress("ReturnCount")
    fun isNetworkAvailable(context: Context?): Boolean {
        if (context == null) return false
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetwork and getNetworkCapabilities exist only from API 23, hence the split; each
        // null along the chain ends in false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            connectivityManager.activeNetwork?.let { activeNetwork ->
                connectivityManager.getNetworkCapabilities(activeNetwork)?.let { networkCapabilities ->
                    return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                }
                // Reached when there is an active network but its capabilities are null.
                return false
            }
            return false
        } else {
            // The elvis return leaves the whole method with false when no NetworkInfo is active,
            // so run only sees a non-null value.
            return (
                    connectivityManager.activeNetworkInfo
                        ?: return false
                    )
                .run {
                    when (type) {
                        ConnectivityManager.TYPE_WIFI -> true
                        ConnectivityManager.TYPE_MOBILE -> true
                        ConnectivityManager.TYPE_ETHERNET -> true
                        else -> false
                    }
                }
        }
    }
}
