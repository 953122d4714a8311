package com.valrelor.flightbooking

object AppData {
    /**
     * Starts false, so callers see no connection until FlightBookingApplication's network callback
     * reports one.
     */
    private var isInternetAvailable: Boolean = false
    fun isInternetAvailable(): Boolean {
        return isInternetAvailable
    }

    fun setInternetAvailable(isAvailable: Boolean) {
        isInternetAvailable = isAvailable
    }
}
