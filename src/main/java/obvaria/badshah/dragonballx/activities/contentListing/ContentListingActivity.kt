/*
 * Picks how to fill a listing screen for the kind of content named by the "whatToShow" extra,
 * using data files kept in the app's external documents directory. onCreate creates the
 * interstitial, then initializeVariables binds the views and the directory path, and then
 * initBlock reads the intent extras and chooses a path. With exactly two files it loads fragments,
 * or, when an update is flagged, deletes both files and rebuilds them. Any other count downloads
 * the files anew. Most state lives in inherited fields such as count, deleteAndUpdate and
 * downloadActive. onBackPressed uses that state to clean up partial data or cancel a video
 * download.
 */
package obvaria.badshah.dragonballx.activities.contentListing

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.facebook.ads.InterstitialAd

import java.io.File
import java.util.Random

import obvaria.badshah.dragonballx.R
import obvaria.badshah.dragonballx.activities.BaseActivity
import obvaria.badshah.dragonballx.applicationClass.MyApplication.Companion.showLogs

class ContentListingActivity : BaseActivity() {
    private lateinit var title: TextView
    /**
     * Made visible only when the listing comes from existing files and stopRandomRefresh is off,
     * and hidden again for "Movies"; tapping it restarts this screen with "update" set.
     */
    private lateinit var cvWhoViewMe: CardView


