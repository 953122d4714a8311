package com.valrelor.flightbooking

import android.app.Activity
import android.webkit.WebView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Launches the manifest's launcher activity as Android would, with Robolectric as the host. */
fun launch(): Activity {
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
    return Robolectric.buildActivity(activityClass, intent).setup().get()
}

/** The title of the dialog that is up, or null when none is. */
fun dialogTitle(): CharSequence? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
    ?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text

/** The README's start, not a test (surefire's run leaves it out): prints what the launched screen shows. */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun start() {
        val activity = launch()
        println("Screen: " + (dialogTitle() ?: shadowOf(activity.findViewById<WebView>(R.id.flightWebView)).lastLoadedUrl))
    }
}
