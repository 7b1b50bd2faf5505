package obvaria.badshah.dragonballx

import android.os.Looper

import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf

import obvaria.badshah.dragonballx.activities.BaseActivity
import obvaria.badshah.dragonballx.applicationClass.MyApplication
import obvaria.badshah.dragonballx.applicationClass.PreferenceHelper
import standin.StandInServer

/** Each test talks to its own server stand-in on a free port, which the server setting points at. */
abstract class ServerTest(private val liveVersion: String = "1.0") {
    lateinit var server: StandInServer

    @Before
    fun startServer() {
        // A free port per test keeps tests from colliding.
        server = StandInServer(port = 0, liveVersion = liveVersion).start()
        // Written before any activity starts, so the app reads this server's address.
        MyApplication.prefs.edit().putString(PreferenceHelper.Key.serverUrl, server.url).apply()
        // the screens share these across the process, as the app does
        BaseActivity.downloadActive = false
        BaseActivity.showCount = false
        BaseActivity.restrictsADS = false
        BaseActivity.rvContent = null
    }

    @After
    fun stopServer() = server.stop()

    /** Runs the main looper while background work (network, downloads, Glide) goes on. */
    fun waitFor(seconds: Int = 10, condition: () -> Boolean) {
        // The deadline is in wall-clock time. On expiry check throws IllegalStateException "timed
        // out".
        val deadline = System.currentTimeMillis() + seconds * 1000L
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            // Runs only main-looper tasks already due. The sleep below gives background threads
            // real time to post more.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