    /**
     * The interstitial is constructed before initializeVariables and initBlock run, and
     * loadFBAds(true) is called only if the ad does not report itself as loaded.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content_listing)
        /**Loading fb ads interstitial only at the time for content listing screen*/
        contentListingFbInterstitialAd = InterstitialAd(this, "YOUR_PLACEMENT_ID")
        initializeVariables()
        initBlock()
        if (!contentListingFbInterstitialAd!!.isAdLoaded) {
            loadFBAds(true)
        }

    }

    /**
     * Must run before initBlock, which reads these views and relativePath.
     */
    private fun initializeVariables() {
        title = findViewById(R.id.tvTitle)
        titleCount = findViewById(R.id.tvTitleCount)
        moviesGiliLoader = findViewById(R.id.giliLoader)
        seasonsListLoader = findViewById(R.id.loading)
        cvWhoViewMe = findViewById(R.id.cvWhoViewMe)
        progressTxt = findViewById(R.id.txtProgress)
        circularProgresssBar = findViewById(R.id.progressBar)
        // The !! makes a null result from getExternalFilesDir throw here.
        relativePath = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!.absolutePath
        clDinoContentListing = findViewById(R.id.clDinoContentListing)
        tabLayout = findViewById(R.id.tabLayout)
        vpDownload = findViewById(R.id.vpDownload)

    }


    /**
     * Also re-run from onRequestPermissionsResult after write permission is granted.
     */
    private fun initBlock() {
        if (showLogs)
            Log.e("BADSHAH", "seasonsEpisodes true/false check: $seasonsEpisodes")
        // A missing "whatToShow" extra throws here because of the !!.
        whatToShow = intent.getStringExtra("whatToShow")!!
        deleteAndUpdate = intent.getBooleanExtra("update", false)
        stopRandomRefresh = intent.getBooleanExtra("stopRandomRefresh", false)
        seasonPosition = intent.getIntExtra("position", 0)
        if (showLogs) {
            Log.e("BADSHAH", "selected season position: $seasonPosition")
            Log.e("BADSHAH", "whatToShow:$whatToShow")
        }
        Glide.with(this).asGif().load(R.drawable.source).into(seasonsListLoader!!)
        Glide.with(this).asGif().load(R.drawable.ninja_loading01).into(moviesGiliLoader!!)
        Glide.with(this).asGif().load(R.drawable.coin_gif).into(findViewById<ImageView>(R.id.dinoCoin))

        val files = File(relativePath).listFiles()

        // nextInt(99) gives 0..98, so random falls in 1..99; the check below matches 2 of those 99
        // values.
        var random = Random().nextInt(99) + 1
        if (showLogs)
            Log.e("BADSHAH", "lets check the random no.: $random")



        // Every value other than "Seasons" turns on the count display.
        if (whatToShow != "Seasons")
            showCount = true
        // With stopRandomRefresh set, the screen is titled as episodes and the random refresh is
        // skipped.
        if (!stopRandomRefresh) {

            title.text = whatToShow
            seasonsEpisodes = false
            // occasionally force a refresh of the cached listing
            if (random == 11 || random==21)
                deleteAndUpdate = true

        } else {
            title.text = getString(R.string.episodes_txt)
            seasonsEpisodes = true
        }
        /**Check Write Permission*/
        if (ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            /**Permission Granted*/
            if (showLogs) {
                Log.w("BADSHAH", "Premission is granted already")
            }
            val directory = File("sdcard/PokemonVoices Download")
            if (!directory.exists()) {
                directory.mkdir()
            }
            if (showLogs) {
                Log.e("BADSHAH", "Geek SIze: " + files.size)
                Log.e("BADSHAH", "deleteAndUpdate status: $deleteAndUpdate")
            }
            // Exactly two files means a stored listing exists; any other count, including zero,
            // goes to the download branch, e.g. three files would also trigger a fresh download.
            if (files.size == 2) {
                if (deleteAndUpdate) {
                    val oldFile = File("$relativePath/Meta\$\$%3000%**lassan((((Data)))).acc")
                    val oldFile2 = File("$relativePath/Meta\$\$%3001%**lassan((((Data)))).acc")
                    // The rebuild runs only when the first file is present; both files are deleted
                    // before the key is regenerated and updateJsonFiles starts.
                    if (oldFile.exists()) {
                        Toast.makeText(this@ContentListingActivity, "Updating..", Toast.LENGTH_LONG).show()
                        /**delete old file and setup new one*/
                        oldFile.delete()
                        oldFile2.delete()
                        // The counter and progress text restart at zero and the circular progress
                        // is shown before any work begins.
                        count = 0
                        progressTxt!!.text = "0%"
                        circularProgresssBar!!.visibility = View.VISIBLE
                        progressTxt!!.visibility = View.VISIBLE
                        val key = generateSecretKey()
                        saveSecretKey(key!!)
                        updateJsonFiles(whatToShow, relativePath)

                    }
                } else {
                    if (!stopRandomRefresh)
                        cvWhoViewMe.visibility = View.VISIBLE
                    loadFragments()
                }
            } else {
                count = 0       //reseting progress dialogue counter
                progressTxt!!.text = "0%"
                circularProgresssBar!!.visibility = View.VISIBLE
                progressTxt!!.visibility = View.VISIBLE
                // A new key is generated and saved before downloadJsonFiles is called.
                val key = generateSecretKey()
                saveSecretKey(key!!)
                downloadJsonFiles(relativePath)
            }
        } else {
            if (showLogs) {
                Log.w("BADSHAH", "Premission is revoked and need to grant")
            }
            // Request code 105 is the one checked in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                105
            )
        }
        // Reuses this activity's own intent, so the position and stopRandomRefresh extras carry
        // over while "update" becomes true; the zero animations make the restart show no
        // transition.
        cvWhoViewMe.setOnClickListener {
            finish()
            overridePendingTransition(0, 0)

            intent.putExtra("update", true)
            intent.putExtra("whatToShow", whatToShow)
            startActivity(intent)

            overridePendingTransition(0, 0)
        }
        // Runs whether or not permission was granted.
        if (whatToShow == "Movies")
            movieBlock()
        else
            seasonBlock()
    }

    /**
     * Empty until initializeVariables sets it.
     */
    private var relativePath = ""

    private fun seasonBlock() {
    }

    private fun movieBlock() {
        cvWhoViewMe.visibility = View.GONE

    }

    /**
     * Public entry point that forwards to the inherited loadData.
     */
    fun runloadFunction() {
        loadData()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A denial or an empty result array leaves the screen as it is.
        if (requestCode == 105 && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) initBlock()
    }

    /**
     * Hides clDinoContentListing each time the screen comes back if it was left visible.
     */
    override fun onResume() {
        super.onResume()
        if (clDinoContentListing != null)
            if (clDinoContentListing!!.visibility == View.VISIBLE)
                clDinoContentListing!!.visibility = View.GONE
    }

    override fun onDestroy() {
        // The ad is destroyed before super.onDestroy; the ?. skips it when no ad was created.
        contentListingFbInterstitialAd?.destroy()
        super.onDestroy()
    }


    /**
     * Three cases: an active JSON download is abandoned and its partial files removed; an active
     * video download asks for confirmation; otherwise the screen just closes.
     */
    override fun onBackPressed() {
        if (isJsonDownloadingActive()) {
            // Reports zero progress to the listener, if one is set, before the files are removed.
            filesDownloadProgress?.onProgress(0)
            val oldFile = File("$relativePath/Meta\$\$%3000%**lassan((((Data)))).acc")
            val oldFile2 = File("$relativePath/Meta\$\$%3001%**lassan((((Data)))).acc")
            if (oldFile.exists()) {
                oldFile.delete()
                if (showLogs) Log.e("BADSHAH", "oldFile Deleted Succesfully on back pressed")
            }
            if (oldFile2.exists()) {
                oldFile2.delete()
                if (showLogs) Log.e("BADSHAH", "oldFile2 Deleted Succesfully on back pressed")
            }
            count = 0
            finish()
        } else {
            if (downloadActive) {
                val alertDialog = AlertDialog.Builder(this)

                // Setting Dialog Title
                alertDialog.setTitle("Downloading is Active!\nDo you want to Cancel?")

                // Setting Positive "Yes" Button
                alertDialog.setCancelable(false)
                // The partial video is deleted and the screen closed only if the task reports
                // itself cancelled after cancel(true).
                alertDialog.setPositiveButton("yes") { dialog, _ ->
                    exit = true
                    downloadActive = false
                    downloadTask4Videos!!.cancel(true)
                    if (downloadTask4Videos!!.isCancelled) {
                        val videoFile =
                            File(this@ContentListingActivity.filesDir.toString() + "/" + fileName + ".mp4")
                        if (videoFile.exists()) {
                            videoFile.delete()
                            if (showLogs)
                                Log.w("BADSHAH", "File Deleted Successfully from backPressed.")
                        }
                        dialog.cancel()
                        dialog.dismiss()
                        finish()
                    }
                }

                // Declining only closes the dialog; the download keeps running.
                alertDialog.setNegativeButton("No") { dialog, _ ->
                    dialog.cancel()
                    dialog.dismiss()
                }

                alertDialog.create()
                alertDialog.show()
            } else finish()
        }

        // Cleared and the slide-down transition applied on every back press, even when the dialog
        // keeps the user on this screen.
        if (showCount) showCount = false
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down)
    }

}
