/*
 * Gives activities one connectivity check: from API 24 it reads the flag in AppData, and on older
 * releases it asks ConnectivityManager about the active network directly.
 */
package com.valrelor.flightbooking

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {
    fun isInternetConnected(): Boolean {
        // From API 24 the answer comes only from AppData's flag, which FlightBookingApplication
        // keeps updated.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            AppData.isInternetAvailable()
        } else {
            // No active network leaves networkInfo null, which yields false; a service lookup that
            // is not a ConnectivityManager also yields false.
            val connectivityManager =
                getSystemService(Context.CONNECTIVITY_SERVICE)
            if (connectivityManager is ConnectivityManager) {
                val networkInfo = connectivityManager.activeNetworkInfo
                networkInfo?.isConnected ?: false
            } else {
                false
            }
        }
    }
}
