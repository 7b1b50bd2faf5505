/*
 * Runs as an AsyncTask: doInBackground fetches and parses the page off the main thread, and
 * onPostExecute compares versions on the main thread.
 */
package obvaria.badshah.dragonballx.currentVersionChecker

import android.os.AsyncTask
import android.util.Log

import java.net.URL

import obvaria.badshah.dragonballx.applicationClass.MyApplication
import obvaria.badshah.dragonballx.applicationClass.PreferenceHelper
import obvaria.badshah.dragonballx.interfaces.LiveVersionCodeListener

/**
 * Reads the live version from the store's details page of packageName and tells the listener only
 * when it is newer than currentVersion; a failed fetch or an unreadable page tells nothing.
 */
class GetVersionCode(
    private val packageName: String, private val currentVersion: String?,
    private val listener: LiveVersionCodeListener
) : AsyncTask<Void, Void, String?>() {

    override fun doInBackground(vararg params: Void?): String? {
        return try {
            val page = URL("${PreferenceHelper.serverUrl()}store/apps/details?id=$packageName").readText()
            // Takes the first run of dotted digits after "Current Version", lazily skipping
            // non-digits; "Current Version</b> 2.10.1" gives "2.10.1".
            Regex("Current Version\\D*?(\\d+(\\.\\d+)*)").find(page)?.groupValues?.get(1)
        } catch (e: Exception) {
            if (MyApplication.showLogs) Log.e("APPLOG", "Version check failed: $e")
            null
        }
    }

    override fun onPostExecute(liveVersion: String?) {
        // A null current version counts as "0", so any live version with a nonzero part is newer.
        if (liveVersion != null && isNewer(liveVersion, currentVersion ?: "0"))
            listener.onUpdateAvailable(true, liveVersion)
    }

    /**
     * Compares part by part as integers, treating absent or non-numeric parts as 0. "1.10" beats
     * "1.9" because 10 > 9, while "1.0" equals "1" and is not newer.
     */
    private fun isNewer(live: String, current: String): Boolean {
        val a = live.split(".").map { it.toIntOrNull() ?: 0 }
        val b = current.split(".").map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(a.size, b.size)) {
            val diff = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
            if (diff != 0) return diff > 0
        }
        return false
    }
}
