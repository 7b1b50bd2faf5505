package obvaria.badshah.dragonballx

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import java.io.File
import java.time.Duration

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

import obvaria.badshah.dragonballx.activities.mainActivity.MainActivity
import obvaria.badshah.dragonballx.applicationClass.MyApplication
import obvaria.badshah.dragonballx.applicationClass.PreferenceHelper
import standin.StandInServer

/**
 * The start: plays the host's part and no more. Starts the server stand-in, points the app's
 * server setting at it, launches MainActivity, lets the splash end, prints the texts on screen
 * and writes a screenshot to target/start-screen.png. Run by name: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        // Port 0 lets the system pick a free port. url reads the port actually bound.
        val server = StandInServer(port = 0).start()
        MyApplication.prefs.edit().putString(PreferenceHelper.Key.serverUrl, server.url).apply()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // Background work such as fetches and images runs on real threads. Looper time alone does
        // not move it, so about 1 second of real time is spent here while posted results are run.
        repeat(50) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val root = activity.window.decorView
        forEachShownView(root) { if (it is TextView && it.text.isNotEmpty()) println(it.text) }
        // Uses the laid-out size of the decor view. createBitmap throws if either side is 0.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        // Robolectric runs no drawing frames, so the list's layout animation would stay at its
        // first frame: a first draw starts it, then it is ended as the frames would end it.
        root.draw(Canvas(bitmap))
        forEachShownView(root) { it.clearAnimation() }
        root.draw(Canvas(bitmap))
        // PNG is lossless, so the quality value 100 is ignored.
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/start-screen.png")
        server.stop()
    }

    private fun forEachShownView(view: View, action: (View) -> Unit) {
        // Skips a hidden view together with all its children, so texts under a gone parent are not
        // printed.
        if (view.visibility != View.VISIBLE) return
        action(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) forEachShownView(view.getChildAt(i), action)
    }
}
