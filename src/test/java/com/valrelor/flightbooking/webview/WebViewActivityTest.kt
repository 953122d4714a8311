package com.valrelor.flightbooking.webview

import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import com.valrelor.flightbooking.AppData
import com.valrelor.flightbooking.R
import com.valrelor.flightbooking.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    @Test
    fun startShowsLoaderAndLoadsHomePageWhenOnline() {
        AppData.setInternetAvailable(true)
        val activity = launch()
        val webView = activity.findViewById<WebView>(R.id.flightWebView)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.llLoaderBackDrop).visibility)
        assertTrue(webView.settings.javaScriptEnabled)
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, webView.settings.cacheMode)
        assertEquals("https://mobile.flights.example/JT/Home", shadowOf(webView).lastLoadedUrl)
    }
}
