/*
 * Reports whether the device can reach the internet: isOnline asks the ConnectivityManager for the
 * active network's capabilities, answers false when none are reported, and otherwise checks for
 * the internet capability.
 */
package com.jalderix.MakeEasy.service

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

class Network(private val context: Context) {

    /**
     * True when the active network reaches the internet.
     */
    fun isOnline(): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
