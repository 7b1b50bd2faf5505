/*
 * Opens the app's private preferences at startup; because prefs is lateinit, reading it before
 * onCreate throws.
 */
package obvaria.badshah.dragonballx.applicationClass

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

class MyApplication : Application() {

    companion object {
        var showLogs = false
        lateinit var prefs: SharedPreferences
    }

    override fun onCreate() {
        super.onCreate()
        prefs = getSharedPreferences("${packageName}_preferences", Context.MODE_PRIVATE)
    }
}
