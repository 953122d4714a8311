/*
 * Robolectric tests for WebViewActivity, which is reached through the package's launcher intent,
 * as a user would start it. Network state reaches the activity only through reportNetwork, which
 * drives the application's callback and so sets AppData's flag. Each test first feeds the flag,
 * then launches. The tests call the WebView's client callbacks directly and check the results
 * through shadows, dialog titles and visibility.
 */
package com.valrelor.flightbooking.webview

import android.content.DialogInterface
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.HttpAuthHandler
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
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
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * SITE is the base for every page URL in these tests; HOME is the page the activity must load on
 * start and on a successful retry.
 */
private const val SITE = "https://mobile.flights.example"
private const val HOME = "$SITE/JT/Home"

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    /**
     * Set only by start(), so any test that touches activity or webView must call it first.
     */
    private lateinit var activity: WebViewActivity
    private lateinit var webView: WebView

    /**
     * The flag is reported before launch because the activity reads it while it is being set up:
     * with online = false, the No Internet dialog is shown instead of a page load.
     */
    private fun start(online: Boolean = true) {
        reportNetwork(online)
        activity = launch() as WebViewActivity
        webView = activity.findViewById(R.id.flightWebView)!!
    }

    /**
     * Idling the main looper runs whatever the click posted before the caller asserts. The clicked
     * dialog is returned so a test can check that a different one replaced it.
     */
    private fun clickDialogButton(): AlertDialog {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    /**
     * A minimal main-frame GET request in which only the URL varies, used for the request overload
     * of shouldOverrideUrlLoading.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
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
        // A retry while still offline must raise a fresh, non-cancelable No Internet dialog.
        // History pushed before the online retry then shows that a retry clears the back stack
        // before loading HOME.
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
    fun onlyHttpAndHttpsLinksStayInTheWebView() {
        start()
        // Only "tel:123" fails startsWith("http"), so it alone must be overridden and leave the
        // WebView; the string and request overloads must agree.
        for (url in listOf("$SITE/JT/Flights", "http://flights.example", "tel:123")) {
            val leavesWebView = !url.startsWith("http")
            assertEquals(leavesWebView, webView.webViewClient.shouldOverrideUrlLoading(webView, request(url)))
            assertEquals(leavesWebView, webView.webViewClient.shouldOverrideUrlLoading(webView, url))
        }
    }

    @Test
    fun loaderHidesWhenAPageBecomesVisible() {
        start()
        webView.webViewClient.onPageCommitVisible(webView, HOME)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.llLoaderBackDrop)!!.visibility)
    }

    @Test
    fun hostLookupFailureAlwaysAndOtherErrorsOnlyOfflineShowNoInternet() {
        // A timeout while online shows nothing, but a host lookup failure shows No Internet even
        // while online. Dismissing that dialog matters because dialogTitle ignores dialogs that
        // are not showing, so the last assert sees only a new dialog raised by the offline
        // timeout.
        start()
        webView.webViewClient.onReceivedError(webView, WebViewClient.ERROR_TIMEOUT, "timeout", HOME)
        assertNull(dialogTitle())
        webView.webViewClient.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "lookup", HOME)
        assertEquals("No Internet", dialogTitle())
        assertEquals(View.GONE, webView.visibility)
        ShadowDialog.getLatestDialog().dismiss()
        reportNetwork(false)
        webView.webViewClient.onReceivedError(webView, WebViewClient.ERROR_TIMEOUT, "timeout", HOME)
        assertEquals("No Internet", dialogTitle())
    }

    @Test
    fun homePagesClearTheBackHistory() {
        start()
        // SITE, HOME and "$SITE/en" count as home pages and must wipe history, so canGoBack is
        // false; "$SITE/JT/Flights" keeps it. Seats is pushed first each time, so there is always
        // an entry to go back to.
        for ((url, home) in listOf(SITE to true, HOME to true, "$SITE/en" to true, "$SITE/JT/Flights" to false)) {
            shadowOf(webView).pushEntryToHistory("$SITE/JT/Seats")
            shadowOf(webView).pushEntryToHistory(url)
            webView.webViewClient.onPageStarted(webView, url, null)
            assertEquals(!home, webView.canGoBack())
        }
    }

    @Test
    fun backGoesBackInTheWebViewElseClosesTheScreen() {
        start()
        shadowOf(webView).pushEntryToHistory(HOME)
        shadowOf(webView).pushEntryToHistory("$SITE/JT/Flights")
        // With two entries, the first press must call goBack once and keep the screen open; the
        // second press must finish the activity instead.
        activity.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun systemErrorHidesWebViewAndItsExitClosesTheScreen() {
        start()
        activity.showSystemError()
        assertEquals(View.GONE, webView.visibility)
        assertEquals("System Error", dialogTitle())
        clickDialogButton()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun httpAuthIsAnsweredWithBuildConfigCredentials() {
        start()
        // Stays null if proceed is never called, which fails the assert.
        var answer: Pair<String?, String?>? = null
        val handler = object : HttpAuthHandler() {
            override fun proceed(username: String?, password: String?) {
                answer = username to password
            }
        }
        // The host and realm passed here do not change the expected answer, which must be the
        // BuildConfig credentials.
        webView.webViewClient.onReceivedHttpAuthRequest(webView, handler, "mobile.flights.example", "realm")
        assertEquals(BuildConfig.HTTP_AUTH_USERNAME to BuildConfig.HTTP_AUTH_PASSWORD, answer)
    }
}
