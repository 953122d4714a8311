package com.valrelor.flightbooking.webview

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.valrelor.flightbooking.AppData
import com.valrelor.flightbooking.R
import com.valrelor.flightbooking.dialogTitle
import com.valrelor.flightbooking.launch
import com.valrelor.flightbooking.reportNetwork
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    private fun clickRetry(): AlertDialog {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    @Test
    fun startShowsLoaderAndLoadsHomePageWhenOnline() {
        reportNetwork(true)
        val activity = launch()
        val webView = activity.findViewById<WebView>(R.id.flightWebView)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.llLoaderBackDrop).visibility)
        assertTrue(webView.settings.javaScriptEnabled)
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, webView.settings.cacheMode)
        assertEquals("https://mobile.flights.example/JT/Home", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun networkCallbacksKeepTheFlagCurrent() {
        reportNetwork(true)
        assertTrue(AppData.isInternetAvailable())
        reportNetwork(false)
        assertFalse(AppData.isInternetAvailable())
    }

    @Test
    fun noConnectionShowsDialogWhoseRetryLoadsHomePageOnceOnline() {
        reportNetwork(false)
        val webView = launch().findViewById<WebView>(R.id.flightWebView)
        assertEquals(View.GONE, webView.visibility)
        assertEquals("No Internet", dialogTitle())
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable)
        val first = clickRetry()
        assertNotSame(first, ShadowDialog.getLatestDialog())
        assertEquals("No Internet", dialogTitle())
        shadowOf(webView).pushEntryToHistory("https://mobile.flights.example/JT/Flights")
        shadowOf(webView).pushEntryToHistory("https://mobile.flights.example/JT/Seats")
        reportNetwork(true)
        clickRetry()
        assertEquals(View.VISIBLE, webView.visibility)
        assertTrue(shadowOf(webView).wasClearHistoryCalled())
        assertEquals("https://mobile.flights.example/JT/Home", shadowOf(webView).lastLoadedUrl)
    }
}
