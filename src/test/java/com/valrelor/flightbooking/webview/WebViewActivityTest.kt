package com.valrelor.flightbooking.webview

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.webkit.HttpAuthHandler
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.valrelor.flightbooking.AppData
import com.valrelor.flightbooking.BuildConfig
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

private const val SITE = "https://mobile.flights.example"
private const val HOME = "$SITE/JT/Home"

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    private lateinit var activity: WebViewActivity
    private lateinit var webView: WebView

    private fun start(online: Boolean = true) {
        reportNetwork(online)
        activity = launch() as WebViewActivity
        webView = activity.findViewById(R.id.flightWebView)!!
    }

    private fun clickDialogButton(): AlertDialog {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    @Test
    fun startShowsLoaderAndLoadsHomePageWhenOnline() {
        start()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.llLoaderBackDrop)!!.visibility)
        assertTrue(webView.settings.javaScriptEnabled)
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, webView.settings.cacheMode)
        assertEquals(HOME, shadowOf(webView).lastLoadedUrl)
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
        start(online = false)
        assertEquals(View.GONE, webView.visibility)
        assertEquals("No Internet", dialogTitle())
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable)
        val first = clickDialogButton()
        assertNotSame(first, ShadowDialog.getLatestDialog())
        assertEquals("No Internet", dialogTitle())
        shadowOf(webView).pushEntryToHistory("$SITE/JT/Flights")
        shadowOf(webView).pushEntryToHistory("$SITE/JT/Seats")
        reportNetwork(true)
        clickDialogButton()
        assertEquals(View.VISIBLE, webView.visibility)
        assertTrue(shadowOf(webView).wasClearHistoryCalled())
        assertEquals(HOME, shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun httpAuthIsAnsweredWithBuildConfigCredentials() {
        start()
        var answer: Pair<String?, String?>? = null
        val handler = object : HttpAuthHandler() {
            override fun proceed(username: String?, password: String?) {
                answer = username to password
            }
        }
        webView.webViewClient.onReceivedHttpAuthRequest(webView, handler, "mobile.flights.example", "realm")
        assertEquals(BuildConfig.HTTP_AUTH_USERNAME to BuildConfig.HTTP_AUTH_PASSWORD, answer)
    }
}
