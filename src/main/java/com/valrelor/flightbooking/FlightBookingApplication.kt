/*
 * Registers a callback on the system's default network when the process starts, so that AppData's
 * internet flag follows each available and lost report.
 */
package com.valrelor.flightbooking

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Build

/**
 * Keeps AppData's connection flag current from the system's default network callbacks.
 */
class FlightBookingApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // registerDefaultNetworkCallback exists only from API 24, so on older systems nothing here
        // ever updates the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val connectivityManager =
                getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            connectivityManager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    AppData.setInternetAvailable(true)
                }

                override fun onLost(network: Network) {
                    AppData.setInternetAvailable(false)
                }
            })
        }
    }
}
