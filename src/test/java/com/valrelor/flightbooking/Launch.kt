package com.valrelor.flightbooking

import android.app.Activity
import android.net.ConnectivityManager
import android.webkit.WebView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork

/** Launches the manifest's launcher activity as Android would, with Robolectric as the host. */
fun launch(): Activity {
    val app = RuntimeEnvironment.getApplication()
    // Null when the manifest has no launcher activity; the !! fails the run instead of guessing an
    // activity.
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
    // setup() drives create through resume, so the screen's first load or dialog exists on return.
    return Robolectric.buildActivity(activityClass, intent).setup().get()
}

/** Plays the system's part: reports the default network available or lost to the app's callbacks. */
fun reportNetwork(available: Boolean) {
    val connectivityManager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    // The network's identity is arbitrary; the app's callbacks ignore it.
    val network = ShadowNetwork.newInstance(1)
    // Only callbacks already registered hear this, so the Application must have been created
    // first.
    shadowOf(connectivityManager).networkCallbacks.forEach { if (available) it.onAvailable(network) else it.onLost(network) }
}

/** The title of the dialog that is up, or null when none is. */
fun dialogTitle(): CharSequence? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
    ?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text

/** The README's start, not a test (surefire's run leaves it out): prints what the launched screen shows. */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun start() {
        // Reported before launch because the screen picks between loading and the offline dialog
        // as it starts.
        reportNetwork(true)
        val activity = launch()
        println("Screen: " + (dialogTitle() ?: shadowOf(activity.findViewById<WebView>(R.id.flightWebView)).lastLoadedUrl))
    }
}
