/*
 * Declares a WebViewClient subclass that overrides none of its callbacks.
 */
package com.valrelor.flightbooking.webview

import android.webkit.WebViewClient

class AppWebViewClient : WebViewClient()
