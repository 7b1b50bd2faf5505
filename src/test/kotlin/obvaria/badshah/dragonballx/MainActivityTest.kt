/*
 * Robolectric tests of MainActivity's splash, options list, rating and update dialogs, menu
 * actions, back handling and the video player. Each test runs against its own StandInServer, which
 * ServerTest starts on a free port, points the server setting at and stops afterwards; it also
 * resets the BaseActivity flags shared across the process. The tests advance the main looper's
 * clock for delayed work such as the splash and timers, and use waitFor to pump the looper until
 * background work lands. State that outlives an activity, such as openingCount and ratingDone, is
 * read back from MyApplication.prefs.
 */
package obvaria.badshah.dragonballx

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVibrator

import obvaria.badshah.dragonballx.activities.BaseActivity
import obvaria.badshah.dragonballx.activities.ExoVideoPlayer
import obvaria.badshah.dragonballx.activities.contentListing.ContentListingActivity
import obvaria.badshah.dragonballx.activities.mainActivity.MainActivity
import obvaria.badshah.dragonballx.applicationClass.MyApplication
import obvaria.badshah.dragonballx.applicationClass.PreferenceHelper
import obvaria.badshah.dragonballx.currentVersionChecker.GetVersionCode
import obvaria.badshah.dragonballx.interfaces.LiveVersionCodeListener
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : ServerTest(liveVersion = "1.0") {
    /**
     * A getter, so every access reads MyApplication.prefs anew rather than holding one captured at
     * construction.
     */
    private val prefs get() = MyApplication.prefs
    private val looper get() = shadowOf(Looper.getMainLooper())

    /** Starts the app and lets the splash animation end. */
    private fun start(): MainActivity {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Advancing the looper clock by two seconds runs every task posted with a delay inside
        // that window, which is what lets the splash end.
        looper.idleFor(Duration.ofSeconds(2))
        return controller.get()
    }

    private fun options(activity: MainActivity) = activity.findViewById<RecyclerView>(R.id.rvMainOptions)

    private fun click(activity: MainActivity, option: Int) {
        // getChildAt returns null for an index out of range, so clicking waits until all three
        // rows are laid out.
        waitFor { options(activity).childCount == 3 }
        options(activity).getChildAt(option).performClick()
    }

    @Test
    fun splashThenOptionsList() {
        val activity = start()
        waitFor { options(activity).childCount == 3 }
        val names = (0 until 3).map { options(activity).getChildAt(it).findViewById<TextView>(R.id.optionTitle).text.toString() }
        assertEquals(listOf("Movies", "Seasons", "Toons"), names)
        // With 1 as the read default, the expected 2 shows that one launch raises openingCount by
        // one.
        assertEquals(2, prefs.getInt(PreferenceHelper.Key.openingCount, 1))
    }

    @Test
    fun fifthOpeningAsksForRatingAndCancelGoesBackToThree() {
        // Presetting openingCount to 5 makes this launch show the rating dialog; cancelling is
        // expected to store 3 and leave ratingDone false.
        prefs.edit().putInt(PreferenceHelper.Key.openingCount, 5).apply()
        start()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.cancelBtn).performClick()
        assertEquals(3, prefs.getInt(PreferenceHelper.Key.openingCount, 0))
        assertFalse(prefs.getBoolean(PreferenceHelper.Key.ratingDone, false))
    }

    @Test
    fun ratingYesOpensStoreAndTimerMarksItDone() {
        prefs.edit().putInt(PreferenceHelper.Key.openingCount, 5).apply()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        looper.idleFor(Duration.ofSeconds(2))
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.yesBtn).performClick()
        val store = shadowOf(controller.get()).nextStartedActivity
        assertEquals(Uri.parse("market://details?id=obvaria.badshah.dragonballx"), store.data)
        // The activity is paused first, and only after 11 seconds of looper time is ratingDone
        // expected to be true.
        controller.pause()
        looper.idleFor(Duration.ofSeconds(11))
        assertTrue(prefs.getBoolean(PreferenceHelper.Key.ratingDone, false))
    }

    @Test
    fun newerStoreVersionShowsUpdateDialog() {
        // Replaces the base class's server with one reporting version 1.10; because server is a
        // var, the base @After stops this new one.
        server.stop()
        server = StandInServer(port = 0, liveVersion = "1.10").start()
        // Only the new server's port is known now, so the server setting must be repointed before
        // launch.
        prefs.edit().putString(PreferenceHelper.Key.serverUrl, server.url).apply()
        start()
        // The version check runs off the main thread, so the dialog's text view appears only after
        // some pumping.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvVersion) != null }
        val text = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvVersion).text.toString()
        assertEquals("New version 1.10", text)
    }

    @Test
    fun versionCheckTellsNothingForSameOrOlderVersionOrFailedFetch() {
        val told = mutableListOf<String>()
        val listener = object : LiveVersionCodeListener {
            override fun onUpdateAvailable(updateAvailable: Boolean, liveVersionCode: String) { told.add(liveVersionCode) }
        }
        // The live version is 1.0, so the current versions tried are equal to or newer than it,
        // and none should be told of an update.
        for (current in listOf("1.0", "1.0.1", "2.0")) {
            val task = GetVersionCode("obvaria.badshah.dragonballx", current, listener).execute()
            waitFor { task.status == android.os.AsyncTask.Status.FINISHED }
        }
        // With the server stopped, the last fetch fails, and the test expects no callback from it
        // either.
        server.stop()
        val failed = GetVersionCode("obvaria.badshah.dragonballx", "0.1", listener).execute()
        waitFor { failed.status == android.os.AsyncTask.Status.FINISHED }
        assertEquals(emptyList<String>(), told)
    }

    @Test
    fun toonsVibratesAndPromotionOpensStore() {
        val activity = start()
        click(activity, 2)
        assertTrue(shadowOf(activity.getSystemService(android.os.Vibrator::class.java)).isVibrating)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Goldtoons", dialog.findViewById<TextView>(R.id.tvdetail01).text.toString())
        dialog.findViewById<Button>(R.id.yesBtn).performClick()
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertTrue(store.data.toString().endsWith("details?id=com.example.goldtoons"))
    }

    @Test
    fun moviesOpenThroughTheInterstitial() {
        val activity = start()
        click(activity, 0)
        val overlay = activity.findViewById<View>(R.id.clDinoCoinSplash)
        assertEquals(View.VISIBLE, overlay.visibility)
        // Nothing is started while the overlay shows.
        assertNull(shadowOf(activity).peekNextStartedActivity())
        // Seven seconds of looper time let the interstitial end; only then do the listing screen
        // and the hidden overlay appear.
        looper.idleFor(Duration.ofSeconds(7))
        val listing = shadowOf(activity).nextStartedActivity
        assertEquals(ContentListingActivity::class.java.name, listing.component!!.className)
        assertEquals("Movies", listing.getStringExtra("whatToShow"))
        assertEquals(View.GONE, overlay.visibility)
    }

    @Test
    fun seasonsOpenAtOnceWhenAdsAreRestricted() {
        // restrictsADS is shared across the process, and ServerTest sets it back to false before
        // each test.
        BaseActivity.restrictsADS = true
        val activity = start()
        click(activity, 1)
        assertEquals("Seasons", shadowOf(activity).nextStartedActivity.getStringExtra("whatToShow"))
    }

    @Test
    fun backAsksThenOkCloses() {
        val activity = start()
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The dialog's button action is posted, so the looper must run before the activity reports
        // finishing.
        looper.idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun playerPlaysTheGivenVideo() {
        val uri = "file:///data/video.mp4"
        val intent = Intent(RuntimeEnvironment.getApplication(), ExoVideoPlayer::class.java).putExtra("VideoUrl", uri)
        val controller = Robolectric.buildActivity(ExoVideoPlayer::class.java, intent).setup()
        // The player must have taken its media item from the VideoUrl extra; after destroy the
        // test expects its player reference to be null.
        assertEquals(Uri.parse(uri), controller.get().player!!.currentMediaItem!!.playbackProperties!!.uri)
        controller.destroy()
        assertNull(controller.get().player)
    }
}
