/*
 * Hosts the home menu, built around a launch counter that shows a rate-the-app prompt on a set
 * launch. Creating the activity loads GIFs, fills three options and plays a zoom animation. When
 * the animation ends, checkRatingDone runs, and only after that does setupRecyclerView show the
 * list and start the version check. A tap on an option goes through onClicked: one option opens a
 * promotion dialog, and the others open ContentListingActivity, with an interstitial ad in between
 * when ads are allowed. onPause and onResume share the countdown fields that decide whether a trip
 * to the store counts as a rating.
 */
package obvaria.badshah.dragonballx.activities.mainActivity

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener

import obvaria.badshah.dragonballx.R
import obvaria.badshah.dragonballx.activities.BaseActivity
import obvaria.badshah.dragonballx.activities.contentListing.ContentListingActivity
import obvaria.badshah.dragonballx.adapters.OptionsAdapter
import obvaria.badshah.dragonballx.applicationClass.MyApplication
import obvaria.badshah.dragonballx.applicationClass.PreferenceHelper
import obvaria.badshah.dragonballx.constructors.OptionsData
import obvaria.badshah.dragonballx.currentVersionChecker.GetVersionCode
import obvaria.badshah.dragonballx.interfaces.LiveVersionCodeListener
import obvaria.badshah.dragonballx.interfaces.OptionsListener

class MainActivity : BaseActivity(), OptionsListener, LiveVersionCodeListener {
    private val optionsArray = ArrayList<OptionsData>()
    /**
     * Launch count on which the rating prompt appears; checkRatingDone compares it with the stored
     * openingCount.
     */
    private var targetCount = 5
    /**
     * Started in onPause after the rating "yes" button sends the user to the store, and cancelled
     * in onResume if the user comes back before it finishes.
     */
    private var timer : CountDownTimer? = null
    /**
     * Set true on each tick of the countdown, so onResume can tell that a countdown was running
     * when the user returned.
     */
    private var isTimerActive = false
    private var yesBtnPressed = false
    /**
     * Blocks repeated taps in onClicked until onResume or a promotion dialog button clears it.
     */
    private var clickLockEnabled = false
    /**
     * Option name read by the ad dismissal callback, which has no access to the intent that
     * displayAd received.
     */
    private var screentoOpen = ""
    private var dragon: ImageView? = null
    private var rvOptions: RecyclerView? = null
    private var mAdapter: OptionsAdapter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        chooserFbInterstitialAd = InterstitialAd(this, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID")
        dragon = findViewById(R.id.dragonImg)
        rvOptions = findViewById(R.id.rvMainOptions)
        // The options list is not attached here; initBlock defers it until the zoom animation
        // ends.
        initBlock()
    }

