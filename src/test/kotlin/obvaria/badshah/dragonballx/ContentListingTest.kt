/*
 * Robolectric tests of the listing screen against the server that ServerTest provides. They cover
 * the first fetch, encryption and reuse of the two listing files, the permission prompt, fetch
 * failures, the language tabs, season-to-episodes navigation, and video download, playback,
 * deletion and cancellation. Each test opens ContentListingActivity with a whatToShow extra and
 * usually waits until rvContent is attached and has rows. BaseActivity keeps its state in the
 * companion, so the helpers read the list through BaseActivity.rvContent and clear it before each
 * open. Some checks depend on the random refresh, read from deleteAndUpdate.
 */
package obvaria.badshah.dragonballx

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import obvaria.badshah.dragonballx.activities.BaseActivity
import obvaria.badshah.dragonballx.activities.ExoVideoPlayer
import obvaria.badshah.dragonballx.activities.contentListing.ContentListingActivity
import obvaria.badshah.dragonballx.applicationClass.MyApplication
import obvaria.badshah.dragonballx.applicationClass.PreferenceHelper

@RunWith(RobolectricTestRunner::class)
class ContentListingTest : ServerTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Folder where the encrypted listing files are expected to land.
     */
    private val listingDir get() = app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!
    /**
     * The list of the last resumed tab; the !! throws if none was set.
     */
    private val rv get() = BaseActivity.rvContent!!

    /**
     * Storage permission is granted by default; the permission test revokes it.
     */
    @Before
    fun grant() = shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Clears rvContent first so shown() cannot pass on a list left by an earlier screen; setup()
     * takes the activity through create, start and resume.
     */
    private fun open(whatToShow: String, intent: Intent = Intent(app, ContentListingActivity::class.java)): ContentListingActivity {
        BaseActivity.rvContent = null
        return Robolectric.buildActivity(ContentListingActivity::class.java, intent.putExtra("whatToShow", whatToShow))
            .setup().get()
    }

    /**
     * Text of one view id in each attached row, in row order.
     */
    private fun texts(id: Int) = (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(id).text.toString() }

    private fun openLoaded(whatToShow: String, intent: Intent = Intent(app, ContentListingActivity::class.java)) =
        open(whatToShow, intent).also { waitFor { shown() } }

    /**
     * True once the current list is attached and holds at least one row.
     */
    private fun shown() = BaseActivity.rvContent?.let { it.isAttachedToWindow && it.childCount > 0 } == true

    /**
     * The stored Base64 key, or the empty default when none was saved.
     */
    private fun key() = MyApplication.prefs.getString(PreferenceHelper.Key.specialKey, "")

    @Test
    fun firstOpenFetchesEncryptsAndShowsMovies() {
        val activity = openLoaded("Movies")
        val movies = File(listingDir, "Meta\$\$%3000%**lassan((((Data)))).acc")
        assertEquals(2, listingDir.listFiles()!!.size)
        // The plain title would appear in an unencrypted file, so its absence shows the body was
        // encrypted before writing.
        assertFalse(String(movies.readBytes()).contains("Sky Tournament"))
        assertTrue(key()!!.isNotEmpty())
        assertEquals("100%", activity.findViewById<TextView>(R.id.txtProgress).text.toString())
        assertEquals(listOf("#1 Sky Tournament", "#2 Return of the Tyrant", "#3 Broken Moon"), texts(R.id.gCount))
        assertEquals("1.7 KB", texts(R.id.fileSize)[0])
        // This screen has showCount on, so onBuildingString wrote the three rows as "(3)".
        assertEquals("(3)", activity.findViewById<TextView>(R.id.tvTitleCount).text.toString())

        // Selecting tab 1 resumes the Hindi LanguageFragment, which sets languageSelected and
        // rvContent and reloads the list.
        activity.findViewById<ViewPager>(R.id.vpDownload).currentItem = 1
        waitFor { BaseActivity.languageSelected == "hindi" && shown() }
        assertEquals(listOf("#1 Aasmaan Ka Yudh", "#2 Toota Chaand"), texts(R.id.gCount))
    }

    @Test
    fun cachedListingIsDecryptedAndShownWithoutFetch() {
        // The first open fetches and writes both files, and the second open should find them.
        openLoaded("Movies").finish()
        val fetches = server.listingFetches.get()
        val activity = openLoaded("Movies")
        assertEquals("#1 Sky Tournament", texts(R.id.gCount)[0])
        // about 2 opens in 99 refresh at random: only a plain open must not fetch
        if (!activity.deleteAndUpdate) assertEquals(fetches, server.listingFetches.get())
    }

    @Test
    fun withoutPermissionItAsksAndLoadsOnceGranted() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = open("Movies")
        assertEquals(105, shadowOf(activity).lastRequestedPermission.requestCode)
        activity.onRequestPermissionsResult(105, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        // The sleep and looper idle give any stray fetch time to run before asserting that none
        // happened.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, server.listingFetches.get())
        assertTrue(listingDir.listFiles()!!.isEmpty())

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Granting through the same callback starts the fetch, and both files are then written.
        activity.onRequestPermissionsResult(105, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        waitFor { shown() }
        assertEquals(2, listingDir.listFiles()!!.size)
    }

    @Test
    fun failedListingFetchSaysSoAndLeavesNoFile() {
        // With the server stopped, the listing fetch fails through errorMessage while
        // jsonDownloading is true; that toasts and calls endListingDownload, which clears the flag
        // and hides the progress bar.
        server.stop()
        val activity = open("Movies")
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(listingDir.listFiles()!!.isEmpty())
        assertFalse(activity.isJsonDownloadingActive())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar).visibility)
    }

    @Test
    fun seasonCardOpensItsEpisodesOnTheSameLanguageTab() {
        val seasons = openLoaded("Seasons")
        assertEquals(listOf("Season 1", "Season 2"), texts(R.id.tvName))
        seasons.findViewById<ViewPager>(R.id.vpDownload).currentItem = 1
        waitFor { BaseActivity.languageSelected == "hindi" && shown() }
        // Waits until the loader is hidden before reading the Hindi season names.
        waitFor { seasons.findViewById<View>(R.id.loading).visibility == View.GONE }
        assertEquals(listOf("Season 1 (Hindi)", "Season 2 (Hindi)"), texts(R.id.tvName))
        // Tapping the second Hindi season starts the episodes screen, carrying the language extra.
        rv.getChildAt(1).performClick()
        val intent = shadowOf(seasons).nextStartedActivity
        assertEquals("hindi", intent.getStringExtra("language"))

        // Reopened with that intent, loadFragments reads language "hindi" and selects tab 1.
        val episodes = openLoaded("Seasons", intent)
        assertEquals("Episodes", episodes.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals(1, episodes.findViewById<ViewPager>(R.id.vpDownload).currentItem)
        assertEquals(listOf("Episode #1", "Episode #2"), texts(R.id.gCount))
        assertEquals("1 MB", texts(R.id.fileSize)[0])
    }

    @Test
    fun tappedMovieIsResolvedDownloadedPlayedAndDeleted() {
        val activity = openLoaded("Movies")
        // The tap reaches onEpisodeClickItem, which shows the loader at once and posts the link
        // request.
        rv.getChildAt(0).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.giliLoader).visibility)
        // The player starting marks the end of the download.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val video = File(activity.filesDir, "Sky Tournament.mp4")
        val player = shadowOf(activity).nextStartedActivity
        assertEquals(ExoVideoPlayer::class.java.name, player.component!!.className)
        assertEquals(android.net.Uri.fromFile(video).toString(), player.getStringExtra("VideoUrl"))
        // The stored file has the same length as the stub served for the first movie.
        assertEquals(File("stubs/data/media/v1.mp4").length(), video.length())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.giliLoader).visibility)
        assertFalse(BaseActivity.downloadActive)

        // opened again, the row shows as downloaded and plays at once
        val again = openLoaded("Movies")
        val row = rv.getChildAt(0)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.deleteBtn).visibility)
        row.performClick()
        // No wait is needed: with the file present, onEpisodeClickItem starts the player directly.
        assertEquals(player.getStringExtra("VideoUrl"), shadowOf(again).nextStartedActivity.getStringExtra("VideoUrl"))

        row.findViewById<View>(R.id.deleteBtn).performClick()
        // Confirming removes the file and clears the row's active flag, the effects onDelete has.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.yesBtn).performClick()
        assertFalse(video.exists())
        assertFalse(BaseActivity.modelData!!.moviesData.englishMovies[0].showActive)
    }

    @Test
    fun unknownLinkAndDownloadWithoutLengthResetTheRow() {
        val activity = openLoaded("Movies")
        // A link the server does not know makes the link request fail, so onAsyncDownload("fail")
        // hides the loader, clears downloadActive and toasts.
        activity.onEpisodeClickItem("Sky Tournament", "${server.url}share/missing", 1, 0)
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertFalse(BaseActivity.downloadActive)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.giliLoader).visibility)

        ShadowToast.reset()
        // Passing length 0 to sendResponseHeaders makes the JDK server send the body chunked, with
        // no Content-Length. The download is expected to fail on this and leave no file behind.
        server.http.removeContext("/media/")
        server.http.createContext("/media/") { exchange ->
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use { it.write(ByteArray(2048)) }
        }
        rv.getChildAt(0).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        // The failure path of onAsyncDownload reset the row at epiPosition 0.
        val movie = BaseActivity.modelData!!.moviesData.englishMovies[0]
        assertEquals(0, movie.loadingProgress)
        assertFalse(movie.showActive)
        assertFalse(File(activity.filesDir, "Sky Tournament.mp4").exists())
        assertFalse(BaseActivity.downloadActive)
    }

    @Test
    fun refreshCardReopensAndFetchesAnew() {
        openLoaded("Seasons").finish()
        val activity = openLoaded("Seasons")
        val card = activity.findViewById<View>(R.id.cvWhoViewMe)
        if (activity.deleteAndUpdate) return // a random refresh already ran: the card is not offered
        assertEquals(View.VISIBLE, card.visibility)
        val oldKey = key()
        val fetches = server.listingFetches.get()
        // The card finishes this screen and starts it again with update set.
        card.performClick()
        assertTrue(activity.isFinishing)
        val intent = shadowOf(activity).nextStartedActivity
        assertTrue(intent.getBooleanExtra("update", false))
        // The reopened screen fetches both listing files again, two more fetches, under a newly
        // generated key.
        openLoaded("Seasons", intent)
        assertEquals(fetches + 2, server.listingFetches.get())
        assertNotEquals(oldKey, key())
        assertEquals(listOf("Season 1", "Season 2"), texts(R.id.tvName))
    }

    @Test
    fun backDuringListingDownloadDeletesPartialFilesAndCloses() {
        // The server holds the 3001 response until release is counted down. The first file is
        // therefore written and the second is pending when back is pressed.
        val release = CountDownLatch(1)
        server.http.removeContext("/listing/")
        server.http.createContext("/listing/") { exchange ->
            if (exchange.requestURI.path.endsWith("3001")) release.await(5, TimeUnit.SECONDS)
            exchange.sendResponseHeaders(200, 2)
            exchange.responseBody.use { it.write("{}".toByteArray()) }
        }
        val activity = open("Movies")
        waitFor { listingDir.listFiles()!!.size == 1 }
        // Back during the listing fetch closes the screen and removes the file already written.
        activity.onBackPressed()
        release.countDown()
        assertTrue(activity.isFinishing)
        assertTrue(listingDir.listFiles()!!.isEmpty())
        // Once the held response is let through, saveListingFile sees the finishing screen and
        // writes nothing.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(listingDir.listFiles()!!.isEmpty())
    }

    @Test
    fun backDuringVideoDownloadAsksThenCancelsAndDeletes() {
        // The first movie sends 1 KB and then stalls until release, so the download is caught
        // midway.
        val release = CountDownLatch(1)
        server.http.removeContext("/media/")
        server.http.createContext("/media/") { exchange ->
            // the first movie streams slowly for 20 s after the release; the others come at once
            val slow = exchange.requestURI.path.endsWith("v1.mp4")
            // The declared length is 1024 * 1000 = 1,024,000 bytes: one 1 KB block before the wait
            // and 999 after it.
            exchange.sendResponseHeaders(200, 1024L * 1000)
            exchange.responseBody.use {
                it.write(ByteArray(1024)); it.flush(); if (slow) release.await(5, TimeUnit.SECONDS)
                repeat(999) { _ -> it.write(ByteArray(1024)); if (slow) Thread.sleep(20) }
            }
        }
        val activity = openLoaded("Movies")
        val video = File(activity.filesDir, "Sky Tournament.mp4")
        rv.getChildAt(0).performClick()
        waitFor { video.exists() && BaseActivity.modelData!!.moviesData.englishMovies[0].loadingProgress > 0 }
        // Back during a video download asks in an AlertDialog; the positive button cancels the
        // task and removes the partial file.
        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Release comes after the cancel so the server handler can finish its response.
        release.countDown()
        assertTrue(BaseActivity.downloadTask4Videos!!.isCancelled)
        assertFalse(video.exists())
        assertTrue(activity.isFinishing)

        // the cancelled download neither counts nor reads on: a row tapped on the next screen downloads and plays
        val next = openLoaded("Movies")
        // Row 1 is served at once, so its download completes and starts the player.
        rv.getChildAt(1).performClick()
        waitFor { shadowOf(next).peekNextStartedActivity() != null }
        assertTrue(File(next.filesDir, "Return of the Tyrant.mp4").exists())
    }
}
