/*
 * Shows the flight booking site in a single WebView, with a loader backdrop and dialogs for lost
 * connectivity. onCreate sets up cookies and WebView settings, attaches the anonymous client from
 * getWebViewClient, and then calls loadUrl. loadUrl is also what the Retry button of the
 * no-internet dialog runs. The client keeps http(s) navigation in the WebView, hides the loader
 * once a page commits, shows the dialog on host-lookup or connectivity errors, and clears the back
 * history whenever a started page matches a home URL. Back presses walk the WebView history before
 * leaving the activity.
 */
package com.valrelor.flightbooking.webview

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.HttpAuthHandler
import android.webkit.URLUtil
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import com.valrelor.flightbooking.AppData
import com.valrelor.flightbooking.BaseActivity
import com.valrelor.flightbooking.BuildConfig
import com.valrelor.flightbooking.R

class WebViewActivity : BaseActivity() {
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //Setting GUI Layout
        setContentView(R.layout.activity_webview)
        //Setting webview
        //cookie
        val cookieManager: CookieManager = CookieManager.getInstance()
        cookieManager.acceptCookie()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(findViewById(R.id.flightWebView), true)
        }

        // The backdrop stays visible until onPageCommitVisible hides it for the first committed
        // page.
        findViewById<LinearLayout>(R.id.llLoaderBackDrop).visibility = View.VISIBLE
        val webView: WebView = findViewById(R.id.flightWebView)
        webView.getSettings().setLoadsImagesAutomatically(true)
        webView.getSettings().setJavaScriptEnabled(true)
        webView.getSettings().setUseWideViewPort(true)
        webView.getSettings().setLoadWithOverviewMode(true)
        // Cached resources are used even when stale, and the network is used only for entries
        // missing from the cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK)
        webView.getSettings().setDomStorageEnabled(true)
        webView.getSettings().setSupportZoom(false)
        webView.getSettings().setBuiltInZoomControls(false)
        webView.getSettings().setDisplayZoomControls(false)
        webView.setWebViewClient(getWebViewClient())
        loadUrl()


    }

    private fun getWebViewClient(): WebViewClient {
        return object : WebViewClient() {

            @RequiresApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?,
            ): Boolean {
                // Returning true cancels the load, so any scheme other than http or https, such as
                // mailto:, is dropped rather than opened. A null request becomes the string "null"
                // and is dropped too. This overload does no connectivity check.
                return !URLUtil.isHttpUrl(request?.url.toString()) && !URLUtil.isHttpsUrl(request?.url.toString())
            }

            //Keep http(s) links inside the webview
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // The dialog is shown, but http(s) URLs still return false below and go on loading
                // in the WebView.
                if (!isInternetConnected()) {
                    showNoInternet()
                }
                return !URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)
            }

            override fun onPageCommitVisible(view: WebView?, url: String?) {
                findViewById<LinearLayout>(R.id.llLoaderBackDrop).visibility = View.GONE
                super.onPageCommitVisible(view, url)
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?,
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                Log.e("myApp", "ReceiveError$description")
                // ERROR_HOST_LOOKUP covers failed DNS resolution. Any other error brings up the
                // dialog only while AppData reports no connection.
                if (errorCode == ERROR_HOST_LOOKUP || !AppData.isInternetAvailable()) {
                    showNoInternet()
                }

            }

            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?,
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // HTTP error statuses are only logged, so no dialog appears and the server's
                    // error page stays on screen.
                    Log.e("myApp", "HttpError" + errorResponse?.statusCode.toString())
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                if (url != null) {
                    // This runs on every page start, so the history is cleared as soon as a home
                    // URL begins loading, not after it finishes.
                    checkIsHomeRedirection(url)
                }
            }

            override fun onReceivedHttpAuthRequest(
                view: WebView?,
                handler: HttpAuthHandler?,
                host: String?,
                realm: String?,
            ) {
                // Every challenge, whatever its host or realm, is answered with the credentials
                // built into BuildConfig.
                handler?.proceed(BuildConfig.HTTP_AUTH_USERNAME, BuildConfig.HTTP_AUTH_PASSWORD)
            }
        }
    }

    override fun onBackPressed() {
        // Because reaching a home page clears the history, a back press on home falls through to
        // the default activity behaviour.
        if (findViewById<WebView>(R.id.flightWebView).canGoBack()) {
            findViewById<WebView>(R.id.flightWebView).goBack()
        } else {
            super.onBackPressed()
        }
    }

    fun showNoInternet() {
        val webView:WebView = findViewById(R.id.flightWebView)
        // The WebView stays hidden until loadUrl makes it visible again after a successful
        // connection check.
        webView.visibility  = View.GONE
        AlertDialog.Builder(this)
            .setCancelable(false)
            .setTitle("No Internet")
            .setMessage("Please check your internet connection")
            .setPositiveButton("Retry") { dialog, _ ->
                dialog?.dismiss()
                // Retry runs the connection check again, so a device that is still offline gets a
                // new dialog.
                loadUrl()
            }
            .show()
    }

    fun showSystemError() {
        val webView:WebView = findViewById(R.id.flightWebView)
        webView.visibility  = View.GONE

        AlertDialog.Builder(this)
            .setCancelable(false)
            .setTitle("System Error")
            .setMessage("Something went wrong, Please try again later")
            .setPositiveButton("Exit") { dialog, _ ->
                dialog?.dismiss()
                // finishAffinity finishes this activity and the activities below it in the task
                // that share its affinity.
                finishAffinity()
            }
            .show()
    }

    // Clears the back history once the home page is reached
    fun checkIsHomeRedirection(url:String){
        var output = url.split("https://mobile.flights.example")
        output = output.filter { it.length > 0 }
        if(output.size == 1 && output[0].replace("/", "").length ==2){
            findViewById<WebView>(R.id.flightWebView).clearHistory()
        }else if(url =="https://mobile.flights.example" || url == "https://mobile.flights.example/"){
            findViewById<WebView>(R.id.flightWebView).clearHistory()
        }else if(url =="https://mobile.flights.example/JT/Home" || url == "https://mobile.flights.example/JT/Home/"){
            findViewById<WebView>(R.id.flightWebView).clearHistory()
        }

    }

    private fun loadUrl() {
        findViewById<LinearLayout>(R.id.llLoaderBackDrop).visibility = View.VISIBLE
        if(isInternetConnected()){
            // This undoes the GONE set by either dialog, so the page is visible once the
            // connection check passes.
            findViewById<WebView>(R.id.flightWebView).visibility = View.VISIBLE
            if (findViewById<WebView>(R.id.flightWebView).canGoBack()) {
                findViewById<WebView>(R.id.flightWebView).clearHistory()
            }
            findViewById<WebView>(R.id.flightWebView)
                .loadUrl("https://mobile.flights.example/JT/Home")
        } else{
            showNoInternet()
        }
    }

}