    /**
     * The stored counter starts at 1 and goes up by one per launch, so reads of 1 to 4 write 2 to
     * 5 and the fifth launch reads 5 and prompts. Once ratingDone is true and the count equals
     * targetCount, the count is no longer written, so the list opens directly from then on.
     */
    fun checkRatingDone() {
        val openingCount = MyApplication.prefs.getInt(PreferenceHelper.Key.openingCount, 1)
        val ratingDone = MyApplication.prefs.getBoolean(PreferenceHelper.Key.ratingDone, false)

        if(MyApplication.showLogs) Log.e("APPLOG", "hmmm lets see the count: $openingCount")

        if(targetCount == openingCount) {
            if(!ratingDone) {
                val dialog = Dialog(this)
                dialog.setContentView(R.layout.rate_dialog)
                dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                dialog.setCancelable(false)

                val cancel = dialog.findViewById<Button>(R.id.cancelBtn)
                val ok = dialog.findViewById<Button>(R.id.yesBtn)

                cancel.setOnClickListener{
                    // Resetting to 3 brings the prompt back later: the next two launches write 4
                    // and 5, and the launch after those reads 5 and prompts again.
                    MyApplication.prefs.edit().putInt(PreferenceHelper.Key.openingCount, 3).apply()
                    dialog.dismiss()
                    // In the cancel path the list is shown right away, while the "yes" path waits
                    // for onPause, onResume or the timer to call setupRecyclerView.
                    setupRecyclerView()
                }

                ok.setOnClickListener{
                    // onPause reads this flag when the store intent takes the activity to the
                    // background.
                    yesBtnPressed = true
                    dialog.dismiss()
                    val uri: Uri = Uri.parse("market://details?id=$packageName")
                    val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                    // NO_HISTORY keeps the store page out of the back stack, and NEW_DOCUMENT with
                    // MULTIPLE_TASK opens it as a separate task in recents.
                    goToMarket.addFlags(
                            Intent.FLAG_ACTIVITY_NO_HISTORY or
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                    )
                    try {
                        startActivity(goToMarket)
                    } catch (e: ActivityNotFoundException) {
                        startActivity(
                                Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
                                )
                        )
                    }
                }
                dialog.create()
                dialog.show()
            } else
                setupRecyclerView()
        } else {
            MyApplication.prefs.edit().putInt(PreferenceHelper.Key.openingCount, openingCount+1).apply()
            setupRecyclerView()
        }
    }

    override fun onBackPressed() {
        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(this)
        alertDialog.setTitle("Want to Close the App?")
        alertDialog.setCancelable(false)
        alertDialog.setPositiveButton("OK") { dialog, _ ->
            dialog.cancel()
            dialog.dismiss()
            // finishAndRemoveTask also removes this task from the recents list, not just this
            // activity.
            finishAndRemoveTask()
        }
        alertDialog.setNegativeButton("CANCEL") { dialog, _ ->
            dialog.cancel()
            dialog.dismiss()
        }
        alertDialog.create()
        alertDialog.show()
    }

    /**
     * Can run several times in one session, from the rating cancel, the timer finish or onResume.
     * Each call reattaches the same adapter, replays the bottom-up layout animation and starts
     * another version check. rvOptions must already be set, which onCreate does.
     */
    private fun setupRecyclerView(): RecyclerView {
        val rvOptions = this.rvOptions!!
        rvOptions.layoutManager = LinearLayoutManager(
                rvOptions.context, RecyclerView.VERTICAL, false
        )
        rvOptions.adapter = mAdapter
        rvOptions.layoutAnimation = AnimationUtils.loadLayoutAnimation(
                rvOptions.context,
                R.anim.layout_animation_from_bottom
        )
        // Refreshing the adapter before scheduleLayoutAnimation makes the children lay out again,
        // so the animation plays on them.
        rvOptions.adapter?.notifyDataSetChanged()
        rvOptions.scheduleLayoutAnimation()

        chackLatestAppVersion()
        return rvOptions
    }

    private fun chackLatestAppVersion() {
        val pInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
        if(MyApplication.showLogs) Log.e("APPLOG", "Internal App Version: ${pInfo.versionName}")
        // The version check reports back through onUpdateAvailable on this activity, because this
        // is passed as the listener.
        GetVersionCode(packageName, pInfo.versionName, this).execute()
    }

    private fun appUpdateDialog(newVersion: String) {
        val dialog = Dialog(this)
        // Reuses the autostart_dialog layout; only tvVersion is filled in, with the new_version
        // string, a space and the live version.
        dialog.setContentView(R.layout.autostart_dialog)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)

        val cancel = dialog.findViewById<Button>(R.id.cancelBtn)
        val ok = dialog.findViewById<Button>(R.id.yesBtn)
        val versionText = dialog.findViewById<TextView>(R.id.tvVersion)
        versionText.text = getString(R.string.new_version) + " " + newVersion

        cancel.setOnClickListener{
            dialog.dismiss()
        }

        ok.setOnClickListener{
            dialog.dismiss()
            val uri: Uri = Uri.parse("market://details?id=$packageName")
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            // Uses the same flags and web fallback as the rating dialog's store link.
            goToMarket.addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            )
            try {
                startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                startActivity(
                        Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
                        )
                )
            }
        }
        dialog.create()
        dialog.show()
    }

    private fun loadFBAds() {
        // The listener is built into the load config, so the dismissal callback that navigates is
        // attached only to ads loaded through this method.
        chooserFbInterstitialAd!!.loadAd(
                chooserFbInterstitialAd!!.buildLoadAdConfig()
                        .withAdListener(object : InterstitialAdListener {
                            override fun onInterstitialDisplayed(ad: Ad?) {
                                // Interstitial ad displayed callback
                            }

                            override fun onInterstitialDismissed(ad: Ad?) {
                                if(MyApplication.showLogs) Log.e("APPLOG", "Interstitial ad CLosed.")
                                // Interstitial dismissed callback
                                findViewById<ConstraintLayout>(R.id.clDinoCoinSplash).visibility = View.GONE
                                val intent = Intent(this@MainActivity, ContentListingActivity::class.java)
                                intent.putExtra("whatToShow", screentoOpen)
                                startActivity(intent)
                            }

                            override fun onError(ad: Ad?, adError: AdError) {

                            }

                            override fun onAdLoaded(ad: Ad?) {

                            }

                            override fun onAdClicked(ad: Ad?) {
                                // Ad clicked callback
                            }

                            override fun onLoggingImpression(ad: Ad?) {
                                // Ad impression logged callback
                            }
                        })
                        .build())
    }

    /**
     * With a loaded ad, navigation is left to onInterstitialDismissed. Without one, a load starts
     * for a later tap and the listing opens at once, so the user never waits for an ad.
     */
    private fun displayAd(intent: Intent) {
        if (chooserFbInterstitialAd!!.isAdLoaded) {
            findViewById<ConstraintLayout>(R.id.clDinoCoinSplash).visibility = View.VISIBLE
            // The overlay stays on screen for 7000 ms before the ad is shown.
            Handler(Looper.getMainLooper()).postDelayed({
                chooserFbInterstitialAd!!.show()
            }, 7000)
        } else {
            loadFBAds()
            if(MyApplication.showLogs) Log.e("APPLOG", "FB Ad not loaded yet..")
            startActivity(intent)
        }
    }

    override fun onPause() {
        super.onPause()

        // Runs only when the rating "yes" button caused this pause. A 10 s countdown with 1 s
        // ticks decides whether the store visit counts as a rating.
        if (yesBtnPressed) {
            timer = object : CountDownTimer(10000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    isTimerActive = true
                    // Clearing the flag on the first tick keeps a later, unrelated pause from
                    // starting another countdown.
                    yesBtnPressed = false
                }

                // Reached only if the user stays away for the full 10 s; the rating is then saved
                // as done, so checkRatingDone stops prompting.
                override fun onFinish() {
                    if(MyApplication.showLogs) Log.e("APPLOG", "Counter Finished.")
                    isTimerActive = false
                    MyApplication.prefs.edit()
                            .putBoolean(PreferenceHelper.Key.ratingDone, true).apply()
                    setupRecyclerView()
                }
            }
            timer!!.start()
        }
    }

    override fun onResume() {
        super.onResume()
        seasonsEpisodes = false
        // Coming back from any screen or dialog unlocks option taps again.
        clickLockEnabled = false

        // Coming back before the countdown ends cancels it without saving ratingDone, so the
        // prompt can show again on a later launch whose count matches.
        if (isTimerActive) {
            isTimerActive = false
            timer?.cancel()
            setupRecyclerView()
        }
    }

    override fun onDestroy() {
        // The ad is destroyed before super.onDestroy finishes tearing down the activity.
        chooserFbInterstitialAd?.destroy()
        super.onDestroy()
    }

    private fun initBlock() {
        Glide.with(this).asGif().load(R.drawable.small_goku).into(dragon!!)
        Glide.with(this).asGif().load(R.drawable.coin_gif).into(findViewById<ImageView>(R.id.dinoCoin)!!)

        // The order of these three entries sets the adapter positions: Movies, Seasons, Toons.
        optionsArray.add(OptionsData("Movies"))
        optionsArray.add(OptionsData("Seasons"))
        optionsArray.add(OptionsData("Toons"))
        mAdapter = OptionsAdapter(optionsArray, this,this)

        // Preloading here gives the ad time to finish before the first tap reaches displayAd.
        if(!restrictsADS)
            loadFBAds()

        val anim = AnimationUtils.loadAnimation(this, R.anim.zoom_in)
        dragon!!.startAnimation(anim)
        // The listener is attached after startAnimation, which still works because the animation
        // begins on the next frame. Its end is the only trigger for checkRatingDone.
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                checkRatingDone()
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
    }

    override fun onClicked(optionPosition: Int, optionName: String) {
        if (!clickLockEnabled) {
            // The lock is set before branching, so a second tap is ignored until a promotion
            // dialog button or onResume clears it.
            clickLockEnabled = true
        when(optionName) {
            "Toons" -> {
                val v = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // VibrationEffect exists only from API 26. Older devices use the deprecated
                    // duration-only call; both give a 10 ms pulse.
                    v?.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    v?.vibrate(10)
                }
                showOtherApp("Goldtoons")
            }
            else -> {
                if(MyApplication.showLogs) Log.e("APPLOG", "$optionName clicked..")
                // Opening Movies or Seasons resets languageSelected and hindiState before
                // ContentListingActivity starts.
                languageSelected = "english"
                hindiState = 0
                screentoOpen = optionName

                val intent = Intent(this,ContentListingActivity::class.java)
                // The extra carries the option name, for example "Seasons", under "whatToShow".
                intent.putExtra("whatToShow", screentoOpen)
                if (!restrictsADS) {
                        displayAd(intent)
                } else
                    startActivity(intent)
            }
        }
    }
    }

    private fun showOtherApp(apptoShow: String) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.other_app_promotion)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)

        val cancel = dialog.findViewById<Button>(R.id.showUsers)
        val ivAlert = dialog.findViewById<ImageView>(R.id.ivAlert)
        val tvDetail01 = dialog.findViewById<TextView>(R.id.tvdetail01)
        val tvMainDetail = dialog.findViewById<TextView>(R.id.tvMainDetail)
        val tvDetail02 = dialog.findViewById<TextView>(R.id.tvdetail02)
        val ok = dialog.findViewById<Button>(R.id.yesBtn)
        // Stays empty for any name without a matching branch below; only "Goldtoons" fills in the
        // texts, image and link.
        var playstoreLink = ""

        when(apptoShow) {
            "Goldtoons" -> {
                ivAlert.setImageResource(R.drawable.toons)
                tvDetail01.text = "Goldtoons"
                tvMainDetail.text = "Collection of multiple\nToons & Anime"
                tvDetail02.text = "Refresh your childhood Memories"
                playstoreLink = "https://play.google.com/store/apps/details?id=com.example.goldtoons"
            }
        }

        // This button's view is looked up as nullable, hence the safe call. Both buttons clear
        // clickLockEnabled, because closing a dialog does not pass through onResume.
        cancel?.setOnClickListener{
            clickLockEnabled = false
            dialog.dismiss()
        }

        ok.setOnClickListener { 
            clickLockEnabled = false
            dialog.dismiss()
            val marketIntent = Intent(Intent.ACTION_VIEW)
            marketIntent.data = Uri.parse(playstoreLink)
            try {
                startActivity(marketIntent)
            } catch (ex: Exception) {
                Log.e("APPLOG", "lets see the exception:::$ex")
            }
        }
        dialog.create()
        dialog.show()
    }

    override fun onUpdateAvailable(updateAvailable: Boolean, liveVersionCode: String) {
        // Shows the update dialog with the live version string passed in by the version check.
        appUpdateDialog(liveVersionCode)
    }
}
